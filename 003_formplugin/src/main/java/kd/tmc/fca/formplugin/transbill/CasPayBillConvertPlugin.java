/*
 * Finishes payment bills converted from a fca_transupbill. For each generated cas_paybill it finds
 * the source entry row matching the bill's first entry row and, when that row has an inner account
 * bank, sets inneraccount from it. It then copies bank check flags, sets billstatus and
 * bankpaystatus, and generates the bill number. Unlike the receipt conversion from the same
 * source, a missing inner account is not an error here, and the field keeps its converted value.
 */
package kd.tmc.fca.formplugin.transbill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.helper.CodeRuleHelper;

public class CasPayBillConvertPlugin extends AbstractConvertPlugIn {


    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);

        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();

        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey("cas_paybill");
        for(ExtendedDataEntity entity : entitys){
            DynamicObject payBill = entity.getDataEntity();
            List<DynamicObject> srcRows = (List<DynamicObject>) entity.getValue("ConvertSource");

            Object pkValue = e.getFldProperties().get("id").getValue(srcRows.get(0));
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkValue,"fca_transupbill");

            Map<Long, DynamicObject> map = new HashMap<>(dynamicObject.getDynamicObjectCollection("entrys").size());
            dynamicObject.getDynamicObjectCollection("entrys").forEach(srcEntry -> {
                map.put(srcEntry.getLong("id"),srcEntry);
            });
            // The first entry row's e_sourcebillentryid links back to one of the source entrys
            // rows indexed above.
            DynamicObject entry = payBill.getDynamicObjectCollection("entry").get(0);
            DynamicObject sourceEntry = map.get(entry.getLong("e_sourcebillentryid"));


            // Both checks keep this optional copy from failing when the source row is not found or
            // has no inneracctbank.
            if (sourceEntry != null && sourceEntry.getDynamicObject("inneracctbank") != null) {
                // The reference is reloaded from bd_accountbanks by its id before it is stored.
                DynamicObject inneracctbank = BusinessDataServiceHelper.loadSingle(sourceEntry.getDynamicObject("inneracctbank").getLong("id"),
                        "bd_accountbanks");
                payBill.set("inneraccount", inneracctbank);

            }
            if (payBill.containsProperty("bankcheckflag_tag")) {
                //勾选赋值
                String bankCheckFlag = payBill.getString("bankcheckflag_tag");
                setBankCheckFlagEntity(payBill, bankCheckFlag);
            }
            payBill.set("billstatus", "C");
            // The bill number below is generated after every other field is set, so CodeRuleHelper
            // receives the finished bill.
            payBill.set("bankpaystatus", "TS");
            //生成单据编号
            payBill.set("billno", CodeRuleHelper.generateNumber("cas_paybill", payBill, null, null));
        }
    }

    /**
     * Appends a bankcheckentity row for each non-empty comma-separated flag not yet present,
     * ignoring case. An empty string, or a bill without bankcheckentity, returns at once.
     */
    private void setBankCheckFlagEntity(DynamicObject dynamicObject, String strBankCheckFlag) {
        if (EmptyUtil.isEmpty(strBankCheckFlag) || !dynamicObject.containsProperty("bankcheckentity")) {
            return;
        }
        DynamicObjectCollection bankCheckEntity = dynamicObject.getDynamicObjectCollection("bankcheckentity");
        String[] split = strBankCheckFlag.split(",");
        // String.split drops trailing empty pieces and the EmptyUtil check skips inner ones, so
        // "X,,Y," adds at most two rows.
        for (String flag : split) {
            if (!EmptyUtil.isEmpty(flag) && !bankCheckEntity.stream().anyMatch(o -> flag.equalsIgnoreCase(o.getString("ebankcheckflag")))) {
                DynamicObject entry = bankCheckEntity.addNew();
                entry.set("ebankcheckflag", flag);
            }
        }
    }
}
