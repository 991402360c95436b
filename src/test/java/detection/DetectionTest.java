/*
 * Tests detector selection and the frame-based detectors with synthetic images. DetectorFactory
 * chooses detector classes from a force flag or from Build.MANUFACTURER. HuaweiFaceDetector finds
 * a bright box in an NV21 frame, maps it for rotation and keeps a face id across frames.
 * HuaweiLandmarkDetector places typed landmarks inside a bright bitmap box, and BitmapConverter
 * turns NV21 grey levels into an upright bitmap. The frame helper keeps chroma neutral, so only
 * the Y plane carries the picture.
 */
package detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;

import com.ralnevio.facesdk.detector.huawei.HuaweiFaceDetector;
import com.ralnevio.facesdk.detector.huawei.HuaweiLandmarkDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import app.detection.vision.DetectorFactory;
import face.BitmapFaceData;
import face.DetectedFace;
import googlevision.GoogleBitmapDetector;
import googlevision.GoogleFaceDetector;
import imaging.BitmapConverter;

@RunWith(RobolectricTestRunner.class)
public class DetectionTest {

    /** An NV21 frame, black with chroma 128, whose Y plane is 255 inside the box. */
    private static ByteBuffer frame(int width, int height, Rect face) {
        // NV21 is a full-size Y plane followed by interleaved chroma at half size in total; for
        // 40x30 that is 1200 + 600 = 1800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Only the chroma part, from the end of the Y plane onward, is set to 128; the Y plane
        // stays 0 (black).
        Arrays.fill(data, width * height, data.length, (byte) 128);
        // Rows top..bottom-1 and columns left..right-1 are filled, so right and bottom are
        // exclusive as in Rect; an empty Rect writes nothing.
        for (int y = face.top; y < face.bottom; y++) {
            Arrays.fill(data, y * width + face.left, y * width + face.right, (byte) 255);
        }
        // ByteBuffer.wrap shares the array and starts at position 0, so the detector reads the
        // frame from its first byte.
        return ByteBuffer.wrap(data);
    }

    /**
     * Forcing true yields the Huawei classes whatever the device. False on the default Robolectric
     * manufacturer yields the Google classes, and each of the two manufacturer strings set below
     * switches back to the Huawei ones.
     */
    @Test
    public void factoryTakesHuaweiWhenForcedOrOnHuaweiAndHonorElseGoogle() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(DetectorFactory.createDetector(context, true) instanceof HuaweiFaceDetector);
        assertTrue(DetectorFactory.createBitmapDetector(context, true) instanceof HuaweiLandmarkDetector);
        assertTrue(DetectorFactory.createDetector(context, false) instanceof GoogleFaceDetector);
        assertTrue(DetectorFactory.createBitmapDetector(context, false) instanceof GoogleBitmapDetector);
        // Build.MANUFACTURER is static and changed by reflection, so the old value is kept to be
        // restored; otherwise later tests in the same process would see the changed value.
        String manufacturer = Build.MANUFACTURER;
        try {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
            assertTrue(DetectorFactory.createDetector(context, false) instanceof HuaweiFaceDetector);
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "honor");
            assertTrue(DetectorFactory.createBitmapDetector(context, false) instanceof HuaweiLandmarkDetector);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }

    /**
     * A 10x20 white box at (10, 5) in a 40x30 frame must come back as one face. Its position is
     * the box's top-left corner, its size is the box size, its eulerY is 0, and all its landmarks
     * lie in the box.
     */
    @Test
    public void huaweiDetectorGivesFaceBoxAndKeepsIdUntilFaceLeaves() {
        HuaweiFaceDetector detector = new HuaweiFaceDetector();
        assertTrue(detector.isAvailable());
        Rect box = new Rect(10, 5, 20, 25);
        List<DetectedFace> faces = detector.detectFaces(frame(40, 30, box), 40, 30, 0);
        assertEquals(1, faces.size());
        DetectedFace face = faces.get(0);
        assertEquals(10F, face.position.x, 0F);
        assertEquals(5F, face.position.y, 0F);
        assertEquals(10F, face.width, 0F);
        assertEquals(20F, face.height, 0F);
        assertEquals(0F, face.eulerY, 0F);
        assertTrue(!face.landmarks.isEmpty());
        for (BitmapFaceData landmark : face.landmarks) {
            // The casts truncate the coordinates, and Rect.contains excludes the right and bottom
            // edges, so landmarks must fall strictly within the white pixels.
            assertTrue(box.contains((int) landmark.point.x, (int) landmark.point.y));
        }
        // Rotation 90: the 10x20 box of the raw frame is 20x10 upright.
        DetectedFace turned = detector.detectFaces(frame(40, 30, box), 40, 30, 90).get(0);
        // A face seen in consecutive frames keeps its id. At rotation 90 the sides swap, and the
        // expected position moves from (10, 5) to (5, 10).
        assertEquals(face.id, turned.id);
        assertEquals(5F, turned.position.x, 0F);
        assertEquals(10F, turned.position.y, 0F);
        assertEquals(20F, turned.width, 0F);

        // An empty Rect gives a frame without bright pixels, so no face is reported.
        assertTrue(detector.detectFaces(frame(40, 30, new Rect()), 40, 30, 0).isEmpty());
        // After a frame without a face, the same box is treated as a new face and gets a different
        // id.
        assertNotEquals(face.id, detector.detectFaces(frame(40, 30, box), 40, 30, 0).get(0).id);
        // After close the detector reports itself unavailable.
        detector.close();
        assertFalse(detector.isAvailable());
    }

    /**
     * A 30x30 black bitmap with a white box from (8, 4) to (20, 24), exclusive; every landmark
     * must land inside that box with a type from 0 to 11.
     */
    @Test
    public void huaweiLandmarksOfBitmapLieInItsBrightBox() {
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        Rect box = new Rect(8, 4, 20, 24);
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
        HuaweiLandmarkDetector detector = new HuaweiLandmarkDetector();
        assertTrue(detector.isAvailable());
        List<BitmapFaceData> landmarks = detector.detectBitmap(bitmap);
        assertTrue(!landmarks.isEmpty());
        for (BitmapFaceData landmark : landmarks) {
            assertTrue(box.contains((int) landmark.point.x, (int) landmark.point.y));
            assertTrue(landmark.type >= 0 && landmark.type <= 11);
        }
        detector.close();
        assertFalse(detector.isAvailable());
    }

    /**
     * The array is 12 bytes: 8 for Y and 4 for chroma. Every byte is filled with 128 so the chroma
     * is neutral, and then only the first Y byte, pixel (0, 0), becomes white.
     */
    @Test
    public void nv21BecomesBitmapWithItsGreyLevelsTurnedUpright() {
        // 4x2 frame: white top-left corner, grey elsewhere.
        byte[] nv21 = new byte[4 * 2 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        nv21[0] = (byte) 255;
        // At rotation 0 the size stays 4x2, and each Y value becomes the pixel's grey level: 255
        // gives white and 128 gives rgb(128, 128, 128).
        Bitmap upright = BitmapConverter.toBitmap(nv21, 4, 2, 0);
        assertEquals(4, upright.getWidth());
        assertEquals(Color.WHITE, upright.getPixel(0, 0));
        assertEquals(Color.rgb(128, 128, 128), upright.getPixel(3, 1));

        // At rotation 90 the bitmap becomes 2x4, and the white top-left pixel moves to (1, 0), the
        // top-right corner, as a clockwise quarter turn moves it.
        Bitmap turned = BitmapConverter.toBitmap(nv21, 4, 2, 90);
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        assertEquals(Color.WHITE, turned.getPixel(1, 0));
        assertEquals(Color.rgb(128, 128, 128), turned.getPixel(0, 0));
    }
}
