/*
 * Items of the batch-input field combo. Each constant pairs the text the combo stores with a label
 * that is loaded in the current language on every getName call.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * @description 批量录入字段, the items of the batchfield combo
 */
public enum FcaBatchInputFieldEnum {

    TRANSTRATEGY("transtrategy", new MultiLangEnumBridge("划拨策略", "FcaBatchInputFieldEnum_0", "tmc-fca-common")),

    AUTOTRANSUP("autotransup", new MultiLangEnumBridge("自动上划方案", "FcaBatchInputFieldEnum_1", "tmc-fca-common")),

    AUTOTRANSDOWN("autotransdown", new MultiLangEnumBridge("自动下拨方案", "FcaBatchInputFieldEnum_2", "tmc-fca-common"));

    private String value;

    private MultiLangEnumBridge bridge = null;

    FcaBatchInputFieldEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        // The stored lower-case text, not the constant's name(), which is upper case.
        return value;
    }

    public String getName() {
        // Not cached, so the label follows a change of language.
        return bridge.loadKDString();
    }

}
