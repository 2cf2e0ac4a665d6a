/*
 * Exercises the bank-link operations of up transfer bills: committing bills to the bank and
 * pulling back the bank's answer on bills already paying. Each test runs one operation on several
 * bills at once. It then checks that eligible bills change, refused bills keep their seeded
 * status, and each refusal ends up in the combined message.
 */
package kd.tmc.fca.opplugin.transbill;

import static kd.tmc.fca.opplugin.Ops.entry;
import static kd.tmc.fca.opplugin.Ops.load;
import static kd.tmc.fca.opplugin.Ops.run;
import static kd.tmc.fca.opplugin.Ops.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.SeedData;

/**
 * Audited up bill 102 pays 200 on the bank link from sub-account 12 (bank interface open) and 50
 * online; audited 103 pays from 13, which has no bank interface. Paying bills 104 and 105 have bank
 * bills the bank answered paid and failed.
 */
class TransBillBankTest {

    @BeforeEach
    void seed() {
        // Reloading the seed before each test keeps changes made in one test from leaking into the
        // other, since both depend on the seeded statuses.
        SeedData.load("opplugin-seed.json");
    }

    @Test
    void commitToBank() {
        // One call mixes an eligible bill (102), an audited bill without a bank interface (103)
        // and a saved bill (101), so one result shows every per-bill outcome.
        OperationResult result = run("barpaybei", "fca_transupbill", 102L, 103L, 101L);

        // Bank bills are found through sourcebillid, which links each one back to the up bill that
        // produced it.
        DynamicObject[] bankBills = BusinessDataServiceHelper.load("bei_banktransupbill", "id",
                new QFilter("sourcebillid", "=", 102L).toArray());
        assertEquals(1, bankBills.length);
        DynamicObject bankRow = bankBills[0].getDynamicObjectCollection("entrys").get(0);
        // Only the bank-link row reaches the bank bill: its source entry, payer 12, payee 11 and
        // amount are checked together, and compareTo returning 0 tests the amount as 200 whatever
        // its scale.
        assertEquals(List.of(1021L, 12L, 11L, 0), List.of(bankRow.getLong("sourceentryid"), bankRow.getLong("payeracct.id"),
                bankRow.getLong("payeeacct.id"), bankRow.getBigDecimal("transamt").compareTo(new java.math.BigDecimal("200"))));
        assertEquals(1L, bankBills[0].getLong("company.id"));
        // Bill 102 moves to P, but only its bank-link row turns beiproc; the online row stays
        // init.
        assertEquals("P", status(102, "fca_transupbill"));
        assertEquals(List.of("beiproc", "init"), List.of(entry(102, "fca_transupbill").getString("paystatus"),
                load(102, "fca_transupbill").getDynamicObjectCollection("entrys").get(1).getString("paystatus")));
        // A success pk here is a JSON pair tying the pay bill to the bank bill it generated, not a
        // plain id.
        JSONObject pair = (JSONObject) result.getSuccessPkIds().get(0);
        assertEquals(List.of(102L, bankBills[0].getPkValue()), List.of(pair.get("payBillId"), pair.get("bankBillId")));

        assertEquals("C", status(103, "fca_transupbill"));
        assertEquals(0, BusinessDataServiceHelper.load("bei_banktransupbill", "id", new QFilter("sourcebillid", "=", 103L).toArray()).length);
        // The whole result fails because bills were refused, even though 102 was committed.
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains("UP-103：付款账户6222-13未开通银企互联。"), result.getMessage());
        assertTrue(result.getMessage().contains("审核状态的单据才可以提交银企"), result.getMessage());
        assertEquals("A", status(101, "fca_transupbill"));
    }

    @Test
    void bankStatusSync() {
        // The paid answer moves 104 to D. The failed answer moves 105 back to C, stores the bank's
        // reason on its entry and reports it as "bill number:reason".
        OperationResult result = run("syncbankbillstatus", "fca_transupbill", 104L, 105L);
        assertEquals("D", status(104, "fca_transupbill"));
        assertEquals("paysuccess", entry(104, "fca_transupbill").getString("paystatus"));
        assertEquals("C", status(105, "fca_transupbill"));
        assertEquals(List.of("payfail", "账户余额不足"), List.of(entry(105, "fca_transupbill").getString("paystatus"),
                entry(105, "fca_transupbill").getString("payreturninfo")));
        assertEquals("UP-105:账户余额不足", result.getMessage());

        // Saved bill 101 has no bank payment in progress, so syncing it is refused.
        assertEquals("只有付款中的银企互联单据才能同步银行付款状态。", run("syncbankbillstatus", "fca_transupbill", 101L).getMessage());
    }
}
