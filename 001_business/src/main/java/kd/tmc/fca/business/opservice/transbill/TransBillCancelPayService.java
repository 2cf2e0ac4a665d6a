/*
 * The constructor supplies the selector, so the caller decides which fields are loaded before
 * process runs. For each bill, the paid details that are not discarded are reset first. Then the
 * bills pushed from it are looked up through BFTrackerServiceHelper, and those whose entity is in
 * TARGETS are deleted; pushed bills of other entities stay. All bills are saved together once
 * every bill has been handled.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * 取消付款: the paid details go back to unpaid with their receipt flags cleared, the receipts and
 * inner-finance bills pushed from the bill (the ones TransBillCancelPayValidator checks) are
 * deleted, and the bill returns to audited.
 */
public class TransBillCancelPayService implements ITmcBizOppService {

    private static final Set<String> TARGETS = new HashSet<>(Arrays.asList("cas_paybill", "cas_recbill",
            "ifm_transhandlebill", "ifm_rectransbill"));

    private final Set<String> selector;

    public TransBillCancelPayService(Set<String> selector) {
        this.selector = selector;
    }

    @Override
    public List<String> getSelector() {
        // Returns a new list on each call, so a caller changing it does not alter the stored set.
        return new ArrayList<>(selector);
    }

    @Override
    public void process(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("entrys")) {
                // Discarded details keep their paid status and pay data; only live paid details
                // are reset.
                if (FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(entry.getString("paystatus"))
                        && !FcaTransDetailStatusEnum.DISCARD.getValue().equals(entry.getString("state"))) {
                    entry.set("paystatus", FcaTransPayStatusEnum.INIT.getValue());
                    entry.set("paydate", null);
                    entry.set("payuser", null);
                    entry.set("iscashbill", false);
                    entry.set("isinneracccashbill", false);
                    entry.set("isifmbill", false);
                }
            }
            // The lookup runs per bill, keyed by the bill's own entity name and id.
            Map<String, ? extends Set<Long>> targets = BFTrackerServiceHelper.findTargetBills(
                    bill.getDataEntityType().getName(), new Long[]{bill.getLong("id")});
            targets.forEach((entity, ids) -> {
                if (TARGETS.contains(entity)) {
                    DeleteServiceHelper.delete(entity, ids.toArray());
                }
            });
            // Set even when no detail was paid, so each processed bill ends up audited.
            bill.set("billstatus", BillStatusEnum.AUDIT.getValue());
            bill.set("modifytime", new Date());
        }
        SaveServiceHelper.save(bills);
    }
}
