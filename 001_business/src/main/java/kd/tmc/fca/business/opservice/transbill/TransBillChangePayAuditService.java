/*
 * Audit calls the shared markTransBills with inChange false and apply true; the submit and delete
 * services call it with their own flags. For each change bill, the source transfer bill is loaded
 * by sourcebillid and sourcebilltype. It is then marked, given the new channels when apply is set,
 * and saved on its own.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 支付渠道变更单审核: the new channels go onto the transfer details and the transfer bill leaves the
 * change.
 */
public class TransBillChangePayAuditService implements ITmcBizOppService {

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("sourcebillid", "sourcebilltype", "entrys.srcentryid", "entrys.newpaychanel"));
    }

    @Override
    public void process(DynamicObject[] chgBills) {
        markTransBills(chgBills, false, true);
    }

    /** Sets the transfer bills' ischangepaych, and with apply the change bills' new channels, and saves them. */
    static void markTransBills(DynamicObject[] chgBills, boolean inChange, boolean apply) {
        for (DynamicObject chgBill : chgBills) {
            DynamicObject transBill = BusinessDataServiceHelper.loadSingle(chgBill.getLong("sourcebillid"), chgBill.getString("sourcebilltype"));
            // A change bill whose source bill does not load is skipped without error.
            if (transBill == null) {
                continue;
            }
            transBill.set("ischangepaych", inChange);
            if (apply) {
                for (DynamicObject row : chgBill.getDynamicObjectCollection("entrys")) {
                    String newChannel = row.getString("newpaychanel");
                    // Each change row updates the transfer detail whose id equals its srcentryid.
                    // A row with an empty newpaychanel leaves that detail's channel as it was.
                    transBill.getDynamicObjectCollection("entrys").stream()
                            .filter(e -> EmptyUtil.isNoEmpty(newChannel) && e.getLong("id") == row.getLong("srcentryid"))
                            .forEach(e -> e.set("paychanel", newChannel));
                }
            }
            transBill.set("modifytime", new Date());
            // Each transfer bill is saved by its own call inside the loop.
            SaveServiceHelper.save(new DynamicObject[]{transBill});
        }
    }
}
