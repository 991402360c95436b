/*
 * Carries the host's liveness options as plain fields with getters. The activity reads it back
 * from the intent extra, so every field, including the Class value, must survive Java
 * serialization.
 */
package config;

import java.io.Serializable;

/**
 * The host's settings of a liveness session (intent extra "config").
 */
public class LivenessConfig implements Serializable {

    public boolean videoRecordingEnabled;
    public Class<?> uiFragmentClass;
    public boolean locationEnabled;
    public boolean debugEnabled;
    public int attemptsCount;

    public boolean isVideoRecordingEnabled() {
        return videoRecordingEnabled;
    }

    public Class<?> getUiFragmentClass() {
        return uiFragmentClass;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public int getAttemptsCount() {
        return attemptsCount;
    }
}
