/*
 * A plain stand-in for the landmark objects of the Huawei vision library, written from how this SDK
 * reads them (RegFaceLandmark). Not the library: it only serves the stand-in detectors beside it.
 */
package com.ralnevio.huaweivision;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

public class FaceLandmark {

    /** Type numbers as LivenessRequestBody names them, with their fixed place in the face box (x, y fractions). */
    private static final float[][] PLACES = {
            {0, 0.5F, 0.85F},   // BOTTOM_MOUTH
            {4, 0.7F, 0.4F},    // LEFT_EYE
            {5, 0.65F, 0.8F},   // LEFT_MOUTH
            {6, 0.5F, 0.6F},    // NOSE_BASE
            {10, 0.3F, 0.4F},   // RIGHT_EYE
            {11, 0.35F, 0.8F},  // RIGHT_MOUTH
    };

    public PointF point;
    public int type;

    public FaceLandmark(PointF point, int type) {
        this.point = point;
        this.type = type;
    }

    /** The landmarks at their fixed places in the box. */
    static List<FaceLandmark> inBox(Rect box) {
        List<FaceLandmark> landmarks = new ArrayList<>();
        for (float[] place : PLACES) {
            landmarks.add(new FaceLandmark(
                    new PointF(box.left + place[1] * box.width(), box.top + place[2] * box.height()), (int) place[0]));
        }
        return landmarks;
    }

    /**
     * The bounding box (right and bottom exclusive) of the bright pixels of a width x height image,
     * or null when none is bright.
     *
     * @param bright tells whether the pixel at index y * width + x is bright
     */
    static Rect brightBox(int width, int height, IntPredicate bright) {
        Rect box = null;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bright.test(y * width + x)) {
                    if (box == null) {
                        box = new Rect(x, y, x + 1, y + 1);
                    } else {
                        box.union(x, y, x + 1, y + 1);
                    }
                }
            }
        }
        return box;
    }
}
