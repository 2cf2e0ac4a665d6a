/*
 * Runs the rule save validator when a rule is submitted, so submitting repeats the save checks; no
 * service is supplied.
 */
package kd.tmc.fca.opplugin.setting;

import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.setting.DownRuleSaveValidator;

/**
 * @description 规则提交
 *
 */
public class DownRuleSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new DownRuleSaveValidator();
    }

}
