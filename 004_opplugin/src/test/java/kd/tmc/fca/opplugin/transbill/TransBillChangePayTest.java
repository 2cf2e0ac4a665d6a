/*
 * Tests changing the pay channel of an audited up bill and booking a bank transaction detail to a
 * bill by hand. The channel test takes change bills for bill 107 through save, submit, delete or
 * audit. It checks that the source bill's ischangepaych flag follows each step and that audit
 * writes the new channel back to the source entry.
 */
package kd.tmc.fca.opplugin.transbill;

import static kd.tmc.fca.opplugin.Ops.entry;
import static kd.tmc.fca.opplugin.Ops.load;
import static kd.tmc.fca.opplugin.Ops.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.SeedData;

/** Audited up bill 107 pays online; saved 101 is unmatched; bank transaction detail 603 is not posted. */
class TransBillChangePayTest {

    @BeforeEach
    void seed() {
        // Each test starts from the reloaded seed, so change bills created in one test do not
        // exist in the other.
        SeedData.load("opplugin-seed.json");
    }

    /**
     * Builds a change bill for up bill 107 and saves it twice. The first save creates its rows
     * from the source, then every row gets the new channel and the bill is saved again.
     */
    private static DynamicObject saveChangeBill(String newChannel) {
        DynamicObject chgBill = BusinessDataServiceHelper.newDynamicObject("fca_transchgbill");
        chgBill.set("sourcebillid", 107L);
        chgBill.set("sourcebilltype", "fca_transupbill");
        chgBill.set("billstatus", "A");
        // The first save gives the bill its pk and, as the caller's checks show, fills srcbillno,
        // company and the entry rows, so newpaychanel can only be set after it.
        assertTrue(run("save", chgBill).isSuccess());
        // Reloaded from storage so the entry rows created by the save are present to edit.
        DynamicObject saved = load((Long) chgBill.getPkValue(), "fca_transchgbill");
        saved.getDynamicObjectCollection("entrys").forEach(row -> row.set("newpaychanel", newChannel));
        assertTrue(run("save", saved).isSuccess());
        return saved;
    }

    @Test
    void changePayChannel() {
        // On the source bill the operation only checks eligibility: audited 107 passes, saved 101
        // is refused.
        assertTrue(run("changepaychannel", "fca_transupbill", 107L).isSuccess());
        assertEquals("只有已审核的单据才能变更支付渠道。", run("changepaychannel", "fca_transupbill", 101L).getMessage());

        // Choosing the channel the row already has counts as no change, so submitting this change
        // bill is refused.
        DynamicObject unchanged = saveChangeBill("online");
        assertEquals(List.of("UP-107", 1L, "online"), List.of(unchanged.getString("srcbillno"), unchanged.getLong("company.id"),
                unchanged.getDynamicObjectCollection("entrys").get(0).getString("oldpaychanel")));
        assertEquals("没有需要变更支付渠道的明细。", run("submit", "fca_transchgbill", unchanged.getPkValue()).getMessage());

        DynamicObject dropped = saveChangeBill("bei");
        // Submitting marks the source bill as under change; deleting the change bill clears the
        // mark again.
        assertTrue(run("submit", "fca_transchgbill", dropped.getPkValue()).isSuccess());
        assertTrue(load(107, "fca_transupbill").getBoolean("ischangepaych"));
        assertTrue(run("delete", "fca_transchgbill", dropped.getPkValue()).isSuccess());
        assertFalse(load(107, "fca_transupbill").getBoolean("ischangepaych"));

        DynamicObject applied = saveChangeBill("bei");
        assertTrue(run("submit", "fca_transchgbill", applied.getPkValue()).isSuccess());
        // Audit applies the new channel to the source entry and clears the mark, so 107 is free
        // for another change.
        assertTrue(run("audit", "fca_transchgbill", applied.getPkValue()).isSuccess());
        assertEquals("bei", entry(107, "fca_transupbill").getString("paychanel"));
        assertFalse(load(107, "fca_transupbill").getBoolean("ischangepaych"));
    }

    @Test
    void manualBook() {
        OperateOption option = OperateOption.create();
        // The detail to book is passed as a string operation variable.
        option.setVariableValue("transdetailid", "603");
        assertTrue(run("manualbook", "fca_transupbill", option, 101L).isSuccess());
        DynamicObject detail = load(603, "bei_transdetail");
        // Booking links detail 603 to bill 101, sets bankcheckflag to 1011 and marks the detail
        // hand-booked and accounted; the bill's matchflag becomes "1".
        assertEquals(List.of(101L, "1011", "hand", "accounted"), List.of(detail.getLong("sourcebillid"),
                detail.getString("bankcheckflag"), detail.getString("receredway"), detail.getString("receredtype")));
        assertEquals("1", load(101, "fca_transupbill").getString("matchflag"));

        // The same booking is refused a second time because 101 is no longer unmatched.
        assertEquals("匹配标识为未匹配才能手工挑单。", run("manualbook", "fca_transupbill", option, 101L).getMessage());
    }
}
