/*
 * Loads the bank transaction details whose sourcebillid is one of the given bills. It keeps those
 * whose comma-separated bankcheckflag names any key of the discarded-detail map, clears their
 * three posting fields and saves them in one call. The constructor only stores both collections,
 * and syncInfo does all the work.
 */
package kd.tmc.fca.business.opservice.transbill.observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fca.common.property.DetailStatus;

/**
 * 明细废弃, 同步入账信息: the bank transaction details posted to a discarded detail (their
 * bankcheckflag lists the detail's id, as ManualBookBillService posts them) are released, so they
 * can be posted again.
 */
public class BillSyncInfoObservable {

    private final List<DynamicObject> bills;
    private final Map<String, DetailStatus> discardedDetails;

    public BillSyncInfoObservable(List<DynamicObject> bills, Map<String, DetailStatus> discardedDetails) {
        this.bills = bills;
        this.discardedDetails = discardedDetails;
    }

    public void syncInfo() {
        // Empty input returns before any query, so neither the load nor the save runs.
        if (bills.isEmpty() || discardedDetails.isEmpty()) {
            return;
        }
        Object[] billIds = bills.stream().map(DynamicObject::getPkValue).toArray();
        DynamicObject[] details = BusinessDataServiceHelper.load("bei_transdetail", "bankcheckflag,receredtype,receredway",
                new QFilter("sourcebillid", "in", billIds).toArray());
        List<DynamicObject> released = new ArrayList<>();
        for (DynamicObject detail : details) {
            // One matching id is enough, and each token is compared as an exact string; e.g. with
            // flag "11,12" and discarded key "12" the detail is released, and with "11" it is
            // skipped.
            if (Arrays.stream(detail.getString("bankcheckflag").split(",")).noneMatch(discardedDetails::containsKey)) {
                continue;
            }
            // Clearing receredtype together with the flag lets ManualBookBillValidator treat the
            // detail as not posted again.
            detail.set("bankcheckflag", "");
            detail.set("receredtype", "");
            detail.set("receredway", "");
            released.add(detail);
        }
        // A single save covers every released detail.
        SaveServiceHelper.save(released.toArray(new DynamicObject[0]));
    }
}
