package core;

import com.ralnevio.facesdk.LivenessCaptureActivity;

import logging.Logger;

/**
 * Zooms the camera in to the new face area (34/16 of the first) and lets the detection module
 * look for the second capture.
 */
public class SmoothZoomRunnable implements Runnable {
    private final LivenessCaptureActivity activity;

    public SmoothZoomRunnable(LivenessCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A session stopped meanwhile has already zoomed back
        if (!activity.sessionActive) {
            return;
        }
        Logger.debug("Zoom in");
        // 34/16 = 2.125x; does nothing without zoom support.
        activity.camera.zoomIn(34.0f / 16.0f);
        // The module stops after a capture; the second capture needs it running again
        activity.faceDetector.reset();
    }
}
