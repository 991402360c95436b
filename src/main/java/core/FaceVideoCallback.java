/*
 * When the recorder reports a finished file, builds a request to the face service's base URL with
 * the host's network settings and starts a VideoUploadTask on a new thread. The task gets the
 * file, the activity's status code and whether the SDK version is below 1.0.0. As the upload's
 * capture callback it answers with the session id, the attempt number given at construction and
 * the debug flag, and ignores any returned bundle.
 */
package core;

import com.ralnevio.facesdk.LivenessCaptureActivity;
import com.ralnevio.facesdk.service.FaceServiceCallbacks;
import com.ralnevio.facesdk.service.PlainRequestService;
import com.ralnevio.facesdk.service.VideoUploadTask;

import config.NetworkConfig;

import java.lang.ref.WeakReference;

import liveness.LivenessBundle;

import sdk.SdkInfo;

import video.VideoRecorder;

/**
 * Uploads a finished session video to the liveness service, tagged with the session's status code.
 */
public class FaceVideoCallback implements VideoRecorder.Listener, FaceServiceCallbacks.CaptureCallback {
    private final LivenessCaptureActivity activity;
    /**
     * Kept at construction so getTryId reports this video's attempt even after
     * activity.attemptCount moves on.
     */
    private final int attempt;

    public FaceVideoCallback(LivenessCaptureActivity activity, int attempt) {
        this.activity = activity;
        this.attempt = attempt;
    }

    @Override
    public void onRecordingFinished(String filePath) {
        PlainRequestService.RequestConfig requestConfig = new PlainRequestService.RequestConfig(activity.faceService.baseUrl);
        WeakReference<NetworkConfig> networkConfigRef = SdkInfo.getInstance().networkConfigRef;
        // The host's config is held weakly; networkConfig is set only when the reference exists,
        // and get() may still yield null.
        if (networkConfigRef != null) {
            requestConfig.networkConfig = networkConfigRef.get();
        }
        boolean versionLessThanV100 = isVersionBelow(SdkInfo.getInstance().getVersion(), "1.0.0");
        // statusCode is read when recording finishes, so the upload carries whatever status was
        // set by then, such as 1 after a close.
        new Thread(new VideoUploadTask(new PlainRequestService(requestConfig), filePath, activity.statusCode,
                versionLessThanV100, this)).start();
    }

    @Override
    public String getId() {
        return activity.sessionId;
    }

    @Override
    public int getTryId() {
        return attempt;
    }

    @Override
    public boolean isCftEnabled() {
        return activity.config.isDebugEnabled();
    }

    @Override
    public void deliverResult(LivenessBundle bundle) {
        // A video upload has no liveness result
    }

    /**
     * Compares numeric dot-separated parts up to the minimum's length, with missing parts counted
     * as 0. For example, 0.9.5 against 1.0.0 differs at the first part (0 < 1), giving true, while
     * 1.0 matches 1.0.0 and gives false.
     */
    private static boolean isVersionBelow(String version, String minimum) {
        String[] parts = version.split("\\.");
        String[] minimumParts = minimum.split("\\.");
        for (int index = 0; index < minimumParts.length; index++) {
            int part = index < parts.length ? Integer.parseInt(parts[index]) : 0;
            int minimumPart = Integer.parseInt(minimumParts[index]);
            if (part != minimumPart) {
                return part < minimumPart;
            }
        }
        return false;
    }
}
