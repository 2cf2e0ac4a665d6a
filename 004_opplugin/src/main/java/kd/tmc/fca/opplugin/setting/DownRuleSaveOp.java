/*
 * Runs the rule save validator when a rule is saved; no business service is supplied, so only
 * those checks are added.
 */
package kd.tmc.fca.opplugin.setting;

import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.setting.DownRuleSaveValidator;

/**
 * @description 规则保存
 *
 */
public class DownRuleSaveOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new DownRuleSaveValidator();
    }
}
