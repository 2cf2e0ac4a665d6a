/*
 * For each change bill being saved, loads the source transfer bill and reuses
 * TransBillChangePayBeforeValidator.checkTransBill. It reports that check's message when the
 * transfer bill is missing, not audited, already in a change, or has no unpaid detail.
 */
package kd.tmc.fca.business.validate.transbill;

import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 支付渠道变更单保存校验: its transfer bill may still enter a pay-channel change.
 */
public class TransBillChangePaySaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            String message = TransBillChangePayBeforeValidator.checkTransBill(
                    TransBillChangePayBeforeValidator.loadTransBill(dataEntity.getDataEntity()));
            // A null result means all those checks passed.
            if (message != null) {
                addErrorMessage(dataEntity, message);
            }
        }
    }
}
