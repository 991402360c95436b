/*
 * Classifies each frame's detection result into a guidance state and captures the frame once the
 * face has held still long enough. processFaces checks only the first face: its head pose, then
 * its size against the oval scale bounds, then its centring. Any state other than FACE_IN_AREA
 * zeroes frameCount and cancels the hold timer. The first in-area frame starts a delayMs timer
 * that sets timerExpired, and the next in-area frame after that sends the frame bytes to the
 * listener and sets finished. UI hints are posted to the main looper through handleState. After a
 * capture, reset must be called before another one can happen.
 */
package app.detection.vision;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import base.BaseLivenessActivity;
import res.FaceMessages;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import face.DetectedFace;

import overlay.FaceOverlayView;
import overlay.OvalGeometry;

import logging.Logger;

public final class FaceDetectionModule extends FaceDetector {
    /**
     * State codes passed to handleState. NO_FACE_FOUND comes only from an empty or null result;
     * every other code comes from classifying the first face.
     */
    private static final int FACE_TOO_BIG = 0;
    private static final int FACE_TOO_SMALL = 1;
    private static final int FACE_IN_AREA = 2;
    private static final int NO_FACE_FOUND = 3;
    private static final int FACE_OFF_CENTER = 4;
    private static final int LOOK_STRAIGHT = 5;

    public FaceDetectionListener listener;
    /**
     * Start of the current in-area streak. It is used only in the log written at capture.
     */
    public long startTime;
    /**
     * The length of the in-area streak. Zero means no hold timer is pending.
     */
    public int frameCount;
    /**
     * Hold time in ms that the face must stay in the area before capture. reset restores it to
     * 1000.
     */
    public int delayMs = 1000;
    public boolean busy = false;
    /**
     * Once true, processFaces records the face ids and then returns before classifying. reset
     * clears it.
     */
    public boolean finished = false;
    /**
     * Volatile because the hold timer's callback writes it on the handler's looper, while
     * processFaces may run on another thread.
     */
    public volatile boolean timerExpired = false;
    /**
     * Distinct ids seen since the last reset. Ids are still added after finished is set.
     */
    public List<Integer> faceIds = new ArrayList<>();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created with no looper argument, so it is bound to the constructing thread's looper, and the
     * hold timer fires there.
     */
    public Handler handler = new Handler();

    public FaceDetectionModule(Context context, boolean forceHuawei, FaceDetectionListener listener) {
        super(DetectorFactory.createDetector(context, forceHuawei));
        this.listener = listener;
        frameCount = 0;
    }

    /**
     * Both static setters return the value they store.
     */
    public static boolean setBusy(FaceDetectionModule module, boolean busy) {
        module.busy = busy;
        return busy;
    }

    public static boolean setTimerExpired(FaceDetectionModule module, boolean timerExpired) {
        module.timerExpired = timerExpired;
        return timerExpired;
    }

    public final void processFaces(List<DetectedFace> faces, ByteBuffer frame) {
        Logger.debug("Run face detection");

        // An empty result ends the streak and cancels any pending timer so it cannot set
        // timerExpired later. The no-face hint is posted even if finished is already set.
        if (faces == null || faces.size() == 0) {
            Logger.debug("Face not found, reset counter");
            frameCount = 0;
            handler.removeCallbacksAndMessages(null);
            timerExpired = false;
            Logger.debug("internal reset face counter");
            mainHandler.post(this::handleNoFace);
            busy = false;
            return;
        }

        // Only the first face is classified. The other faces only add their ids.
        DetectedFace firstFace = faces.get(0);

        for (int i = 0, faceCount = faces.size(); i < faceCount; i++) {
            DetectedFace face = faces.get(i);
            int id = face.id;

            Logger.debug("Face id: " + id);

            if (!faceIds.contains(id)) {
                faceIds.add(id);
            }
        }

        if (finished) {
            return;
        }

        // The listener must be a BaseLivenessActivity. release sets finished, so the return above
        // stops this cast from running on the null listener it leaves.
        BaseLivenessActivity activity = (BaseLivenessActivity) listener;
        int state;
        // |eulerY| and |eulerZ| must each be at most 8. For example, eulerY = -9 gives
        // LOOK_STRAIGHT.
        if (!(Math.abs(firstFace.eulerY) > 8.0F) && !(Math.abs(firstFace.eulerZ) > 8.0F)) {
            // The overlay is redrawn only for frames that pass the pose check.
            FaceOverlayView overlay = activity.faceAreaView.faceOverlay;
            overlay.face = firstFace;
            overlay.postInvalidate();
            float minScale = activity.getMinFaceScale();
            float maxScale = activity.getMaxFaceScale();
            OvalGeometry oval = activity.faceAreaView.ovalGeometry;
            Rect rect = oval.getFaceRect(firstFace);
            int faceHeight = rect.bottom - rect.top;
            int faceWidth = rect.right - rect.left;
            Logger.debug("Face height: " + faceHeight);
            Logger.debug("Oval height: " + oval.ovalRect.height());
            Logger.debug("Face width: " + faceWidth);
            Logger.debug("Oval width: " + oval.ovalRect.width());
            float faceHeightF = faceHeight;
            // Float division keeps the fraction. Example: face 300, oval 400 gives a ratio of
            // 0.75, times scale 1.2 gives 0.9, which is OK for bounds 0.6–1.0. A value equal to
            // maxScale passes, but a value equal to minScale counts as too small.
            float heightRatio = faceHeightF / oval.ovalRect.height();
            if (oval.getScale() * heightRatio > maxScale) {
                state = FACE_TOO_BIG;
            } else {
                if (oval.getScale() * heightRatio <= minScale) {
                    Logger.debug("Too small: " + heightRatio);
                    state = FACE_TOO_SMALL;
                } else {
                    Logger.debug("===SIZE OK===");
                    Logger.debug("Face center x: " + rect.centerX());
                    Logger.debug("Face center y: " + rect.centerY());
                    Logger.debug("Frame center x: " + oval.ovalRect.centerX());
                    Logger.debug("Frame center y: " + oval.ovalRect.centerY());
                    Logger.debug("=============");
                    // Example: oval width 400 and offsetX 30 gives 7.5%, within the 10% allowed at
                    // scale 1.0. offsetX 50 gives 12.5%, which is FACE_OFF_CENTER. Exactly 10%
                    // still passes because the test is strict.
                    float offsetX = Math.abs(rect.centerX() - oval.ovalRect.centerX());
                    float offsetY = Math.abs(rect.centerY() - oval.ovalRect.centerY());
                    // offsets in percent of the oval size, allowed up to 10 per scale unit
                    if (!(offsetX / oval.ovalRect.width() * 100.0F > oval.getScale() * 10.0F)
                            && !(offsetY / oval.ovalRect.height() * 100.0F > oval.getScale() * 10.0F)) {
                        state = FACE_IN_AREA;
                    } else {
                        state = FACE_OFF_CENTER;
                    }
                }
            }
        } else {
            state = LOOK_STRAIGHT;
        }

        // A single bad frame restarts the hold, so the full delayMs must pass again.
        if (state != FACE_IN_AREA) {
            Logger.debug("Face not in area, reset counter");
            frameCount = 0;
            handler.removeCallbacksAndMessages(null);
            timerExpired = false;
            Logger.debug("internal reset face counter");
        } else {
            // The post-increment sees 0 only on the first in-area frame, which starts the timer.
            // Capture happens on the first in-area frame processed after the timer fires, not when
            // it fires.
            if (frameCount++ == 0) {
                startTime = System.currentTimeMillis();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timerExpired = true;
                    }
                }, delayMs);
            } else if (timerExpired) {
                Logger.debug("Face detection time, ms: " +
                        (System.currentTimeMillis() - startTime) + " (frame count: " + frameCount + ")");


                if (listener != null) {
                    // array() needs a heap-backed buffer. A direct ByteBuffer throws
                    // UnsupportedOperationException.
                    listener.onFaceDetected(frame.array());
                }

                // Returning here skips the hint post and leaves busy set. DetectionTask clears
                // busy afterwards.
                finished = true;

                return;
            }
        }

        int finalState = state;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleState(finalState);
            }
        });

        busy = false;
    }

    /**
     * Runs on the main looper via mainHandler.
     */
    public final void handleState(int state) {
        Logger.debug("face detection in progress, frame count: " + frameCount);

        if (this.listener != null) {
            BaseLivenessActivity activity = (BaseLivenessActivity) this.listener;

            // Every classified state restarts a 3000 ms hint timeout, so hintTimeoutRunnable runs
            // only after 3 s with no face found, or after processFaces stops posting states.
            if (state != NO_FACE_FOUND) {
                activity.hintsHandler.removeCallbacks(activity.hintRunnable);
                activity.hintsHandler.removeCallbacks(activity.hintTimeoutRunnable);
                activity.hintsHandler.postDelayed(activity.hintTimeoutRunnable, 3000L);
            }

            boolean isFaceInSuitableRange = state == FACE_IN_AREA;
            // The frame is marked as filled only for FACE_IN_AREA.
            activity.faceAreaView.setFaceIntoFrame(isFaceInSuitableRange);

            switch (state) {
                case NO_FACE_FOUND:
                    Logger.debug("No face found");
                    break;
                case FACE_IN_AREA:
                    Logger.debug("Face OK, incrementing successful count");
                    activity.helpUiFragment.clearHintText();
                    activity.helpUiFragment.setHintText(activity.getString(FaceMessages.bio_face_hints_2_ok));
                    break;
                case FACE_TOO_BIG:
                    Logger.debug("Face too big, move away");
                    activity.helpUiFragment.setHintText(activity.getString(FaceMessages.bio_face_hints_2_far));
                    break;
                case FACE_TOO_SMALL:
                    Logger.debug("Move closer");
                    activity.helpUiFragment.setHintText(activity.getString(FaceMessages.bio_face_hints_2_close));
                    break;
                case FACE_OFF_CENTER:
                    Logger.debug("Face not centered");
                    activity.helpUiFragment.setHintText(activity.getString(FaceMessages.bio_face_hints_2_center));
                    break;
                case LOOK_STRAIGHT:
                    Logger.debug("Look straight");
                    activity.helpUiFragment.setHintText(activity.getString(FaceMessages.bio_face_hints_2_look));
                    break;
            }
        }
    }

    /**
     * Sets finished, so later processFaces calls only collect ids and never reach the null
     * listener.
     */
    public void release() {
        this.detector.close();
        this.listener = null;
        finished = true;
    }

    /**
     * Also cancels a pending hold timer, so it cannot set timerExpired after a reset.
     */
    public void reset() {
        // Restores every per-capture field, including finished and delayMs, and replaces the id
        // list instead of clearing it. It does not reopen a detector closed by release.
        Logger.debug("Public reset face detector module");
        frameCount = 0;
        handler.removeCallbacksAndMessages(null);
        busy = false;
        timerExpired = false;
        finished = false;
        delayMs = 1000;
        faceIds = new ArrayList<>();
    }

    /**
     * Used as a method reference when posting NO_FACE_FOUND to the main looper.
     */
    private void handleNoFace() {
        handleState(NO_FACE_FOUND);
    }

    /**
     * Called once per capture with the frame's backing byte array.
     */
    public interface FaceDetectionListener {
        void onFaceDetected(byte[] image);
    }
}
