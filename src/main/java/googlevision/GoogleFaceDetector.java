/*
 * Adapts the play-services vision FaceDetector to FaceDetectorApi. The constructor builds a
 * detector that finds all landmarks and all classifications. detectFaces wraps an NV21 buffer in a
 * vision Frame, runs detection, and copies each Face with its landmarks into a DetectedFace.
 * isAvailable reports whether the detector is operational, and close releases it.
 */
package googlevision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.detection.vision.FaceDetectorApi;

import face.BitmapFaceData;
import face.DetectedFace;

/**
 * Stream detection with Google's play-services-vision FaceDetector.
 */
public class GoogleFaceDetector implements FaceDetectorApi {

    /**
     * Every detectFaces call uses this one detector; close() releases it.
     */
    public FaceDetector detector;

    public GoogleFaceDetector(Context context) {
        detector = new FaceDetector.Builder(context)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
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
     * @param frame          NV21 frame
     * @param cameraRotation clockwise degrees that turn the frame upright
     */
    @Override
    public List<DetectedFace> detectFaces(ByteBuffer frame, int frameWidth, int frameHeight, int cameraRotation) {
        Frame visionFrame = new Frame.Builder()
                .setImageData(frame, frameWidth, frameHeight, ImageFormat.NV21)
                .setRotation(cameraRotation / 90)
                .build();
        SparseArray<Face> faces = detector.detect(visionFrame);

        List<DetectedFace> result = new ArrayList<>();
        // The SparseArray is walked by index with valueAt, so results follow the array's key
        // order, and each face's id comes from getId.
        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.valueAt(i);
            result.add(new DetectedFace(
                    face.getId(),
                    face.getPosition(),
                    face.getWidth(),
                    face.getHeight(),
                    face.getEulerY(),
                    face.getEulerZ(),
                    landmarks(face),
                    face.getIsLeftEyeOpenProbability(),
                    face.getIsRightEyeOpenProbability(),
                    face.getIsSmilingProbability()
            ));
        }
        return result;
    }

    /**
     * Google's Landmark type numbers are the ones LivenessRequestBody expects.
     */
    static List<BitmapFaceData> landmarks(Face face) {
        List<BitmapFaceData> result = new ArrayList<>();
        for (Landmark landmark : face.getLandmarks()) {
            // The landmark's type number is copied as is, with no mapping.
            result.add(new BitmapFaceData(landmark.getPosition(), landmark.getType()));
        }
        return result;
    }
}
