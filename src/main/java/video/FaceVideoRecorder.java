/*
 * Records the liveness activity's camera to an MP4 file through MediaRecorder. start creates the
 * folder, names a timestamped file, unlocks the activity's camera and starts a prepared recorder
 * on it. stop stops the recorder, releases it, reconnects the camera and hands the file path to
 * the listener. A failed start also goes through finish, which gives the camera back to the app.
 */
package video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;

import base.BaseLivenessActivity;

import java.io.File;
import java.io.IOException;

import logging.Logger;

/**
 * Records the liveness activity's camera into an MP4 file in the given folder.
 */
public class FaceVideoRecorder implements VideoRecorder {
    /** The file of the current (or last) recording. */
    public String filePath;
    private final BaseLivenessActivity<?> activity;
    private final boolean withAudio;
    private final String dir;
    private MediaRecorder recorder;
    private Camera camera;
    private Listener listener;

    /** @param context the liveness activity, whose camera is recorded */
    public FaceVideoRecorder(Context context, boolean withAudio, String dir) {
        // The cast throws ClassCastException for any context that is not a BaseLivenessActivity.
        this.activity = (BaseLivenessActivity<?>) context;
        this.withAudio = withAudio;
        this.dir = dir;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        new File(dir).mkdirs();
        filePath = new File(dir, "face_" + System.currentTimeMillis() + ".mp4").getPath();
        camera = activity.camera.getCamera();
        try {
            // The camera must be unlocked before MediaRecorder.setCamera can use it; finish's
            // reconnect takes it back.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs its sources set before setOutputFormat and its encoders set
            // after it, which is why the audio check appears twice.
            if (withAudio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (withAudio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // The video size is the frame size reported by the activity's camera.
            recorder.setVideoSize(activity.camera.getFrameWidth(), activity.camera.getFrameHeight());
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.error(e);
            finish();
        }
    }

    @Override
    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // A recording without data cannot stop cleanly
            Logger.error(e);
        }
        // Release and reconnect run even when stop failed, and the listener then receives a path
        // whose file may hold no usable video.
        finish();
        if (listener != null) {
            listener.onRecordingFinished(filePath);
        }
    }

    private void finish() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        try {
            camera.reconnect();
        } catch (IOException | RuntimeException e) {
            Logger.error(e);
        }
    }
}
