/*
 * Saves transfer bills with TransBillSaveService after TransBillSaveValidator and then
 * TxLockValidator have checked them. It widens the fields loaded for each bill to the header
 * fields, the entrys fields and the service's selector fields.
 */
package kd.tmc.fca.opplugin.transbill;

import java.util.List;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillSaveService;
import kd.tmc.fca.business.validate.transbill.TransBillSaveValidator;
import kd.tmc.fca.business.validate.transbill.TxLockValidator;
import kd.tmc.fca.common.helper.EntityPropertyHelper;

/**
 * @Description 保存操作
 */
public class TransBillSaveOp extends TmcOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        // The header and entrys field lists always come from fca_transdownbill, whatever entity
        // this operation runs on.
        fieldKeys.addAll(EntityPropertyHelper.getPropertys("fca_transdownbill"));
        fieldKeys.addAll(EntityPropertyHelper.getEntryPropertys("fca_transdownbill", "entrys"));
        // Builds a new service only to read its selector, because getBizOppService returns a fresh
        // instance on every call.
        fieldKeys.addAll(this.getBizOppService().getSelector());
	}

	@Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillSaveService();
    }

	@Override
	public AbstractTmcBizOppValidator[] getBizOppValidators() {
		// 参数校验
		return new AbstractTmcBizOppValidator[] {
				new TransBillSaveValidator(),
				new TxLockValidator()
		};
	}
}
