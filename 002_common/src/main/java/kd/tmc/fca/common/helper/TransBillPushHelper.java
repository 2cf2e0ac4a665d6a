package kd.tmc.fca.common.helper;

import java.util.Arrays;
import java.util.List;

/**
 * 划拨单提交银企相关字段
 */
public class TransBillPushHelper {

    /**
     * The fields the submit checks read: status, group, accounts, payment flag, and the bank
     * information (country, province, city, usage) of the header and of each detail.
     */
    public static List<String> buildSelectors() {
        return Arrays.asList("billstatus", "acctgrpid", "company", "accountbank", "payflag", "country", "province",
                "city", "sourcetype", "entrys.subacct", "entrys.subacct_company", "entrys.paychanel",
                "entrys.entrycountry", "entrys.entryprovince", "entrys.entrycity", "entrys.usage");
    }
}
