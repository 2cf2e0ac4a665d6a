/*
 * Un-audits transfer bills through TransBillUnAuditService. TxLockValidator runs first, and
 * TransBillUnAuditValidator then applies the un-audit rules; each getter returns new instances for
 * the shared TMC operation base to run.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillUnAuditService;
import kd.tmc.fca.business.validate.transbill.TransBillUnAuditValidator;
import kd.tmc.fca.business.validate.transbill.TxLockValidator;

/**
 * <p>
 *     反审核操作执行插件
 * </p>
 */
public class TransBillUnAuditOp extends TmcOperationServicePlugIn {
	
	@Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillUnAuditService();
    }

	@Override
	public AbstractTmcBizOppValidator[] getBizOppValidators() {
		return new AbstractTmcBizOppValidator[]{
				new TxLockValidator(),
				new TransBillUnAuditValidator()
		};
	}
}
