/*
 * Connects the pay-change audit operation to the shared TMC operation base.
 * TransBillChangePayAuditService is the business service and TransBillChangePayAuditValidator is
 * the single validator, and each getter call returns a new instance.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillChangePayAuditService;
import kd.tmc.fca.business.validate.transbill.TransBillChangePayAuditValidator;

public class TransBillChangPayAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillChangePayAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TransBillChangePayAuditValidator();
    }

}
