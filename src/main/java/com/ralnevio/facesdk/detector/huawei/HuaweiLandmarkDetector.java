/*
 * Wraps a landmark detector class, loaded by name at runtime, as a BitmapFaceDetector. It calls
 * the class's release, isDetectorReleased and detectLandmarks methods through ReflectiveInstance
 * and ReflectionHelper, and converts the landmarks with RegFaceLandmark.
 */
package com.ralnevio.facesdk.detector.huawei;

import android.graphics.Bitmap;

import java.lang.reflect.Method;
import java.util.List;

import app.detection.vision.BitmapFaceDetector;

import face.BitmapFaceData;

import reflection.ReflectionHelper;

import app.detection.vision.BaseDetector;

public final class HuaweiLandmarkDetector extends BaseDetector implements BitmapFaceDetector {

    public ReflectiveInstance landmarkDetector;

    public HuaweiLandmarkDetector() {
        super(null);
        landmarkDetector = new ReflectiveInstance("com.ralnevio.huaweivision.HuaweiLandmarkDetector");
    }

    @Override
    public boolean isAvailable() {
        return !landmarkDetector.isReleased();
    }

    @Override
    public void close() {
        Method release = ReflectionHelper.findMethod(landmarkDetector.instance, "release");
        ReflectionHelper.invoke(landmarkDetector.instance, release);
    }

    @Override
    public List<BitmapFaceData> detectBitmap(Bitmap bitmap) {
        Method detectLandmarks = ReflectionHelper.findMethod(landmarkDetector.instance, "detectLandmarks", Bitmap.class);
        Object landmarks = ReflectionHelper.invoke(landmarkDetector.instance, detectLandmarks, bitmap);

        // A result that is not a List, null included, returns null rather than an empty list;
        // LivenessRequestHandler.process checks for null before putting landmarks into its request
        // JSON.
        if (landmarks instanceof List) {
            return RegFaceLandmark.convertLandmarks(landmarks);
        }
        return null;
    }

}
