/*
 * Post-processes payment bills generated by conversion from "fca_transdownbill" source bills. For
 * each target bill it reloads the source bill by "sourcebillid" and finds the entry whose primary
 * key equals "sourcebillentryid". When EmptyUtil.isNoEmpty accepts that entry's internal account
 * bank, it loads the bank from "bd_accountbanks" to fill the payer account and its bank. Every
 * bill then gets fixed payee form IDs and is set to the audited status.
 */
package kd.tmc.fca.formplugin.transbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 转入转出下单 转付款单插件
 */
public class TransIfmBillDownConvertPlugin extends AbstractConvertPlugIn {

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        String targetEntityNumber = this.getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntities = e.getTargetExtDataEntitySet()
                .FindByEntityKey(targetEntityNumber);
        // Each target bill costs one source-bill load, plus one account load when an internal
        // account is found, so n bills issue up to 2n queries.
        for (ExtendedDataEntity entity:billDataEntities) {
            //付款单
            DynamicObject payBill = entity.getDataEntity();
            //下单单据分录ID
            Long entryId = payBill.getLong("sourcebillentryid");
            //源单对象
            DynamicObject srcBill = BusinessDataServiceHelper.loadSingle(payBill.getLong("sourcebillid"),"fca_transdownbill");
            //源单分录
            DynamicObjectCollection  srcEntries = srcBill.getDynamicObjectCollection("entrys");
            DynamicObject subAcct = new DynamicObject();
            DynamicObject innerAcct = new DynamicObject();
            for (DynamicObject entry:srcEntries) {
                // With no matching entry, innerAcct keeps the placeholder created above, and the
                // isNoEmpty check decides whether the payer fields are set.
                if(entryId.compareTo((Long) entry.getPkValue())==0){
                    subAcct=entry.getDynamicObject("subacct");
                    innerAcct=entry.getDynamicObject("inneracctbank");
                }
            }
            //内部账户银行
            if(EmptyUtil.isNoEmpty(innerAcct)){
                DynamicObject inneracctbank = BusinessDataServiceHelper.loadSingle(innerAcct.getLong("id"), "bd_accountbanks");
                payBill.set("payeracctbank",inneracctbank);
                payBill.set("payerbank",inneracctbank.getDynamicObject("bank"));
            }
            //收款账户
            payBill.set("payeeformid","bos_org");
            payBill.set("payeeaccformid","bd_accountbanks");
            payBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
        }
    }
}
