// The stand-in host's check in the bank link's save of bank transfer bills: every payer account has the bank interface.
package standin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

public class BankBillSaveCheck extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity bill : dataEntities) {
                    for (DynamicObject row : bill.getDataEntity().getDynamicObjectCollection("entrys")) {
                        DynamicObject payer = row.getDynamicObject("payeracct");
                        if (payer == null || !payer.getBoolean("issetbankinterface")) {
                            addErrorMessage(bill, "付款账户" + (payer == null ? "" : payer.getString("bankaccountnumber")) + "未开通银企互联。");
                            break;
                        }
                    }
                }
            }
        });
    }
}
