package app.detection.vision;

import android.content.Context;
import android.os.Build;

import com.ralnevio.facesdk.detector.huawei.HuaweiFaceDetector;
import com.ralnevio.facesdk.detector.huawei.HuaweiLandmarkDetector;

import googlevision.GoogleBitmapDetector;
import googlevision.GoogleFaceDetector;

import logging.Logger;

public class DetectorFactory {

    /**
     * Returns the detector for stream detection
     *
     * @param context      context for the Google detector
     * @param forceHuawei  if true - `HuaweiFaceDetector` is chosen whenever it is available, otherwise only on Huawei and Honor devices
     * @return             implementation of the `FaceDetectorApi` for stream detection
     */
    public static FaceDetectorApi createDetector(Context context, boolean forceHuawei) {
        if (shouldUseHuawei(forceHuawei)) {
            Logger.debug("Huawei Vision detector");
            return new HuaweiFaceDetector();
        } else {
            Logger.debug("Google Vision Detector");
            return new GoogleFaceDetector(context);
        }
    }

    /**
     * Huawei is used only when its detector class is on the classpath; forceHuawei then skips the
     * manufacturer check.
     */
    public static boolean shouldUseHuawei(boolean forceHuawei) {
        try {
            // Looked up by name so the Huawei library can be left out of a build without a link
            // error.
            Class.forName("com.ralnevio.huaweivision.HuaweiFaceDetector");
        } catch (ClassNotFoundException exception) {
            Logger.warning("Huawei Face Detector was not found");
            return false;
        }

        if (forceHuawei) {
            return true;
        } else {
            String manufacturer = Build.MANUFACTURER;
            // Case-insensitive match, so "huawei" and "HONOR" both qualify.
            return manufacturer.toUpperCase().contains("HUAWEI") || manufacturer.toUpperCase().contains("HONOR");
        }
    }

    /**
     * Same selection rule as createDetector, so stream and bitmap detection use the same vendor.
     */
    public static BitmapFaceDetector createBitmapDetector(Context context, boolean forceHuawei) {
        if (shouldUseHuawei(forceHuawei)) {
            Logger.debug("Huawei Vision detector");
            return new HuaweiLandmarkDetector();
        } else {
            Logger.debug("Google Vision Detector");
            return new GoogleBitmapDetector(context);
        }
    }
}
