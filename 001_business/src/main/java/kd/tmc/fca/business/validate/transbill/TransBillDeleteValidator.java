/*
 * Rejects deletion of any bill whose header status is not the saved status, adding one message for
 * each rejected bill.
 */
package kd.tmc.fca.business.validate.transbill;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 删除校验: only saved bills, the status whose toolbar offers bar_del.
 */
public class TransBillDeleteValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // Any other status fails, whatever the state of the bill's rows.
            if (!BillStatusEnum.SAVE.getValue().equals(dataEntity.getDataEntity().getString("billstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有暂存状态的单据才能删除。", "TransBillDeleteValidator_0", "tmc-fca-business", new Object[0]));
            }
        }
    }
}
