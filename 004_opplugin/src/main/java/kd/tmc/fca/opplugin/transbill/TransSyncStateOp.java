/*
 * Synchronises transfer bill state through TransBillSyncStateService. TxLockValidator is its
 * single validator, and each getter call creates new instances for the shared TMC operation base
 * to run.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillSyncStateService;
import kd.tmc.fca.business.validate.transbill.TxLockValidator;

public class TransSyncStateOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillSyncStateService();
    }

	@Override
	public AbstractTmcBizOppValidator[] getBizOppValidators() {
		return new AbstractTmcBizOppValidator[]{
				new TxLockValidator()
		};
	}

}
