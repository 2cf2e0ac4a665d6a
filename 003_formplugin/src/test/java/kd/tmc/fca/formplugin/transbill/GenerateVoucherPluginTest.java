/*
 * Checks that rows shown on the up-bill list go through whatever is registered at the voucher
 * extension point. With nothing registered, isvoucher reads false. Once an extension that sets it
 * is registered, the same open list reads true on its next read. The registration is cleared in a
 * finally block.
 */
package kd.tmc.fca.formplugin.transbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.tmc.fca.extpoint.ITranSupBillVoucher;
import standin.ListView;
import standin.SeedData;
import standin.Services;

class GenerateVoucherPluginTest {

    private static final String EXT_POINT = "tmc.fca.modify.transupbill.transupbillvoucher";

    @Test
    void listPagesPassThroughTheVoucherExtension() {
        SeedData.load("convert-list-seed.json");
        ListView list = ListView.open("fca_transupbill");
        assertEquals(List.of("101 UP-101 11 false", "102 UP-102 11 false"), rows(list));

        // The list is not reopened: rows(list) reads the page again, and the new extension already
        // applies to that read.
        Services.registerExtension(EXT_POINT, (ITranSupBillVoucher) rows -> rows.forEach(r -> r.set("isvoucher", true)));
        try {
            assertEquals(List.of("101 UP-101 11 true", "102 UP-102 11 true"), rows(list));
        } finally {
            // Passing null clears the extension point, so later tests sharing Services see no
            // extension.
            Services.registerExtension(EXT_POINT, null);
        }
    }

    private static List<String> rows(ListView list) {
        // Each row becomes "pk billno accountbank-pk isvoucher", for example "101 UP-101 11
        // false". A row with no accountbank would fail on getPkValue.
        return list.getRows().stream().map(r -> r.getPkValue() + " " + r.getString("billno") + " "
                + ((DynamicObject) r.get("accountbank")).getPkValue() + " " + r.getBoolean("isvoucher")).collect(Collectors.toList());
    }
}
