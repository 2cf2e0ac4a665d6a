/*
 * Withdraws submission of transfer bills through TransBillUnSubmitService. TxLockValidator is the
 * only check, and each getter call creates fresh instances for the shared TMC operation base.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillUnSubmitService;
import kd.tmc.fca.business.validate.transbill.TxLockValidator;

public class TransBillUnSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillUnSubmitService();
    }

	@Override
	public AbstractTmcBizOppValidator[] getBizOppValidators() {
		return new AbstractTmcBizOppValidator[]{
				new TxLockValidator()
		};
	}
}
