package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * @description 账户控制模式, derived from the group's managemode; only the label is written.
 */
public enum FcaAcctControlModelEnum {

    PORTAL_ACCT(new MultiLangEnumBridge("门户账户", "FcaAcctControlModelEnum_0", "tmc-fca-common")),

    INCOME_TWOLINE(new MultiLangEnumBridge("收支两条线", "FcaAcctControlModelEnum_1", "tmc-fca-common"));

    private MultiLangEnumBridge bridge = null;

    FcaAcctControlModelEnum(MultiLangEnumBridge bridge) {
        this.bridge = bridge;
    }

    public String getName() {
        return bridge.loadKDString();
    }

}
