/*
 * Runs a two-step face liveness capture on top of a camera activity. The first face detection
 * zooms in and arms a 20-second timeout. The second detection pairs the frame kept after the zoom
 * with the newly detected frame and sends both to the face service. Detection callbacks are posted
 * to the handler and go through handleFaceDetection, which picks its branch by whether faceFrame
 * is set; onFrame fills faceFrame once the zoom has settled. Timeouts, pauses and cancels build an
 * error result on a one-off background thread, then post follow-up work to the handler, which
 * either offers a retry or hands the result to the listener held in SdkInfo and finishes.
 */
package com.ralnevio.facesdk;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import base.BaseLivenessActivity;
import res.FaceMessages;
import sdk.SdkInfo;
import res.ViewIds;

import callback.ResultListener;

import com.ralnevio.facesdk.service.ConfiguredFaceService;

import config.LivenessConfig;

import core.FaceFrameCallback;
import core.FaceVideoCallback;
import core.ResultDelayRunnable;
import core.SessionState;
import core.SmoothZoomRunnable;

import errors.ErrorInfo;

import frame.FrameData;

import imaging.BitmapConverter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;

import config.NetworkConfig;

import liveness.LivenessResult;

import enums.ErrorType;

import app.ui.ErrorListFragment;
import app.ui.ToggleUiFragment;

import video.FaceVideoRecorder;
import video.VideoRecorder;

/**
 * The base is parameterised with LivenessConfig, so this.config supplies the attempt limit, video,
 * location, debug and result-fragment settings read below.
 */
public final class LivenessCaptureActivity extends BaseLivenessActivity<LivenessConfig> implements ToggleUiFragment.ToggleUiListener {
    /**
     * Static, so the package name and the "versionName (versionCode)" string written in onCreate
     * are shared by every instance and outlive the activity.
     */
    public static String packageName;
    public static String versionName;
    /**
     * Keeps its previous value when the chosen provider has no last known location.
     */
    public static Location lastLocation;
    /**
     * Set once both frames go to the face service; cleared when results are shown or the capture
     * is cancelled.
     */
    public boolean awaitingResult;
    /**
     * Non-null only between onFrame keeping the post-zoom frame and the second detection; it
     * selects the branch in handleFaceDetection and the ratio in getFrameRatio.
     */
    public byte[] faceFrame;
    /**
     * Id the detector listed last at the first detection, compared at the second detection.
     */
    public Integer lastFaceId;
    /**
     * Result to deliver on cancel or close; set by the zoom check or by createResult, cleared by
     * resetSession.
     */
    public LivenessResult livenessResult;
    /**
     * True from the first detection until stopLiveness or cancelLiveness; stopLiveness and onPause
     * do nothing while it is false.
     */
    public boolean sessionActive;
    public ToggleUiFragment presenter;
    public ConfiguredFaceService faceService;
    /**
     * While set, onFrame counts frames in frameCounter; because of the && short-circuit the
     * counter only moves while this flag is set.
     */
    public boolean smoothZoomPending;
    public int frameCounter = 0;
    // Stops the session when the second face capture does not happen in time
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug("Stop liveness by timeout");
            // Status 2 marks a timeout stop; onPause uses 3 and onPrimaryAction resets it to 0.
            LivenessCaptureActivity.setStatusCode(LivenessCaptureActivity.this, 2);
            LivenessCaptureActivity.this.stopLiveness();
        }
    };

    /**
     * Static and given the activity explicitly; onFaceDetected runs it through the handler, and
     * the branch taken depends on whether faceFrame was filled by onFrame.
     */
    public static void handleFaceDetection(LivenessCaptureActivity livenessCaptureActivity, byte[] frame) {
        livenessCaptureActivity.faceAreaView.setFaceIntoFrame(false);
        // Second detection: the post-zoom frame is already kept, so the pending timeout is
        // cancelled and both frames are sent.
        if (livenessCaptureActivity.faceFrame != null) {
            Logger.debug("face detection complete: 1x");
            livenessCaptureActivity.captureSecondFrame = false;
            livenessCaptureActivity.controls.hideMessage();
            livenessCaptureActivity.handler.removeCallbacks(livenessCaptureActivity.timeoutTask);
            livenessCaptureActivity.presenter.showContent();
            livenessCaptureActivity.updateUi();
            livenessCaptureActivity.handler.postDelayed(new ResultDelayRunnable(livenessCaptureActivity), 1000L);
            byte[] firstFrame = livenessCaptureActivity.faceFrame;
            boolean faceNotChanged = false;
            // Example: detector ids [7] with lastFaceId 7 gives true; [7, 8] or [9] gives false.
            // Integer.equals compares values, and a null lastFaceId gives false.
            if (livenessCaptureActivity.faceDetector.faceIds.size() == 1 && livenessCaptureActivity.faceDetector.faceIds.get(0).equals(livenessCaptureActivity.lastFaceId)) {
                faceNotChanged = true;
            }
            Logger.debug("Face not changed: " + faceNotChanged);
            // Both frames take the camera's current width, height and rotation; the first holds
            // the post-zoom frame, the second the frame just detected.
            FrameData firstFrameData = new FrameData(livenessCaptureActivity.camera.getFrameWidth(), livenessCaptureActivity.camera.getFrameHeight(), livenessCaptureActivity.camera.getFrameRotation(), firstFrame);
            FrameData secondFrameData = new FrameData(livenessCaptureActivity.camera.getFrameWidth(), livenessCaptureActivity.camera.getFrameHeight(), livenessCaptureActivity.camera.getFrameRotation(), frame);
            livenessCaptureActivity.awaitingResult = true;
            // The network config is reread from the weak reference just before the call, so
            // changes since onCreate apply; a collected referent makes get() return null.
            WeakReference<NetworkConfig> networkConfigRef = SdkInfo.getInstance().networkConfigRef;
            if (networkConfigRef != null) {
                livenessCaptureActivity.faceService.networkConfig = networkConfigRef.get();
            }
            // The service's outcome comes back through FaceFrameCallback, which also receives
            // faceNotChanged.
            livenessCaptureActivity.faceService.runAsync(livenessCaptureActivity.getApplicationContext(), firstFrameData, secondFrameData, 1280, new FaceFrameCallback(livenessCaptureActivity, faceNotChanged));
            // Clearing faceFrame sends the next detection back to the first branch and
            // getFrameRatio back to 0.7.
            livenessCaptureActivity.faceFrame = null;
            livenessCaptureActivity.resetCapture();
            return;
        }
        // First detection. The video listener gets the attempt count as it stands now, so later
        // retries do not change the value it holds.
        if (livenessCaptureActivity.config.isVideoRecordingEnabled()) {
            livenessCaptureActivity.videoRecorder = new FaceVideoRecorder(livenessCaptureActivity, false, new File(livenessCaptureActivity.getFilesDir(), "FaceVideo").getPath());
            livenessCaptureActivity.startVideoRecording();
            int attempt = livenessCaptureActivity.attemptCount;
            VideoRecorder videoRecorder = livenessCaptureActivity.videoRecorder;
            if (videoRecorder != null) {
                videoRecorder.setListener(new FaceVideoCallback(livenessCaptureActivity, attempt));
            }
        }
        livenessCaptureActivity.controls.hideMessage();
        livenessCaptureActivity.controls.setControlsEnabled(false);
        Logger.debug("face detection complete: smooth zoom");
        // Divisor 16 instead of 34 makes the area 34 / 16 = 2.125 times larger, matching the
        // zoomed-in view.
        livenessCaptureActivity.faceAreaView.setFaceAreaSize(livenessCaptureActivity.computeFaceAreaSize(16.0f));
        livenessCaptureActivity.smoothZoomPending = true;
        // Detection stays paused until onFrame keeps the post-zoom frame and clears this flag.
        livenessCaptureActivity.detectionPaused = true;
        livenessCaptureActivity.sessionActive = true;
        List<Integer> faceIds = livenessCaptureActivity.faceDetector.faceIds;
        // Expects the detector to list at least one id; an empty list makes the index -1 and get
        // throws.
        livenessCaptureActivity.lastFaceId = faceIds.get(faceIds.size() - 1);
        // The 20-second timeout starts now, and the zoom runnable follows 1 second later.
        livenessCaptureActivity.handler.postDelayed(livenessCaptureActivity.timeoutTask, 20000L);
        livenessCaptureActivity.handler.postDelayed(new SmoothZoomRunnable(livenessCaptureActivity), 1000L);
    }

    /**
     * Runs on the executor from runInBackground, so the bitmap conversion of faceFrame happens off
     * the handler; with no kept frame the result carries null images. The follow-up is then posted
     * back to the handler.
     */
    private void createResult(ErrorType errorType, Runnable runnable) {
        byte[] frame = this.faceFrame;
        this.livenessResult = new LivenessResult.LivenessResultBuilder().withErrorAndImages(this.sessionId, new ErrorInfo(errorType), frame != null ? new Bitmap[]{BitmapConverter.toBitmap(frame, this.camera.getFrameWidth(), this.camera.getFrameHeight(), this.camera.getFrameRotation())} : null).build();
        this.handler.post(runnable);
    }

    private void notifyCancelled() {
        notifyResult(this.livenessResult);
    }

    /**
     * canRetry consumes an attempt on every call, so each timeout counts toward the limit whether
     * or not a retry is offered.
     */
    private void handleTimeoutResult() {
        resetCapture();
        if (canRetry()) {
            Logger.debug("Show result by timeout");
            showLivenessResults(new int[]{FaceMessages.timeoutTitle, FaceMessages.timeoutMessage});
            this.handler.postDelayed(new ResultDelayRunnable(this), 1000L);
            return;
        }
        notifyResult(this.livenessResult);
    }

    @Override
    public void onPrimaryAction() {
        Logger.debug("Restart liveness session");
        this.statusCode = 0;
        this.controls.setControlsEnabled(true);
        resetSession();
        findViewById(ViewIds.cameraContainer).setVisibility(View.VISIBLE);
        findViewById(ViewIds.overlayContainer).setVisibility(View.VISIBLE);
        this.faceAreaView.setActive(true);
        this.detectionPaused = false;
        // INVISIBLE: the result panel keeps its layout space while hidden.
        findViewById(ViewIds.resultContainer).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCancel() {
        Logger.debug("Click on cancel button");
        super.onClose();
        cancelLiveness();
    }

    @Override
    public float getFrameRatio() {
        // 0.7 while waiting for the first detection, 0.75 once the post-zoom frame is kept.
        return this.faceFrame == null ? 0.7f : 0.75f;
    }

    @Override
    public float getFrameRatioLimit() {
        return 0.95f;
    }

    /**
     * Both setters return the value they store, so a caller can write a field and use the value in
     * one expression.
     */
    public static boolean setSessionActive(LivenessCaptureActivity livenessCaptureActivity, boolean active) {
        livenessCaptureActivity.sessionActive = active;
        return active;
    }

    public static int setStatusCode(LivenessCaptureActivity livenessCaptureActivity, int statusCode) {
        livenessCaptureActivity.statusCode = statusCode;
        return statusCode;
    }

    @Override
    public void onCameraStarted(boolean started) {
        // State from any earlier run is cleared before the base class handles the camera start.
        resetSession();
        super.onCameraStarted(started);
        this.faceAreaView.setFaceAreaSize(computeFaceAreaSize(34.0f));
        // The switch-camera control is hidden when there is only one camera.
        if (this.camera.getCameraCount() == 1) {
            this.controls.setSwitchCameraVisibility(View.INVISIBLE);
        }
        // Without zoom the second step cannot happen: controls are hidden, detection stops and a
        // ZOOM_NOT_SUPPORTED result is prepared for the dialog.
        if (!this.camera.isZoomSupported()) {
            ViewGroup controlsView = findViewById(ViewIds.controlsContainer);
            for (int index = 0; index < controlsView.getChildCount(); index++) {
                controlsView.getChildAt(index).setVisibility(View.INVISIBLE);
            }
            this.detectionPaused = true;
            this.livenessResult = new LivenessResult.LivenessResultBuilder().withError(this.sessionId, new ErrorInfo(ErrorType.ZOOM_NOT_SUPPORTED)).build();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage("The device's camera doesn't support zoom. Liveness validation cannot be performed.");
            // Not cancelable, so the OK button is the only way out, and it delivers the prepared
            // result and finishes.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    LivenessCaptureActivity livenessCaptureActivity = LivenessCaptureActivity.this;
                    livenessCaptureActivity.notifyResult(livenessCaptureActivity.livenessResult);
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onClose() {
        Logger.debug("Click on close button");
        super.onClose();
        cancelLiveness();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.camera.setPreviewSize(1280, 960);
        // The configured fragment class is built through its public no-argument constructor;
        // reflection failures are logged and the default fragment is used.
        Class<?> uiFragmentClass = this.config.getUiFragmentClass();
        if (uiFragmentClass != null) {
            try {
                this.presenter = (ToggleUiFragment) uiFragmentClass.getConstructor().newInstance();
            } catch (InstantiationException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Logger.error(e);
            }
        }
        if (this.presenter == null) {
            this.presenter = new ErrorListFragment();
        }
        // The chosen fragment fills the result container, which onPrimaryAction later hides.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.resultContainer, this.presenter).commit();
        Context applicationContext = getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(applicationContext.getPackageName(), 0);
            String appVersionName = packageInfo.versionName;
            String versionCode = String.valueOf(packageInfo.versionCode);
            packageName = applicationContext.getPackageName();
            versionName = appVersionName + " (" + versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (this.config.isLocationEnabled()) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            String bestProvider = locationManager.getBestProvider(new Criteria(), false);
            // A location is read only when a provider exists and either fine or coarse location
            // permission is granted.
            if (bestProvider != null && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
                if (lastKnownLocation != null) {
                    lastLocation = lastKnownLocation;
                }
            }
        }
        this.faceAreaView.livenessMode = true;
        Intent intent = getIntent();
        String defaultServiceUrl = SdkInfo.getInstance().serviceUrl;
        // With an intent present the URL comes from its "serviceUrl" extra; the SdkInfo default is
        // used only when there is no intent.
        String serviceUrl = intent != null ? intent.getStringExtra("serviceUrl") : defaultServiceUrl;
        boolean debugEnabled = this.config.isDebugEnabled();
        WeakReference<NetworkConfig> networkConfigRef = SdkInfo.getInstance().networkConfigRef;
        this.faceService = new ConfiguredFaceService(serviceUrl, debugEnabled);
        if (networkConfigRef != null) {
            this.faceService.networkConfig = networkConfigRef.get();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy");
        if (this.faceDetector != null) {
            this.faceDetector.release();
        }
    }

    @Override
    public void onFrame(final byte[] frame) {
        // After the zoom, a few frames are skipped before the second face frame is kept
        if (this.smoothZoomPending && this.frameCounter++ > 8) {
            // Copied so the kept bytes stay the same if the caller reuses the array for later
            // frames.
            this.faceFrame = Arrays.copyOf(frame, frame.length);
            this.smoothZoomPending = false;
            this.detectionPaused = false;
            this.captureSecondFrame = true;
            this.frameCounter = 0;
        }
        // The base class still receives every frame, including the one just kept.
        super.onFrame(frame);
    }

    @Override
    public void onFaceDetected(final byte[] frame) {
        Logger.debug("face detection complete");
        // Detection work is handed to the activity's handler rather than run on the calling
        // thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                LivenessCaptureActivity.handleFaceDetection(LivenessCaptureActivity.this, frame);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing outside an active session changes nothing; during one it stops the session with
        // status 3.
        if (!this.sessionActive) {
            return;
        }
        Logger.debug("Stop liveness by timeout");
        this.handler.removeCallbacks(this.timeoutTask);
        this.statusCode = 3;
        stopLiveness();
    }

    @Override
    public void updateFaceArea() {
        this.faceAreaView.setFaceAreaSize(computeFaceAreaSize(34.0f));
    }

    // Size of the face area on screen for the given divisor, derived from the camera's horizontal view angle
    public final float computeFaceAreaSize(float divisor) {
        // The scale is the larger preview side over the larger frame side. baseDistance cancels,
        // so the result is scale × frameWidth × 23 / (divisor × 2 × tan(angle / 2)); a zero
        // baseDistance gives 0/0, which is NaN. Example: 1280x960 preview and frame, width 1280,
        // 60° angle, divisor 34 gives 1280 × 23 / (34 × 1.155) ≈ 750; divisor 16 gives ≈ 1593.
        float max = (float) Math.max(this.camera.getPreviewWidth(), this.camera.getPreviewHeight()) / Math.max(this.camera.getFrameWidth(), this.camera.getFrameHeight());
        int frameWidth = this.camera.getFrameWidth();
        float viewAngle = this.camera.getHorizontalViewAngle();
        float baseDistance = this.camera.getBaseDistance();
        return max * (frameWidth * (baseDistance * 23.0f / divisor) / (float) (Math.tan(viewAngle / 180.0d * Math.PI / 2.0d) * 2.0d * baseDistance));
    }

    public final void notifyResult(LivenessResult livenessResult) {
        // Guards against a second delivery once finish has run, for example a dialog click after a
        // cancel.
        if (this.finished) {
            Logger.debug("Notify with results to already finished activity");
            return;
        }
        Object error = livenessResult.getError() == null ? "no error" : livenessResult.getError().getCode();
        Logger.debug("Notify with results, liveness: " + livenessResult.getLiveness() + ", error: " + error);
        SessionState sessionState = SdkInfo.getInstance();
        ResultListener resultListener = sessionState.resultListener;
        if (resultListener != null) {
            resultListener.onResult(livenessResult);
        }
        // The listener is dropped and inProgress cleared, so a later session starts without this
        // activity's listener.
        sessionState.resultListener = null;
        sessionState.inProgress = false;
        finish();
    }

    public final void showLivenessResults(int[] messages) {
        if (this.finished) {
            Logger.debug("Skip show liveness results when activity has finished");
            return;
        }
        this.awaitingResult = false;
        // The fragment shows the given message ids; awaitingResult is cleared first so updateUi
        // reflects that no request is pending.
        this.presenter.showErrors(messages);
        updateUi();
    }

    public final void cancelLiveness() {
        Logger.debug("Cancel process");
        this.handler.removeCallbacks(this.timeoutTask);
        this.awaitingResult = false;
        this.sessionActive = false;
        LivenessResult livenessResult = this.livenessResult;
        // A result that already exists, such as ZOOM_NOT_SUPPORTED or a timeout result, is
        // delivered as is; otherwise a CANCELLED result is built in the background and delivered
        // through notifyCancelled.
        if (livenessResult != null) {
            notifyResult(livenessResult);
        } else {
            runInBackground(ErrorType.CANCELLED, new Runnable() {
                @Override
                public void run() {
                    LivenessCaptureActivity.this.notifyCancelled();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelLiveness();
    }

    public final boolean canRetry() {
        // Example with a limit of 3: calls raise attemptCount to 1, 2 and 3 and return true; the
        // fourth returns false. A limit of 0 or less never refuses.
        this.attemptCount++;
        int maxAttempts = this.config.getAttemptsCount();
        boolean retryAllowed = !(maxAttempts > 0 && this.attemptCount > maxAttempts);
        Logger.debug("Do user has ability to retry: " + retryAllowed);
        return retryAllowed;
    }

    public final void resetSession() {
        // Also resets the detector, so ids from the previous attempt cannot match lastFaceId.
        this.faceFrame = null;
        this.captureSecondFrame = false;
        this.faceDetector.reset();
        this.lastFaceId = null;
        this.livenessResult = null;
    }

    public final void stopLiveness() {
        // Returns early when the session is already stopped, so a timeout and a pause cannot both
        // build a result.
        if (!this.sessionActive) {
            return;
        }
        Logger.debug("Stop liveness");
        this.detectionPaused = true;
        this.sessionActive = false;
        runInBackground(ErrorType.PROCESSING_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                LivenessCaptureActivity.this.handleTimeoutResult();
            }
        });
    }

    public final void runInBackground(ErrorType errorType, Runnable runnable) {
        // A fresh single-thread executor is used for each call; shutdown still lets the submitted
        // task run, after which the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> createResult(errorType, runnable));
        executor.shutdown();
    }
}
