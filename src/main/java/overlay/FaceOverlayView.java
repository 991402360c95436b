/*
 * Strokes a 2-pixel yellow, anti-aliased rectangle where the current face lies, mapped to view
 * pixels by OvalGeometry. Nothing is drawn while either the face or the geometry is null.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import face.DetectedFace;

/**
 * Draws the box of the last detected face over the preview.
 */
public class FaceOverlayView extends View {
    public DetectedFace face;
    public OvalGeometry geometry;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceOverlayView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.YELLOW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reads the field once, so the null check and the drawing use the same face.
        DetectedFace current = face;
        if (current != null && geometry != null) {
            canvas.drawRect(geometry.getFaceRect(current), paint);
        }
    }
}
