/*
 * Before the link-pay relation sync runs, rejects each group that is disabled or has no parent
 * bank account, using one message for both cases.
 */
package kd.tmc.fca.business.validate.acctgroup;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 同步联动支付关系校验: only an enabled group with a parent bank account has a relation to sync.
 */
public class SynLinkPayRelationValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // enable and accountbank are the only fields validate reads, so they join the base
        // selector.
        List<String> selector = super.getSelector();
        selector.add("enable");
        selector.add("accountbank");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject group = dataEntity.getDataEntity();
            // Either condition alone fails the group, and the two cases share one message, so the
            // user is not told which one applies.
            if (!group.getBoolean("enable") || group.getDynamicObject("accountbank") == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有可用状态的母子账户组才能同步联动支付关系。", "SynLinkPayRelationValidator_0", "tmc-fca-business", new Object[0]));
            }
        }
    }
}
