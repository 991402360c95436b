package core;

import android.view.View;

import base.BaseLivenessActivity;

import res.ViewIds;

/**
 * Hides the camera and the overlay behind the result (onPrimaryAction shows them again).
 */
public class ResultDelayRunnable implements Runnable {
    private final BaseLivenessActivity<?> activity;

    public ResultDelayRunnable(BaseLivenessActivity<?> activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // INVISIBLE keeps the views' sizes, so the preview and the oval need no new layout when
        // shown again.
        activity.findViewById(ViewIds.cameraContainer).setVisibility(View.INVISIBLE);
        activity.findViewById(ViewIds.overlayContainer).setVisibility(View.INVISIBLE);
    }
}
