/*
 * Ties the save of an apply transfer bill to its save service and save validator. The shared
 * operation plugin calls these two methods to get the checks to run and the work to do.
 */
package kd.tmc.fca.opplugin.applytransbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.applytransbill.ApplyTransBillSaveService;
import kd.tmc.fca.business.validate.applytransbill.ApplyTransBillSaveValidator;

/**
 * @description 申请转账单保存
 *
 */
public class ApplyTransBillSaveOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new ApplyTransBillSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ApplyTransBillSaveValidator();
    }
}
