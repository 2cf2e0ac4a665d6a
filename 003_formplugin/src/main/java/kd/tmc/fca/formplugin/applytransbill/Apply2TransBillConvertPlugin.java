/*
 * After a transfer-application bill is converted, fills in country, province and city from the
 * bank entity that belongs to each referenced financial organisation. It works in two passes.
 * getBeBankInfoMap first collects every bank id from the header upper account and from each
 * entry's sub-account across all target bills. It then queries bd_finorginfo once and returns the
 * rows keyed by id. afterConvert then walks the same bills again and writes header fields
 * country_id, province and city, and entry fields entrycountry_id, entryprovince and entrycity,
 * wherever a bank id has a matching row.
 */
package kd.tmc.fca.formplugin.applytransbill;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 资金上下划申请单转为资金上下划后事件，补录开户行信息
 */
public class Apply2TransBillConvertPlugin extends AbstractConvertPlugIn {

	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		super.afterConvert(e);

		// The target main type's name selects only the main bill entities from the extended data
		// set.
		String targetEntityNumber = this.getTgtMainType().getName();
		ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
		Set<DynamicObject> transBills = Arrays.stream(billDataEntitys)
			.map(o -> o.getDataEntity())
			.collect(Collectors.toSet());
		// A single query covers all bills, instead of one query per bill.
		Map<Long, DynamicObject> beBankInfosMap = getBeBankInfoMap(transBills);

		// When no bank rows are found, no bill is touched.
		if(beBankInfosMap != null && beBankInfosMap.size() > 0) {
			for(ExtendedDataEntity billData : billDataEntitys) {
				DynamicObject transBill = billData.getDataEntity();
				// 上划账户
				if(transBill.containsProperty("accountbank")) {
					DynamicObject accountBank = transBill.getDynamicObject("accountbank");
					if(accountBank != null) {
						DynamicObject bank = accountBank.getDynamicObject("bank");
						if(bank != null) {
							// The map is keyed by getLong("id"), so the lookup also uses the long
							// id to match types.
							DynamicObject beBank = beBankInfosMap.get(bank.getLong("id"));
							if(beBank != null) {
								// The query row exposes the bank-entity columns under their dotted
								// aliases such as bebank.country.
								Long country = beBank.getLong("bebank.country");
								String provinceTxt = beBank.getString("bebank.provincetxt");
								String cityTxt = beBank.getString("bebank.citytxt");
								transBill.set("country_id", country);
								transBill.set("province", provinceTxt);
								transBill.set("city", cityTxt);
							}
						}
					}
				}
				// 分录
				if(transBill.containsProperty("entrys")) {
					// Entries use the same lookup but write to their own entry-level location
					// fields.
					DynamicObjectCollection entryS = transBill.getDynamicObjectCollection("entrys");
					if(entryS != null && entryS.size() > 0) {
						for(DynamicObject entry: entryS) {
							DynamicObject subAccountBank = entry.getDynamicObject("subacct");
							if(subAccountBank != null) {
								DynamicObject bank = subAccountBank.getDynamicObject("bank");
								if(bank != null) {
									DynamicObject beBank = beBankInfosMap.get(bank.getLong("id"));
									if(beBank != null) {
										Long country = beBank.getLong("bebank.country");
										String provinceTxt = beBank.getString("bebank.provincetxt");
										String cityTxt = beBank.getString("bebank.citytxt");
										entry.set("entrycountry_id", country);
										entry.set("entryprovince", provinceTxt);
										entry.set("entrycity", cityTxt);
									}
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * 获取金融组织对应的开户行信息
	 * 
	 * @param transBills
	 */
	public Map<Long, DynamicObject> getBeBankInfoMap(Set<DynamicObject> transBills) {
		// A set holds the ids, so a bank shared by several bills or entries is queried only once.
		Set<Object> finId = new HashSet<>(10);
		// 收集开户行id
		for(DynamicObject transBill : transBills) {
			//  上划账户
			if(transBill.containsProperty("accountbank")) {
				DynamicObject accountBank = transBill.getDynamicObject("accountbank");
				if(accountBank != null) {
					DynamicObject bank = accountBank.getDynamicObject("bank");
					if(bank != null) {
						finId.add(bank.getPkValue());
					}
				}
			}
			// 分录子账户
			if(transBill.containsProperty("entrys")) {
				DynamicObjectCollection entryS = transBill.getDynamicObjectCollection("entrys");
				if(entryS != null && entryS.size() > 0) {
					for(DynamicObject entry: entryS) {
						DynamicObject accountBank = entry.getDynamicObject("subacct");
						if(accountBank != null) {
							DynamicObject bank = accountBank.getDynamicObject("bank");
							if(bank != null) {
								finId.add(bank.getPkValue());
							}
						}
					}
				}
			}
		}

		// 获取开户行信息
		DynamicObjectCollection bankInfos = QueryServiceHelper.query("bd_finorginfo",
				"id,bebank.id,bebank.country,bebank.provincetxt,bebank.citytxt",
				new QFilter[] {new QFilter("id", QCP.in, finId)});

		// Collectors.toMap throws IllegalStateException if two rows share the same id.
		return bankInfos.stream()
				.collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
	}
}
