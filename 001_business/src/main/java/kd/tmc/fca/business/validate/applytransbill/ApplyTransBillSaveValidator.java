/*
 * Compares each application bill's business date with the current date, read once per batch, and
 * records a tip message for any bill dated later.
 */
package kd.tmc.fca.business.validate.applytransbill;

import java.util.Date;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fca.common.resource.FcaBizResource;

/**
 * 申请单保存校验: the application date is not after today, the rule the edit form applies when the
 * date is entered.
 */
public class ApplyTransBillSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("bizdate");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        // Read once, so every bill in the batch is compared with the same instant.
        Date now = DateUtils.getCurrentDate();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Date bizDate = dataEntity.getDataEntity().getDate("bizdate");
            // An empty date passes, and because after is strict only a date later than now fails.
            if (bizDate != null && bizDate.after(now)) {
                addErrorMessage(dataEntity, new FcaBizResource().getTipBizdate());
            }
        }
    }
}
