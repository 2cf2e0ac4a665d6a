/*
 * Pays transfer bills: TransBillPayValidator and TxLockValidator check the bills, and
 * TransBillPayService does the work. After the transaction, each bill's status is reread, and
 * bills now marked paid get a voucher check. The whole batch is then passed to the synctrigger
 * operation.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillPayService;
import kd.tmc.fca.business.validate.transbill.TransBillPayValidator;
import kd.tmc.fca.business.validate.transbill.TxLockValidator;
import kd.tmc.fca.common.helper.VoucherCheckHepler;

/**
 * @Description 付款操作 
 */
public class TransBillPayOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillPayService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[] {
            new TransBillPayValidator(),
            new TxLockValidator()
        };
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // 已付款单据进行凭证校验
        for (DynamicObject info : e.getDataEntities()) {
            // Loads only billstatus by primary key, so the check sees the stored status after the
            // transaction.
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(info.getPkValue(), info.getDataEntityType().getName(),
                    "billstatus");
            // Bills not in paid status are skipped for the voucher check, but they are still
            // passed to synctrigger below.
            if (BillStatusEnum.PAYED.getValue().equals(bill.getString("billstatus"))) {
                VoucherCheckHepler.doVoucherCheck(info);
            }
        }
        // 执行同步触发操作
        TmcOperateServiceHelper.execOperate("synctrigger", e.getDataEntities()[0].getDataEntityType().getName(), e.getDataEntities(), OperateOption.create());
    }

}
