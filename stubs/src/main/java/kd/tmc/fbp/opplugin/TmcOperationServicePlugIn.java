// Replacement for the base library's TmcOperationServicePlugIn: joins a plug-in's validators and service to the operation.
package kd.tmc.fbp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class TmcOperationServicePlugIn extends AbstractOperationServicePlugIn {

    public ITmcBizOppService getBizOppService() {
        return null;
    }

    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }

    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        AbstractTmcBizOppValidator validator = getBizOppValidator();
        return validator == null ? new AbstractTmcBizOppValidator[0] : new AbstractTmcBizOppValidator[] {validator};
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        for (AbstractTmcBizOppValidator validator : getBizOppValidators()) {
            if (validator != null) {
                e.getFieldKeys().addAll(validator.getSelector());
            }
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        for (AbstractTmcBizOppValidator validator : getBizOppValidators()) {
            if (validator != null) {
                e.addValidator(validator);
            }
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        ITmcBizOppService service = getBizOppService();
        if (service != null) {
            service.setOperateOption(getOption());
            service.process(e.getDataEntities());
        }
    }
}
