/*
 * A plain stand-in for the Huawei vision library's landmark detector, written from how this SDK calls
 * it by reflection (com.ralnevio.facesdk.detector.huawei.HuaweiLandmarkDetector). It finds no real
 * faces: the box of the bright pixels (luminance >= 128) of the bitmap is "the face".
 */
package com.ralnevio.huaweivision;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class HuaweiLandmarkDetector {

    private boolean released;

    public HuaweiLandmarkDetector() {
    }

    /**
     * @return the landmarks at fixed places of the bright box, in bitmap pixels; empty when no pixel is bright
     */
    public List<FaceLandmark> detectLandmarks(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Rect box = FaceLandmark.brightBox(width, height, i -> luminance(pixels[i]) >= 128);
        return box == null ? new ArrayList<>() : FaceLandmark.inBox(box);
    }

    public void release() {
        released = true;
    }

    public boolean isDetectorReleased() {
        return released;
    }

    private static int luminance(int argb) {
        return (299 * ((argb >> 16) & 0xFF) + 587 * ((argb >> 8) & 0xFF) + 114 * (argb & 0xFF)) / 1000;
    }
}
