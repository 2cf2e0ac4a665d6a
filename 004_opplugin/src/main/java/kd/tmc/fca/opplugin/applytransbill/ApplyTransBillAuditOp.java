/*
 * Supplies ApplyTransBillAuditValidator as the single business validator for the apply-transfer
 * bill's audit operation, creating a new instance on each call.
 */
package kd.tmc.fca.opplugin.applytransbill;

import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.applytransbill.ApplyTransBillAuditValidator;

/**
 * @description 申请转账单审核
 */
public class ApplyTransBillAuditOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ApplyTransBillAuditValidator();
    }
}
