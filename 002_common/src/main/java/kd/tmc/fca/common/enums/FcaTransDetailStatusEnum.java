/*
 * Business states of a transfer detail. getValue is the text stored in the entry field state, and
 * getName is the label in the current language.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * @description 划拨明细业务状态, stored in entry field state
 */
public enum FcaTransDetailStatusEnum {

    NORMAL("normal", new MultiLangEnumBridge("正常", "FcaTransDetailStatusEnum_0", "tmc-fca-common")),

    BACK("back", new MultiLangEnumBridge("退回", "FcaTransDetailStatusEnum_1", "tmc-fca-common")),

    DISCARD("discard", new MultiLangEnumBridge("作废", "FcaTransDetailStatusEnum_2", "tmc-fca-common")),

    DELETE("delete", new MultiLangEnumBridge("删除", "FcaTransDetailStatusEnum_3", "tmc-fca-common"));

    private String value;

    private MultiLangEnumBridge bridge = null;

    FcaTransDetailStatusEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        // Compare stored text with this value. name() gives upper case, for example "BACK", and
        // would never match "back".
        return value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

}
