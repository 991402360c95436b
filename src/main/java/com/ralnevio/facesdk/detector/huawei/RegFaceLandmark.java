/*
 * Converts the landmark objects returned by the vision library into BitmapFaceData by copying
 * their public fields, by name, into this holder class.
 */
package com.ralnevio.facesdk.detector.huawei;

import android.graphics.PointF;

import androidx.annotation.Keep;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import face.BitmapFaceData;

import logging.Logger;

class RegFaceLandmark {

    @Keep
    public PointF point;
    @Keep
    public int type;

    public RegFaceLandmark() {}

    public static List<BitmapFaceData> convertLandmarks(Object landmarks) {
        List<BitmapFaceData> result = new ArrayList<>();
        // Input that is not a List gives an empty list. Every element yields one BitmapFaceData,
        // built from point and type even if neither was copied, in which case point is null and
        // type is 0.
        if (landmarks instanceof List) {
            for (int i = 0; i < ((List) landmarks).size(); i++) {
                Object landmark = ((List) landmarks).get(i);
                RegFaceLandmark regLandmark = new RegFaceLandmark();

                // Copy every public field of the vision library's landmark into the field of the same name
                for (Field field : landmark.getClass().getFields()) {
                    try {
                        Field regField = RegFaceLandmark.class.getField(field.getName());
                        regField.set(regLandmark, field.get(landmark));
                    } catch (IllegalAccessException | NoSuchFieldException e) {
                        // A library field with no counterpart here is logged and skipped, so the
                        // remaining fields are still copied.
                        Logger.error(e);
                    }
                }

                result.add(new BitmapFaceData(regLandmark.point, regLandmark.type));
            }
        }

        return result;
    }

}
