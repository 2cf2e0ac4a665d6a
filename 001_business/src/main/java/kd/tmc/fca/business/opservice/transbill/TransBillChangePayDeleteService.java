/*
 * Leaving the change clears ischangepaych without touching any channel, through markTransBills
 * with inChange and apply both false.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 支付渠道变更单删除: a change bill that was submitted lets its transfer bill leave the change.
 */
public class TransBillChangePayDeleteService implements ITmcBizOppService {

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("billstatus", "sourcebillid", "sourcebilltype"));
    }

    @Override
    public void process(DynamicObject[] chgBills) {
        // Bills still in SAVE status are filtered out, since submission
        // (TransBillChangePaySubmitService) is what marks the transfer bill; their transfer bills
        // are neither loaded nor saved.
        TransBillChangePayAuditService.markTransBills(Arrays.stream(chgBills)
                .filter(b -> !BillStatusEnum.SAVE.getValue().equals(b.getString("billstatus")))
                .toArray(DynamicObject[]::new), false, false);
    }
}
