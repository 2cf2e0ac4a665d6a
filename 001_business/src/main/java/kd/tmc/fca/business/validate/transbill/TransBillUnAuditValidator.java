/*
 * Rejects unaudit of a bill that is not audited or is flagged as in a pay-channel change. The
 * status is checked first, so a bill gets at most one of the two messages.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 反审核校验: an audited bill that is not in a pay-channel change, as the edit form requires of
 * every action on an audited bill.
 */
public class TransBillUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        // ischangepaych is the extra field read below; the base selector supplies the rest.
        selector.add("ischangepaych");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            if (!BillStatusEnum.AUDIT.getValue().equals(bill.getString("billstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有已审核的单据才能反审核。", "TransBillUnAuditValidator_0", "tmc-fca-business", new Object[0]));
            } else if (bill.getBoolean("ischangepaych")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("该单据正在变更支付渠道流程中，无法反审核。", "TransBillUnAuditValidator_1", "tmc-fca-business", new Object[0]));
            }
        }
    }
}
