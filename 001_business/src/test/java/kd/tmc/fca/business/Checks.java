/*
 * Test helper that wraps bills as ExtendedDataEntity rows, runs a validator through prepare and
 * then validate, and returns the error messages as plain strings. It also loads a bill by id and
 * entity.
 */
package kd.tmc.fca.business;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/** Hands bills to a validator as TmcOperationServicePlugIn's operation does and returns its messages. */
public final class Checks {

    private Checks() {
    }

    public static List<String> validate(AbstractTmcBizOppValidator validator, OperateOption option, DynamicObject... bills) {
        ExtendedDataEntity[] entities = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            // Each row carries its position in the batch as its index.
            entities[i] = new ExtendedDataEntity(bills[i], i);
        }
        // The entity key is taken from the first bill, so all bills must be of one entity and at
        // least one bill is needed. prepare must run before validate.
        validator.prepare(bills[0].getDataEntityType().getName(), "test", option, entities);
        validator.validate();
        // Only the message text of each error is kept, in the order the result holds them.
        return validator.getValidateResult().getAllErrorInfo().stream().map(OperateErrorInfo::getMessage)
                .collect(Collectors.toList());
    }

    public static List<String> validate(AbstractTmcBizOppValidator validator, DynamicObject... bills) {
        // Uses a fresh default option when the test needs none.
        return validate(validator, OperateOption.create(), bills);
    }

    public static DynamicObject load(long id, String entity) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }
}
