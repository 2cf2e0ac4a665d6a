/*
 * Pushes apply down bill 401 through the conversion to a down bill and checks its first row: the
 * inner account, the bank account linked to it, and the default usage text that fills the row's
 * usage.
 */
package kd.tmc.fca.formplugin.applytransbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.ConvertRunner;
import standin.SeedData;

/** Apply down bill 401: its row's inner account 71 is linked to bank account 14. */
class Apply2TransDownBillConvertPluginTest {

    @Test
    void receivingAccountOfTheInnerAccountAndDefaultUsage() {
        SeedData.load("convert-list-seed.json");
        DynamicObject row = ConvertRunner.push("fca_applytransdownbill_fca_transdownbill", new Object[] {401L}).get(0)
                .getDynamicObjectCollection("entrys").get(0);
        // The expected values follow the read order: inner account 71, its linked bank account 14,
        // then the usage text.
        assertEquals(List.of(71L, 14L, "资金上划"), List.of(row.get("inneraccount_id"), row.get("inneracctbank_id"), row.getString("usage")));
    }
}
