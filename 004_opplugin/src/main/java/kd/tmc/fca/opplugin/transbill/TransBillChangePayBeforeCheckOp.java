/*
 * Runs TransBillChangePayBeforeValidator as the only check before a bill enters pay-change
 * editing. getBizOppService returns null, so this operation validates but supplies no business
 * service.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.transbill.TransBillChangePayBeforeValidator;

/**
 * @Description 进入支付修改状态前检查
 */
public class TransBillChangePayBeforeCheckOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TransBillChangePayBeforeValidator();
    }

}
