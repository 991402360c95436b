package network;

/**
 * Why a request failed: its type (one of the constants below), a message and the exception behind it.
 */
public class ServiceError {

    /** The server answered a non-zero code; the exception is parseError's (a ServerException). */
    public static final int SERVER = 1;
    /** The connection or the read failed. */
    public static final int CONNECTION = 2;
    /** The connection or the read timed out. */
    public static final int TIMEOUT = 3;
    /** The answer is not JSON. */
    public static final int NOT_JSON = 4;
    /** validateResponse rejected the answer. */
    public static final int INVALID_RESPONSE = 7;

    public final int type;
    public final Exception exception;
    /**
     * This may be null when the underlying exception had no message.
     */
    private final String message;

    /**
     * The exception stays null; ResponseParser then builds one from the message.
     */
    public ServiceError(int type, String message) {
        this(type, message, null);
    }

    public ServiceError(int type, String message, Exception exception) {
        this.type = type;
        this.message = message;
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }
}
