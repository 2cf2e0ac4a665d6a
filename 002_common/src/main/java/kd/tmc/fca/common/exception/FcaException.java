package kd.tmc.fca.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 资金调度业务异常, getMessage() gives the message of its error code.
 */
public class FcaException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public FcaException(ErrorCode errorCode) {
        super(errorCode);
    }
}
