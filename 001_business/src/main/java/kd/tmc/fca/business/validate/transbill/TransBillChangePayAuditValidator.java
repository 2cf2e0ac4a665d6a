/*
 * On audit of a pay-channel change bill, loads its source transfer bill through
 * TransBillChangePayBeforeValidator.loadTransBill. The change bill passes only when it is
 * submitted and the transfer bill still exists and is audited.
 */
package kd.tmc.fca.business.validate.transbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 支付渠道变更单审核校验: a submitted change bill whose transfer bill is still audited (not paid in
 * the meantime).
 */
public class TransBillChangePayAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject chgBill = dataEntity.getDataEntity();
            // The transfer bill is loaded for every change bill, even one that then fails the
            // status check.
            DynamicObject transBill = TransBillChangePayBeforeValidator.loadTransBill(chgBill);
            if (!BillStatusEnum.SUBMIT.getValue().equals(chgBill.getString("billstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有已提交的单据才能审核。", "TransBillChangePayAuditValidator_0", "tmc-fca-business", new Object[0]));
            } else if (transBill == null || !BillStatusEnum.AUDIT.getValue().equals(transBill.getString("billstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("划拨单已不是已审核状态，无法变更支付渠道。", "TransBillChangePayAuditValidator_1", "tmc-fca-business", new Object[0]));
            }
        }
    }
}
