package kd.tmc.fca.business.opservice.transbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;

/**
 * 支付渠道变更单提交: the transfer bill enters the change (ischangepaych), which keeps it from being
 * discarded, unaudited or changed again until the change bill is audited or deleted.
 */
public class TransBillChangePaySubmitService implements ITmcBizOppService {

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("sourcebillid", "sourcebilltype"));
    }

    @Override
    public void process(DynamicObject[] chgBills) {
        TransBillChangePayAuditService.markTransBills(chgBills, true, false);
    }
}
