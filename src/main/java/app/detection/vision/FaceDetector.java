/*
 * An abstract base that fixes BaseDetector's detector type to FaceDetectorApi, the frame-based
 * detector.
 */
package app.detection.vision;

/**
 * Wrapper around the `FaceDetectorApi`
 */
public abstract class FaceDetector extends BaseDetector<FaceDetectorApi> {

    public FaceDetector(FaceDetectorApi detector) {
        super(detector);
    }
}
