/*
 * Runs match and liveness work off the calling thread and returns the results on a looper. Each
 * async call asks the subclass for a fresh FaceMatcher or LivenessProcessor and captures a Handler
 * for the caller's looper. It then runs the work on a new single-thread executor and posts the
 * result back through that Handler. runDetection turns both frames into bitmaps and passes them to
 * the processor along with the capture callback's id, try id and flag. It then delivers the result
 * together with both bitmaps.
 */
package com.ralnevio.facesdk.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import frame.FrameData;

import imaging.BitmapConverter;

import liveness.LivenessBundle;
import liveness.LivenessResult;

import match.MatchResult;

import app.detection.settings.DetectionSettings;

/**
 * Base for services that run match and liveness requests on a background thread
 * and post the results back to the calling thread's looper
 */
public abstract class FaceServiceBase implements FaceServiceCallbacks {

    public interface FaceMatcher {
        MatchResult match(DetectionSettings request);
    }

    public interface LivenessProcessor {
        LivenessResult process(
                Context context,
                Bitmap normalImage,
                Bitmap scaledImage,
                int scaleSize,
                String id,
                int tryId,
                boolean cftEnabled
        );
    }

    public abstract LivenessProcessor createLivenessProcessor();

    public abstract FaceMatcher createMatcher();

    public void matchAsync(DetectionSettings settings, MatchCallback callback) {
        FaceMatcher matcher = createMatcher();
        // Results go to the calling thread's looper, or to the main looper if it has none
        Looper looper = Looper.myLooper();
        if (looper == null) looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);
        // A new executor runs just this one task. Calling shutdown right after execute still lets
        // the queued task finish but accepts nothing more, so the worker thread ends once the
        // match returns.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            MatchResult result = matcher.match(settings);
            handler.post(() -> {
                // A null callback is allowed; the match still runs and its result is simply
                // dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            });
        });
        executor.shutdown();
    }

    public void runAsync(Context context, FrameData normalFrame, FrameData scaledFrame, int scaleSize, CaptureCallback captureCallback) {
        // The processor is created on the calling thread, before the background task starts.
        LivenessProcessor processor = createLivenessProcessor();
        Looper looper = Looper.myLooper();
        // The looper must be resolved here on the calling thread; inside the task, Looper.myLooper
        // would look at the executor's thread instead.
        if (looper == null) looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                () -> runDetection(normalFrame, scaledFrame, processor, context, scaleSize, captureCallback, handler)
        );
        executor.shutdown();
    }

    /**
     * Runs on the executor thread, so the bitmap conversion and the blocking processor call stay
     * off the caller's thread; only deliverResult is posted through handler.
     */
    public static void runDetection(
            FrameData normalFrame,
            FrameData scaledFrame,
            LivenessProcessor processor,
            Context context,
            int scaleSize,
            CaptureCallback captureCallback,
            Handler handler
    ) {
        Bitmap normalImage = BitmapConverter.toBitmap(
                normalFrame.data,
                normalFrame.width,
                normalFrame.height,
                normalFrame.rotation
        );

        Bitmap scaledImage = BitmapConverter.toBitmap(
                scaledFrame.data,
                scaledFrame.width,
                scaledFrame.height,
                scaledFrame.rotation
        );

        LivenessResult result = processor.process(
                context,
                normalImage,
                scaledImage,
                scaleSize,
                captureCallback.getId(),
                captureCallback.getTryId(),
                captureCallback.isCftEnabled()
        );

        // The bundle keeps the normal bitmap first and the scaled one second.
        LivenessBundle bundle = new LivenessBundle(captureCallback.getId(), result, new Bitmap[] { normalImage, scaledImage });

        handler.post(() -> captureCallback.deliverResult(bundle));
    }

}
