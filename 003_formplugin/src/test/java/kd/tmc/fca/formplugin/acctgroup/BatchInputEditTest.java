/*
 * Checks the batch fill dialog opened from the account group form. It refuses to run with no rows
 * selected, opens with the selected rows, and offers the fields with their pickers. It fills
 * either the selected rows or all rows, and reports per-row failures through an operation result
 * form.
 */
package kd.tmc.fca.formplugin.acctgroup;

import static kd.tmc.fca.formplugin.acctgroup.AcctGroupEditTest.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import standin.FormView;
import standin.SeedData;

/** Portal group 52 holds 13 (bank link) and 18 (none); split group 51 holds 13 on its income tab. */
class BatchInputEditTest {

    @BeforeEach
    void seed() {
        SeedData.load("acctgroup-seed.json");
    }

    private static List<String> items(FormView dialog) {
        return ((ComboEdit) dialog.getControl("batchfield")).getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    /** Fills one field through the dialog: OK, then the dialog closes. */
    private static void fill(FormView dialog, String batchfield, String content, long pk, String whichchoose) {
        // Choosing the field first decides which content picker the dialog shows.
        dialog.setValue("batchfield", batchfield, -1);
        dialog.pickF7(content, -1, pk);
        dialog.setValue("whichchoose", whichchoose, -1);
        dialog.operate("btnok", null);
        dialog.operate("close", null);
    }

    @Test
    void batchFillThroughTheDialog() {
        FormView view = FormView.openBill("fca_acctgroup", 52L);
        view.operate("filldoorentry", null);
        // Without a selection only an error is shown, and no dialog opens.
        assertEquals("error: 请至少选择一条数据进行批量操作", view.getMessages().get(0));
        assertTrue(view.getShownForms().isEmpty());

        view.selectRows("entrys", 0, 1);
        // With rows selected, the operation itself reports failure and opens the dialog in its
        // place, passing the entry key and currPkValue as custom parameters.
        assertFalse(view.operate("filldoorentry", null).isSuccess());
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("filldoorentry", shown.getCustomParam("CHOOSE_WHICHENTRY"));
        assertEquals(1L, (Object) shown.getCustomParam("currPkValue"));
        FormView dialog = view.getChild();
        // A portal group offers all three fields, and choosing one shows only its content picker.
        assertEquals(List.of("transtrategy", "autotransup", "autotransdown"), items(dialog));
        dialog.setValue("batchfield", "autotransup", -1);
        assertTrue(dialog.isVisible("batchcontent_autoup"));
        assertFalse(dialog.isVisible("batchcontent_strategy"));
        // The pickers offer both up schemes, the down scheme 63, and strategies 41 and 43.
        assertEquals(List.of(61L, 62L), dialog.listF7("batchcontent_autoup", -1));
        assertEquals(List.of(63L), dialog.listF7("batchcontent_autodown", -1));
        assertEquals(List.of(41L, 43L), dialog.listF7("batchcontent_strategy", -1));

        // scheme 61 submits to the bank: row 2 (account 18, no bank link) fails
        fill(dialog, "autotransup", "batchcontent_autoup", 61L, "selectedrows");
        // Row 2 keeps id 0, and the outcome goes to a bos_operationresult form whose title counts
        // 2 rows, 1 success and 1 failure, and whose error text names row 2.
        assertEquals(List.of(61L, 0L), column(view, "entrys", "autotransup"));
        FormShowParameter result = view.getShownForms().get(1);
        assertEquals("bos_operationresult", result.getFormId());
        assertEquals("共操作分录2行，成功1行，失败1行", result.getCustomParam("title"));
        assertTrue(result.getCustomParam("errorMsg").toString().contains("第2行，设置失败"));

        view.operate("filldoorentry", null);
        // The all-rows scope fills both rows, and with no failure only a success message appears.
        fill(view.getChild(), "transtrategy", "batchcontent_strategy", 41L, "allrows");
        assertEquals(List.of(41L, 41L), column(view, "entrys", "transtrategy"));
        assertEquals("success: 共操作分录2行，成功2行，失败0行", view.getMessages().get(view.getMessages().size() - 1));
        view.operate("newentry", null);
        view.operate("filldoorentry", null);
        // A row without a bank account blocks the batch with a tip; it is the second-to-last
        // message, with another following it.
        assertEquals("tip: 子账户银行账号为空不能进行批量操作", view.getMessages().get(view.getMessages().size() - 2));

        FormView split = FormView.openBill("fca_acctgroup", 51L);
        split.selectTab("sonaccttabap", "incometabap");
        split.selectRows("tbl_in", 0);
        split.operate("fillentry", null);
        // The income tab of a split group offers no autotransdown field.
        assertEquals(List.of("transtrategy", "autotransup"), items(split.getChild()));
    }
}
