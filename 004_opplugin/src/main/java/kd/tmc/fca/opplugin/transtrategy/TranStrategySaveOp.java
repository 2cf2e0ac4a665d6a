/*
 * Supplies TranStrategySaveValidator as the single business validator for saving a transfer
 * strategy, creating a new instance on each call.
 */
package kd.tmc.fca.opplugin.transtrategy;

import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.transtrategy.TranStrategySaveValidator;

/**
 * @description 调拨策略保存
 */
public class TranStrategySaveOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TranStrategySaveValidator();
    }
}
