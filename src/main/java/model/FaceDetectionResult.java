package model;

import android.graphics.Bitmap;

/**
 * One face image of a match request.
 */
public class FaceDetectionResult {

    public Bitmap image;

    /**
     * The image may be null here; RequestSerializer rejects a face without one.
     */
    public FaceDetectionResult(Bitmap image) {
        this.image = image;
    }
}
