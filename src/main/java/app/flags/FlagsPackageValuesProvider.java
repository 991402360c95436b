package app.flags;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;

import logging.Logger;

/**
 * Finds the preferences that hold the feature flags.
 */
public final class FlagsPackageValuesProvider {

    private static final String PREFERENCES_NAME = "feature_flags";

    /** The packages whose preferences may hold the flags, in order. */
    public static List<String> getCandidatePackageNames() {
        return Collections.singletonList("com.ralnevio.facesdk");
    }

    /** The flags' preferences of the first package whose context can be created; throws when none can. */
    public static SharedPreferences getPreferences(Context context, List<String> names) throws PackageManager.NameNotFoundException {
        // Tries the names in order and returns the first package whose context can be created;
        // createPackageContext throws NameNotFoundException for a package that is not installed,
        // so the loop moves on.
        for (String name : names) {
            try {
                return context.createPackageContext(name, 0).getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warning("No package context for " + name);
            }
        }
        // Also reached at once for an empty list.
        throw new PackageManager.NameNotFoundException("No package context for the flags: " + names);
    }
}
