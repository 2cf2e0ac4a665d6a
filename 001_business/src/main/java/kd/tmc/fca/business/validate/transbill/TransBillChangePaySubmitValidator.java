/*
 * Runs three checks in order on each change bill and stops at the first failure. The bill's own
 * status must be saved, at least one row must carry a new channel that differs from the old one,
 * and the source transfer bill must pass TransBillChangePayBeforeValidator.checkTransBill.
 */
package kd.tmc.fca.business.validate.transbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 支付渠道变更单提交校验: a saved change bill with at least one detail whose new channel differs from
 * the old one, on a transfer bill that may still enter the change.
 */
public class TransBillChangePaySubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject chgBill = dataEntity.getDataEntity();
            String message = BillStatusEnum.SAVE.getValue().equals(chgBill.getString("billstatus")) ? null
                    : ResManager.loadKDString("只有暂存状态单据才能提交。", "TransBillChangePaySubmitValidator_0", "tmc-fca-business", new Object[0]);
            // A row counts only when newpaychanel is non-empty and differs from oldpaychanel; e.g.
            // old BEI to new BEI does not count, and old BEI with an empty new channel does not
            // count either.
            if (message == null && chgBill.getDynamicObjectCollection("entrys").stream().noneMatch(e ->
                    !e.getString("newpaychanel").isEmpty() && !e.getString("newpaychanel").equals(e.getString("oldpaychanel")))) {
                message = ResManager.loadKDString("没有需要变更支付渠道的明细。", "TransBillChangePaySubmitValidator_1", "tmc-fca-business", new Object[0]);
            }
            // The transfer bill is loaded only after both local checks have passed, so bills
            // already rejected cost no query.
            if (message == null) {
                message = TransBillChangePayBeforeValidator.checkTransBill(TransBillChangePayBeforeValidator.loadTransBill(chgBill));
            }
            if (message != null) {
                addErrorMessage(dataEntity, message);
            }
        }
    }
}
