/*
 * Holds the string identifiers of the entities and forms used by this module and a few cash-module
 * entities, plus two header field keys. The values are plain constants, and their meaning depends
 * on matching the identifiers that callers pass to the platform.
 */
package kd.tmc.fca.common.constant;

/**
 * @description 账户组-交易策略模块-实体标识
 */
public class FcaEntityConst {
    // 账户组
    public static final String FCA_ACCTGROUP = "fca_acctgroup";

    // 交易策略
    public static final String FCA_TRANSTRATEGY = "fca_transtrategy";

    // 申请下拨单
    public static final String FCA_APPLYTRANSDOWNBILL = "fca_applytransdownbill";

    // 申请上划单
    public static final String FCA_APPLYTRANSUPBILL = "fca_applytransupbill";

    // 账户余额-报表
    public static final String FCA_BANKACCTBAL = "fca_bankacctbal";

    // 放弃下拨(新)
    public static final String FCA_TRANSDISCARDDLG = "fca_transdiscarddlg";

    // 手工下拨（新）
    public static final String FCA_TRANSPAYDLG = "fca_transpaydlg";

    // 收款入账导入
    public static final String FCA_BATCH_INPUT = "fca_batch_input";

    // 自动划拨
    public static final String FCA_AUTOTRANS = "fca_autotrans";

    // 自动划拨日志
    public static final String FCA_AUTOTRANSLOG = "fca_autotranslog";

    // 上划单
    public static final String FCA_TRANSUPBILL = "fca_transupbill";

    // 下拨单
    public static final String FCA_TRANSDOWNBILL = "fca_transdownbill";

    // 调拨单
    public static final String FCA_TRANSCHGBILL = "fca_transchgbill";

    // 转账申请单
    public static final String CAS_TRANSFERAPPLY = "cas_transferapply";

    /**
     * Cash-module entity identifiers, referenced here alongside the module's own bills.
     */
    public static final String CAS_PAYBILL_SPANMAINPART = "cas_paybill_spanmainpart";

    public static final String CAS_PAYBILL = "cas_paybill";

    /**
     * Unlike the entity identifiers around it, this and the next constant are header field keys.
     */
    public static final String HEAD_TRANSBILLDATE = "transbilldate";

    public static final String HEAD_CREATETIME = "createtime";

    /**
     * Entity identifiers for the down-transfer rule, condition and pull-rule objects.
     */
    public static final String FCA_DOWN_RULE = "fca_downrule";

    public static final String FCA_CONDITION = "fca_condition";

    public static final String FCA_PULL_RULE = "fca_pullrule";
}
