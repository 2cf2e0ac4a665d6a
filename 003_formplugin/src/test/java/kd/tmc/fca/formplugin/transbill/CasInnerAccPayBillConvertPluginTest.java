/*
 * Pushes down bill 201 to a payment bill. It checks that the payer account is the row's
 * inner-account bank account 14 and the bank check entry carries row 2011. It also checks status
 * C, bank pay status TS and an empty bill number.
 */
package kd.tmc.fca.formplugin.transbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.ConvertRunner;
import standin.SeedData;

class CasInnerAccPayBillConvertPluginTest {

    @Test
    void innerAccountPayBillFromTheDownBillRow() {
        SeedData.load("convert-list-seed.json");
        DynamicObject pay = ConvertRunner.push("fca_transdownbill_cas_paybill", new Object[] {201L}).get(0);
        assertEquals(List.of(14L, "2011", "C", "TS", ""), List.of(pay.get("payeracctbank_id"),
                pay.getDynamicObjectCollection("bankcheckentity").get(0).getString("ebankcheckflag"),
                pay.getString("billstatus"), pay.getString("bankpaystatus"), pay.getString("billno")));
    }
}
