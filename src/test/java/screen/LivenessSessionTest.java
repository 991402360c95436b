/*
 * Drives LivenessCaptureActivity through ScreenTestBase with synthetic frames and checks what a
 * session produces. It covers a pass with two images, the upload of a recorded video under its
 * tag, hint text that follows the face's size, place and turn, and the hold rule. Under that rule
 * a bad frame restarts the count, and losing the face between captures yields UNKNOWN. Frames are
 * fed 100 ms apart, so frame counts stand for time.
 */
package screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import enums.LivenessStatus;

import face.DetectedFace;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import liveness.LivenessResult;

import org.junit.Test;

import res.FaceMessages;
import res.ViewIds;

import video.FaceVideoRecorder;

public class LivenessSessionTest extends ScreenTestBase {

    /**
     * Holding the face for both captures must give PASSED with no error and exactly two images.
     */
    @Test
    public void sessionPassesWithTwoImages() throws Exception {
        start(true);
        captureBoth();
        LivenessResult result = result();
        assertNull(result.error);
        assertEquals(LivenessStatus.PASSED, result.status);
        assertEquals(2, result.images.length);
    }

    @Test
    public void recordedVideoIsUploadedWithItsTag() throws Exception {
        // Recording must be enabled in the config before start, because start passes the config to
        // the activity in the intent.
        config.videoRecordingEnabled = true;
        start(true);
        feed(FIRST, 13);
        // MediaRecorder writes nothing on this host: the test gives the recording its bytes
        byte[] video = {1, 2, 3};
        // The bytes are written after the first capture and before the second, and the cast
        // expects the activity's recorder to be a FaceVideoRecorder.
        Files.write(Paths.get(((FaceVideoRecorder) activity.videoRecorder).filePath), video);
        feed(SECOND, 26);
        // The upload ends on another thread, so the test waits until the server holds an entry
        // under the liveness_default tag, then compares its bytes.
        await(() -> server.videos.containsKey("liveness_default"));
        assertArrayEquals(video, server.videos.get("liveness_default"));
    }

    @Test
    public void hintsFollowTheFace() throws Exception {
        start(true);
        TextView hint = activity.findViewById(ViewIds.HELP_TEXT);
        // Each hint is read after a single frame: a 500x600 box is expected to give
        // bio_face_hints_2_far, 150x200 bio_face_hints_2_close, and a correctly sized box 100 px
        // right of centre bio_face_hints_2_center.
        feed(frame(500, 600, 640), 1);
        assertEquals(activity.getString(FaceMessages.bio_face_hints_2_far), hint.getText().toString());
        feed(frame(150, 200, 640), 1);
        assertEquals(activity.getString(FaceMessages.bio_face_hints_2_close), hint.getText().toString());
        feed(frame(300, 360, 740), 1);
        assertEquals(activity.getString(FaceMessages.bio_face_hints_2_center), hint.getText().toString());
        // The stand-in detector finds no turned faces: the module gets one directly
        activity.faceDetector.processFaces(Collections.singletonList(new DetectedFace(1, new PointF(490, 300),
                300, 360, 20, 0, null, 0, 0, 0)), ByteBuffer.wrap(FIRST));
        idle(100);
        assertEquals(activity.getString(FaceMessages.bio_face_hints_2_look), hint.getText().toString());
        feed(FIRST, 1);
        // A fitting centred frame after the turned face shows the ok hint, and after 3000 ms of
        // idle time the hint view is GONE.
        assertEquals(activity.getString(FaceMessages.bio_face_hints_2_ok), hint.getText().toString());
        idle(3000);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void faceMustStayAndStaySame() throws Exception {
        start(true);
        // A bad frame restarts the one-second hold
        feed(FIRST, 8);
        feed(frame(150, 200, 640), 1);
        feed(FIRST, 10);
        assertFalse(activity.sessionActive);
        feed(FIRST, 3);
        assertTrue(activity.sessionActive);
        // A face lost between the captures is another face: not PASSED
        feed(SECOND, 12);
        // A single frame without a face between the two runs of SECOND frames is enough to turn
        // the outcome into UNKNOWN.
        feed(NONE, 1);
        feed(SECOND, 14);
        assertEquals(LivenessStatus.UNKNOWN, result().status);
    }
}
