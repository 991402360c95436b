/*
 * Reads a long flag from SharedPreferences through TaskExecutor. If execution throws, the
 * exception message is logged as a warning and the caller's default is returned unchanged.
 */
package app.flags;

import android.content.SharedPreferences;
import android.util.Log;

import util.TaskExecutor;

public final class LongFlag extends FlagReader<Long> {

    // region read data from SharedPreferences

    public static Long getFlag(final SharedPreferences preferences, final String flag, Long defaultValue) {
        try {
            // getLong needs a primitive long, so a null defaultValue cannot pass through and fails
            // on unboxing within the task.
            return TaskExecutor.execute(() -> preferences.getLong(flag, defaultValue));
        } catch (Exception e) {
            String errorMessage = String.valueOf(e.getMessage());
            // With String.valueOf, a null message logs as "null" after the prefix; the shorter
            // branch is reached only for an empty message.
            Log.w("FlagDataUtils", errorMessage.length() != 0
                    ? "Flag value not available, returning default: ".concat(errorMessage)
                    : "Flag value not available, returning default: ");
            return defaultValue;
        }
    }

    // endregion
}
