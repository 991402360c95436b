package overlay;

import android.graphics.Rect;
import android.graphics.RectF;

import core.CameraController;

import face.DetectedFace;

/**
 * The face area's oval, centred in its view, and the mapping of detected faces from frame pixels to
 * view pixels as the preview shows the frame (the upright frame scaled to cover the view, centred;
 * mirrored for a front camera).
 */
public class OvalGeometry {
    /** Oval width per height. */
    private static final float OVAL_ASPECT = 0.75f;

    /** The oval in view pixels; its height is the face area size. */
    public final RectF ovalRect = new RectF();
    /** The camera whose frames are mapped. */
    public CameraController camera;
    private float viewWidth;
    private float viewHeight;
    private float size;

    public void setViewSize(float width, float height) {
        viewWidth = width;
        viewHeight = height;
        update();
    }

    /** @param size the oval's height in view pixels */
    public void setSize(float size) {
        this.size = size;
        update();
    }

    /** The factor on the face-to-oval ratios and the centring tolerance. */
    public float getScale() {
        // This is always 1, so ratios and tolerance are used unscaled.
        return 1f;
    }

    /** The face's box in view pixels. */
    public Rect getFaceRect(DetectedFace face) {
        // camera must be set first. Faces are in upright frame pixels, so a 90 or 270 rotation
        // swaps width and height.
        boolean turned = camera.getFrameRotation() % 180 != 0;
        float frameWidth = turned ? camera.getFrameHeight() : camera.getFrameWidth();
        float frameHeight = turned ? camera.getFrameWidth() : camera.getFrameHeight();
        // The larger factor covers the view and crops the overflow. For a 1080x1920 view and a
        // 480x640 upright frame, the scale is max(2.25, 3) = 3, and the frame's left edge sits at
        // (1080-1440)/2 = -180.
        float scale = Math.max(viewWidth / frameWidth, viewHeight / frameHeight);
        float width = face.width * scale;
        float left = (viewWidth - frameWidth * scale) / 2 + face.position.x * scale;
        float top = (viewHeight - frameHeight * scale) / 2 + face.position.y * scale;
        if (camera.isFrontFacing()) {
            // Mirrors the box about the view's centre line for the front camera's mirrored
            // preview.
            left = viewWidth - left - width;
        }
        return new Rect(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + face.height * scale));
    }

    private void update() {
        float centerX = viewWidth / 2;
        float centerY = viewHeight / 2;
        // For size 400, the oval is 300 wide and 400 tall. Before setViewSize, it is centred on
        // (0,0).
        float halfWidth = size * OVAL_ASPECT / 2;
        ovalRect.set(centerX - halfWidth, centerY - size / 2, centerX + halfWidth, centerY + size / 2);
    }
}
