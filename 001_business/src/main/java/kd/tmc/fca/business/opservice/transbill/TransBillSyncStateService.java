/*
 * Statuses are first gathered into a map from transfer detail id to paystatus. Then the
 * application bills whose details reference any of those ids are loaded, updated and saved in one
 * call. The application entity is picked from the first bill's entity name, so every bill passed
 * is looked up as the same kind. Any name other than fca_transupbill maps to
 * fca_applytransdownbill.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;

/**
 * 同步状态: the pay status of each transfer detail is copied to the application bill details that
 * point at it (entry field transdetail), the up bill's to fca_applytransupbill, the down bill's to
 * fca_applytransdownbill.
 */
public class TransBillSyncStateService implements ITmcBizOppService {

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("entrys.paystatus"));
    }

    @Override
    public void process(DynamicObject[] bills) {
        // Returning here also keeps bills[0] below from failing on an empty array.
        if (bills.length == 0) {
            return;
        }
        // When two bills carry the same detail id, the later bill's status wins.
        Map<Long, String> payStatus = new HashMap<>(16);
        for (DynamicObject bill : bills) {
            bill.getDynamicObjectCollection("entrys").forEach(e -> payStatus.put(e.getLong("id"), e.getString("paystatus")));
        }
        String applyEntity = "fca_transupbill".equals(bills[0].getDataEntityType().getName())
                ? "fca_applytransupbill" : "fca_applytransdownbill";
        DynamicObject[] applyBills = BusinessDataServiceHelper.load(applyEntity, "entrys.transdetail,entrys.paystatus",
                new QFilter("entrys.transdetail", "in", payStatus.keySet()).toArray());
        for (DynamicObject applyBill : applyBills) {
            for (DynamicObject entry : applyBill.getDynamicObjectCollection("entrys")) {
                // A loaded application bill can hold other details that point elsewhere; those
                // keep their own status.
                if (payStatus.containsKey(entry.getLong("transdetail"))) {
                    entry.set("paystatus", payStatus.get(entry.getLong("transdetail")));
                }
            }
        }
        SaveServiceHelper.save(applyBills);
    }
}
