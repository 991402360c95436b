/*
 * Wraps two views found in the controls container. The button restarts the preview on the next
 * camera through the activity's CameraController, and the message view is shown or hidden on
 * request.
 */
package core;

import android.view.View;

import base.BaseLivenessActivity;

import res.ViewIds;

/**
 * The controls over the preview: the switch-camera button and the instruction message.
 */
public class CaptureControls {
    private final View switchCameraButton;
    private final View messageView;

    public CaptureControls(BaseLivenessActivity<?> activity, View container) {
        switchCameraButton = container.findViewById(ViewIds.switchCameraButton);
        messageView = container.findViewById(ViewIds.controlsMessage);
        // The activity builds these controls before its camera, so the lambda reads
        // activity.camera at click time rather than here.
        switchCameraButton.setOnClickListener(v -> activity.camera.switchCamera());
    }

    public void showMessage() {
        messageView.setVisibility(View.VISIBLE);
    }

    public void hideMessage() {
        messageView.setVisibility(View.GONE);
    }

    /**
     * Only the switch button is toggled; the message view keeps its visibility.
     */
    public void setControlsEnabled(boolean enabled) {
        switchCameraButton.setEnabled(enabled);
    }

    public void setSwitchCameraVisibility(int visibility) {
        switchCameraButton.setVisibility(visibility);
    }
}
