/*
 * Sends the SDK's messages to Android's Log at debug, info, warning or error level, all under one
 * tag.
 */
package logging;

import android.util.Log;

/**
 * The SDK's log lines, under one tag.
 */
public final class Logger {
    private static final String TAG = "FaceSDK";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable throwable) {
        // String.valueOf turns a null exception message into the text "null" for the log line.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
