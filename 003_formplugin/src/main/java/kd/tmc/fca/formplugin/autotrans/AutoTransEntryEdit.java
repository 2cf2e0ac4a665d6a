/*
 * Guards three F7 pickers on an entry form and keeps their dependent fields consistent.
 * registerListener attaches before-select listeners. The pay currency picker requires a pay
 * organisation. The payer account picker requires both organisation and currency, then lists only
 * normal-status accounts in that currency. The payee account picker requires a payee and lists
 * only normal-status accounts. propertyChanged clears downstream values when an upstream field
 * changes, so the chains pay org → currency → payer account and payee → payee account never hold a
 * value chosen under an older parent.
 */
package kd.tmc.fca.formplugin.autotrans;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AutoTransEntryEdit extends AbstractBasePlugIn {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册F7选择监听
        this.setPayCurrencyListener();
        this.setPayerAccBankListener();
        this.setPayeeAccBankListener();
    }

    //设置付款币种过滤:必选付款组织
    private void setPayCurrencyListener() {
        BasedataEdit payCurrencyEdit = this.getControl("e_paycurrency");
        IDataModel model = this.getModel();
        payCurrencyEdit.addBeforeF7SelectListener(evt -> {
            DynamicObject payOrg = (DynamicObject) model.getValue("e_payorg");
            if (EmptyUtil.isEmpty(payOrg)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先填写付款组织", "TransBillEdit_22", "tmc-fca-formplugin"));
                // Cancelling the event keeps the picker closed, so the user sees only the tip.
                evt.setCancel(true);
            }
        });
    }

    //设置付款账户过滤:必选付款组织、币种
    private void setPayerAccBankListener() {
        BasedataEdit payerAccBankBillEdit = this.getControl("e_payeraccbank");
        IDataModel model = this.getModel();
        payerAccBankBillEdit.addBeforeF7SelectListener(evt -> {
            DynamicObject payOrg = (DynamicObject) model.getValue("e_payorg"); //付款组织
            DynamicObject payCurrency = (DynamicObject) model.getValue("e_paycurrency"); //付款币种
            if (EmptyUtil.isEmpty(payOrg) || EmptyUtil.isEmpty(payCurrency)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先填写付款组织、付款币种", "TransBillEdit_23", "tmc-fca-formplugin"));
                evt.setCancel(true);
                return;
            }
            // The cast assumes the F7 opens a list form; setFilter below replaces that list's
            // filter with the status and currency condition.
            ListShowParameter parameter = (ListShowParameter) evt.getFormShowParameter();
            QFilter qFilter = new QFilter("acctstatus", "=", "normal");
            //按付款币种过滤
            DynamicObject currency = (DynamicObject) this.getModel().getValue("e_paycurrency");
            if (currency != null) {
                // "in" against the single chosen pk matches accounts whose multi-valued currency
                // field contains that currency.
                qFilter.and(new QFilter("currency.fbasedataid.id", "in", currency.getPkValue()));
            }
            parameter.getListFilterParameter().setFilter(qFilter);
        });
    }

    //设置收款账户过滤:必选收款组织
    private void setPayeeAccBankListener() {
        BasedataEdit payeeAccBankBillEdit = this.getControl("e_payeeaccbank");
        IDataModel model = this.getModel();
        payeeAccBankBillEdit.addBeforeF7SelectListener(evt -> {
            DynamicObject payeeOrg = (DynamicObject) model.getValue("e_payee"); //收款组织
            if (EmptyUtil.isEmpty(payeeOrg)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先填写收款组织", "TransBillEdit_24", "tmc-fca-formplugin"));
                evt.setCancel(true);
                return;
            }
            ListShowParameter parameter = (ListShowParameter) evt.getFormShowParameter();
            // Only account status is filtered here; the payee's organisation is required but is
            // not used in the list filter.
            QFilter qFilter = new QFilter("acctstatus", "=", "normal");
            parameter.getListFilterParameter().setFilter(qFilter);
        });
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only these three keys trigger clearing; changes to other fields leave the chain
        // untouched.
        switch (key) {
            case "e_payorg":
                // Both are cleared because a currency or account picked under the old organisation
                // may not belong to the new one.
                this.getModel().setValue("e_paycurrency", null);
                this.getModel().setValue("e_payeraccbank", null);
                break;
            case "e_paycurrency":
                this.getModel().setValue("e_payeraccbank", null);
                break;
            case "e_payee":
                this.getModel().setValue("e_payeeaccbank", null);
                break;
        }
    }
}
