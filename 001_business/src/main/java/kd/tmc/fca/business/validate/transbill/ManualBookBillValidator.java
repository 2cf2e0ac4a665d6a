/*
 * Reads the transaction detail id from the operation option once and loads that bei_transdetail
 * record. It then checks each selected bill against the bill's own match flag and against that
 * detail.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.ReceredtypeEnum;

/**
 * 手工挑单校验: the bill is still unmatched (matchflag "0", as the edit form requires before
 * discarding) and the bank transaction detail named by the option transdetailid exists and is not
 * posted yet.
 */
public class ManualBookBillValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("matchflag");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        // An absent option gives the empty default, which leaves detail null, so every bill with
        // matchflag "0" then fails the second check.
        String detailId = getOption().getVariableValue("transdetailid", "");
        // Long.valueOf throws on a non-numeric id, which fails the whole validation rather than a
        // single bill.
        DynamicObject detail = detailId.isEmpty() ? null : BusinessDataServiceHelper.loadSingle(Long.valueOf(detailId), "bei_transdetail");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // The match flag is checked first, so a bill that fails it gets only that message and
            // not the detail message as well.
            if (!"0".equals(dataEntity.getDataEntity().getString("matchflag"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("匹配标识为未匹配才能手工挑单。", "ManualBookBillValidator_0", "tmc-fca-business", new Object[0]));
            } else if (detail == null || ReceredtypeEnum.ACCOUNTED.getValue().equals(detail.getString("receredtype"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("交易明细不存在或已入账，无法手工挑单。", "ManualBookBillValidator_1", "tmc-fca-business", new Object[0]));
            }
        }
    }
}
