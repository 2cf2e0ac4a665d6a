/*
 * Checks the list's receipt operation. It follows selected up bill 101 through its pushed payment
 * bill to that bill's bank detail and opens the receipt viewer with exactly four parameters. A
 * bill with no receipt gives an error and opens nothing.
 */
package kd.tmc.fca.formplugin.transbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.FormShowParameter;
import standin.ListView;
import standin.SeedData;

/** Up bill 101 was pushed to payment bill 601, whose bank detail 602 has receipt R-602; up bill 102 has none. */
class TransBillReceiptListPluginTest {

    @Test
    void receiptsOfTheSelectedBills() {
        SeedData.load("convert-list-seed.json");
        ListView list = ListView.open("fca_transupbill");
        list.select(101L);
        list.operate("receipt", OperateOption.create());
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("cas_multitag", shown.getFormId());
        // receiptID is up bill 101's row 1011, while the receipt and detail come from the payment
        // bill.
        assertEquals(Map.of("checkRightAppId", "bei", "receiptID", "1011", "receiptNo", "[\"R-602\"]", "detailIds", "[602]"), shown.getCustomParams());

        list.select(102L);
        list.operate("receipt", OperateOption.create());
        List<String> messages = list.getMessages();
        assertEquals("error: 暂无关联的电子回单", messages.get(messages.size() - 1));
        // The first form is still the only one shown, so bill 102 opened nothing.
        assertEquals(1, list.getShownForms().size());
    }
}
