/*
 * Reads a boolean flag from SharedPreferences through TaskExecutor. If that execution throws, it
 * logs a warning and hands back the caller's default instead.
 */
package app.flags;

import android.content.SharedPreferences;
import android.util.Log;

import util.TaskExecutor;

public final class BooleanFlag extends FlagReader<Boolean> {

    // region read data from SharedPreferences

    public static Boolean getFlag(final SharedPreferences preferences, final String flag, Boolean defaultValue) {
        try {
            // The default is unboxed for getBoolean, so a null defaultValue fails inside the task
            // rather than being returned directly.
            return TaskExecutor.execute(() -> preferences.getBoolean(flag, defaultValue));
        } catch (Exception e) {
            String errorMessage = String.valueOf(e.getMessage());
            // String.valueOf turns a null message into the text "null", so the bare prefix is
            // logged only when the message is exactly empty.
            Log.w("FlagDataUtils", errorMessage.length() != 0
                    ? "Flag value not available, returning default: ".concat(errorMessage)
                    : "Flag value not available, returning default: ");
            return defaultValue;
        }
    }

    // endregion
}
