package face;

import android.graphics.PointF;

import java.util.List;

/**
 * One face found on a frame. position is the top-left corner of the face box; position, width and
 * height are in upright frame pixels (the frame turned by its rotation).
 */
public class DetectedFace {

    public int id;
    /**
     * A corner, not the centre: a box at (100, 200), 80 wide and 100 high, has its centre at (140,
     * 250).
     */
    public PointF position;
    public float width;
    public float height;
    public float eulerY;
    public float eulerZ;
    public List<BitmapFaceData> landmarks;
    public float leftEyeOpen;
    public float rightEyeOpen;
    public float smiling;

    public DetectedFace(int id, PointF position, float width, float height, float eulerY, float eulerZ,
                        List<BitmapFaceData> landmarks, float leftEyeOpen, float rightEyeOpen, float smiling) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
        this.landmarks = landmarks;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
        this.smiling = smiling;
    }
}
