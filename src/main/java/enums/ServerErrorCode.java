package enums;

/**
 * Non-zero "code" values of the service's answers.
 */
public enum ServerErrorCode {
    /**
     * A code of zero means no error and has no constant here.
     */
    UNDEFINED(-1),
    NO_LICENSE(1),
    INVALID_REQUEST(2);

    public final int code;

    ServerErrorCode(int code) {
        this.code = code;
    }
}
