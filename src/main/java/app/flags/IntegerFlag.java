/*
 * Reads an integer flag from SharedPreferences through TaskExecutor. Any exception from that
 * execution is logged as a warning, and the supplied default is returned.
 */
package app.flags;

import android.content.SharedPreferences;
import android.util.Log;

import util.TaskExecutor;

public final class IntegerFlag extends FlagReader<Integer> {

    // region read data from SharedPreferences

    public static Integer getFlag(final SharedPreferences preferences, final String flag, Integer defaultValue) {
        try {
            // getInt takes a primitive int, so a null defaultValue throws on unboxing inside the
            // task instead of coming back as null.
            return TaskExecutor.execute(() -> preferences.getInt(flag, defaultValue));
        } catch (Exception e) {
            String errorMessage = String.valueOf(e.getMessage());
            // A null exception message becomes the four-character text "null" here, so only an
            // empty message selects the prefix-only log text.
            Log.w("FlagDataUtils", errorMessage.length() != 0
                    ? "Flag value not available, returning default: ".concat(errorMessage)
                    : "Flag value not available, returning default: ");
            return defaultValue;
        }
    }

    // endregion
}
