/*
 * Pushes down bill 201 through the down-bill to inner-transfer convert rule. It checks that the
 * payer is the inner account's bank account and bank, the payee is sub account 12 with the org and
 * bank-account form ids, and the status is C.
 */
package kd.tmc.fca.formplugin.transbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.ConvertRunner;
import standin.SeedData;

/** Down bill 201's row pays from inner-account bank account 14 (bank 41) to sub account 12. */
class TransIfmBillDownConvertPluginTest {

    @Test
    void innerTransferFromTheDownBillRow() {
        SeedData.load("convert-list-seed.json");
        // Takes the generated bill from the list that push returns for source 201.
        DynamicObject bill = ConvertRunner.push("fca_transdownbill_ifm_transhandlebill", new Object[] {201L}).get(0);
        assertEquals(List.of(14L, 41L, 12L, "bos_org", "bd_accountbanks", "C"), List.of(bill.get("payeracctbank_id"), bill.get("payerbank_id"),
                bill.get("payeeaccountbank_id"), bill.getString("payeeformid"), bill.getString("payeeaccformid"), bill.getString("billstatus")));
    }
}
