/*
 * Finds the landmarks of the first face on a still bitmap with play-services-vision's
 * FaceDetector, built with all landmarks on. The conversion of a Face to landmark data is done by
 * GoogleFaceDetector.landmarks. isAvailable reports whether the detector is operational, and close
 * releases it.
 */
package googlevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.util.ArrayList;
import java.util.List;

import app.detection.vision.BitmapFaceDetector;

import face.BitmapFaceData;

/**
 * Landmarks of a still bitmap with Google's play-services-vision FaceDetector.
 */
public class GoogleBitmapDetector implements BitmapFaceDetector {

    public FaceDetector detector;

    public GoogleBitmapDetector(Context context) {
        // Tracking is off because each bitmap is detected on its own, with no sequence of frames
        // to follow.
        detector = new FaceDetector.Builder(context)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .build();
    }

    @Override
    public boolean isAvailable() {
        return detector.isOperational();
    }

    @Override
    public void close() {
        detector.release();
    }

    /**
     * @return the landmarks of the first face, empty when there is none
     */
    @Override
    public List<BitmapFaceData> detectBitmap(Bitmap bitmap) {
        SparseArray<Face> faces = detector.detect(new Frame.Builder().setBitmap(bitmap).build());
        if (faces.size() == 0) {
            return new ArrayList<>();
        }
        // valueAt(0) is the first entry by index in the SparseArray, not necessarily the largest
        // face.
        return GoogleFaceDetector.landmarks(faces.valueAt(0));
    }
}
