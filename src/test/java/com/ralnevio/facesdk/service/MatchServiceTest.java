/*
 * Checks ConfiguredFaceService.matchAsync against a local FaceServiceServer. Flat grey bitmaps are
 * wrapped as FaceDetectionResult objects in a DetectionSettings with a threshold, and the match
 * runs asynchronously. The test then polls until the callback stores a MatchResult. One test
 * covers the threshold decision, a serialization failure, a server error code and an unreachable
 * host.
 */
package com.ralnevio.facesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import app.detection.settings.DetectionSettings;
import enums.ServerErrorCode;
import errors.SerializationException;
import errors.ServerException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import match.MatchResult;
import model.FaceDetectionResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.FaceServiceServer;

@RunWith(RobolectricTestRunner.class)
public class MatchServiceTest {

    /**
     * Builds a 64x64 ARGB bitmap where every pixel has the same grey; Color.rgb packs each channel
     * into 8 bits, so level is meant to lie in 0..255.
     */
    static Bitmap grey(int level) {
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, Color.rgb(level, level, level));
        return Bitmap.createBitmap(pixels, 64, 64, Bitmap.Config.ARGB_8888);
    }

    /**
     * Each image, in order and null included, becomes one FaceDetectionResult. The threshold is
     * set on the settings before the call, and the callback stores the outcome in an
     * AtomicReference so the polling thread sees it.
     */
    private static MatchResult match(String url, float threshold, Bitmap... images) throws Exception {
        List<FaceDetectionResult> faces = new ArrayList<>();
        for (Bitmap image : images) {
            faces.add(new FaceDetectionResult(image));
        }
        DetectionSettings settings = new DetectionSettings(faces);
        settings.threshold = threshold;
        AtomicReference<MatchResult> result = new AtomicReference<>();
        new ConfiguredFaceService(url, false).matchAsync(settings, result::set);
        // Polls at most 1000 times, 10 ms apart (about 10 s). Each round idles the Robolectric
        // main looper so callbacks posted there run, and the loop stops as soon as a result is
        // set.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A callback that never fires leaves null, and the test fails here instead of returning
        // null to the caller.
        assertNotNull(result.get());
        return result.get();
    }

    @Test
    public void matchDecidesByThresholdAndReportsEveryError() throws Exception {
        FaceServiceServer server = new FaceServiceServer("key");
        try {
            MatchResult close = match(server.url(), 0.5f, grey(200), grey(100));
            // With a tolerance of 0.05, any similarity from 0.55 to 0.65 passes for the grey 200
            // against grey 100 pair.
            assertEquals(0.6, close.similarity, 0.05);
            assertTrue(close.matched);
            // Same pair at a stricter threshold: a similarity near 0.6 stays below 0.75, so
            // matched must be false.
            MatchResult strict = match(server.url(), 0.75f, grey(200), grey(100));
            assertFalse(strict.matched);

            // A null second image must surface as a SerializationException in the result's error
            // rather than a thrown exception.
            assertTrue(match(server.url(), 0.5f, grey(200), null).error instanceof SerializationException);
            // One face only: the server answers code 2
            Exception serverError = match(server.url(), 0.5f, grey(200)).error;
            assertEquals(ServerErrorCode.INVALID_REQUEST, ((ServerException) serverError).getCode());
        } finally {
            server.stop();
        }
        // Port 1 on loopback, after the server is gone: the result must still arrive, carrying an
        // error and matched false.
        MatchResult unreachable = match("http://127.0.0.1:1", 0.5f, grey(200), grey(200));
        assertNotNull(unreachable.error);
        assertFalse(unreachable.matched);
    }
}
