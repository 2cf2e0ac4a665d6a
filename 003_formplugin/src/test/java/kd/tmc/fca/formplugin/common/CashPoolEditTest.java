package kd.tmc.fca.formplugin.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import standin.FormView;
import standin.SeedData;

/**
 * Account 13 (org 2) has 5000 with 1000 frozen; its strategy values the up apply bill by the valid
 * balance. Inner account 21 stands on bank account 20 (800). Org 3 reads balances as valid, others as
 * current.
 */
class CashPoolEditTest {

    @BeforeEach
    void seed() {
        SeedData.load("acctgroup-seed.json");
    }

    private static Map<String, Object> balance(FormView view, String op, int row) {
        view.selectRows("entrys", row);
        view.operate(op, null);
        FormShowParameter shown = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("fca_bankacctbal", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertNotNull(view.getChild());
        return shown.getCustomParams();
    }

    @Test
    void balanceDialogFromABillRow() {
        FormView apply = FormView.openBill("fca_applytransupbill", 301L);
        assertEquals(Map.of("currency", 1L, "bankAcct", 13L, "valbalance", new BigDecimal(4000), "curbalance", new BigDecimal(5000)),
                balance(apply, "showamt", 0));
        assertEquals(Map.of("currency", 1L, "bankAcct", 20L, "valbalance", new BigDecimal(800), "curbalance", new BigDecimal(800)),
                balance(apply, "showinneramt", 0));
        apply.selectRows("entrys", 1);
        apply.operate("showinneramt", null);
        assertEquals("tip: 账号不存在！", apply.getMessages().get(apply.getMessages().size() - 1));

        // a transfer bill takes the org from the row's sub-account company (2), not the header (3)
        FormView trans = FormView.openBill("fca_transupbill", 401L);
        Map<String, Object> params = balance(trans, "showamt", 0);
        assertEquals(new BigDecimal(5000), params.get("valbalance"));
        assertEquals(new BigDecimal(5000), params.get("curbalance"));
    }
}
