/*
 * Checks the auto-transfer form's row pickers. The currency and account pickers refuse until the
 * org is chosen, and the payer account picker also waits for the currency. Once these are set, the
 * pickers list the matching accounts, and changing an upstream field clears the field that depends
 * on it.
 */
package kd.tmc.fca.formplugin.autotrans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.FormView;
import standin.SeedData;

/** Accounts 16 and 10 hold USD only, 18 is frozen and 20 has no status; the others are normal CNY accounts. */
class AutoTransEntryEditTest {

    @BeforeEach
    void seed() {
        SeedData.load("acctgroup-seed.json");
    }

    @Test
    void accountPickersNeedTheirPrerequisitesAndChangesClearDependants() {
        FormView view = FormView.openNew("fca_autotrans");
        view.operate("newentry", null);
        // With nothing picked, each of the three pickers returns null and adds its own tip, in
        // this order.
        assertNull(view.listF7("e_paycurrency", 0));
        assertNull(view.listF7("e_payeraccbank", 0));
        assertNull(view.listF7("e_payeeaccbank", 0));
        assertEquals(List.of("tip: 请先填写付款组织", "tip: 请先填写付款组织、付款币种", "tip: 请先填写收款组织"), view.getMessages());

        view.pickF7("e_payorg", 0, 2L);
        view.pickF7("e_paycurrency", 0, 1L);
        // Payer accounts for org 2 in currency 1 leave out USD-only accounts 16 and 10, frozen
        // account 18, and account 20, which has no status.
        assertEquals(List.of(11L, 12L, 13L, 14L, 15L, 17L, 19L), view.listF7("e_payeraccbank", 0));
        view.pickF7("e_payeraccbank", 0, 13L);
        view.pickF7("e_payee", 0, 3L);
        // The payee list for org 3 has no currency limit, so USD accounts 10 and 16 appear, while
        // 18 and 20 are still left out.
        assertEquals(List.of(10L, 11L, 12L, 13L, 14L, 15L, 16L, 17L, 19L), view.listF7("e_payeeaccbank", 0));
        view.pickF7("e_payeeaccbank", 0, 11L);

        // A new currency clears the payer account, a new pay org clears the currency, and a new
        // payee clears the payee account.
        view.pickF7("e_paycurrency", 0, 2L);
        assertNull(view.getModel().getValue("e_payeraccbank", 0));
        view.pickF7("e_payorg", 0, 3L);
        assertNull(view.getModel().getValue("e_paycurrency", 0));
        view.pickF7("e_payee", 0, 2L);
        assertNull(view.getModel().getValue("e_payeeaccbank", 0));
    }
}
