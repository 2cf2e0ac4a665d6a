/*
 * Field keys for the apply transfer bill: header and entry field names, plus dotted paths into the
 * source-bill link entries, added to the shared bill keys it extends.
 */
package kd.tmc.fca.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

public class ApplyTransBillProp extends TmcBillDataProp {

    public static final String HEAD_TRANSDATE = "transdate";
    public static final String HEAD_CREATEUSER = "createuser";
    public static final String HEAD_PARENTORG = "parentorg";
    public static final String HEAD_AMOUNT = "amount";
    public static final String HEAD_TRANSUMOUNT = "transamount";
    public static final String ENTRY_APPLYAMT = "applyamt";
    public static final String ENTRY_TRANSAMT = "transamt";
    public static final String ENTRY_PAYSTATUS = "paystatus";
    public static final String ENTRY_TRANSDETAIL = "transdetail";
    public static final String ENTRY_SUBACCT = "subacct";
    public static final String ENTRY_ACCTGROUP = "acctgrp";
    public static final String ENTRY_PBANKACCT = "pbankacct";
    public static final String ENTRY_INNERACCT = "inneracct";
    /**
     * Holds the same key as ISGENERATEBILL below; both resolve to "isgeneratebill".
     */
    public static final String ENTRY_ISGENERATEBILL = "isgeneratebill";
    /**
     * Despite its name, this holds the entry collection key "entrys", the same key the helpers
     * read entries from.
     */
    public static final String ENTITY = "entrys";
    public static final String ISGENERATEBILL = "isgeneratebill";
    public static final String ISPUSHIFM = "ispushifm";
    public static final String HEAD_SOURCE_BILL_ID = "sourcebillid";
    public static final String HEAD_CREATE_TIME = "createtime";
    /**
     * Dotted keys address fields inside the sourcebillentry entry collection.
     */
    public static final String SOURCE_BILL_ENTRY_S_BILL_ID = "sourcebillentry.sbillid";
    public static final String SOURCE_BILL_ENTRY_SOURCE_ENTITY = "sourcebillentry.sourceentity";
    public static final String SOURCE_BILL_ENTRY_PUSH_DATE = "sourcebillentry.pushdate";
    public static final String SOURCEBILLTYPE = "sourcebilltype";

}
