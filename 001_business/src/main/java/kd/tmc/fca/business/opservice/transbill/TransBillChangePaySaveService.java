package kd.tmc.fca.business.opservice.transbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fca.business.validate.transbill.TransBillChangePayBeforeValidator;

/**
 * 支付渠道变更单保存: a change bill opened from a transfer bill (sourcebillid, sourcebilltype, the
 * params the edit form passes) takes its number, organisation and currency, and, while it has no
 * details, one detail per transfer detail still to be paid with the current channel as the old one.
 */
public class TransBillChangePaySaveService implements ITmcBizOppService {

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("sourcebillid", "sourcebilltype", "srcbillno", "company", "currency",
                "entrys.srcentryid", "entrys.subacct", "entrys.transamt", "entrys.oldpaychanel"));
    }

    @Override
    public void process(DynamicObject[] chgBills) {
        for (DynamicObject chgBill : chgBills) {
            DynamicObject transBill = BusinessDataServiceHelper.loadSingle(chgBill.getLong("sourcebillid"), chgBill.getString("sourcebilltype"));
            chgBill.set("srcbillno", transBill.getString("billno"));
            chgBill.set("company", transBill.getDynamicObject("company"));
            chgBill.set("currency", transBill.getDynamicObject("currency"));
            DynamicObjectCollection rows = chgBill.getDynamicObjectCollection("entrys");
            if (rows.isEmpty()) {
                for (DynamicObject entry : transBill.getDynamicObjectCollection("entrys")) {
                    if (TransBillChangePayBeforeValidator.isUnpaid(entry)) {
                        DynamicObject row = rows.addNew();
                        row.set("srcentryid", entry.getPkValue());
                        row.set("subacct", entry.getDynamicObject("subacct"));
                        row.set("transamt", entry.getBigDecimal("transamt"));
                        row.set("oldpaychanel", entry.getString("paychanel"));
                    }
                }
            }
        }
    }
}
