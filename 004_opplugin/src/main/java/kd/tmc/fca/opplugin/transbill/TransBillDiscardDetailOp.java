/*
 * Wires the discard-detail operation. TransBillDiscardDetailService does the work, and two
 * validators, the detail-discard checks and the transaction-lock check, guard it. Each call builds
 * new instances, so no state is shared between runs.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillDiscardDetailService;
import kd.tmc.fca.business.validate.transbill.TransBillDiscardDetailValidator;
import kd.tmc.fca.business.validate.transbill.TxLockValidator;

/**
 * @Description 作废支付明细操作
 */
public class TransBillDiscardDetailOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillDiscardDetailService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // Both validators go into the returned array together; the detail checks come first, then
        // the lock check.
        return new AbstractTmcBizOppValidator[] {
            new TransBillDiscardDetailValidator(),
            new TxLockValidator()
        };
    }
}
