/*
 * Runs the rule save validator when a rule is enabled, so enabling applies the same checks as
 * saving; no service is supplied.
 */
package kd.tmc.fca.opplugin.setting;

import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.setting.DownRuleSaveValidator;

/**
 * @description 规则启用
 *
 */
public class DownRuleEnableOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new DownRuleSaveValidator();
    }

}
