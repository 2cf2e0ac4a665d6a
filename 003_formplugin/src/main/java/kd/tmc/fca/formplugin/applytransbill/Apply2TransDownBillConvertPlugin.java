/*
 * After conversion to a down-transfer bill, fills each entry's inneracctbank with the enterprise
 * bank account linked to its inner account, and sets an empty usage to a localized default.
 * afterConvert first gathers the inner account ids from every entry in all target bills.
 * getBankAcctByInnerAcct then maps each inner account id to the bd_accountbanks record that refers
 * to it. A second pass over the entries applies both values.
 */
package kd.tmc.fca.formplugin.applytransbill;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 资金上下划申请单转下划单，补充接收方账户开户行字段
 */
public class Apply2TransDownBillConvertPlugin extends AbstractConvertPlugIn {
	
	@Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        String targetEntityNumber = this.getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        // Only entries with an inneraccount are kept, so the lookup covers exactly those entries.
        List<DynamicObject> list = Arrays.stream(billDataEntities)
				.map(d -> d.getDataEntity().getDynamicObjectCollection("entrys"))
				.flatMap(en -> en.stream().filter(d -> d.getDynamicObject("inneraccount") != null))
				.collect(Collectors.toList());
		Map<Object, DynamicObject> map = new HashMap<>(16);
		// When no entry has an inner account, no query runs and the map stays empty.
		if(!list.isEmpty()) {
			Object[] innerAccounts = list.stream()
                    .map(d -> d.getDynamicObject("inneraccount").getPkValue()).toArray();
			map = getBankAcctByInnerAcct(innerAccounts);
		}

        for (ExtendedDataEntity billDataEntity : billDataEntities) {
            DynamicObject targetBill = billDataEntity.getDataEntity();
            DynamicObjectCollection entrys = targetBill.getDynamicObjectCollection("entrys");
            if (entrys != null && !entrys.isEmpty()) {
                for (DynamicObject entry : entrys) {
                    //用途默认“资金上划”
        			String usage = entry.getString("usage");
        			if(usage == null || "".equals(usage)) {
            			// The resource key Apply2TransSupBillConvertPlugin_0 is shared with the
            			// up-transfer plugin, so both give the same default text.
            			entry.set("usage", ResManager.loadKDString("资金上划","Apply2TransSupBillConvertPlugin_0", "tmc-fca-formplugin", new Object[0]));
        			}
                    //接收方账户带入内部账户对应的银行账户
					if (entry.get("inneraccount") != null) {
						// When no bank account refers to the inner account, map.get returns null
						// and inneracctbank is set to null.
						entry.set("inneracctbank",
								map.get(entry.getDynamicObject("inneraccount").getPkValue()));
					}
                }
            }
        }
	}
    
    /**
     * 查找企业银行账号
     * @param innerAccounts
     * @return
     */
    public Map<Object, DynamicObject> getBankAcctByInnerAcct(Object[] innerAccounts) {
    	// Empty or null input returns an empty map without querying.
    	if(EmptyUtil.isEmpty(innerAccounts)) {
    		return new HashMap<Object, DynamicObject>(0);
    	}
		HashMap<Object, DynamicObject> innerAcctMap = new HashMap<>(16);
		String selectProp = "id";
		String acctEntity = "bd_accountbanks";
		QFilter acctFlt = new QFilter("inneracct.id", QCP.in, innerAccounts);
		// Only ids are queried here, and the full account objects are then loaded from cache so
		// their inneracct reference can be read.
		DynamicObjectCollection acc = QueryServiceHelper.query(acctEntity, selectProp, new QFilter[] { acctFlt });
		if (!acc.isEmpty()) {
			Object[] pks = acc.stream().map(d -> d.get("id")).toArray();
			Map<Object, DynamicObject> accountBankMap = BusinessDataServiceHelper.loadFromCache(pks, acctEntity);
			for (Map.Entry<Object, DynamicObject> entry : accountBankMap.entrySet()) {
				// If several bank accounts refer to the same inner account, the one that comes
				// last in the map's iteration order wins.
				innerAcctMap.put(entry.getValue().getDynamicObject("inneracct").getPkValue(), entry.getValue());
			}
		}
		return innerAcctMap;
    }
}
