/*
 * Connects the manual bill-picking operation to its service and validator. The shared operation
 * plugin calls one method for the work to run and the other for the checks.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.ManualBookBillService;
import kd.tmc.fca.business.validate.transbill.ManualBookBillValidator;

/**
 * 手工挑单
 */
public class ManualBookBillOp extends TmcOperationServicePlugIn {
    public ITmcBizOppService getBizOppService() {
        return new ManualBookBillService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ManualBookBillValidator();
    }
}
