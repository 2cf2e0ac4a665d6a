/*
 * Enumerates where a transfer bill came from: generated from an application, manual, auto
 * transfer, receipt posting, passive payment posting or merged-and-rounded applications. Each
 * constant maps a stored code to a bridge for its localized name, and the static lookup turns a
 * stored code back into that name.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * @description 单据来源枚举
 */
public enum FcaTransSourceTypeEnum {

    /**
     * 申请单生成
     */
    GENERATE("generate", new MultiLangEnumBridge("申请单生成", "FcaTransSourceTypeEnum_0", "tmc-fca-common")),

    /**
     * 手工创建
     */
    MANUAL("manual", new MultiLangEnumBridge("手工创建", "FcaTransSourceTypeEnum_1", "tmc-fca-common")),

    /**
     * 自动划拨
     */
    AUTOTRAN("autotran", new MultiLangEnumBridge("自动划拨", "FcaTransSourceTypeEnum_2", "tmc-fca-common")),

    /**
     * 收款入账中心
     */
    RECINITIATIVE("recinitiative", new MultiLangEnumBridge("收款入账中心", "FcaTransSourceTypeEnum_3", "tmc-fca-common")),

    /**
     * 被动付款入账
     */
    PAYPASSIVE("paypassive", new MultiLangEnumBridge("被动付款入账", "FcaTransSourceTypeEnum_4", "tmc-fca-common")),

    /**
     * 申请单合并取整
     */
    ROUNDINGAMOUNT("roundingamount", new MultiLangEnumBridge("申请单合并取整", "FcaTransSourceTypeEnum_5", "tmc-fca-common")),;


    /**
     * Code stored on the bill, distinct from the localized display name.
     */
    private String value;

    private MultiLangEnumBridge bridge = null;

    FcaTransSourceTypeEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear scan using case-sensitive equals: "autotran" returns the auto-transfer name, but
     * "AUTOTRAN", any unknown code or null returns null.
     */
    public static String getName(String value) {
        if (value == null) {
            return null;
        }
        for (FcaTransSourceTypeEnum se : FcaTransSourceTypeEnum.values()) {
            if (value.equals(se.getValue())) {
                return se.getName();
            }
        }
        return null;
    }

    /**
     * Resolves the display name through the bridge each time, so it follows the current language.
     */
    public String getName() {
        return bridge.loadKDString();
    }
}
