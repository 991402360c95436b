/*
 * Adapts a face detector class, loaded by name at runtime, to FaceDetectorApi. The constructor
 * builds a ReflectiveInstance of that class, and each method then finds the matching method on its
 * instance by name. isAvailable asks the instance whether it has been released, and close calls
 * its release method. detectFaces calls detect and copies each returned face into a DetectedFace,
 * using RegMLFace and RegFaceLandmark as the holders.
 */
package com.ralnevio.facesdk.detector.huawei;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.detection.vision.FaceDetectorApi;

import face.DetectedFace;

import reflection.ReflectionHelper;

import logging.Logger;

public class HuaweiFaceDetector implements FaceDetectorApi {

    public ReflectiveInstance detector;

    public HuaweiFaceDetector() {
        detector = new ReflectiveInstance("com.ralnevio.huaweivision.HuaweiFaceDetector");
    }

    @Override
    public boolean isAvailable() {
        return !detector.isReleased();
    }

    @Override
    public void close() {
        Method release = ReflectionHelper.findMethod(detector.instance, "release");
        ReflectionHelper.invoke(detector.instance, release);
    }

    @Override
    public List<DetectedFace> detectFaces(ByteBuffer imageData, int width, int height, int rotation) {
        // The method is looked up by name on every call, with exact parameter types (a ByteBuffer,
        // then three ints), so the loaded class must declare detect with that signature.
        Method detect = ReflectionHelper.findMethod(detector.instance, "detect", ByteBuffer.class, int.class, int.class, int.class);
        Object faces = ReflectionHelper.invoke(detector.instance, detect, imageData, width, height, rotation);

        List<DetectedFace> result = new ArrayList<>();
        // A result that is not a List, null included, yields an empty list rather than null.
        if (faces instanceof List) {
            for (int i = 0; i < ((List) faces).size(); i++) {
                Object face = ((List) faces).get(i);
                RegMLFace regMLFace = new RegMLFace();

                // Each public field is matched to the RegMLFace field of the same exact name; the
                // one named landmarks, in any letter case, is converted to BitmapFaceData instead.
                // A field with no counterpart raises NoSuchFieldException, which is logged, and
                // the face's other fields are still copied.
                for (Field field : face.getClass().getFields()) {
                    try {
                        if (field.getName().equalsIgnoreCase("landmarks")) {
                            regMLFace.landmarks = RegFaceLandmark.convertLandmarks(field.get(face));
                        } else {
                            Field regField = RegMLFace.class.getField(field.getName());
                            regField.set(regMLFace, field.get(face));
                        }
                    } catch (IllegalAccessException | NoSuchFieldException e) {
                        Logger.error(e);
                    }
                }

                // Fields that were never copied keep their Java defaults, so a missing
                // coordinatePoint or landmarks stays null and a missing width stays 0; the last
                // three arguments are always 0.
                result.add(new DetectedFace(
                        regMLFace.trackingId,
                        regMLFace.coordinatePoint,
                        regMLFace.width,
                        regMLFace.height,
                        regMLFace.rotationAngleY,
                        regMLFace.rotationAngleZ,
                        regMLFace.landmarks,
                        0.0F, 0.0F, 0.0F
                ));
            }
        }

        return result;
    }

}
