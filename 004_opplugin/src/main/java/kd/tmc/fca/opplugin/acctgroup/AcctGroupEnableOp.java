/*
 * Ties the enable operation for account groups to the account group enable validator; this plugin
 * supplies no business service of its own.
 */
package kd.tmc.fca.opplugin.acctgroup;

import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.acctgroup.AcctGroupEnableValidator;

/**
 * @description 启用
 *
 */
public class AcctGroupEnableOp extends TmcOperationServicePlugIn {

    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new AcctGroupEnableValidator();
    }

}
