package screen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.ralnevio.facesdk.LivenessCaptureActivity;

import config.LivenessConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import liveness.LivenessResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

import sdk.SdkInfo;

import stubserver.FaceServiceServer;

/** The host's part: stand-in server, SDK settings, a camera with a 90° view, frames with a bright face. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    /** Centred faces (1280x960 frames, angle 90) that fit the first and the second (zoomed) oval. */
    static final byte[] FIRST = frame(300, 360, 640), SECOND = frame(640, 780, 640), NONE = frame(0, 0, 640);
    /**
     * Every result the listener delivers; result() reads the first.
     */
    final List<LivenessResult> results = new ArrayList<>();
    final LivenessConfig config = new LivenessConfig();
    FaceServiceServer server;
    String url;
    ActivityController<LivenessCaptureActivity> controller;
    LivenessCaptureActivity activity;

    @Before
    public void setUpHost() throws Exception {
        server = new FaceServiceServer("test-key");
        url = server.url();
        SdkInfo.getInstance().requestKey = "test-key";
        // With this manufacturer the factory picks the Huawei detectors, which find the bright
        // box.
        ShadowBuild.setManufacturer("HUAWEI");
        // A default CameraInfo has facing 0, the back camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the screen on a camera with or without zoom, and gives it the preview surface. */
    void start(boolean zoom) {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Without zoom the screen ends through a dialog, as SessionEndsTest shows.
        parameters.set("zoom-supported", String.valueOf(zoom));
        parameters.set("max-zoom", "30");
        parameters.set("horizontal-view-angle", "90");
        camera.setParameters(parameters);
        camera.release();
        // SdkInfo is a singleton shared by all tests, so the listener is set again for each start.
        SdkInfo.getInstance().resultListener = results::add;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivenessCaptureActivity.class)
                .putExtra("serviceUrl", url).putExtra("config", config);
        controller = Robolectric.buildActivity(LivenessCaptureActivity.class, intent).setup();
        activity = controller.get();
        activity.camera.surfaceCreated(activity.camera.surfaceView.getHolder());
        // Runs the work the screen posted while starting.
        idle(100);
    }

    /** An NV21 frame, 1280x960, black with a white w x h box centred at (x, 480). */
    static byte[] frame(int w, int h, int x) {
        byte[] frame = new byte[1280 * 960 * 3 / 2];
        Arrays.fill(frame, 1280 * 960, frame.length, (byte) 128);
        for (int y = 480 - h / 2; y < 480 + h / 2; y++) {
            // The box spans x - w/2 to x + w/2: frame(300, 360, 640) fills columns 490 to 789 of
            // rows 300 to 659. NONE, with w = h = 0, fills nothing.
            Arrays.fill(frame, y * 1280 + x - w / 2, y * 1280 + x + w / 2, (byte) 255);
        }
        return frame;
    }

    /** Feeds the frame n times, 100 ms apart, each detected before the next. */
    void feed(byte[] frame, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            shadowOf(activity.camera.getCamera()).invokePreviewCallback(frame);
            activity.detectionExecutor.submit(() -> { }).get();
            idle(100);
        }
    }

    /** Both captures: the face held in the first oval, then in the zoomed one. */
    void captureBoth() throws Exception {
        // Thirteen frames for the first hold; the second run is twice as long, leaving room for
        // the zoom.
        feed(FIRST, 13);
        feed(SECOND, 26);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (up to 10 s) for work on other threads that ends on the main looper. */
    void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms real time, each moving the looper 10 ms; a timeout does not fail
        // here, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(10);
        }
    }

    LivenessResult result() throws InterruptedException {
        await(() -> !results.isEmpty());
        // Throws IndexOutOfBoundsException when no result came within the wait.
        return results.get(0);
    }
}
