/*
 * Drives the apply up bill form, and the apply down bill form in two places, through FormView to
 * check the form's behavior. The areas covered are defaults on a new bill, a confirmation before a
 * header change rebuilds the rows, restricted pickers, rows filled from a sub account or a group,
 * header totals, the business-date limit, and how saved, audit-flow and copied bills open. The
 * helpers pk and column read reference ids from a header field, one row, or the whole entry.
 */
package kd.tmc.fca.formplugin.applytransbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.AmountEdit;
import standin.AppParameters;
import standin.FormView;
import standin.SeedData;

/**
 * Sub-accounts of org 2 in groups of parent org 3: default group 51 (CNY; 13, 14, 15, master 11),
 * group 52 (CNY; 13 and frozen 18, master 12), group 54 (USD; 16); group 53 of parent org 2 (USD; 16,
 * master 10). Inner account 21 (org 3, CNY) links 13 and 15. User 1's newest up bill 301 is for
 * company 2, parent org 3, CNY.
 */
class ApplyTransBillEditTest {

    /**
     * Form id of the apply up bill, used by every test that does not open the down bill form
     * directly.
     */
    private static final String UP = "fca_applytransupbill";

    /**
     * Loads the account-group seed before each test; every id asserted below comes from it.
     */
    @BeforeEach
    void seed() {
        SeedData.load("acctgroup-seed.json");
    }

    /**
     * Returns the primary key of a reference field, or null when it is empty; a row below zero
     * reads the header field, otherwise the entry row at that index.
     */
    private static Object pk(FormView view, String field, int row) {
        Object value = row < 0 ? view.getModel().getValue(field) : view.getModel().getValue(field, row);
        return value == null ? null : ((DynamicObject) value).getPkValue();
    }

    /**
     * Reads field + "_id" from each row of the entrys entry in row order, so an empty reference
     * shows the value the row stores, such as 0L for a row without an inner account.
     */
    private static List<Object> column(FormView view, String field) {
        return view.getModel().getEntryEntity("entrys").stream().map(r -> r.get(field + "_id")).collect(Collectors.toList());
    }

    /**
     * A new bill is expected to take creator 1, company 2, parent org 3 and currency 1, and to get
     * one row for each sub account of default group 51, each row pointing at master 11.
     */
    @Test
    void newBillDefaultsDownToTheRows() {
        FormView view = FormView.openNew(UP);
        assertEquals(1L, pk(view, "createuser", -1));
        assertEquals(2L, pk(view, "company", -1));
        assertEquals(3L, pk(view, "parentorg", -1));
        assertEquals(1L, pk(view, "currency", -1));
        // Rows come in the order 13, 14, 15; inner account 21 links only 13 and 15, so row 1's
        // inner account id reads 0.
        assertEquals(List.of(13L, 14L, 15L), column(view, "subacct"));
        assertEquals(List.of(11L, 11L, 11L), column(view, "pbankacct"));
        assertEquals(List.of(51L, 51L, 51L), column(view, "acctgrp"));
        assertEquals(List.of(21L, 0L, 21L), column(view, "inneracct"));
        // The amount starts at zero; compareTo is used so that scale does not matter.
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) view.getModel().getValue("amount")));

        // the down bill keeps the frozen account 18, from non-default group 52
        assertEquals(List.of(13L, 14L, 15L, 18L), column(FormView.openNew("fca_applytransdownbill"), "subacct"));
        // Turning off the fca parameter defaultentry for key 2L makes a new bill open with no
        // rows.
        AppParameters.set("fca", 2L, "defaultentry", false);
        assertTrue(FormView.openNew(UP).getModel().getEntryEntity("entrys").isEmpty());
    }

    @Test
    void switchingCompanyParentOrgOrCurrencyAsksFirst() {
        FormView view = FormView.openNew(UP);
        // Picking company 2, which is already set, raises no confirmation.
        view.pickF7("company", -1, 2L);
        assertNull(view.getConfirm());
        // A different company brings one message; answering No keeps company 2 and all three rows.
        view.pickF7("company", -1, 3L);
        assertEquals(1, view.getMessages().size());
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(2L, pk(view, "company", -1));
        assertEquals(3, view.getModel().getEntryEntity("entrys").size());

        // Switching to currency 2 and confirming rebuilds the rows, leaving only sub account 16
        // from group 54.
        view.pickF7("currency", -1, 2L);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of(16L), column(view, "subacct"));
        assertEquals(List.of(54L), column(view, "acctgrp"));

        // Switching the parent org to 2 keeps currency 2 and rebuilds the rows from group 53,
        // whose master is 10.
        view.pickF7("parentorg", -1, 2L);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(2L, pk(view, "currency", -1));
        assertEquals(List.of(10L), column(view, "pbankacct"));
        assertEquals(List.of(53L), column(view, "acctgrp"));

        // Switching to company 3 and confirming clears the parent org, the currency and every row.
        view.pickF7("company", -1, 3L);
        view.answerConfirm(MessageBoxResult.Yes);
        assertNull(view.getModel().getValue("parentorg"));
        assertNull(view.getModel().getValue("currency"));
        assertTrue(view.getModel().getEntryEntity("entrys").isEmpty());
    }

    @Test
    void pickersAreRestricted() {
        FormView view = FormView.openNew(UP);
        // The company and parent org pickers offer orgs 2 and 3; the currency picker offers 1 and
        // 2.
        assertEquals(List.of(2L, 3L), view.listF7("company", -1));
        assertEquals(List.of(2L, 3L), view.listF7("parentorg", -1));
        assertEquals(List.of(1L, 2L), view.listF7("currency", -1));
        // The sub-account picker offers only 13, 14 and 15, without frozen 18 or USD account 16,
        // and the down bill form gives the same list.
        assertEquals(List.of(13L, 14L, 15L), view.listF7("subacct", 0));
        assertEquals(List.of(13L, 14L, 15L), FormView.openNew("fca_applytransdownbill").listF7("subacct", 0));
        assertEquals(List.of(51L, 52L), view.listF7("acctgrp", 0));
        // New row 3 has no sub account yet, so the group picker returns null and shows a tip.
        view.operate("newentry", null);
        assertNull(view.listF7("acctgrp", 3));
        assertEquals("tip: 请先选择子账户银行账号。", view.getMessages().get(0));

        // After company 3 is confirmed, the currency picker is empty, and with no parent org the
        // group picker on a row with sub account 13 refuses with a different tip.
        view.pickF7("company", -1, 3L);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of(), view.listF7("currency", -1));
        view.operate("newentry", null);
        view.setValue("subacct", 13L, 0);
        assertNull(view.listF7("acctgrp", 0));
        assertEquals("tip: 请先选择母账户资金组织。", view.getMessages().get(view.getMessages().size() - 1));
    }

    @Test
    void rowsFromASubAccountAndFromAGroup() {
        FormView view = FormView.openNew(UP);
        view.operate("newentry", null);
        // Choosing sub account 15 on new row 3 fills master 11, inner account 21 and group 51, the
        // only group that holds 15.
        view.setValue("subacct", 15L, 3);
        assertEquals(11L, pk(view, "pbankacct", 3));
        assertEquals(21L, pk(view, "inneracct", 3));
        assertEquals(51L, pk(view, "acctgrp", 3));
        // 13 sits in two groups: the row is left as it is
        view.setValue("subacct", 13L, 3);
        assertEquals(51L, pk(view, "acctgrp", 3));

        // Picking group 52 directly switches the master to 52's master 12 and keeps inner account
        // 21 for sub account 13.
        view.pickF7("acctgrp", 3, 52L);
        assertEquals(12L, pk(view, "pbankacct", 3));
        assertEquals(21L, pk(view, "inneracct", 3));
    }

    @Test
    void totalsFollowTheRows() {
        FormView view = FormView.openNew(UP);
        // amount sums applyamt over the rows (100 + 40.5 = 140.5), and transamount sums transamt
        // (30).
        view.setValue("applyamt", 100, 0);
        view.setValue("applyamt", 40.5, 2);
        view.setValue("transamt", 30, 2);
        assertEquals(0, new BigDecimal("140.5").compareTo((BigDecimal) view.getModel().getValue("amount")));
        assertEquals(0, new BigDecimal(30).compareTo((BigDecimal) view.getModel().getValue("transamount")));
        // Deleting row 0 removes its 100 from the total, leaving 40.5.
        view.selectRows("entrys", 0);
        view.operate("deleteentry", null);
        assertEquals(0, new BigDecimal("40.5").compareTo((BigDecimal) view.getModel().getValue("amount")));
    }

    @Test
    void businessDateCannotLieAhead() {
        FormView view = FormView.openNew(UP);
        // A business date in the future is refused with a tip, and the field is left empty.
        view.setValue("bizdate", "2099-01-01", -1);
        assertEquals(List.of("tip: 申请日期不能大于当前时间"), view.getMessages());
        assertNull(view.getModel().getValue("bizdate"));
        // A past date is accepted and copied into transdate, which must then lie before now.
        view.setValue("bizdate", "2026-02-01", -1);
        assertEquals(view.getModel().getValue("bizdate"), view.getModel().getValue("transdate"));
        assertTrue(((Date) view.getModel().getValue("transdate")).before(new Date()));
    }

    @Test
    void openingABill() {
        // Opening saved bill 301 normally hides the transfer amount column.
        FormView saved = FormView.openBill(UP, 301L);
        assertFalse(saved.isVisible("transamt"));
        // inner accounts are looked up again: 22 holds no CNY
        assertEquals(List.of(21L, 0L), column(saved, "inneracct"));

        // Bill 302, opened with the custom parameter SCENE set to AUDITFLOW, shows the transfer
        // total and makes both amount columns required; its transfer total and row 0 transfer
        // amount both read 200.
        BillShowParameter p = new BillShowParameter();
        p.setFormId(UP);
        p.setPkId(302L);
        p.setCustomParam("SCENE", "AUDITFLOW");
        FormView audit = FormView.show(p, null);
        assertTrue(audit.isVisible("transamount"));
        assertTrue(((AmountEdit) audit.getControl("transamt")).isMustInput());
        assertTrue(((AmountEdit) audit.getControl("applyamt")).isMustInput());
        assertEquals(0, new BigDecimal(200).compareTo((BigDecimal) audit.getModel().getValue("transamount")));
        assertEquals(0, new BigDecimal(200).compareTo((BigDecimal) audit.getModel().getValue("transamt", 0)));
    }

    @Test
    void copyingABill() {
        // A copy of bill 302 gets creator 1 and status A, and keeps sub account 15 as its only
        // row.
        FormView copy = FormView.copyBill(UP, 302L);
        assertEquals(1L, pk(copy, "createuser", -1));
        assertEquals("A", copy.getModel().getValue("billstatus"));
        assertEquals(List.of(15L), column(copy, "subacct"));
    }
}
