/*
 * Converts apply down bill 401 to a down bill and checks that each row's transfer amount follows
 * its group strategy, or stays as it is without one, and that the header amount sums the rows.
 */
package kd.tmc.fca.formplugin.applytransbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.ConvertRunner;
import standin.SeedData;

/** Sub account 12 of group 51 follows strategy 91: hand down in steps of 500; sub account 13 has no strategy. */
class Apply2TransDownBillRefTransAmtConvertPluginTest {

    @Test
    void amountRoundedUpToTheStepAndTotalOfEveryRow() {
        SeedData.load("convert-list-seed.json");
        DynamicObject bill = ConvertRunner.push("fca_applytransdownbill_fca_transdownbill", new Object[] {401L}).get(0);
        // Row 0 is sub account 12 under strategy 91, so its amount is expected as 1500, a multiple
        // of the 500 step; compareTo ignores scale, so 1500.00 would also pass.
        assertEquals(0, new BigDecimal(1500).compareTo(bill.getDynamicObjectCollection("entrys").get(0).getBigDecimal("transamt")));
        // Row 1 is sub account 13, which has no strategy, so it keeps 640.
        assertEquals(0, new BigDecimal(640).compareTo(bill.getDynamicObjectCollection("entrys").get(1).getBigDecimal("transamt")));
        // The header total is 1500 + 640 = 2140.
        assertEquals(0, new BigDecimal(2140).compareTo(bill.getBigDecimal("amount")));
    }
}
