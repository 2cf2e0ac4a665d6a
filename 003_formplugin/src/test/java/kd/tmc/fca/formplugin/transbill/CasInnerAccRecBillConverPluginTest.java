/*
 * Pushes up bills to receipt bills. A row with an inner-account bank account gives a receipt on
 * that account, with the account's bank as payee bank. A row without one makes the push throw
 * KDBizException.
 */
package kd.tmc.fca.formplugin.transbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import standin.ConvertRunner;
import standin.SeedData;

/** Up bill 101's row has inner-account bank account 14 (bank 41); up bill 102's row has none. */
class CasInnerAccRecBillConverPluginTest {

    @Test
    void innerAccountReceiptOrRefusal() {
        SeedData.load("convert-list-seed.json");
        DynamicObject rec = ConvertRunner.push("fca_transupbill_cas_recbill", new Object[] {101L}).get(0);
        // Account 14 comes with its bank 41 as payee bank; the bank check flag carries row id
        // 1011, and the status is C.
        assertEquals(List.of(14L, 41L, "1011", "C"), List.of(rec.get("accountbank_id"), rec.get("payeebank_id"),
                rec.getDynamicObjectCollection("bankcheckentity").get(0).getString("ebankcheckflag"), rec.getString("billstatus")));

        // Bill 102's row has no inner-account bank account, so the push throws with the refusal
        // message checked below.
        KDBizException refused = assertThrows(KDBizException.class, () -> ConvertRunner.push("fca_transupbill_cas_recbill", new Object[] {102L}));
        assertEquals("划拨明显子账户没有关联内部账户不能下推", refused.getMessage());
    }
}
