/*
 * Holds a liveness session's outcome in public, mutable fields: a status or an error, the session
 * id and the captured images. The builder fills one instance in place. withErrorAndImages sets the
 * images and then delegates to withError for the id and the error.
 */
package liveness;

import android.graphics.Bitmap;

import enums.LivenessStatus;

import errors.ErrorInfo;

/**
 * What a liveness session gives the host: the status, or the error, with the captured images.
 */
public class LivenessResult {

    public String id;
    public ErrorInfo error;
    public LivenessStatus status;
    public Bitmap[] images;

    public LivenessResult() {
    }

    public LivenessResult(ErrorInfo error) {
        this.error = error;
    }

    public ErrorInfo getError() {
        return error;
    }

    public LivenessStatus getLiveness() {
        return status;
    }

    public static class LivenessResultBuilder {

        /**
         * build() returns this same instance, so builder calls made after build still change the
         * result already handed out.
         */
        private final LivenessResult result = new LivenessResult();

        public LivenessResultBuilder withError(String id, ErrorInfo error) {
            result.id = id;
            result.error = error;
            return this;
        }

        public LivenessResultBuilder withErrorAndImages(String id, ErrorInfo error, Bitmap[] images) {
            result.images = images;
            return withError(id, error);
        }

        public LivenessResult build() {
            return result;
        }
    }
}
