// Replacement for the base library's AbstractTmcBizOppValidator: a host validator working on the bills given to it.
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractTmcBizOppValidator extends AbstractValidator {

    /** The fields the validator reads; subclasses add theirs to this list. */
    public List<String> getSelector() {
        List<String> selector = new ArrayList<>();
        selector.add("id");
        selector.add("billstatus");
        return selector;
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities);

    @Override
    public void validate() {
        validate(dataEntities);
    }
}
