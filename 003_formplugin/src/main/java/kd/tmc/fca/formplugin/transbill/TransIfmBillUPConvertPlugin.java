/*
 * Post-processes payment bills generated from "fca_transupbill" source bills, filling the
 * receiving side from the source entry and the paying side by account number. For each target bill
 * it reloads the source bill and picks the entry whose primary key matches "sourcebillentryid". It
 * copies that entry's internal account bank, loaded from "bd_accountbanks", into the payee account
 * along with its bank. It then looks up "am_accountbank" records whose bank account number equals
 * the bill's "payeracctbanknum" and sets the bill to audited.
 */
package kd.tmc.fca.formplugin.transbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 转入转出上单生成付款单
 */
public class TransIfmBillUPConvertPlugin extends AbstractConvertPlugIn {

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        String targetEntityNumber = this.getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntities = e.getTargetExtDataEntitySet()
                .FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity entity:billDataEntities) {
            //付款单
            DynamicObject payBill = entity.getDataEntity();
            //上单单据分录ID
            Long entryId = payBill.getLong("sourcebillentryid");
            //源单对象
            DynamicObject srcBill = BusinessDataServiceHelper.loadSingle(payBill.getLong("sourcebillid"),"fca_transupbill");
            //源单分录
            DynamicObjectCollection entrys = srcBill.getDynamicObjectCollection("entrys");
            DynamicObject subAcct = new DynamicObject();
            DynamicObject innerAcct = new DynamicObject();
            // Matching is by numeric value through compareTo; with no match, innerAcct remains the
            // placeholder, and the check below decides whether the payee fields change.
            for (DynamicObject entry:entrys) {
                if(entryId.compareTo((Long) entry.getPkValue())==0){
                    innerAcct=entry.getDynamicObject("inneracctbank");
                }
            }

            // The account number is read from the target bill, so field mapping must already have
            // filled it when this event runs.
            Object bankAccountNumber = payBill.get("payeracctbanknum");
            DynamicObject[] payerAccounts = BusinessDataServiceHelper.load("am_accountbank", "id",
                     new QFilter[]{new QFilter("bankaccountnumber","in",bankAccountNumber)});// 按银行账号匹配账户

            //内部账户银行
            if(EmptyUtil.isNoEmpty(innerAcct)){
                DynamicObject inneracctbank = BusinessDataServiceHelper.loadSingle(innerAcct.getLong("id"), "bd_accountbanks");
                payBill.set("payeeaccountbank",inneracctbank);
                payBill.set("payeebank",innerAcct.getDynamicObject("bank"));
            }
            // Uses the first matching account; with none the payer account stays empty.
            if (payerAccounts.length > 0) {
                payBill.set("payeracctbank",payerAccounts[0].get("id"));
            }
            payBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
        }
    }
}
