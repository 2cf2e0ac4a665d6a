/*
 * Checks the send-back of transfer up bills whose bank payments failed, and the test for whether
 * an entry may be passed to the bank link. beiBitBack runs on seeded bills 203 and 204 and on an
 * id with no bill. Each bill is loaded again afterwards, so the assertions see what the call
 * saved.
 */
package kd.tmc.fca.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.SeedData;

class TransBillPayStatusChangeHelperTest {

    @BeforeEach
    void seed() {
        SeedData.load("common-seed.json");
    }

    private static DynamicObjectCollection entries(long billId) {
        return BusinessDataServiceHelper.loadSingle(billId, "fca_transupbill").getDynamicObjectCollection("entrys");
    }

    @Test
    void beiBitBackSendsFailedBankPaymentsBack() {
        TransBillPayStatusChangeHelper.beiBitBack(203L, "fca_transupbill");
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(203L, "fca_transupbill");
        // Sending back sets the bill status to C and marks only the failed bank entry as back.
        assertEquals("C", bill.getString("billstatus"));
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entrys");
        assertEquals("back", rows.get(0).getString("state"));
        // A paid bank entry and a failed entry of another channel stay as they were.
        assertEquals("normal", rows.get(1).getString("state"));
        assertEquals("normal", rows.get(2).getString("state"));
    }

    @Test
    void beiBitBackRefusals() {
        // Bill 204 still has an entry in progress, so the whole call is refused and the bill keeps
        // status P.
        KDBizException inProcess = assertThrows(KDBizException.class,
                () -> TransBillPayStatusChangeHelper.beiBitBack(204L, "fca_transupbill"));
        assertEquals("存在不是最终付款状态的单据,无法打回。", inProcess.getMessage());
        assertEquals("P", BusinessDataServiceHelper.loadSingle(204L, "fca_transupbill").getString("billstatus"));
        // The failed entry before the one still with the bank is not sent back either.
        assertEquals("normal", entries(204L).get(0).getString("state"));
        // An id with no bill is refused with the same exception type.
        assertThrows(KDBizException.class, () -> TransBillPayStatusChangeHelper.beiBitBack(999L, "fca_transupbill"));
    }

    @Test
    void entriesThatMayGoToTheBankLink() {
        DynamicObject entry = entries(202L).get(0);
        // An entry may go to the bank link when fresh, or when sent back after a failed payment;
        // an entry on another channel, a discarded entry, or one already in bank processing may
        // not.
        assertTrue(TransBillPayStatusChangeHelper.transBillDetailCanCommitBei(entry));
        entry.set("state", "back");
        entry.set("paystatus", "payfail");
        assertTrue(TransBillPayStatusChangeHelper.transBillDetailCanCommitBei(entry));
        entry.set("paychanel", "online");
        assertFalse(TransBillPayStatusChangeHelper.transBillDetailCanCommitBei(entry));
        entry.set("paychanel", "bei");
        entry.set("state", "discard");
        assertFalse(TransBillPayStatusChangeHelper.transBillDetailCanCommitBei(entry));
        entry.set("state", "normal");
        entry.set("paystatus", "beiproc");
        assertFalse(TransBillPayStatusChangeHelper.transBillDetailCanCommitBei(entry));
    }
}
