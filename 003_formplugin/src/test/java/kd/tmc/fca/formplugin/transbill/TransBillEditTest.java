/*
 * Drives the up and down transfer bill forms through FormView, using the seed reloaded before each
 * test. It checks which records the F7 pickers offer, the defaults on a new bill, values copied
 * from parent and sub accounts, and the header totals. It also checks which toolbar items show for
 * each bill status, and the pay, cancel, discard, channel-change and trace flows with their
 * dialogs and messages. Assertions compare blank-joined text built by the helpers at the bottom,
 * so a changed value shows up as a string mismatch.
 */
package kd.tmc.fca.formplugin.transbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.DateEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.common.param.ParamMap;
import kd.tmc.fbp.common.util.DateUtils;
import standin.FormView;
import standin.SeedData;

/**
 * Org 1 (fca isunacctgroup on) has groups 51 (default: parent 11 with the bank interface; sub accounts 12, frozen 15
 * and 16 with the interface) and 52 (parent 13); inner account 71 links 12 and 16, its bank account is 17. Up bills:
 * 101 saved (rows 12, 16, a discarded 12), 102 audited, 103 paid with a voucher and matched, 104 audited passive
 * payment, 105 audited with one row of each discard case; down bill 201 saved.
 */
class TransBillEditTest {

    private static final String UP = "fca_transupbill";

    @BeforeEach
    void seed() {
        // Reloading before every test undoes the saves, status changes and discards that the pay,
        // audit and discard tests make.
        SeedData.load("transbill-form-seed.json");
    }

    @Test
    void pickersListOnlyAllowedRecords() {
        FormView v = FormView.openNew(UP);
        assertEquals(List.of(1L), v.listF7("company", -1));
        assertEquals(List.of(51L, 52L), v.listF7("acctgrpid", -1));
        // Only the two groups' parent accounts are offered.
        assertEquals(List.of(11L, 13L), v.listF7("accountbank", -1));
        v.operate("newentry", null);
        // Frozen sub account 15 is left out of the row picker.
        assertEquals(List.of(12L, 16L), v.listF7("subacct", 0));
        v.pickF7("subacct", 0, 12L);
        // Inner-account choices depend on the row's sub account: after 12 is picked, only bank
        // account 17 is offered.
        assertEquals(List.of(17L), v.listF7("inneracct", 0));

        // Clearing a field that a later picker depends on makes listF7 return null and raises a
        // tip instead. The four tips are checked below in the order they were raised.
        v.setValue("subacct", null, 0);
        assertNull(v.listF7("inneracct", 0));
        v.setValue("currency", null, -1);
        assertNull(v.listF7("accountbank", -1));
        v.setValue("company", null, -1);
        assertNull(v.listF7("acctgrpid", -1));
        assertNull(v.listF7("subacct", 0));
        assertEquals(List.of("tip: 请先选择“子账户资金组织“。", "tip: 请先填写资金组织,币种", "tip: 请先选择资金组织。",
                "tip: 请填写以下信息后, 再录入明细: 母账户资金组织,母子账户组,母账户银行账号"), v.getMessages());
    }

    @Test
    void newBillTakesTheCompanysDefaultGroup() {
        FormView v = FormView.openNew(UP);
        // A new bill takes company from the request's org 1, then that org's default group 51 and
        // its parent account 11. Currency, bank and location come from that account.
        assertEquals("1 51 11 1 41 1 广东 深圳", head(v, "company", "acctgrpid", "accountbank", "currency", "bank", "country", "province", "city"));
        // transbilldate is today at midnight, compared as formatted text.
        assertEquals(LocalDate.now() + " 00:00:00", DateUtils.formatString((Date) v.getModel().getValue("transbilldate"), "yyyy-MM-dd HH:mm:ss"));
        assertTrue(v.isEnabled("accountbank", -1));

        // For org 2 only the company is filled, so group and account stay empty and the account
        // field is locked.
        RequestContext.get().setOrgId(2);
        try {
            FormView other = FormView.openNew(UP);
            assertEquals("2  ", head(other, "company", "acctgrpid", "accountbank"));
            assertFalse(other.isEnabled("accountbank", -1));
        } finally {
            // Restoring org 1 in finally keeps the shared request context right for later tests.
            RequestContext.get().setOrgId(1);
        }
    }

    @Test
    void importedRowsGetCompanyAndLocation() {
        FormView v = FormView.openNew(UP);
        // The second imported row has no sub account, so it gets no company.
        v.importRows("entrys", List.of(Map.of("subacct", 12L), Map.of()));
        // Row 0 takes company 2 and the location of sub account 12.
        assertEquals("2 1 北京 北京", row(v, 0, "subacct_company", "entrycountry", "entryprovince", "entrycity"));
        assertEquals("", row(v, 1, "subacct_company"));
    }

    @Test
    void showingABill() {
        FormView v = FormView.openBill(UP, 101L);
        // Opening a saved bill must not mark the model as changed, even though fields such as
        // referamt and inneracct are filled in on show.
        assertFalse(v.getModel().getDataChanged());
        // Amount 140 and count 2 come from the two normal rows only; the discarded third row is
        // not counted.
        assertEquals("140 2 1 广东 深圳", head(v, "amount", "transcount", "country", "province", "city"));
        assertEquals("140.00", ((EntryGrid) v.getControl("entrys")).getFloatButtomData().get("transamt"));
        assertEquals("0 17 北京", row(v, 0, "referamt", "inneracct", "entrycity"));
        assertEquals("800 17 深圳", row(v, 1, "referamt", "inneracct", "entrycity"));
        // The discarded row's amount is locked, and company is locked once the bill exists.
        assertFalse(v.isEnabled("transamt", 2));
        assertFalse(v.isEnabled("company", -1));
        assertEquals("bar_save bar_submit bardiscard newentry referamt", visible(v));

        FormView audited = FormView.openBill(UP, 102L);
        // Once audited, the editing items give way to pay, detail-discard and voucher items, the
        // grid is locked, and no inner account is filled.
        assertEquals("barpayconfirm bardiscarddetail generatevoucher paystatus", visible(audited));
        assertFalse(audited.isEnabled("entrys", -1));
        assertEquals("", row(audited, 0, "inneracct"));

        // The down bill shows the parent account's balance in its header and each row's referamt,
        // again without changing the model.
        FormView down = FormView.openBill("fca_transdownbill", 201L);
        assertEquals("5000", head(down, "balance"));
        assertEquals("300", row(down, 0, "referamt"));
        assertFalse(down.getModel().getDataChanged());
    }

    @Test
    void changingTheAccountGroupAsksFirst() {
        FormView v = FormView.openBill(UP, 101L);
        // Picking another group on a bill that has rows raises the CHANGE_ACCTGROUP_CALLBACK
        // confirm. The header already shows group 52's account, bank and city before the answer.
        v.pickF7("acctgrpid", -1, 52L);
        assertEquals("CHANGE_ACCTGROUP_CALLBACK", v.getConfirm()[1]);
        assertEquals("52 13 42 北京", head(v, "acctgrpid", "accountbank", "bank", "city"));
        // Answering No keeps all three rows.
        v.answerConfirm(MessageBoxResult.No);
        assertEquals(3, v.getModel().getEntryEntity("entrys").size());

        v.pickF7("acctgrpid", -1, 51L);
        // Answering Yes clears the rows down to a single blank row with no sub account.
        v.answerConfirm(MessageBoxResult.Yes);
        assertEquals("51 11 41 深圳", head(v, "acctgrpid", "accountbank", "bank", "city"));
        assertEquals(1, v.getModel().getEntryEntity("entrys").size());
        assertEquals("", row(v, 0, "subacct"));
    }

    @Test
    void parentAccountSetsBankChannelAndBalance() {
        FormView v = FormView.openBill("fca_transdownbill", 201L);
        v.operate("newentry", null);
        // A new down-bill row starts with channel bei, pay status init and state normal.
        assertEquals("bei init normal", row(v, 1, "paychanel", "paystatus", "state"));
        // Picking parent 13 updates bank, city and balance (0), and both rows' channel becomes
        // online.
        v.pickF7("accountbank", -1, 13L);
        assertEquals("42 北京 0", head(v, "bank", "city", "balance"));
        assertEquals("online online", row(v, 0, "paychanel") + " " + row(v, 1, "paychanel"));
    }

    @Test
    void rowFollowsItsSubAccount() {
        FormView v = FormView.openNew(UP);
        v.operate("newentry", null);
        // Picking sub account 16 fills the row's company, location, referamt 800, inner account 17
        // and channel bei; inneracctbank stays empty.
        v.pickF7("subacct", 0, 16L);
        assertEquals("2 1 广东 深圳 800 17  bei", row(v, 0, "subacct_company", "entrycountry", "entryprovince", "entrycity",
                "referamt", "inneracct", "inneracctbank", "paychanel"));
        v.setValue("inneracct", null, 0);
        // Picking the inner account by hand fills inneracctbank, here with 17.
        v.pickF7("inneracct", 0, 17L);
        assertEquals("17", row(v, 0, "inneracctbank"));
        // Clearing the sub account empties every derived field and resets referamt to 0, giving "
        // 0 " in this field order.
        v.setValue("subacct", null, 0);
        assertEquals("     0 ", row(v, 0, "subacct_company", "entrycountry", "entryprovince", "entrycity", "inneracctbank", "referamt",
                "inneracct"));
    }

    @Test
    void payChannelSpreadsToOpenRows() {
        FormView v = FormView.openBill(UP, 101L);
        v.operate("newentry", null);
        // Row 3 is the new row, which has no sub account, so the channel set there is refused and
        // not kept.
        v.setValue("paychanel", "online", 3);
        assertEquals("error: 请先选择子账户银行账号,再选择支付渠道.", last(v));
        assertEquals("", row(v, 3, "paychanel"));
        // Setting row 0 to bei spreads it to rows 1 and 3, while discarded row 2 keeps online.
        v.setValue("paychanel", "bei", 0);
        assertEquals("bei bei online bei", channels(v));
    }

    @Test
    void totalsSkipDiscardedRows() {
        FormView v = FormView.openBill(UP, 101L);
        // Row 0 set to 60 plus row 1's 40 gives amount 100 over 2 rows.
        v.setValue("transamt", 60, 0);
        assertEquals("100 2", head(v, "amount", "transcount"));
        // Discarding row 1 removes its 40 and one from the count, and the grid's float total
        // follows.
        v.setValue("state", "discard", 1);
        assertEquals("60 1", head(v, "amount", "transcount"));
        assertEquals("60.00", ((EntryGrid) v.getControl("entrys")).getFloatButtomData().get("transamt"));
        // A new empty row adds to the count but not to the amount.
        v.operate("newentry", null);
        assertEquals("60 2", head(v, "amount", "transcount"));
    }

    @Test
    void rowsAreAddedAndDeletedOnlyWhenAllowed() {
        FormView v = FormView.openBill(UP, 101L);
        // Deleting rows 1 and 2 together fails on discarded row 2, and neither row is removed. The
        // message numbers rows from 1, so index 2 is reported as row 3.
        v.selectRows("entrys", 1, 2);
        v.operate("deleteentry", null);
        assertEquals("error: 第3行不是正常状态，不允许删除。", last(v));
        assertEquals(3, v.getModel().getEntryEntity("entrys").size());
        // Deleting row 0 alone leaves 40 over one row.
        v.selectRows("entrys", 0);
        v.operate("deleteentry", null);
        assertEquals("40 1", head(v, "amount", "transcount"));
        // Without a parent account, newentry is refused with a tip and the row count stays at 2.
        v.setValue("accountbank", null, -1);
        v.operate("newentry", null);
        assertEquals("tip: 添加明细前, 请先录入母账户银行账号", last(v));
        assertEquals(2, v.getModel().getEntryEntity("entrys").size());
    }

    @Test
    void confirmPaymentThroughThePayDateDialog() {
        FormView saved = FormView.openBill(UP, 101L);
        // A saved bill is refused before any dialog opens.
        saved.clickItem("barpayconfirm");
        assertEquals("error: 单据状态必须为已审核才能确认付款。", last(saved));
        assertTrue(saved.getShownForms().isEmpty());

        FormView v = FormView.openBill(UP, 102L);
        // An audited bill opens the pay-date dialog with PAY_CALLBACK, and that dialog caps the
        // date with a max date.
        v.clickItem("barpayconfirm");
        assertEquals("fca_transpaydlg {paydate=null} callback PAY_CALLBACK", v.getShownForms().get(0).toString());
        FormView dialog = v.getChild();
        assertNotNull(((DateEdit) dialog.getControl("paydate")).getMaxDate());
        dialog.setValue("paydate", "2026-12-01", -1);
        // OK closes the dialog and returns payDate and payUser (user 1). The parent's callback
        // then runs barpayconfirm, moves the bill to D and stores the date on the row.
        dialog.click("btnok");
        assertTrue(dialog.isClosed());
        ParamMap returned = (ParamMap) dialog.getReturnedData();
        assertEquals("20261201 1", DateUtils.formatString((Date) returned.get("payDate"), "yyyyMMdd") + " " + text(returned.get("payUser")));
        assertEquals("success: barpayconfirm", last(v));
        assertEquals("D", head(v, "billstatus"));
        assertEquals("2026-12-01", DateUtils.formatString(load(102L).getDynamicObjectCollection("entrys").get(0).getDate("paydate"), "yyyy-MM-dd"));
        assertEquals("barpaycancel generatevoucher paystatus", visible(v));

        // Passive payment bill 104 is confirmed without a dialog and still reaches D.
        FormView passive = FormView.openBill(UP, 104L);
        passive.clickItem("barpayconfirm");
        assertTrue(passive.getShownForms().isEmpty());
        assertEquals("D", head(passive, "billstatus"));
    }

    @Test
    void discardSelectedDetails() {
        FormView matched = FormView.openBill(UP, 103L);
        // On matched bill 103, both detail discard and bill discard fail on the match flag.
        matched.clickItem("bardiscarddetail");
        matched.clickItem("bardiscard");
        assertEquals(List.of("error: 匹配标识为未匹配才能作废。", "error: 匹配标识为未匹配才能作废。"), matched.getMessages());
        FormView saved = FormView.openBill(UP, 101L);
        saved.selectRows("entrys", 0);
        // Discarding details requires an audited bill.
        saved.clickItem("bardiscarddetail");
        assertEquals("error: 只有已审核的单据才能作废支付明细。", last(saved));

        FormView v = FormView.openBill(UP, 105L);
        // The first click has no selection. Rows 1 to 3 then each hit one refusal: pay status,
        // match flag, and already discarded. The messages count rows from 1.
        v.clickItem("bardiscarddetail");
        for (int row = 1; row <= 3; row++) {
            v.selectRows("entrys", row);
            v.clickItem("bardiscarddetail");
        }
        // While a pay-channel change is in progress, discarding is refused even for valid row 0.
        v.setValue("ischangepaych", true, -1);
        v.selectRows("entrys", 0);
        v.clickItem("bardiscarddetail");
        assertEquals(List.of("error: 请先选择划拨明细，再作废支付明细。", "error: 您选择的第2条划拨付款状态不为交易失败或空,不能作废明细。",
                "error: 您选择的第3条明细匹配标识不为未匹配,不能作废明细。", "error: 您选择的第4条划拨明细已经discard，无法作废该条明细。",
                "error: 该单据正在变更支付渠道流程中，无法作废支付明细。"), v.getMessages());
        assertTrue(v.getShownForms().isEmpty());

        v.setValue("ischangepaych", false, -1);
        // With the flag cleared and row 0 still selected, the reason dialog opens with
        // DISCARD_PAY_CALLBACK.
        v.clickItem("bardiscarddetail");
        assertEquals("fca_transdiscarddlg {} callback DISCARD_PAY_CALLBACK", v.getShownForms().get(0).toString());
        // Returning a reason runs discarddetail. Row 0 becomes discard with the reason, user 1 and
        // a stored time, and the totals drop to 80 over 2 rows.
        v.returnFromChild(new ParamMap().put("reason", "重复划拨"));
        assertEquals("success: discarddetail", last(v));
        assertEquals("discard 重复划拨 1", row(v, 0, "state", "discard_reason", "discard_user"));
        assertNotNull(load(105L).getDynamicObjectCollection("entrys").get(0).getDate("discard_time"));
        assertEquals("80 2", head(v, "amount", "transcount"));

        // Running the operation directly on now-discarded row 0 is refused by the operation's own
        // check. discardIndex carries the row index as text.
        OperateOption option = OperateOption.create();
        option.setVariableValue("discardIndex", "0");
        assertEquals("第1条划拨明细不是未付款且未匹配的明细，不能作废。",
                OperationServiceHelper.executeOperate("discarddetail", UP, new Object[] {105L}, option).getMessage());
    }

    @Test
    void payChannelChangeOpensTheChangeBill() {
        FormView saved = FormView.openBill(UP, 101L);
        // A saved bill opens nothing.
        saved.clickItem("barchangepaytype2");
        assertTrue(saved.getShownForms().isEmpty());

        FormView v = FormView.openBill(UP, 102L);
        // An audited bill opens a new change bill, passing the source id and source entity as
        // parameters.
        v.clickItem("barchangepaytype2");
        assertEquals("fca_transchgbill {sourceId=102, sourceType=fca_transupbill} ADDNEW", v.getShownForms().get(0).toString());
        assertNotNull(v.getChild());
    }

    @Test
    void cancelPaymentAsksFirst() {
        FormView v = FormView.openBill(UP, 103L);
        // Bill 103 has a voucher, so the confirm names its bill number. Answering Yes runs
        // paycancel and returns the bill to C.
        v.clickItem("barpaycancel");
        assertEquals("confirm: (UP-103)单据已经生成凭证，是否继续取消付款？", last(v));
        v.answerConfirm(MessageBoxResult.Yes);
        assertEquals("success: paycancel", last(v));
        assertEquals("C", head(v, "billstatus"));

        FormView no = FormView.openBill(UP, 102L);
        // Answering No on bill 102 runs nothing; the only message is the plain confirm.
        no.clickItem("barpaycancel");
        no.answerConfirm(MessageBoxResult.No);
        assertEquals(List.of("confirm: 是否确定取消付款？"), no.getMessages());
    }

    @Test
    void toolbarFollowsOperations() {
        FormView v = FormView.openBill(UP, 101L);
        DynamicObject bill = v.getModel().getDataEntity();
        // Submit keeps the same data entity object, but audit replaces it with a new instance. The
        // visible items follow each status.
        v.clickItem("bar_submit");
        assertSame(bill, v.getModel().getDataEntity());
        assertEquals("bar_unsubmit bar_audit referamt", visible(v));
        // A second submit is refused and the toolbar does not change.
        v.clickItem("bar_submit");
        assertEquals("error: 只有暂存状态单据才能提交。", last(v));
        assertEquals("bar_unsubmit bar_audit referamt", visible(v));
        v.clickItem("bar_audit");
        assertNotSame(bill, v.getModel().getDataEntity());
        assertEquals("barpayconfirm bardiscarddetail generatevoucher paystatus", visible(v));
    }

    @Test
    void traceBankBillsAndInnerDetails() {
        FormView unsaved = FormView.openNew(UP);
        // On an unsaved bill, both trace items only raise a tip.
        unsaved.clickItem("tracebankupbill");
        unsaved.clickItem("transdetailbill");
        FormView none = FormView.openBill(UP, 101L);
        none.clickItem("tracebankupbill");
        none.clickItem("transdetailbill");
        assertEquals(List.of("tip: 数据不存在", "tip: 请先填写划拨明细信息"), unsaved.getMessages());
        assertEquals(List.of("tip: 没有生成对应的下游单据", "tip: 没有关联的内部交易明细。"), none.getMessages());

        // A single linked record opens directly in VIEW by its pk.
        FormView one = FormView.openBill(UP, 102L);
        one.clickItem("tracebankupbill");
        one.clickItem("transdetailbill");
        assertEquals("[bei_banktransupbill {isshowtoolbarap=no} pk 301 VIEW, ifm_transdetail {} pk 401 VIEW]", one.getShownForms().toString());

        // Several linked records open a list instead: bank bills are filtered by id, and inner
        // details by bankcheckflag.
        FormView several = FormView.openBill(UP, 103L);
        several.clickItem("tracebankupbill");
        several.clickItem("transdetailbill");
        assertEquals("[null {isshowtoolbarap=no} list of bei_banktransupbill [id in [302, 303]], null {} list of ifm_transdetail [] bankcheckflag in [1031]]",
                several.getShownForms().toString());
    }

    /**
     * Reads the up bill from the store rather than the form model, to check what operations saved.
     */
    private static DynamicObject load(long pk) {
        return BusinessDataServiceHelper.loadSingle(pk, UP);
    }

    /** Header values as text, joined by blanks. */
    private static String head(FormView v, String... fields) {
        return Arrays.stream(fields).map(f -> text(v.getModel().getValue(f))).collect(Collectors.joining(" "));
    }

    /**
     * Row values as text for one entry row, joined by blanks; empty values leave adjacent blanks.
     */
    private static String row(FormView v, int row, String... fields) {
        return Arrays.stream(fields).map(f -> text(v.getModel().getValue(f, row))).collect(Collectors.joining(" "));
    }

    /**
     * Joins every row's paychanel, discarded rows included.
     */
    private static String channels(FormView v) {
        return v.getModel().getEntryEntity("entrys").stream().map(r -> r.getString("paychanel")).collect(Collectors.joining(" "));
    }

    /** Which of the status-driven toolbar items and fields are visible. */
    private static String visible(FormView v) {
        // The result follows this fixed list order, not the form's order, so expected strings must
        // use the same order.
        return List.of("bar_save", "bar_submit", "bar_unsubmit", "bar_audit", "bardiscard", "barpayconfirm", "barpaycancel",
                "bardiscarddetail", "generatevoucher", "newentry", "referamt", "paystatus").stream().filter(v::isVisible)
                .collect(Collectors.joining(" "));
    }

    private static String last(FormView v) {
        // Returns the last message raised; an empty message list throws.
        return v.getMessages().get(v.getMessages().size() - 1);
    }

    /**
     * Turns a value into comparable text. References become their pk, decimals drop trailing zeros
     * (140.00 becomes 140), and null becomes empty.
     */
    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value == null ? "" : String.valueOf(value);
    }
}
