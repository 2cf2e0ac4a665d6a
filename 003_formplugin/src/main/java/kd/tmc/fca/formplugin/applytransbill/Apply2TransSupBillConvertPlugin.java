/*
 * After conversion to an up-transfer bill, sets the localized default usage on every entry of the
 * target main-type bills.
 */
package kd.tmc.fca.formplugin.applytransbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

/**
 * 资金上下划申请单转为资金上划后事件，带出默认值
 */
public class Apply2TransSupBillConvertPlugin extends AbstractConvertPlugIn {

	/**
	 * Every entry with an empty usage gets the localized default. Bills with no entries are left
	 * unchanged.
	 */
	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		super.afterConvert(e);

		//上划单未带入用途时设置默认值
		String targetEntityNumber = this.getTgtMainType().getName();
		// Only entities of the target main type are processed.
		ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
		for(ExtendedDataEntity billDataEntity : billDataEntitys) {
			DynamicObject targetBill = billDataEntity.getDataEntity();
			DynamicObjectCollection entrys = targetBill.getDynamicObjectCollection("entrys");
			if(entrys != null && entrys.size() > 0) {
				for(DynamicObject entry : entrys) {
					//用途默认“资金上划”
					String usage = entry.getString("usage");
					if(usage == null || "".equals(usage)) {
						// loadKDString returns the text for the current locale from the
						// tmc-fca-formplugin resources, using the given Chinese text as the
						// default.
						entry.set("usage", ResManager.loadKDString("资金上划","Apply2TransSupBillConvertPlugin_0", "tmc-fca-formplugin", new Object[0]));
					}
				}				
			}
		}
	}

}
