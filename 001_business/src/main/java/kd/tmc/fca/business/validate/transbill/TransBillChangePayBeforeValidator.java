package kd.tmc.fca.business.validate.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * 变更支付渠道前检查: the edit form's rule for actions on an audited bill (audited, not already in a
 * change), and a detail still to be paid whose channel can change.
 */
public class TransBillChangePayBeforeValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("ischangepaych");
        selector.add("entrys.state");
        selector.add("entrys.paystatus");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            String message = checkTransBill(dataEntity.getDataEntity());
            if (message != null) {
                addErrorMessage(dataEntity, message);
            }
        }
    }

    /** The transfer bill of a pay-channel change bill, or null when it is gone. */
    static DynamicObject loadTransBill(DynamicObject chgBill) {
        return BusinessDataServiceHelper.loadSingle(chgBill.getLong("sourcebillid"), chgBill.getString("sourcebilltype"));
    }

    /** Why the transfer bill's pay channel cannot change now, or null. */
    static String checkTransBill(DynamicObject transBill) {
        if (transBill == null) {
            return ResManager.loadKDString("变更支付渠道的划拨单不存在。", "TransBillChangePayBeforeValidator_0", "tmc-fca-business", new Object[0]);
        }
        if (!BillStatusEnum.AUDIT.getValue().equals(transBill.getString("billstatus"))) {
            return ResManager.loadKDString("只有已审核的单据才能变更支付渠道。", "TransBillChangePayBeforeValidator_1", "tmc-fca-business", new Object[0]);
        }
        if (transBill.getBoolean("ischangepaych")) {
            return ResManager.loadKDString("该单据正在变更支付渠道流程中，无法变更支付渠道。", "TransBillChangePayBeforeValidator_2", "tmc-fca-business", new Object[0]);
        }
        boolean unpaid = transBill.getDynamicObjectCollection("entrys").stream().anyMatch(TransBillChangePayBeforeValidator::isUnpaid);
        return unpaid ? null : ResManager.loadKDString("没有可变更支付渠道的划拨明细。", "TransBillChangePayBeforeValidator_3", "tmc-fca-business", new Object[0]);
    }

    /** A normal or returned detail not paid yet. */
    public static boolean isUnpaid(DynamicObject entry) {
        String state = entry.getString("state");
        String payStatus = entry.getString("paystatus");
        return (FcaTransDetailStatusEnum.NORMAL.getValue().equals(state) || FcaTransDetailStatusEnum.BACK.getValue().equals(state))
                && (FcaTransPayStatusEnum.INIT.getValue().equals(payStatus) || FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus));
    }
}
