package kd.tmc.fca.formplugin.transbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.ConvertRunner;
import standin.SeedData;

/** Up bill 101's row pays from sub account 12 (number 6222-12) into inner-account bank account 14 (bank 41). */
class TransIfmBillUPConvertPluginTest {

    @Test
    void innerTransferFromTheUpBillRow() {
        SeedData.load("convert-list-seed.json");
        DynamicObject bill = ConvertRunner.push("fca_transupbill_ifm_transhandlebill", new Object[] {101L}).get(0);
        assertEquals(List.of(14L, 41L, 12L, "C"), List.of(bill.get("payeeaccountbank_id"), bill.get("payeebank_id"),
                bill.get("payeracctbank_id"), bill.getString("billstatus")));
        // 102's row account 13 has no account number: the payer account stays empty
        assertNull(ConvertRunner.push("fca_transupbill_ifm_transhandlebill", new Object[] {102L}).get(0).get("payeracctbank"));
    }
}
