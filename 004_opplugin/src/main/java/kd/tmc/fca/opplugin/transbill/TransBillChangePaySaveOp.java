/*
 * Connects the pay-change save operation to the shared TMC operation base.
 * TransBillChangePaySaveService does the work after TransBillChangePaySaveValidator has checked
 * the bills, and each getter call builds a new instance.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillChangePaySaveService;
import kd.tmc.fca.business.validate.transbill.TransBillChangePaySaveValidator;

public class TransBillChangePaySaveOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillChangePaySaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TransBillChangePaySaveValidator();
    }

}
