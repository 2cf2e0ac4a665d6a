/*
 * Drives the account group edit form through a form view opened on seeded data: it picks values,
 * answers confirm dialogs and reads back values, lock and visibility states, F7 lists and
 * messages. The tests cover the pickers, the confirm before a header change, new-group defaults,
 * the management mode switch and filling from the master account. They also cover resetting a row
 * when its account changes, and how a saved split group is spread over the income, expense and
 * in-out tables and written back to entrys on save.
 */
package kd.tmc.fca.formplugin.acctgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import standin.FormView;
import standin.SeedData;
import standin.Store;

/**
 * Fund orgs 2 and 3; masters 11 (CNY, USD) and 12 (CNY) of org 3; sub-accounts of org 2: 13 in (bank
 * link, inner account 21), 14 out (no link, inner account 22 in USD only), 15 inout, 16 USD, 17
 * virtual, 18 frozen. Group 51 splits 13/14/15 (income_twoline), group 52 is a portal group.
 */
class AcctGroupEditTest {

    @BeforeEach
    void seed() {
        SeedData.load("acctgroup-seed.json");
    }

    static Object pk(FormView view, String field, int row) {
        // A negative row reads a header field; the value is a reference object whose primary key
        // is returned, or null when the field is empty.
        Object value = row < 0 ? view.getModel().getValue(field) : view.getModel().getValue(field, row);
        return value == null ? null : ((DynamicObject) value).getPkValue();
    }

    static List<Object> column(FormView view, String entry, String field) {
        // Reads the stored id of a reference column, the field name plus _id, for each row of the
        // entry.
        return view.getModel().getEntryEntity(entry).stream().map(r -> r.get(field + "_id")).collect(Collectors.toList());
    }

    /** A new group of org 3 on master 11 in CNY, each pick confirmed. */
    static FormView newGroup() {
        FormView view = FormView.openNew("fca_acctgroup");
        for (Object[] pick : new Object[][] {{"company", 3L}, {"accountbank", 11L}, {"currency", 1L}}) {
            view.pickF7((String) pick[0], -1, pick[1]);
            view.answerConfirm(MessageBoxResult.Yes);
        }
        return view;
    }

    @Test
    void pickersOfferValidRecordsOnly() {
        FormView view = FormView.openNew("fca_acctgroup");
        // Only fund orgs are offered, the accounts leave out 17 and 18, and the entry grid stays
        // locked until the header is filled.
        assertEquals(List.of(2L, 3L), view.listF7("company", -1));
        assertEquals(List.of(10L, 11L, 12L, 13L, 14L, 15L, 16L), view.listF7("accountbank", -1));
        assertFalse(view.isEnabled("entrys", -1));

        view = newGroup();
        assertEquals(List.of(1L, 2L), view.listF7("currency", -1));
        assertTrue(view.isEnabled("entrys", -1));
        // The row picker leaves out master 11, USD 16, virtual 17 and frozen 18; the income and
        // expense pickers narrow it to the in account 13 and the out account 14.
        assertEquals(List.of(12L, 13L, 14L, 15L), view.listF7("bankacct", 0));
        assertEquals(List.of(13L), view.listF7("bankacct_in", 0));
        assertEquals(List.of(14L), view.listF7("bankacct_out", 0));
        assertEquals(List.of(41L), view.listF7("transtrategy", 0));
        assertEquals(List.of(63L), view.listF7("autotransdown_out", 0));
        // The inner-account picker opens nothing on a row without a bank account and shows this
        // error instead.
        assertNull(view.listF7("inneracct_in", 0));
        assertEquals("error: 请先选择银行账号", view.getMessages().get(view.getMessages().size() - 1));

        view.operate("newentry", null);
        assertEquals(List.of(61L, 62L), view.listF7("autotransup", 0));
        view.setValue("bankacct", 14L, 0);
        // without a bank link the submit-to-bank scheme 61 is left out
        assertEquals(List.of(62L), view.listF7("autotransup", 0));
        assertEquals(List.of(21L), view.listF7("inneracct", 0));
    }

    @Test
    void changingCompanyMasterOrCurrencyAsksFirst() {
        FormView view = newGroup();
        view.operate("newentry", null);
        view.setValue("bankacct", 13L, 0);
        view.pickF7("company", -1, 3L);
        // Picking the same company again asks nothing.
        assertNull(view.getConfirm());

        view.pickF7("company", -1, 2L);
        // A different company asks first, and No keeps the company, the master and the row.
        assertEquals("CHANGE_COMPANY_CALLBACK", view.getConfirm()[1]);
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(3L, pk(view, "company", -1));
        assertEquals(11L, pk(view, "accountbank", -1));
        assertEquals(1, view.getModel().getEntryEntity("entrys").size());

        // A currency change also asks; Yes takes it and clears every row, and a confirmed company
        // change then empties master and currency as well.
        view.pickF7("currency", -1, 2L);
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(1L, pk(view, "currency", -1));
        view.pickF7("currency", -1, 2L);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(2L, pk(view, "currency", -1));
        assertTrue(view.getModel().getEntryEntity("entrys").isEmpty());

        view.pickF7("company", -1, 2L);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(2L, pk(view, "company", -1));
        assertNull(view.getModel().getValue("accountbank"));
        assertNull(view.getModel().getValue("currency"));
    }

    @Test
    void newGroupDefaults() {
        FormView view = FormView.openNew("fca_acctgroup");
        // A new group shows the two-line control mode text and no rows, hides the advanced panel,
        // the print button and the modifier, and leaves the number open for editing.
        assertEquals("收支两条线", view.getModel().getValue("acctctlmode"));
        assertTrue(view.getModel().getEntryEntity("entrys").isEmpty());
        assertFalse(view.isVisible("advconap"));
        assertFalse(view.isVisible("bar_print"));
        assertFalse(view.isVisible("modifier"));
        assertTrue(view.isEnabled("number", -1));
    }

    @Test
    void switchingTheManagementMode() {
        FormView view = newGroup();
        view.operate("newentry", null);
        // Changing the mode while a row exists asks before clearing; Yes switches to the portal
        // layout, shows advconap, hides advconapinout and empties the rows.
        view.setValue("managemode", "portal_acct", -1);
        assertEquals("门户账户", view.getModel().getValue("acctctlmode"));
        assertEquals("CONFIRM_CLEAN_CALLBACK", view.getConfirm()[1]);
        view.answerConfirm(MessageBoxResult.Yes);
        assertTrue(view.isVisible("advconap"));
        assertFalse(view.isVisible("advconapinout"));
        assertTrue(view.getModel().getEntryEntity("entrys").isEmpty());

        view.operate("newentry", null);
        view.setValue("managemode", "income_twoline", -1);
        // Answering No reverts the mode field and its text and keeps the row.
        view.answerConfirm(MessageBoxResult.No);
        assertEquals("portal_acct", view.getModel().getValue("managemode"));
        assertEquals("门户账户", view.getModel().getValue("acctctlmode"));
        assertEquals(1, view.getModel().getEntryEntity("entrys").size());
    }

    @Test
    void masterAccountFillsCompanyAndCurrency() {
        FormView view = FormView.openNew("fca_acctgroup");
        // A master with a single currency fills both company and currency.
        view.pickF7("accountbank", -1, 12L);
        assertEquals(3L, pk(view, "company", -1));
        assertEquals(1L, pk(view, "currency", -1));
        view.answerConfirm(MessageBoxResult.Yes);
        // a master holding two currencies leaves the choice to the user
        view.pickF7("accountbank", -1, 11L);
        assertNull(view.getModel().getValue("currency"));
    }

    @Test
    void subAccountResetsItsRow() {
        FormView view = newGroup();
        view.setValue("managemode", "portal_acct", -1);
        view.answerConfirm(MessageBoxResult.Yes);
        view.operate("newentry", null);
        view.setValue("bankacct", 13L, 0);
        // Account 13 brings its inner account 21 and unlocks the auto transfer field.
        assertEquals(21L, pk(view, "inneracct", 0));
        assertTrue(view.isEnabled("autotransup", 0));
        view.setValue("transtrategy", 41L, 0);
        view.setValue("autotransup", 61L, 0);

        // Switching to 14 clears the strategy, the scheme and the inner account; clearing the
        // account then locks the auto down and inner-account fields again.
        view.setValue("bankacct", 14L, 0);
        assertNull(view.getModel().getValue("transtrategy", 0));
        assertNull(view.getModel().getValue("autotransup", 0));
        assertNull(view.getModel().getValue("inneracct", 0));
        view.setValue("bankacct", null, 0);
        assertFalse(view.isEnabled("autotransdown", 0));
        assertFalse(view.isEnabled("inneracct", 0));
    }

    @Test
    void rowsAddedByHandStartLocked() {
        FormView view = newGroup();
        view.operate("newentry", null);
        view.operate("newentry_in", null);
        view.operate("newentry_inout", null);
        // Rows added by hand in each table, with no bank account set, lock the auto schemes and
        // inner accounts while the strategy stays open.
        assertFalse(view.isEnabled("autotransup", 0));
        assertFalse(view.isEnabled("inneracct", 0));
        assertFalse(view.isEnabled("inneracct_in", 0));
        assertFalse(view.isEnabled("autotransdown_inout", 0));
        assertTrue(view.isEnabled("transtrategy", 0));
    }

    @Test
    void savedGroupShowsTheSplitTables() {
        FormView view = FormView.openBill("fca_acctgroup", 51L);
        // Saved group 51 spreads its entrys over the income, expense and in-out tables by account,
        // with the columns named by each table's suffix.
        assertEquals(List.of(13L), column(view, "tbl_in", "bankacct_in"));
        assertEquals(List.of(41L), column(view, "tbl_in", "transtrategy_in"));
        assertEquals(List.of(61L), column(view, "tbl_in", "autotransup_in"));
        assertEquals(List.of(21L), column(view, "tbl_in", "inneracct_in"));
        assertEquals(List.of(14L), column(view, "tbl_out", "bankacct_out"));
        assertEquals(List.of(15L), column(view, "tbl_inout", "bankacct_inout"));
        assertTrue(view.isEnabled("autotransup_in", 0));
        // A saved group locks the number, shows print, and hides the advanced panel and the right
        // split panel.
        assertFalse(view.isEnabled("number", -1));
        assertTrue(view.isVisible("bar_print"));
        assertFalse(view.isVisible("advconap"));
        assertEquals(Set.of(SplitDirection.right), ((SplitContainer) view.getControl("splitcontainerap")).getHiddenPanels());
        // Filling the tables on load does not mark the model as changed.
        assertFalse(view.getModel().getDataChanged());

        // The expense tab shows only its own add-row button.
        view.selectTab("sonaccttabap", "expendtabap");
        assertTrue(view.isVisible("newentry_out"));
        assertFalse(view.isVisible("newentry_in"));
    }

    @Test
    void savingWritesTheSplitTablesBackIntoEntrys() {
        FormView view = FormView.openBill("fca_acctgroup", 51L);
        view.setValue("transtrategy_out", 41L, 0);
        assertTrue(view.operate("save", null).isSuccess());
        List<DynamicObject> rows = Store.get("fca_acctgroup", 51L).getDynamicObjectCollection("entrys");
        assertEquals(List.of(13L, 14L, 15L), rows.stream().map(r -> r.get("bankacct_id")).collect(Collectors.toList()));
        // Rows keep their order; the strategy set on the expense table reaches account 14, and
        // 15's empty reference reads as id 0.
        assertEquals(List.of(41L, 41L, 0L), rows.stream().map(r -> r.get("transtrategy_id")).collect(Collectors.toList()));
        assertEquals(61L, rows.get(0).get("autotransup_id"));
    }
}
