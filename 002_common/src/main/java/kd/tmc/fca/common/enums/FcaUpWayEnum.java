/*
 * Up-transfer ways a strategy offers. getValue is the text saved in upway, for example "isupquota"
 * for a fixed quota, and getName gives the localized label.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * @description 上划方式, stored in strategy field upway
 */
public enum FcaUpWayEnum {

    ISFULLAMT("isfullamt", new MultiLangEnumBridge("全额", "FcaUpWayEnum_0", "tmc-fca-common")),

    ISUPQUOTA("isupquota", new MultiLangEnumBridge("定额", "FcaUpWayEnum_1", "tmc-fca-common")),

    ISSCALE("isscale", new MultiLangEnumBridge("比例", "FcaUpWayEnum_2", "tmc-fca-common")),

    ISSAFETY("issafety", new MultiLangEnumBridge("留存", "FcaUpWayEnum_3", "tmc-fca-common"));

    private String value;

    private MultiLangEnumBridge bridge = null;

    FcaUpWayEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        // Set this text, not name(), on upway: the two differ in case.
        return value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

}
