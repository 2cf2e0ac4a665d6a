/*
 * Runs the link pay relation sync service for this operation and applies its validator only when
 * the operation key is synlinkpay.
 */
package kd.tmc.fca.opplugin.acctgroup;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.acctgroup.SynLinkPayRelationService;
import kd.tmc.fca.business.validate.acctgroup.SynLinkPayRelationValidator;

/**
 * 同步联动支付关系 插件
 */
public class SynLinkPayRelationOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new SynLinkPayRelationService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        String opkey = (String) operateMeta.get("key");
        if ("synlinkpay".equals(opkey)) {
            return new SynLinkPayRelationValidator();
        }
        // Any other operation key gets no validator, so the sync service runs on those bills
        // without these checks.
        return null;
    }
}
