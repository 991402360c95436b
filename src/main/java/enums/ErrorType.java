package enums;

/**
 * Why a liveness session ended without a result.
 */
public enum ErrorType {
    /**
     * Carried as the code of an ErrorInfo.
     */
    NO_LICENSE,
    PROCESSING_FAILED,
    API_CALL_FAILED,
    ZOOM_NOT_SUPPORTED,
    CANCELLED,
    PROCESSING_TIMEOUT
}
