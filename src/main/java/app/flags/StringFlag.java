/*
 * Reads a string flag from SharedPreferences through TaskExecutor. Failures are logged as warnings
 * and replaced by the caller's default, which may itself be null.
 */
package app.flags;

import android.content.SharedPreferences;
import android.util.Log;

import util.TaskExecutor;

public final class StringFlag extends FlagReader<String> {

    // region read data from SharedPreferences

    public static String getFlag(final SharedPreferences preferences, final String flag, String defaultValue) {
        try {
            // Unlike the numeric readers, no unboxing happens here, so a null default is legal and
            // comes back unchanged when the key is absent.
            return TaskExecutor.execute(() -> preferences.getString(flag, defaultValue));
        } catch (Exception e) {
            String errorMessage = String.valueOf(e.getMessage());
            // A null exception message is rendered as "null" by String.valueOf; only an empty
            // message yields the prefix alone.
            Log.w("FlagDataUtils", errorMessage.length() != 0
                    ? "Flag value not available, returning default: ".concat(errorMessage)
                    : "Flag value not available, returning default: ");
            return defaultValue;
        }
    }

    // endregion
}
