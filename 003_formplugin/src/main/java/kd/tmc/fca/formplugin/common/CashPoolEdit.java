/*
 * Opens an account balance form after the "showamt" or "showinneramt" operation succeeds on a
 * bill, using the current row of "entrys". For "showamt" the account is the row's subacct. For
 * "showinneramt" the row's inneracct is resolved by number into an ifm_inneracct record. Both
 * branches pick a company id by bill type. Transfer up/down bills take it from the row's
 * subacct_company. Apply up/down bills take it from the header company. Any other case leaves it
 * at 0. AcctBalShowHelper.create then builds the form parameter from the bill name, the account,
 * the header currency id and that company id.
 */
package kd.tmc.fca.formplugin.common;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.helper.AcctBalShowHelper;
import kd.tmc.fca.common.resource.FcaBizResource;

public class CashPoolEdit extends AbstractBillPlugIn {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        IDataModel dataModel = this.getModel();
        String operateKey = evt.getOperateKey();
        OperationResult opResult = evt.getOperationResult();
        // A missing or failed result returns early, so no balance form ever follows a failed
        // operation.
        if (EmptyUtil.isEmpty(opResult) || !opResult.isSuccess()) {
            return;
        }
        if (operateKey.equals("showamt")) {//查看余额逻辑
            // With no current row of "entrys" the tip below is shown.
            int row = dataModel.getEntryCurrentRowIndex("entrys");
            // getEntryCurrentRowIndex returns a negative index when no row is focused; the null
            // then falls through to the tip below.
            DynamicObject applyTransDetl = row < 0 ? null : dataModel.getEntryEntity("entrys").get(row);
            Object bankAcctObj = applyTransDetl == null ? null : applyTransDetl.get("subacct");
            // The toString check also rejects a value that is present but renders as an empty
            // string.
            if (bankAcctObj == null || EmptyUtil.isEmpty(bankAcctObj.toString())) {
                this.getView().showTipNotification(new FcaBizResource().getTipAcctNotexist(), 2000);
                return;
            }
            DynamicObject bankAcct = applyTransDetl.getDynamicObject("subacct");
            if (EmptyUtil.isEmpty(bankAcct)) {
                this.getView().showTipNotification(new FcaBizResource().getTipAcctNotexist(), 2000);
            } else {
                // Zero is kept when the bill is none of the four types or the chosen source is
                // null; for example, an fca_transupbill row with no subacct_company passes 0.
                long companyId = 0;
                // 联行上拨单和联行下拨单不根据单据本身获取组织，而是用出款账号和收款账号中的组织
                String billName = this.getModel().getDataEntity().getDataEntityType().getName();
                if (("fca_transupbill".equals(billName) || "fca_transdownbill".equals(billName))
                        && applyTransDetl.getDynamicObject("subacct_company") != null) {
                    companyId = applyTransDetl.getDynamicObject("subacct_company").getLong("id");
                } else if (("fca_applytransupbill".equals(billName) || "fca_applytransdownbill".equals(billName))
                        && dataModel.getValue("company") != null) {
                    DynamicObject company = (DynamicObject) dataModel.getValue("company");
                    companyId = company.getLong("id");
                }

                // Currency comes from the header's "currency.id", not from the entry row.
                FormShowParameter formShowParameter = AcctBalShowHelper.create(billName, bankAcct, dataModel.getDataEntity().getLong("currency.id"), companyId);
                this.getView().showForm(formShowParameter);
            }
        }

        //查看内部账户余额逻辑
        if (operateKey.equals("showinneramt")){
            int row = dataModel.getEntryCurrentRowIndex("entrys");
            DynamicObject applyTransDetl = row < 0 ? null : dataModel.getEntryEntity("entrys").get(row);
            Object innerAcctObj = applyTransDetl == null ? null : applyTransDetl.get("inneracct");
            if (innerAcctObj == null || EmptyUtil.isEmpty(innerAcctObj.toString())) {
                this.getView().showTipNotification(new FcaBizResource().getTipAcctNotexist(), 2000);
                return;
            }

            //取得内部账户编码
            String innerNumber =  innerAcctObj instanceof DynamicObject ? ((DynamicObject) innerAcctObj).getString("number") : (String) innerAcctObj;
            //取得内部账户id
            DynamicObject innerAcct = BusinessDataServiceHelper.loadSingle("ifm_inneracct", "id",
                    new QFilter[]{new QFilter("number", "=", innerNumber)});

            if (EmptyUtil.isEmpty(innerAcct)) {
                this.getView().showTipNotification(new FcaBizResource().getTipAcctNotexist(), 2000);
            }else {
                // 联行上拨单和联行下拨单不根据单据本身获取组织，而是用出款账号和收款账号中的组织
                long companyId = 0;
                String billName = this.getModel().getDataEntity().getDataEntityType().getName();
                if (("fca_transupbill".equals(billName) || "fca_transdownbill".equals(billName))
                        && applyTransDetl.getDynamicObject("subacct_company") != null) {
                    companyId = applyTransDetl.getDynamicObject("subacct_company").getLong("id");
                } else if (("fca_applytransupbill".equals(billName) || "fca_applytransdownbill".equals(billName))
                        && dataModel.getValue("company") != null) {
                    DynamicObject company = (DynamicObject) dataModel.getValue("company");
                    companyId = company.getLong("id");
                }
                // The freshly loaded ifm_inneracct record, not the row's value, is passed as the
                // account.
                FormShowParameter formShowParameter = AcctBalShowHelper.create(billName, innerAcct, dataModel.getDataEntity().getLong("currency.id"), companyId);
                this.getView().showForm(formShowParameter);
            }
        }
    }
}
