/*
 * Adds checks to bill deletion: TransBillDeleteValidator first, then TxLockValidator.
 * getBizOppService is not overridden here, so the business service is whatever
 * TmcOperationServicePlugIn provides.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.transbill.TransBillDeleteValidator;
import kd.tmc.fca.business.validate.transbill.TxLockValidator;

/**
 * @Description 删除操作 
 */
public class TransBillDeleteOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[] {
            new TransBillDeleteValidator(),
            new TxLockValidator()
        };
    }
    
}
