package core;

import com.ralnevio.facesdk.LivenessCaptureActivity;
import com.ralnevio.facesdk.service.FaceServiceCallbacks;

import enums.LivenessStatus;

import liveness.LivenessBundle;
import liveness.LivenessResult;

/**
 * Receives the service's answer to the two captures of a session.
 */
public class FaceFrameCallback implements FaceServiceCallbacks.CaptureCallback {
    private final LivenessCaptureActivity activity;
    private final boolean faceNotChanged;

    public FaceFrameCallback(LivenessCaptureActivity activity, boolean faceNotChanged) {
        this.activity = activity;
        this.faceNotChanged = faceNotChanged;
    }

    @Override
    public String getId() {
        return activity.sessionId;
    }

    @Override
    public int getTryId() {
        // Read at call time, so it is the activity's current attempt.
        return activity.attemptCount;
    }

    @Override
    public boolean isCftEnabled() {
        return activity.config.isDebugEnabled();
    }

    /**
     * Keeps the result with both images. Without an error it is delivered, and a face that changed
     * between the captures is never PASSED; an error shows the error list while a retry is left.
     */
    @Override
    public void deliverResult(LivenessBundle bundle) {
        LivenessResult result = bundle.result;
        // Copied before any branch, so a result kept for a retry also has its id and images.
        result.id = bundle.id;
        result.images = bundle.images;
        activity.livenessResult = result;
        // Cleared before the result is delivered or the error list is shown.
        activity.awaitingResult = false;
        if (result.getError() == null) {
            // Only a PASSED verdict is downgraded; other statuses stay as the service sent them.
            if (!faceNotChanged && result.status == LivenessStatus.PASSED) {
                result.status = LivenessStatus.UNKNOWN;
            }
            activity.notifyResult(result);
        } else if (activity.canRetry()) {
            // No message of its own for a service error: the error list shows the default ones
            activity.showLivenessResults(null);
        } else {
            // No retry left: the error result goes to the host.
            activity.notifyResult(result);
        }
    }
}
