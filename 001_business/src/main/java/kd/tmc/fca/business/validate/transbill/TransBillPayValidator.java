/*
 * Before payment is confirmed, rejects every bill whose header status is not audited; validate
 * reads only the header status.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 确认付款校验: only audited bills, as the edit form checks before barpayconfirm.
 */
public class TransBillPayValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entrys.paystatus");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // Saved, submitted, paying or paid bills all fail with this one message.
            if (!BillStatusEnum.AUDIT.getValue().equals(dataEntity.getDataEntity().getString("billstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("单据状态必须为已审核才能确认付款。", "TransBillPayValidator_0", "tmc-fca-business", new Object[0]));
            }
        }
    }
}
