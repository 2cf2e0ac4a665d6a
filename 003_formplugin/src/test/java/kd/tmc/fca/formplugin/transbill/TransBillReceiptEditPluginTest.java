/*
 * Checks the bill form's receipt operation. If the bill's row has a bank detail, it opens the
 * receipt viewer in a new main tab, passing the row id, receipt numbers and detail ids. If the
 * bill has none, a tip is shown and nothing opens.
 */
package kd.tmc.fca.formplugin.transbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import standin.FormView;
import standin.SeedData;

/** Up bill 401 (row 4011) has bank detail 701 with receipt R-701; up bill 402 has none. */
class TransBillReceiptEditPluginTest {

    @BeforeEach
    void seed() {
        // Reloaded before each test, so bill 401's receipt data is the same every run.
        SeedData.load("acctgroup-seed.json");
    }

    @Test
    void viewReceiptsFromABill() {
        FormView view = FormView.openBill("fca_transupbill", 401L);
        view.operate("receipt", null);
        // The last shown form is the one the receipt operation opened.
        FormShowParameter shown = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("cas_multitag", shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("bei", shown.getCustomParam("checkRightAppId"));
        // receiptID carries the entry row id, not the bill id; receipt numbers and detail ids come
        // as JSON array text.
        assertEquals("4011", shown.getCustomParam("receiptID"));
        assertEquals("[\"R-701\"]", shown.getCustomParam("receiptNo"));
        assertEquals("[701]", shown.getCustomParam("detailIds"));

        view = FormView.openBill("fca_transupbill", 402L);
        view.operate("receipt", null);
        assertTrue(view.getShownForms().isEmpty());
        assertEquals("tip: 暂无对应的电子回单记录。", view.getMessages().get(view.getMessages().size() - 1));
    }
}
