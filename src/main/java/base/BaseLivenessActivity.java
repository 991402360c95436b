package base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.detection.vision.DetectionTask;
import app.detection.vision.FaceDetectionModule;
import app.ui.ColoredHelpFragment;
import app.ui.HelpUiFragment;

import com.ralnevio.facesdk.view.FaceAreaView;

import config.LivenessConfig;

import core.CameraController;
import core.CaptureControls;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;

import res.LayoutIds;
import res.ViewIds;

import video.VideoRecorder;

/**
 * The liveness screen: camera preview, face area, help and controls. It feeds preview frames to the
 * face detection module; the subclass decides what a detected face means.
 */
public abstract class BaseLivenessActivity<C extends LivenessConfig> extends AppCompatActivity
        implements HelpUiFragment.HelpUiListener, FaceDetectionModule.FaceDetectionListener {
    public C config;
    public CameraController camera;
    public CaptureControls controls;
    public FaceAreaView faceAreaView;
    public FaceDetectionModule faceDetector;
    public HelpUiFragment helpUiFragment;
    public VideoRecorder videoRecorder;
    public String sessionId;
    public int statusCode;
    public int attemptCount;
    public boolean detectionPaused;
    public boolean captureSecondFrame;
    public boolean finished;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler hintsHandler = new Handler(Looper.getMainLooper());
    /** Runs the detection tasks one after another, off the main thread. */
    public final ExecutorService detectionExecutor = Executors.newSingleThreadExecutor();
    // Shows the instruction message in the controls
    public final Runnable hintRunnable = () -> controls.showMessage();
    // Clears a positioning hint that no recent frame has renewed
    public final Runnable hintTimeoutRunnable = () -> helpUiFragment.clearHintText();
    private boolean checked;

    /** Smallest face height relative to the oval, exclusive. */
    public abstract float getFrameRatio();

    /** Largest face height relative to the oval, inclusive. */
    public abstract float getFrameRatioLimit();

    /** Sets the face area for the current capture. */
    public abstract void updateFaceArea();

    /**
     * The cast is unchecked: an extra of another LivenessConfig type fails only where C's own
     * members are used, and a missing extra leaves config null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.LIVENESS);
        config = (C) getIntent().getSerializableExtra("config");
        sessionId = UUID.randomUUID().toString();
        faceDetector = new FaceDetectionModule(this, false, this);
        faceAreaView = findViewById(ViewIds.faceAreaView);
        controls = new CaptureControls(this, findViewById(ViewIds.controlsContainer));
        camera = new CameraController(this, findViewById(ViewIds.cameraContainer));
        // The geometry reads the camera, so it gets it before any layout sizes the oval.
        faceAreaView.ovalGeometry.camera = camera;
        // The help text sits relative to the oval
        faceAreaView.onOvalChanged = () -> helpUiFragment.applyRectBounds(faceAreaView.ovalGeometry.ovalRect);
        // The lambda above reads helpUiFragment only when it runs, so no oval change may happen
        // before this assignment.
        helpUiFragment = new ColoredHelpFragment();
        getSupportFragmentManager().beginTransaction().replace(ViewIds.helpContainer, helpUiFragment).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the camera even when the surface outlives the activity.
        camera.release();
        // Takes no new tasks; a task already queued still runs.
        detectionExecutor.shutdown();
    }

    /** A preview frame: detected on the background executor unless detection is paused or busy. */
    public void onFrame(byte[] frame) {
        // At most one frame is in flight: frames that arrive while busy are dropped, not queued.
        // If busy is never cleared, no frame is detected again.
        if (detectionPaused || faceDetector.busy) {
            return;
        }
        // Set before execute, so the next preview frame already sees it.
        FaceDetectionModule.setBusy(faceDetector, true);
        detectionExecutor.execute(new DetectionTask(faceDetector, ByteBuffer.wrap(frame),
                camera.getFrameWidth(), camera.getFrameHeight(), camera.getFrameRotation()));
    }

    public void onCameraStarted(boolean started) {
        Logger.debug("Camera started: " + started);
        // Posted on every camera start, so a camera switch posts the message again.
        hintsHandler.postDelayed(hintRunnable, 1000L);
    }

    public float getMinFaceScale() {
        return getFrameRatio();
    }

    public float getMaxFaceScale() {
        return getFrameRatioLimit();
    }

    /** Shows the result container over an inactive face area. */
    public void updateUi() {
        findViewById(ViewIds.resultContainer).setVisibility(View.VISIBLE);
        faceAreaView.setActive(false);
        detectionPaused = true;
        controls.setControlsEnabled(false);
    }

    /** Zooms back, sets the face area back and stops the video recording. */
    public void resetCapture() {
        // Zoom goes back to 0 before the face area is set again, so the area matches the unzoomed
        // preview.
        camera.zoomOut();
        updateFaceArea();
        stopVideoRecording();
    }

    public void startVideoRecording() {
        // Null when nothing records, and again after a stop.
        if (videoRecorder != null) {
            videoRecorder.start();
        }
    }

    /** The user leaves: status 1 (aborted), no more detection. */
    public void onClose() {
        stopCapture();
    }

    public void onCancel() {
        onClose();
    }

    /**
     * onSecondaryAction, onCancel, onHelpPrimaryAction and onUiAction all end in onClose, so a
     * subclass overriding onClose or onCancel changes them too.
     */
    public void onSecondaryAction() {
        onCancel();
    }

    @Override
    public void onUiAction() {
        onClose();
    }

    @Override
    public void onHelpPrimaryAction() {
        onCancel();
    }

    /** The lens toggle: full screen brightness while checked. */
    @Override
    public void onToggleChanged(boolean checked) {
        this.checked = checked;
        helpUiFragment.setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /** Back does not finish by itself: the subclass delivers the result, which finishes. */
    @Override
    public void onBackPressed() {
        stopCapture();
    }

    @Override
    public void finish() {
        // Set before super.finish, so code that runs while finishing already sees it.
        finished = true;
        super.finish();
    }

    /**
     * Does not finish the activity; status 1 is the code a later video upload is tagged with.
     */
    private void stopCapture() {
        statusCode = 1;
        detectionPaused = true;
        stopVideoRecording();
    }

    /**
     * Nulled after the stop, so a second stop does nothing.
     */
    private void stopVideoRecording() {
        if (videoRecorder != null) {
            videoRecorder.stop();
            videoRecorder = null;
        }
    }
}
