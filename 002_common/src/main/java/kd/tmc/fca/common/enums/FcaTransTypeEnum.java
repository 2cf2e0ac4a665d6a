/*
 * Kinds of automatic transfer scheme, up or down. getValue is the stored key, and getName gives
 * the label in the current language on each call.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * @description 自动划拨方案类型: 自动上划 / 自动下拨
 */
public enum FcaTransTypeEnum {

    TRANSUP("transup", new MultiLangEnumBridge("自动上划", "FcaTransTypeEnum_0", "tmc-fca-common")),

    TRANSDOWN("transdown", new MultiLangEnumBridge("自动下拨", "FcaTransTypeEnum_1", "tmc-fca-common"));

    private String value;

    private MultiLangEnumBridge bridge = null;

    FcaTransTypeEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

}
