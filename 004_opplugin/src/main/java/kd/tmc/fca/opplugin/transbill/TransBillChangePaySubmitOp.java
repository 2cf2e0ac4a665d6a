/*
 * Connects the payment-change submit operation to the shared TMC operation base.
 * TransBillChangePaySubmitValidator checks the bills, and TransBillChangePaySubmitService then
 * performs the submit; each getter call builds a new instance.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillChangePaySubmitService;
import kd.tmc.fca.business.validate.transbill.TransBillChangePaySubmitValidator;

/**
 * @Description 付款变更提交操作
 */
public class TransBillChangePaySubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillChangePaySubmitService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TransBillChangePaySubmitValidator();
    }

}
