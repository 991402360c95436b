package com.ralnevio.facesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import overlay.FaceOverlayView;
import overlay.OvalGeometry;

/**
 * The face area over the preview: an oval (green while the face is in it) and, as its child, the
 * face box overlay. In liveness mode the area outside the oval is dimmed.
 */
public class FaceAreaView extends FrameLayout {
    /**
     * ARGB: alpha 0x99 is 153 of 255, about 60% black.
     */
    private static final int DIM_COLOR = 0x99000000;

    public final OvalGeometry ovalGeometry = new OvalGeometry();
    public final FaceOverlayView faceOverlay;
    public boolean livenessMode;
    /** Runs when the oval moves or changes size. */
    public Runnable onOvalChanged;
    private boolean faceIntoFrame;
    private boolean active = true;
    private final Paint ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();

    public FaceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this neither the dim nor the oval is
        // drawn.
        setWillNotDraw(false);
        ovalPaint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels, e.g. 11 px at density 2.75.
        ovalPaint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
        dimPaint.setColor(DIM_COLOR);
        faceOverlay = new FaceOverlayView(context);
        faceOverlay.geometry = ovalGeometry;
        // Children draw after the parent's onDraw, so the face box lies over the dim and the oval.
        addView(faceOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** @param size the oval's height in pixels */
    public void setFaceAreaSize(float size) {
        ovalGeometry.setSize(size);
        ovalChanged();
    }

    public void setFaceIntoFrame(boolean faceIntoFrame) {
        this.faceIntoFrame = faceIntoFrame;
        invalidate();
    }

    /** An inactive area shows neither the oval nor the face box. */
    public void setActive(boolean active) {
        this.active = active;
        faceOverlay.setVisibility(active ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The geometry gets the new size before the listener reads the oval.
        ovalGeometry.setViewSize(width, height);
        ovalChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!active) {
            return;
        }
        if (livenessMode) {
            dimPath.reset();
            // With EVEN_ODD the oval inside the rectangle is covered twice and left clear, so only
            // the outside is dimmed.
            dimPath.setFillType(Path.FillType.EVEN_ODD);
            dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            dimPath.addOval(ovalGeometry.ovalRect, Path.Direction.CW);
            canvas.drawPath(dimPath, dimPaint);
        }
        ovalPaint.setColor(faceIntoFrame ? Color.GREEN : Color.WHITE);
        canvas.drawOval(ovalGeometry.ovalRect, ovalPaint);
    }

    private void ovalChanged() {
        // The listener may be unset.
        if (onOvalChanged != null) {
            onOvalChanged.run();
        }
        invalidate();
    }
}
