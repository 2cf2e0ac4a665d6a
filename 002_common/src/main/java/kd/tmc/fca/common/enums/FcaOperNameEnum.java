/*
 * Operations an automatic transfer scheme can run; there is only one, submitting to the bank.
 * getValue gives the operation key and getName gives the localized label.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * @description 自动划拨方案执行操作
 */
public enum FcaOperNameEnum {

    DOSUBMITBEI("dosubmitbei", new MultiLangEnumBridge("提交银企", "FcaOperNameEnum_0", "tmc-fca-common"));

    private String value;

    private MultiLangEnumBridge bridge = null;

    FcaOperNameEnum(String value, MultiLangEnumBridge bridge) {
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
