// Stand-in for the host platform's ValidateResultCollection: the validators' results of an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    /** True when no validator reported an error. */
    public boolean isSuccess() {
        return validateErrors.stream().allMatch(r -> r.getAllErrorInfo().isEmpty());
    }
}
