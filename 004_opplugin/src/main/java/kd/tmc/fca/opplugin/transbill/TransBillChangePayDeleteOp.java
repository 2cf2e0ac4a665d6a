/*
 * Removes pay-change data through TransBillChangePayDeleteService. getBizOppValidator returns
 * null, so this plugin adds no validator of its own and the delete has no checks here.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillChangePayDeleteService;

/**
 * @說明: 支付变更删除
 */
public class TransBillChangePayDeleteOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		return new TransBillChangePayDeleteService();
	}

	@Override
	public AbstractTmcBizOppValidator getBizOppValidator() {
		return null;
	}
	
}
