/*
 * Finishes receipt bills converted from a fca_transdownbill. For each generated cas_recbill it
 * matches the bill's first entry row to a source entry row and copies that row's inner account
 * bank into inneraccount when present. It also copies bank check flags, sets payeracctbank from
 * the source bill's accountbank, sets billstatus, and generates the bill number. The local named
 * payBill holds the receipt bill throughout.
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

public class CasRecBillConvertPlugin extends AbstractConvertPlugIn {


    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);

        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();

        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey("cas_recbill");
        for(ExtendedDataEntity entity : entitys){
            DynamicObject payBill = entity.getDataEntity();
            List<DynamicObject> srcRows = (List<DynamicObject>) entity.getValue("ConvertSource");

            Object pkValue = e.getFldProperties().get("id").getValue(srcRows.get(0));
            // The full source bill is loaded because both its entrys rows and its header
            // accountbank are read below.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkValue,"fca_transdownbill");

            Map<Long, DynamicObject> map = new HashMap<>(dynamicObject.getDynamicObjectCollection("entrys").size());
            dynamicObject.getDynamicObjectCollection("entrys").forEach(srcEntry -> {
                map.put(srcEntry.getLong("id"),srcEntry);
            });
            DynamicObject entry = payBill.getDynamicObjectCollection("entry").get(0);
            DynamicObject sourceEntry = map.get(entry.getLong("e_sourcebillentryid"));

            // When no source row matches, or it has no inneracctbank, inneraccount keeps its
            // converted value and no error is raised.
            if (sourceEntry != null && sourceEntry.getDynamicObject("inneracctbank") != null) {
                // The source row's reference object is stored directly, without reloading it from
                // bd_accountbanks.
                payBill.set("inneraccount", sourceEntry.getDynamicObject("inneracctbank"));
            }
            if (payBill.containsProperty("bankcheckflag_tag")) {
                //勾选赋值
                String bankCheckFlag = payBill.getString("bankcheckflag_tag");
                setBankCheckFlagEntity(payBill, bankCheckFlag);
            }
            // Only the id of the source bill's accountbank is passed, read through the dotted
            // property path.
            payBill.set("payeracctbank", dynamicObject.get("accountbank.id"));
            // The bill number below is generated last, so CodeRuleHelper receives the bill with
            // every field above already set.
            payBill.set("billstatus", "C");
            //生成单据编号
            payBill.set("billno", CodeRuleHelper.generateNumber("cas_recbill", payBill, null, null));
        }
    }

    /**
     * Adds one bankcheckentity row per non-empty comma-separated flag not already present under a
     * case-insensitive match. Returns early on empty text or on a bill without that entry.
     */
    private void setBankCheckFlagEntity(DynamicObject dynamicObject, String strBankCheckFlag) {
        if (EmptyUtil.isEmpty(strBankCheckFlag) || !dynamicObject.containsProperty("bankcheckentity")) {
            return;
        }
        DynamicObjectCollection bankCheckEntity = dynamicObject.getDynamicObjectCollection("bankcheckentity");
        String[] split = strBankCheckFlag.split(",");
        for (String flag : split) {
            // anyMatch scans the current rows, including those added earlier in this loop, so
            // "a,A" yields one row.
            if (!EmptyUtil.isEmpty(flag) && !bankCheckEntity.stream().anyMatch(o -> flag.equalsIgnoreCase(o.getString("ebankcheckflag")))) {
                DynamicObject entry = bankCheckEntity.addNew();
                entry.set("ebankcheckflag", flag);
            }
        }
    }
}
