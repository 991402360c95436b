package core;

import android.hardware.Camera;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import base.BaseLivenessActivity;

import java.io.IOException;
import java.util.List;

import logging.Logger;

/**
 * The camera (android.hardware.Camera) and its preview. The preview view fills its container like a
 * centre crop: it keeps the upright frame's aspect and covers the container. The camera starts when
 * the preview surface is created; its frames go to the activity's onFrame.
 */
public class CameraController implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /** The preview view, in the camera container. */
    public final SurfaceView surfaceView;
    private final BaseLivenessActivity<?> activity;
    private Camera camera;
    private SurfaceHolder holder;
    private int cameraId;
    /**
     * Used until setPreviewSize; the camera must support the size, else setParameters throws and
     * start gives up.
     */
    private int frameWidth = 640;
    private int frameHeight = 480;

    public CameraController(BaseLivenessActivity<?> activity, ViewGroup container) {
        this.activity = activity;
        // The front camera if there is one, else the first
        for (int id = 0; id < getCameraCount(); id++) {
            if (getCameraInfo(id).facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = id;
                break;
            }
        }
        surfaceView = new SurfaceView(activity) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // At 90 or 270 degrees the upright frame swaps width and height. E.g. 640x480 at
                // 90 is 480x640; in a 1080x1920 container the scale is max(2.25, 3) = 3, giving
                // 1440x1920, wider than the container.
                boolean turned = getFrameRotation() % 180 != 0;
                float width = turned ? frameHeight : frameWidth;
                float height = turned ? frameWidth : frameHeight;
                float scale = Math.max(MeasureSpec.getSize(widthSpec) / width, MeasureSpec.getSize(heightSpec) / height);
                setMeasuredDimension(Math.round(width * scale), Math.round(height * scale));
            }
        };
        surfaceView.getHolder().addCallback(this);
        container.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public Camera getCamera() {
        return camera;
    }

    /** The size of the preview frames; applied when the camera starts. */
    public void setPreviewSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        // Re-measures the view for the new aspect; the camera gets the size only on its next
        // start.
        surfaceView.requestLayout();
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /** Clockwise degrees that turn a frame upright: the camera's orientation. */
    public int getFrameRotation() {
        return getCameraInfo(cameraId).orientation;
    }

    public boolean isFrontFacing() {
        return getCameraInfo(cameraId).facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getPreviewWidth() {
        return surfaceView.getWidth();
    }

    public int getPreviewHeight() {
        return surfaceView.getHeight();
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public boolean isZoomSupported() {
        // False while no camera is open.
        return camera != null && camera.getParameters().isZoomSupported();
    }

    public float getHorizontalViewAngle() {
        // Only while a camera is open; camera is null otherwise.
        return camera.getParameters().getHorizontalViewAngle();
    }

    /** The distance unit of the face area formula; it cancels out there. */
    public float getBaseDistance() {
        return 1f;
    }

    /** Zooms to the first zoom ratio that reaches the given one (the largest zoom without ratios). */
    public void zoomIn(float ratio) {
        if (!isZoomSupported()) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Integer> ratios = parameters.getZoomRatios();
        int zoom = parameters.getMaxZoom();
        // Zoom ratios are hundredths, 100 being 1x, in ascending order. E.g. 2.125 picks the first
        // ratio of at least 212.5; when none reaches it, the largest zoom stays.
        if (ratios != null) {
            for (int index = 0; index < ratios.size(); index++) {
                if (ratios.get(index) >= ratio * 100) {
                    zoom = index;
                    break;
                }
            }
        }
        setZoom(parameters, zoom);
    }

    public void zoomOut() {
        if (isZoomSupported()) {
            setZoom(camera.getParameters(), 0);
        }
    }

    /** Restarts the preview on the next camera. */
    public void switchCamera() {
        release();
        // Cycles through all cameras; with a single camera it reopens the same one.
        cameraId = (cameraId + 1) % getCameraCount();
        surfaceView.requestLayout();
        // Without a surface the start waits for surfaceCreated.
        if (holder != null) {
            start();
        }
    }

    public void release() {
        if (camera == null) {
            return;
        }
        // Removed before stopping, so no frame reaches the activity after release.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Kept so switchCamera can restart on the same surface.
        holder = surfaceHolder;
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera previewCamera) {
        // The camera is opened on the main thread in surfaceCreated, so frames arrive on the main
        // thread.
        activity.onFrame(data);
    }

    private void start() {
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(frameWidth, frameHeight);
            camera.setParameters(parameters);
            int rotation = getFrameRotation();
            // The preview of a front camera is mirrored, which turns it the other way
            camera.setDisplayOrientation(isFrontFacing() ? (360 - rotation) % 360 : rotation);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.error(e);
            // On failure the camera is freed and onCameraStarted is not called, so it is only ever
            // called with true.
            release();
            return;
        }
        activity.onCameraStarted(true);
    }

    private void setZoom(Camera.Parameters parameters, int zoom) {
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    private static Camera.CameraInfo getCameraInfo(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info;
    }
}
