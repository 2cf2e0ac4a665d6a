/*
 * Pay-confirmation dialog. On creation it prefills the pay date from the caller's "paydate" custom
 * parameter and caps the date picker at the current moment. Clicking OK hands the chosen date and
 * the "createrfield" value back to the parent view under the keys payDate and payUser, then closes
 * the dialog.
 */
package kd.tmc.fca.formplugin.transbill;

import java.util.Date;
import java.util.EventObject;

import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.DateEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.param.ParamMap;

public class TransBillPayPlugin extends AbstractFormPlugin{

    @Override
    public void afterCreateNewData(EventObject e) {
        // Without this parameter the field keeps whatever default the model created for it.
        Date date = this.getView().getFormShowParameter().getCustomParam("paydate");
        if (date != null)
            this.getModel().setValue("paydate", date);
        DateEdit payDate = this.getControl("paydate");
        // The upper bound is fixed when the form is created, not when OK is clicked.
        payDate.setMaxDate(new Date());
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        Button btnOk = this.getControl("btnok");
        btnOk.addClickListener(new ClickListener() {

            @Override
            public void click(EventObject evt) {
                TransBillPayPlugin.this.getView().returnDataToParent(new ParamMap()
                        .put("payDate", TransBillPayPlugin.this.getModel().getValue("paydate"))
                        .put("payUser", TransBillPayPlugin.this.getModel().getValue("createrfield")));
                TransBillPayPlugin.this.getView().close();
            }
        });
    }
}
