/*
 * Tests the manual payment operations on transfer bills: confirming payment, cancelling it,
 * cancelling from the bank side, and syncing payment state. Confirming and syncing also push the
 * paid status onto the linked rows of application 811. The sync test also checks that an outdated
 * in-memory copy of a bill is refused.
 */
package kd.tmc.fca.opplugin.transbill;

import static kd.tmc.fca.opplugin.Ops.entry;
import static kd.tmc.fca.opplugin.Ops.load;
import static kd.tmc.fca.opplugin.Ops.run;
import static kd.tmc.fca.opplugin.Ops.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.util.DateUtils;
import standin.SeedData;

/**
 * Audited bill 107 (online channel, a voucher tracked) feeds detail 8111 of application 811; paid
 * bill 106 (receipt generated, no voucher) feeds 8112; paid down bill 202 has no receipt.
 */
class TransBillPayTest {

    @BeforeEach
    void seed() {
        SeedData.load("opplugin-seed.json");
    }

    @Test
    void confirmPaymentWithPayDate() {
        OperateOption option = OperateOption.create();
        // The pay date comes in as a yyyyMMdd string variable, is stored as the entry's paydate,
        // and is read back in the same format.
        option.setVariableValue("paydate", "20240105");
        assertTrue(run("barpayconfirm", "fca_transupbill", option, 107L).isSuccess());
        assertEquals("D", status(107, "fca_transupbill"));
        assertEquals("paysuccess", entry(107, "fca_transupbill").getString("paystatus"));
        assertEquals("20240105", DateUtils.formatString(entry(107, "fca_transupbill").getDate("paydate"), "yyyyMMdd"));
        // With a tracked voucher, confirming sets isvoucher and marks detail 8111 of application
        // 811 as paid.
        assertTrue(load(107, "fca_transupbill").getBoolean("isvoucher"));
        assertEquals("paysuccess", entry(811, "fca_applytransupbill").getString("paystatus"));

        // Saved bill 101 is refused because confirmation needs an audited bill.
        assertEquals("单据状态必须为已审核才能确认付款。", run("barpayconfirm", "fca_transupbill", 101L).getMessage());
    }

    @Test
    void cancelPayment() {
        // Cancelling returns paid bill 106 to C with its entry back at init and isvoucher cleared;
        // 107 is audited but unpaid, so it has no row to cancel.
        assertTrue(run("paycancel", "fca_transupbill", 106L).isSuccess());
        assertEquals("C", status(106, "fca_transupbill"));
        assertEquals("init", entry(106, "fca_transupbill").getString("paystatus"));
        assertFalse(load(106, "fca_transupbill").getBoolean("isvoucher"));

        assertEquals("没有符合条件的取消付款明细。", run("paycancel", "fca_transupbill", 107L).getMessage());
    }

    @Test
    void bankSideCancelPay() {
        assertTrue(run("beicancelpay", "fca_transupbill", 106L).isSuccess());
        // Bank-side cancel needs a generated receipt: 106 has one, down bill 202 does not.
        assertEquals("子账户银行账号付款回单未生成，不允许进行取消付款操作。", run("beicancelpay", "fca_transdownbill", 202L).getMessage());
    }

    @Test
    void syncState() {
        assertTrue(run("synctrigger", "fca_transupbill", 106L).isSuccess());
        // Sync pushes 106's paid status to the second row of application 811, the detail this bill
        // feeds.
        assertEquals("paysuccess", load(811, "fca_applytransupbill").getDynamicObjectCollection("entrys").get(1).getString("paystatus"));

        DynamicObject stale = load(106, "fca_transupbill");
        // Setting modifytime to the epoch makes the copy older than the stored bill, so the
        // operation refuses it as changed elsewhere.
        stale.set("modifytime", new Date(0));
        assertEquals("单据【UP-106】已被其他操作修改，请刷新后重试。", run("synctrigger", stale).getMessage());
    }
}
