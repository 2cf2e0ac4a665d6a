/*
 * Supplies TransBillBeiCancelPayValidator as the single business validator for the cancel-payment
 * operation, creating a new instance on each call.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.transbill.TransBillBeiCancelPayValidator;

/**
 * @description 支付中心 转账回单取消付款校验
 */
public class TransBillBeiCancelPayOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TransBillBeiCancelPayValidator();
    }
}
