/*
 * Holds the public fields of one face from the vision library, filled by name through reflection
 * in HuaweiFaceDetector; the names here must equal the library's, and @Keep keeps them from being
 * renamed or dropped.
 */
package com.ralnevio.facesdk.detector.huawei;

import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.Keep;

import java.util.List;

import face.BitmapFaceData;

class RegMLFace {

    @Keep
    public Rect border;
    @Keep
    public PointF coordinatePoint;
    @Keep
    public float height;
    @Keep
    public float width;
    @Keep
    public float rotationAngleX;
    @Keep
    public float rotationAngleY;
    @Keep
    public float rotationAngleZ;
    @Keep
    public List<BitmapFaceData> landmarks;
    @Keep
    public int trackingId;

    public RegMLFace() {}

}
