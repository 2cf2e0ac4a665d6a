package kd.tmc.fca.common.errorcode;

import kd.bos.exception.ErrorCode;

/**
 * Builds the ErrorCode objects of the error-code classes. The code is kept as given, trailing
 * spaces included.
 */
public class ErrorCodeUtils {

    public static ErrorCode create(String code, String message) {
        return new ErrorCode(code, message);
    }
}
