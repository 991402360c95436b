/*
 * Lazily resolves one process-wide SharedPreferences instance through FlagsPackageValuesProvider
 * and caches it in a static field for all later callers.
 */
package app.flags;

import android.content.Context;
import android.content.SharedPreferences;

import util.TaskExecutor;

public final class SharedPreferencesProvider {
    private static SharedPreferences preferences;

    public static SharedPreferences getPreferences(final Context context) throws Exception {
        //create reference to the SharedPreferences for next calls
        synchronized (SharedPreferences.class) {
            // The first successful call decides the instance; later calls ignore their context
            // argument. If the task throws, the field stays null, so the next call tries again.
            if (preferences == null) {
                preferences = TaskExecutor.execute(() -> FlagsPackageValuesProvider
                        .getPreferences(context, FlagsPackageValuesProvider.getCandidatePackageNames()));
            }
        }

        return preferences;
    }
}
