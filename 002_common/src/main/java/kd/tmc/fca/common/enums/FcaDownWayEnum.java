/*
 * Lists the ways of allocating funds downward: fixed quota, top-up and manual. Each constant pairs
 * a stored code with a bridge that loads its localized display name.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

public enum FcaDownWayEnum {

    ISDOWNQUOTA("isdownquota", new MultiLangEnumBridge("定额", "FcaDownWayEnum_0", "tmc-fca-common")),

    ISPOLISH("ispolish", new MultiLangEnumBridge("补齐", "FcaDownWayEnum_1", "tmc-fca-common")),

    ISHAND("ishand", new MultiLangEnumBridge("手工", "FcaDownWayEnum_2", "tmc-fca-common"));

    private String value;

    private MultiLangEnumBridge bridge = null;

    FcaDownWayEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    /**
     * Looks up the localized name for a stored code by scanning the constants; for example
     * "ispolish" yields the top-up name. A null or unknown code returns null.
     */
    public static String getName(String value) {
        if (value == null) {
            return null;
        }
        for (FcaDownWayEnum se : FcaDownWayEnum.values()) {
            if (value.equals(se.getValue())) {
                return se.getName();
            }
        }
        return null;
    }

    /**
     * Loaded through the bridge on each call, so the current language is used.
     */
    public String getName() {
        return bridge.loadKDString();
    }

}
