/*
 * Scans each bill's entry rows for one on the bank-link channel and requires the header status to
 * be paying; either failure adds the same message.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;

/**
 * 同步银行单据状态校验: a bill being paid with a detail on the bank-link channel, the state commit
 * to bank leaves it in.
 */
public class SyncBankBillStatusValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entrys.paychanel");
        selector.add("entrys.paystatus");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            // One matching row is enough; e.g. a bill with rows on BEI and on another channel
            // passes, while a bill with no rows fails because anyMatch on an empty stream is
            // false.
            boolean bei = bill.getDynamicObjectCollection("entrys").stream()
                    .anyMatch(e -> FcaTransPayChanEnum.BEI.getValue().equals(e.getString("paychanel")));
            // Both conditions share the message, so a paying bill without bank-link rows and a
            // bill in the wrong status read alike.
            if (!BillStatusEnum.PAYING.getValue().equals(bill.getString("billstatus")) || !bei) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有付款中的银企互联单据才能同步银行付款状态。", "SyncBankBillStatusValidator_0", "tmc-fca-business", new Object[0]));
            }
        }
    }
}
