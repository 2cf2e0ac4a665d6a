/*
 * Settlement categories for drafts and checks. getValue is the stored key, and getName reloads the
 * label in the current language each time.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * @description 结算方式类别 of the bill-type (draft and check) settlements
 */
public enum SettleMentTypeEnum {

    BUSINESS("business", new MultiLangEnumBridge("商业汇票", "SettleMentTypeEnum_0", "tmc-fca-common")),

    BANK("bank", new MultiLangEnumBridge("银行汇票", "SettleMentTypeEnum_1", "tmc-fca-common")),

    CHECK("check", new MultiLangEnumBridge("支票", "SettleMentTypeEnum_2", "tmc-fca-common"));

    private String value;

    private MultiLangEnumBridge bridge = null;

    SettleMentTypeEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        // Lower-case key such as "check". The constant's name() is upper case and does not match
        // it.
        return value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

}
