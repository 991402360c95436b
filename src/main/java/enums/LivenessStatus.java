package enums;

/**
 * The server's liveness verdict.
 */
public enum LivenessStatus {
    PASSED,
    /**
     * FaceFrameCallback puts this in place of PASSED when the face changed between captures.
     */
    UNKNOWN
}
