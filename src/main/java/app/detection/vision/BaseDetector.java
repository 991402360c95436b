package app.detection.vision;

/**
 * Base wrapper around a detector
 */
public abstract class BaseDetector<D extends Detector> {
    /**
     * Public and mutable, so subclasses and callers can reach the wrapped detector directly.
     */
    public D detector;

    public BaseDetector(D detector) {
        this.detector = detector;
    }
}
