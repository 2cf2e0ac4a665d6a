/*
 * Payment channels of a transfer detail. getValue is what the entry field paychanel stores, and
 * getName is the localized label.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * @description 付款通道, stored in entry field paychanel
 */
public enum FcaTransPayChanEnum {

    BEI("bei", new MultiLangEnumBridge("银企互联", "FcaTransPayChanEnum_0", "tmc-fca-common")),

    ONLINE("online", new MultiLangEnumBridge("网银", "FcaTransPayChanEnum_1", "tmc-fca-common"));

    private String value;

    private MultiLangEnumBridge bridge = null;

    FcaTransPayChanEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        // "bei" here is the same text the submit checks react to when it is set on a detail.
        return value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

}
