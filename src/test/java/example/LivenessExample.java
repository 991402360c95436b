package example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.ralnevio.facesdk.LivenessCaptureActivity;

import config.LivenessConfig;

import java.time.Duration;
import java.util.Arrays;

import liveness.LivenessResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

import sdk.SdkInfo;

import stubserver.FaceServiceServer;

/**
 * The start: plays the host app. Starts the stand-in service, runs a liveness session on fake
 * camera frames (a bright face box, first near, then bigger after the zoom) and prints the result.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessExample {

    @Test
    public void run() throws Exception {
        FaceServiceServer server = new FaceServiceServer("example-key");
        // The key must equal the server's; with another key the service answers an error.
        SdkInfo.getInstance().requestKey = "example-key";
        LivenessResult[] result = new LivenessResult[1];
        SdkInfo.getInstance().resultListener = r -> result[0] = r;

        // A Huawei device (the stand-in vision library finds the face) with a front camera with zoom
        ShadowBuild.setManufacturer("HUAWEI");
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        // Parameters go on a camera opened and released here, before the screen opens its own.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        parameters.set("horizontal-view-angle", "90");
        camera.setParameters(parameters);
        camera.release();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivenessCaptureActivity.class)
                .putExtra("serviceUrl", server.url()).putExtra("config", new LivenessConfig());
        LivenessCaptureActivity activity = Robolectric.buildActivity(LivenessCaptureActivity.class, intent).setup().get();
        // The test hands the preview surface over itself by calling this callback.
        activity.camera.surfaceCreated(activity.camera.surfaceView.getHolder());

        // 1280x960 frames, 100 ms apart: the face in the first oval, and after the zoom in the bigger one
        byte[] near = frame(300, 360), zoomed = frame(660, 800);
        boolean zoom = false;
        // At most 200 frames, about 20 s of looper time.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            // Once a zoom is pending the loop stays on the zoomed frame for good.
            zoom |= activity.smoothZoomPending;
            shadowOf(activity.camera.getCamera()).invokePreviewCallback(zoom ? zoomed : near);
            // An empty task: waiting on it lets the frame's detection finish before the clock
            // moves on.
            activity.detectionExecutor.submit(() -> { }).get();
            Thread.sleep(20); // the service call runs on its own thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        server.stop();

        LivenessResult r = result[0];
        assertNotNull("no result", r);
        System.out.println("Liveness result: status " + r.status + ", error " + (r.error == null ? "none" : r.error.code));
        for (int i = 0; r.images != null && i < r.images.length; i++) {
            System.out.println("  image " + i + ": " + r.images[i].getWidth() + "x" + r.images[i].getHeight());
        }
    }

    /** An NV21 frame, 1280x960, black with a white w x h face box in the middle. */
    private static byte[] frame(int w, int h) {
        // 1280 * 960 = 1,228,800 Y bytes, 1,843,200 in all.
        byte[] frame = new byte[1280 * 960 * 3 / 2];
        Arrays.fill(frame, 1280 * 960, frame.length, (byte) 128);
        // The box is centred at (640, 480), the middle of the frame.
        for (int y = 480 - h / 2; y < 480 + h / 2; y++) {
            Arrays.fill(frame, y * 1280 + 640 - w / 2, y * 1280 + 640 + w / 2, (byte) 255);
        }
        return frame;
    }
}
