/*
 * Pushes down bill 201 to a receipt bill and checks its accounts, its bank check entry, its status
 * and its generated number.
 */
package kd.tmc.fca.formplugin.transbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.ConvertRunner;
import standin.SeedData;

/** Down bill 201 from parent account 11; its row 2011 has inner-account bank account 14. */
class CasRecBillConvertPluginTest {

    @Test
    void receiptFromTheDownBillRow() {
        SeedData.load("convert-list-seed.json");
        DynamicObject rec = ConvertRunner.push("fca_transdownbill_cas_recbill", new Object[] {201L}).get(0);
        // The inner account is the row's bank account 14, the payer is parent account 11, and the
        // receiving account is 12; the flag names row 2011.
        assertEquals(List.of(14L, 11L, 12L, "2011", "C"), List.of(rec.get("inneraccount_id"), rec.get("payeracctbank_id"), rec.get("accountbank_id"),
                rec.getDynamicObjectCollection("bankcheckentity").get(0).getString("ebankcheckflag"), rec.getString("billstatus")));
        // The bill number is generated with the CAS_RECBILL- prefix, and the message shows the
        // actual number on failure.
        assertTrue(rec.getString("billno").startsWith("CAS_RECBILL-"), rec.getString("billno"));
    }
}
