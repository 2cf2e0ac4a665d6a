/*
 * Before a parent-child account group is enabled, queries fca_acctgroup for another enabled group
 * with the same parent bank account and currency, and rejects the group when one exists.
 */
package kd.tmc.fca.business.validate.acctgroup;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fca.common.constant.FcaBizConstant;

/**
 * 母子账户组启用校验: a parent bank account and currency have at most one usable group.
 */
public class AcctGroupEnableValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // The two fields the filter reads are added to the base selector so they are loaded on
        // each data entity.
        List<String> selector = super.getSelector();
        selector.add("accountbank");
        selector.add("currency");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject group = dataEntity.getDataEntity();
            // The id <> condition leaves the group itself out, so enabling a group never clashes
            // with its own stored row; e.g. if groups 5 and 7 both use account A in one currency,
            // enabling 7 fails while 5 is enabled.
            QFilter filter = new QFilter("enable", "=", "1")
                    .and("accountbank", "=", group.getLong("accountbank.id"))
                    .and("currency", "=", group.getLong("currency.id"))
                    .and("id", "<>", group.getLong("id"));
            if (QueryServiceHelper.exists("fca_acctgroup", filter.toArray())) {
                addErrorMessage(dataEntity, new FcaBizConstant().showErrorEnable());
            }
        }
    }
}
