/*
 * Declares the two callbacks that FaceServiceBase reports through: one receives a match result,
 * and the other supplies a capture's id, try id and flag and receives the liveness bundle on the
 * handler's looper.
 */
package com.ralnevio.facesdk.service;

import liveness.LivenessBundle;

import match.MatchResult;

public interface FaceServiceCallbacks {

    interface MatchCallback {
        void onResult(MatchResult result);
    }

    interface CaptureCallback {
        String getId();
        int getTryId();
        boolean isCftEnabled();
        void deliverResult(LivenessBundle livenessResult);
    }

}
