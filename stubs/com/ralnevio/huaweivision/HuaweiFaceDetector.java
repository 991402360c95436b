/*
 * A plain stand-in for the Huawei vision library's face detector, written from how this SDK calls it
 * by reflection (com.ralnevio.facesdk.detector.huawei.HuaweiFaceDetector and RegMLFace). It finds no
 * real faces: the box of the bright pixels (luminance >= 128, from the NV21 Y plane) is "the face".
 */
package com.ralnevio.huaweivision;

import android.graphics.PointF;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class HuaweiFaceDetector {

    /** A found face; its public fields carry the names that RegMLFace copies. */
    public static class Face {
        public Rect border;
        public PointF coordinatePoint;
        public float width;
        public float height;
        public float rotationAngleX;
        public float rotationAngleY;
        public float rotationAngleZ;
        public List<FaceLandmark> landmarks;
        public int trackingId;
    }

    private boolean released;
    private int nextTrackingId = 1;
    /** The id of the face in view, -1 when the last frame had none. */
    private int trackingId = -1;

    public HuaweiFaceDetector() {
    }

    /**
     * @param frame    NV21 frame; its first width * height bytes are the Y plane
     * @param rotation clockwise degrees that turn the frame upright; the face box is given upright
     * @return the one bright box as a face, or an empty list when no pixel is bright
     */
    public List<Face> detect(ByteBuffer frame, int width, int height, int rotation) {
        Rect raw = FaceLandmark.brightBox(width, height, i -> (frame.get(i) & 0xFF) >= 128);
        List<Face> faces = new ArrayList<>();
        if (raw == null) {
            trackingId = -1;
            return faces;
        }
        if (trackingId < 0) {
            trackingId = nextTrackingId++;
        }
        Rect box = upright(raw, width, height, rotation);
        Face face = new Face();
        face.border = box;
        face.coordinatePoint = new PointF(box.left, box.top);
        face.width = box.width();
        face.height = box.height();
        face.landmarks = FaceLandmark.inBox(box);
        face.trackingId = trackingId;
        faces.add(face);
        return faces;
    }

    public void release() {
        released = true;
    }

    public boolean isDetectorReleased() {
        return released;
    }

    /** The raw frame's box in the frame turned clockwise by rotation degrees. */
    private static Rect upright(Rect r, int width, int height, int rotation) {
        switch (rotation) {
            case 90:
                return new Rect(height - r.bottom, r.left, height - r.top, r.right);
            case 180:
                return new Rect(width - r.right, height - r.bottom, width - r.left, height - r.top);
            case 270:
                return new Rect(r.top, width - r.right, r.bottom, width - r.left);
            default:
                return r;
        }
    }
}
