/*
 * Pushes apply up bill 301 to an up bill and checks that a blank row usage takes the default text,
 * while the header usage stays empty and the source fields point back to bill 301.
 */
package kd.tmc.fca.formplugin.applytransbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.ConvertRunner;
import standin.SeedData;

class Apply2TransSupBillConvertPluginTest {

    @Test
    void blankEntryUsageGetsTheDefault() {
        SeedData.load("convert-list-seed.json");
        DynamicObject bill = ConvertRunner.push("fca_applytransupbill_fca_transupbill", new Object[] {301L}).get(0);
        assertEquals("资金上划", bill.getDynamicObjectCollection("entrys").get(0).getString("usage"));
        // The header usage reads as an empty string, and sourcetype, sourcebilltype and
        // sourcebillid name the source bill.
        assertEquals(List.of("", "generate", "fca_applytransupbill", 301L),
                List.of(bill.getString("usage"), bill.getString("sourcetype"), bill.getString("sourcebilltype"), bill.get("sourcebillid")));
    }
}
