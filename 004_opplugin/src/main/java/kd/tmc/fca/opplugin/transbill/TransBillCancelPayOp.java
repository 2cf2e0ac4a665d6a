/*
 * Cancels payment on transfer bills through the shared TMC operation base, checking with
 * TxLockValidator and then TransBillCancelPayValidator before TransBillCancelPayService runs.
 * After the base class's post-transaction step, each bill's status is reread from storage, and
 * bills that are now in audit status have their voucher check cancelled.
 */
package kd.tmc.fca.opplugin.transbill;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillCancelPayService;
import kd.tmc.fca.business.validate.transbill.TransBillCancelPayValidator;
import kd.tmc.fca.business.validate.transbill.TxLockValidator;
import kd.tmc.fca.common.helper.VoucherCheckHepler;

/**
 * @Description 取消付款操作
 */
public class TransBillCancelPayOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // The selector holds every field key of the bill entity type, so the service receives all
        // fields rather than a chosen subset.
        Set<String> selector = billEntityType.getAllFields().keySet();
        return new TransBillCancelPayService(selector);
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[] {
            new TxLockValidator(),
            new TransBillCancelPayValidator()
        };
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        for (DynamicObject info : e.getDataEntities()) { 
            // Loads only billstatus by primary key and entity name, so the decision rests on the
            // stored status after the transaction.
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(info.getPkValue(), info.getDataEntityType().getName(), "billstatus");
            // Only bills back in audit status have their voucher check cancelled; bills in any
            // other status are skipped.
            if (BillStatusEnum.AUDIT.getValue().equals(bill.getString("billstatus"))) {
                VoucherCheckHepler.doCancelVoucherCheck(info);
            }
        }
    }

}
