/*
 * Pushes up bills 101 and 102 together to payment bills. It checks the fields of the first bill,
 * that each bill gets its own generated number, and that 102's bill has no inner account. It then
 * checks that saving links the new bill back to its source.
 */
package kd.tmc.fca.formplugin.transbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import standin.ConvertRunner;
import standin.SeedData;

/** Up bill 101's row 1011 has inner-account bank account 14; up bill 102's row has none. */
class CasPayBillConvertPluginTest {

    @Test
    void payBillFromTheUpBillRow() {
        SeedData.load("convert-list-seed.json");
        List<DynamicObject> pays = ConvertRunner.push("fca_transupbill_cas_paybill", new Object[] {101L, 102L});
        DynamicObject pay = pays.get(0);
        // The inner account is row 1011's bank account 14, and the bank check flag names that row.
        assertEquals(List.of(14L, "1011", "C", "TS"), List.of(pay.get("inneraccount_id"),
                pay.getDynamicObjectCollection("bankcheckentity").get(0).getString("ebankcheckflag"), pay.getString("billstatus"), pay.getString("bankpaystatus")));
        // Numbers start with CAS_PAYBILL- and differ between the two bills; 102's row has no inner
        // account, so its bill has none.
        assertTrue(pay.getString("billno").startsWith("CAS_PAYBILL-"), pay.getString("billno"));
        assertNotEquals(pay.getString("billno"), pays.get(1).getString("billno"));
        assertNull(pays.get(1).get("inneraccount"));

        // After the save, tracking lists both target 601 and the new bill under cas_paybill for up
        // bill 101.
        SaveServiceHelper.save(new DynamicObject[] {pay});
        assertEquals(Set.of(601L, pay.getPkValue()), BFTrackerServiceHelper.findTargetBills("fca_transupbill", new Long[] {101L}).get("cas_paybill"));
    }
}
