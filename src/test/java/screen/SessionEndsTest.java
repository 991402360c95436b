/*
 * Checks how a session ends and when it can go on. It covers cancel by three routes, a timeout
 * that offers a retry while attempts remain, pause, a camera without zoom, and a service error
 * followed by a retry. It also checks how canRetry counts attempts. awaitErrors waits until the
 * error text contains a message and then checks that the result container is shown.
 */
package screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import enums.ErrorType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import res.FaceMessages;
import res.ViewIds;

import sdk.SdkInfo;

public class SessionEndsTest extends ScreenTestBase {

    @Test
    public void cancelCloseAndBackGiveCancelled() throws Exception {
        // Round 0 clicks HELP_PRIMARY_BUTTON, round 1 NAVIGATION_BUTTON and round 2 presses back.
        // Clearing results first makes result() read this round's outcome.
        for (int i = 0; i < 3; i++) {
            results.clear();
            start(true);
            if (i == 2) {
                activity.onBackPressed();
            } else {
                activity.findViewById(i == 0 ? ViewIds.HELP_PRIMARY_BUTTON : ViewIds.NAVIGATION_BUTTON).performClick();
            }
            assertEquals(ErrorType.CANCELLED, result().error.getCode());
        }
    }

    @Test
    public void timeoutOffersRetryWhileAttemptsRemain() throws Exception {
        // With one attempt, the first timeout shows the error screen with a retry, and the second
        // timeout ends the session with PROCESSING_TIMEOUT.
        config.attemptsCount = 1;
        start(true);
        // The first capture, then the face stays far
        feed(FIRST, 23);
        // 20000 ms of looper time is idled so the session's timeout can fire without waiting in
        // real time.
        idle(20000);
        awaitErrors(FaceMessages.timeoutTitle);
        // The retry button hides the result container again before the second run.
        activity.findViewById(ViewIds.PRIMARY_BUTTON_ALT).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(ViewIds.resultContainer).getVisibility());
        feed(FIRST, 23);
        idle(20000);
        assertEquals(ErrorType.PROCESSING_TIMEOUT, result().error.getCode());
    }

    @Test
    public void pauseStopsTheSession() throws Exception {
        start(true);
        feed(FIRST, 13);
        // Pausing after the first capture is expected to show the timeout title, set statusCode to
        // 3 and leave no active session.
        controller.pause();
        awaitErrors(FaceMessages.timeoutTitle);
        assertEquals(3, activity.statusCode);
        assertFalse(activity.sessionActive);
    }

    @Test
    public void cameraWithoutZoomEndsThroughTheDialog() throws Exception {
        // start(false) sets zoom-supported to false. The test expects a dialog whose positive
        // button ends the session with ZOOM_NOT_SUPPORTED.
        start(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ErrorType.ZOOM_NOT_SUPPORTED, result().error.getCode());
    }

    @Test
    public void serviceErrorShowsErrorsAndRetryRestarts() throws Exception {
        // The server cannot unmask the request: it answers an error
        SdkInfo.getInstance().requestKey = "another-key";
        start(true);
        captureBoth();
        // After both captures the request fails on the server, and the default error message must
        // appear.
        awaitErrors(FaceMessages.ERROR_DEFAULT_1);
        activity.findViewById(ViewIds.PRIMARY_BUTTON_ALT).performClick();
        // After a retry, thirteen FIRST frames start a new session, and no result has reached the
        // listener, so the error did not end the session.
        feed(FIRST, 13);
        assertTrue(activity.sessionActive);
        assertTrue(results.isEmpty());
    }

    /**
     * Each call uses up one attempt: with 2 the answers are true, true, false. With 0 the call
     * still answers true.
     */
    @Test
    public void canRetryCountsAttempts() throws Exception {
        start(true);
        activity.config.attemptsCount = 2;
        assertTrue(activity.canRetry());
        assertTrue(activity.canRetry());
        assertFalse(activity.canRetry());
        activity.config.attemptsCount = 0;
        assertTrue(activity.canRetry());
    }

    /**
     * await returns quietly after 10 s, so the condition is asserted again to fail with a clear
     * message. The result container must then be VISIBLE.
     */
    private void awaitErrors(int message) throws InterruptedException {
        TextView errors = activity.findViewById(ViewIds.ERROR_TEXT);
        await(() -> errors.getText().toString().contains(activity.getString(message)));
        assertTrue(errors.getText().toString().contains(activity.getString(message)));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.resultContainer).getVisibility());
    }
}
