package errors;

import enums.ServerErrorCode;

/**
 * The service answered with a non-zero code.
 */
public class ServerException extends Exception {

    private final ServerErrorCode code;

    public ServerException(ServerErrorCode code) {
        // The message names the constant, e.g. "Server error: NO_LICENSE".
        super("Server error: " + code);
        this.code = code;
    }

    public ServerErrorCode getCode() {
        return code;
    }
}
