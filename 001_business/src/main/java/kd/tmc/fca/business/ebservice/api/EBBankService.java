package kd.tmc.fca.business.ebservice.api;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * 银企付款状态: applies the bank's pay status to the details of a transfer bill committed to the bank
 * (BEIPROC). Paid, the bill is paid once no detail is left with the bank; failed, the details carry
 * the bank's message and the bill returns to audited, where it can be committed again.
 */
public class EBBankService {

    public SyncStatusResult syncPayBillStatus(String fcaEntity, SyncStatusInfo info) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(info.getPayBillId(), fcaEntity);
        if (bill == null) {
            return new SyncStatusResult(EBResultStatusCode.ERROR, String.format(ResManager.loadKDString("付款单（%s）不存在。",
                    "EBBankService_0", "tmc-fca-business", new Object[0]), info.getPayBillId()));
        }
        boolean paid = FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(info.getPayStatus());
        boolean failed = FcaTransPayStatusEnum.PAYFAIL.getValue().equals(info.getPayStatus());
        if (!paid && !failed) {
            return new SyncStatusResult(EBResultStatusCode.SUCCESS, null);
        }
        for (DynamicObject entry : bill.getDynamicObjectCollection("entrys")) {
            if (FcaTransPayStatusEnum.BEIPROC.getValue().equals(entry.getString("paystatus"))) {
                entry.set("paystatus", info.getPayStatus());
                entry.set("payreturninfo", info.getErrMsg());
                entry.set("payreturntime", new Date());
                entry.set("paydate", paid ? new Date() : null);
            }
        }
        if (failed) {
            bill.set("billstatus", BillStatusEnum.AUDIT.getValue());
        } else if (bill.getDynamicObjectCollection("entrys").stream()
                .noneMatch(e -> FcaTransPayStatusEnum.BEIPROC.getValue().equals(e.getString("paystatus")))) {
            bill.set("billstatus", BillStatusEnum.PAYED.getValue());
        }
        bill.set("modifytime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return new SyncStatusResult(failed ? EBResultStatusCode.ROLLBACK : EBResultStatusCode.SUCCESS, info.getErrMsg());
    }
}
