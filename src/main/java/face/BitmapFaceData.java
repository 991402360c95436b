package face;

import android.graphics.PointF;

/**
 * One face landmark: its point and its type (0 BOTTOM_MOUTH ... 11 RIGHT_MOUTH, as in
 * LivenessRequestBody.landmarksToJson).
 */
public class BitmapFaceData {

    public PointF point;
    /**
     * A number from 0 to 11, in the order documented above.
     */
    public int type;

    public BitmapFaceData(PointF point, int type) {
        this.point = point;
        this.type = type;
    }
}
