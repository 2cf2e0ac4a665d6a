/*
 * Payment states of a transfer detail. Each pairs the lower-case text stored in paystatus with a
 * label loaded in the current language. Lookups must go through getValue.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * @description 划拨明细付款状态, stored in entry field paystatus
 */
public enum FcaTransPayStatusEnum {

    INIT("init", new MultiLangEnumBridge("未付款", "FcaTransPayStatusEnum_0", "tmc-fca-common")),

    BEIPROC("beiproc", new MultiLangEnumBridge("银企处理中", "FcaTransPayStatusEnum_1", "tmc-fca-common")),

    PAYPROC("payproc", new MultiLangEnumBridge("付款处理中", "FcaTransPayStatusEnum_2", "tmc-fca-common")),

    NOCONFIRM("noconfirm", new MultiLangEnumBridge("待确认", "FcaTransPayStatusEnum_3", "tmc-fca-common")),

    PAYSUCCESS("paysuccess", new MultiLangEnumBridge("付款成功", "FcaTransPayStatusEnum_4", "tmc-fca-common")),

    PAYFAIL("payfail", new MultiLangEnumBridge("付款失败", "FcaTransPayStatusEnum_5", "tmc-fca-common"));

    private String value;

    private MultiLangEnumBridge bridge = null;

    FcaTransPayStatusEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        // name() differs in case, for example "PAYSUCCESS" against "paysuccess", so it cannot
        // stand in for this value.
        return value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

}
