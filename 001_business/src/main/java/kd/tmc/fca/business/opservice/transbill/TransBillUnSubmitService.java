package kd.tmc.fca.business.opservice.transbill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;

/**
 * 划拨单撤销提交: stamps modifytime, the concurrency mark TxLockValidator compares; the operation sets
 * and persists the bill status.
 */
public class TransBillUnSubmitService implements ITmcBizOppService {

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Collections.singletonList("modifytime"));
    }

    @Override
    public void process(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            bill.set("modifytime", new Date());
        }
    }
}
