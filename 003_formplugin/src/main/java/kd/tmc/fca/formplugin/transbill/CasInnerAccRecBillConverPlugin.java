/*
 * Finishes receipt bills produced by a conversion. Each generated cas_recbill is traced back to
 * the fca_transupbill entry row its first entry row came from, and that source row must carry an
 * inner account bank or the conversion fails. The bank account is reloaded as a bd_accountbanks
 * record and set as accountbank, with its bank as payeebank. Bank check flags are then copied
 * through setBankCheckFlagEntity, and billstatus is set.
 */
package kd.tmc.fca.formplugin.transbill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 内部账户收款单转换插件
 */
public class CasInnerAccRecBillConverPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);

        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();

        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey("cas_recbill");
        for(ExtendedDataEntity entity : entitys){
            DynamicObject recBill = entity.getDataEntity();
            List<DynamicObject> srcRows = (List<DynamicObject>) entity.getValue("ConvertSource");

            Object pkValue = e.getFldProperties().get("id").getValue(srcRows.get(0));
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkValue,"fca_transupbill");

            // Indexes the source bill's entrys rows by id so the target row finds its source row
            // in one lookup.
            Map<Long, DynamicObject> map = new HashMap<>(dynamicObject.getDynamicObjectCollection("entrys").size());
            dynamicObject.getDynamicObjectCollection("entrys").forEach(srcEntry -> {
                map.put(srcEntry.getLong("id"),srcEntry);
            });
            // Only the first target entry row is matched, and its e_sourcebillentryid is the key
            // into the map.
            DynamicObject entry = recBill.getDynamicObjectCollection("entry").get(0);
            DynamicObject sourceEntry = map.get(entry.getLong("e_sourcebillentryid"));

            // A missing source row, or one with no inneracctbank, throws KDBizException out of
            // afterConvert instead of leaving the bill without a bank account.
            if (sourceEntry == null || sourceEntry.getDynamicObject("inneracctbank") == null) {
                throw new KDBizException(ResManager.loadKDString("划拨明显子账户没有关联内部账户不能下推", "CasInnerAccRecBillConverPlugin_0", "tmc-fca-formplugin", new Object[0]));
            }
            // The account is reloaded by id so that its bank reference is available for payeebank
            // below.
            DynamicObject inneracctbank = BusinessDataServiceHelper.loadSingle(sourceEntry.getDynamicObject("inneracctbank").getLong("id"),
                    "bd_accountbanks");
            recBill.set("accountbank", inneracctbank);
            recBill.set("payeebank", inneracctbank.getDynamicObject("bank"));
            if (recBill.containsProperty("bankcheckflag_tag")) {
                //勾选赋值
                String bankCheckFlag = recBill.getString("bankcheckflag_tag");
                setBankCheckFlagEntity(recBill, bankCheckFlag);
            }
            recBill.set("billstatus", "C");

        }
    }
    /**
     * Splits the flags on commas and appends one bankcheckentity row per non-empty flag not
     * already present under a case-insensitive match. Empty text, or a bill without
     * bankcheckentity, leaves the bill unchanged.
     */
    private void setBankCheckFlagEntity(DynamicObject dynamicObject, String strBankCheckFlag) {
        if (EmptyUtil.isEmpty(strBankCheckFlag) || !dynamicObject.containsProperty("bankcheckentity")) {
            return;
        }
        DynamicObjectCollection bankCheckEntity = dynamicObject.getDynamicObjectCollection("bankcheckentity");
        String[] split = strBankCheckFlag.split(",");
        for (String flag : split) {
            if (!EmptyUtil.isEmpty(flag) && !bankCheckEntity.stream().anyMatch(o -> flag.equalsIgnoreCase(o.getString("ebankcheckflag")))) {
                DynamicObject entry = bankCheckEntity.addNew();
                entry.set("ebankcheckflag", flag);
            }
        }
    }
}
