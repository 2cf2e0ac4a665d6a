/*
 * Supplies ApplyTransBillSubmitValidator as the single business validator for the apply-transfer
 * bill's submit operation, creating a new instance on each call.
 */
package kd.tmc.fca.opplugin.applytransbill;

import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.applytransbill.ApplyTransBillSubmitValidator;

/**
 * @description 申请转账单提交
 */
public class ApplyTransBillSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ApplyTransBillSubmitValidator();
    }
}
