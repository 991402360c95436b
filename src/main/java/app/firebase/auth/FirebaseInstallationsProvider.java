/*
 * Gives access to the Firebase installation ID and its auth token, each returned asynchronously as
 * a Task.
 */
package app.firebase.auth;

import com.google.firebase.installations.InstallationTokenResult;

import com.google.android.gms.tasks.Task;

public interface FirebaseInstallationsProvider {

    Task<String> getInstallationId();

    Task<InstallationTokenResult> getAuthToken(boolean forceRefresh);
}
