/*
 * Runs TransBillCancellationValidator as the only check for the cancel-check confirmation
 * operation. getBizOppService returns null, so this plugin supplies no business service of its
 * own.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.transbill.TransBillCancellationValidator;

/**
 * @Description 取消校验确认操作
 */
public class TransBillCancellationCheckOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TransBillCancellationValidator();
    }

}
