/*
 * Finishes payment bills produced by a conversion. For each generated cas_paybill, afterConvert
 * loads the fca_transdownbill behind the bill's first source row. It then passes the
 * comma-separated text in bankcheckflag_tag to setBankCheckFlagEntity, which turns it into
 * bankcheckentity rows, and sets billstatus and bankpaystatus to fixed codes.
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

/**
 * 内部账户付款单转换插件
 */
public class CasInnerAccPayBillConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);

        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();

        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey("cas_paybill");
        for(ExtendedDataEntity entity : entitys){
            DynamicObject payBill = entity.getDataEntity();
            // ConvertSource holds the source rows this bill was built from, and only the first is
            // read, so at least one row is expected.
            List<DynamicObject> srcRows = (List<DynamicObject>) entity.getValue("ConvertSource");

            // The id field property reads the source bill's primary key out of that row.
            Object pkValue = e.getFldProperties().get("id").getValue(srcRows.get(0));
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkValue,"fca_transdownbill");

            Map<Long, DynamicObject> map = new HashMap<>(dynamicObject.getDynamicObjectCollection("entrys").size());
            dynamicObject.getDynamicObjectCollection("entrys").forEach(srcEntry -> {
                map.put(srcEntry.getLong("id"),srcEntry);
            });

            // Bills whose form lacks bankcheckflag_tag skip flag copying entirely.
            if (payBill.containsProperty("bankcheckflag_tag")) {
                //勾选赋值
                String bankCheckFlag = payBill.getString("bankcheckflag_tag");
                setBankCheckFlagEntity(payBill, bankCheckFlag);
            }
            payBill.set("billstatus", "C");
            payBill.set("bankpaystatus", "TS");

        }
    }
    /**
     * Returns without change when the text is empty or the bill has no bankcheckentity.
     */
    private void setBankCheckFlagEntity(DynamicObject dynamicObject, String strBankCheckFlag) {
        if (EmptyUtil.isEmpty(strBankCheckFlag) || !dynamicObject.containsProperty("bankcheckentity")) {
            return;
        }
        DynamicObjectCollection bankCheckEntity = dynamicObject.getDynamicObjectCollection("bankcheckentity");
        String[] split = strBankCheckFlag.split(",");
        for (String flag : split) {
            // The match runs against the live collection, so rows added earlier in this loop count
            // too. With an existing row "a" and input "A,,b,B", "A" is skipped as a
            // case-insensitive match, the empty piece is skipped, "b" is added, and "B" is then
            // skipped.
            if (!EmptyUtil.isEmpty(flag) && !bankCheckEntity.stream().anyMatch(o -> flag.equalsIgnoreCase(o.getString("ebankcheckflag")))) {
                DynamicObject entry = bankCheckEntity.addNew();
                entry.set("ebankcheckflag", flag);
            }
        }
    }
}
