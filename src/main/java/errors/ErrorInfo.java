package errors;

import enums.ErrorType;

/**
 * The error of a liveness result: its type, a message and the exception behind it.
 */
public class ErrorInfo {

    public final ErrorType code;
    public final String message;
    public final Exception exception;

    public ErrorInfo(ErrorType code) {
        // Message and exception may be null.
        this(code, null, null);
    }

    public ErrorInfo(ErrorType code, String message) {
        this(code, message, null);
    }

    public ErrorInfo(ErrorType code, String message, Exception exception) {
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    public ErrorType getCode() {
        return code;
    }
}
