package kd.tmc.fca.business.opservice.applytransbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;

/**
 * 申请单保存: the totals the edit form keeps, amount of the applied amounts (checked on submit) and
 * transamount of the transfer amounts. The operation's save persists the bill.
 */
public class ApplyTransBillSaveService implements ITmcBizOppService {

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("amount", "transamount", "entrys.applyamt", "entrys.transamt"));
    }

    @Override
    public void process(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            bill.set("amount", sum(bill, "applyamt"));
            bill.set("transamount", sum(bill, "transamt"));
        }
    }

    private static BigDecimal sum(DynamicObject bill, String field) {
        return bill.getDynamicObjectCollection("entrys").stream().map(e -> e.getBigDecimal(field))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
