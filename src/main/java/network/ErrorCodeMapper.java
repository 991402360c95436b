package network;

/**
 * Maps a ServiceError type to its case in LivenessRequestHandler.process's switch.
 */
public final class ErrorCodeMapper {

    /** 1 for the server's own error, 2..5 for the other known types, 0 for anything else. */
    public static int ordinalOf(int type) {
        // INVALID_RESPONSE is 7 but maps to 5, which keeps the cases contiguous. Renumbering a
        // type needs a change here.
        switch (type) {
            case ServiceError.SERVER:
                return 1;
            case ServiceError.CONNECTION:
                return 2;
            case ServiceError.TIMEOUT:
                return 3;
            case ServiceError.NOT_JSON:
                return 4;
            case ServiceError.INVALID_RESPONSE:
                return 5;
            default:
                return 0;
        }
    }
}
