// Stand-in for the host platform's AbstractValidator: a check the operation runs before its transaction.
package kd.bos.entity.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    private String entityKey;
    private String operateKey;
    private OperateOption option;
    private final ValidateResult validateResult = new ValidateResult();
    private final Set<Integer> failedIndexes = new HashSet<>();

    /** Called by the stand-in's operation runner before validate(). */
    public void prepare(String entityKey, String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    public abstract void validate();

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        OperateErrorInfo info = new OperateErrorInfo("", ErrorLevel.Error, dataEntity.getBillPkId(), entityKey);
        info.setMessage(message);
        validateResult.getAllErrorInfo().add(info);
        failedIndexes.add(dataEntity.getDataEntityIndex());
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    /** The indexes of the bills this validator reported. */
    public Set<Integer> getFailedIndexes() {
        return failedIndexes;
    }
}
