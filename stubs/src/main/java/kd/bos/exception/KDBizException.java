// Stand-in for the host platform's KDBizException: a business error shown to the user.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    private final ErrorCode errorCode;

    public KDBizException(String message) {
        this(new ErrorCode("", message));
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
