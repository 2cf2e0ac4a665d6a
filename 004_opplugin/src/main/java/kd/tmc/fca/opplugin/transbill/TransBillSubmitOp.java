/*
 * Submits transfer bills through TransBillSubmitService. TransBillSubmitValidator runs first and
 * TxLockValidator second, and each getter call creates new instances for the shared TMC operation
 * base to run.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillSubmitService;
import kd.tmc.fca.business.validate.transbill.TransBillSubmitValidator;
import kd.tmc.fca.business.validate.transbill.TxLockValidator;

public class TransBillSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillSubmitService();
    }

	@Override
	public AbstractTmcBizOppValidator[] getBizOppValidators() {
		return new AbstractTmcBizOppValidator[]{
				new TransBillSubmitValidator(),
				new TxLockValidator()
		};
	}

}
