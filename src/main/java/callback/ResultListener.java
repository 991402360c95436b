package callback;

import liveness.LivenessResult;

/**
 * The host's receiver of the liveness result.
 */
public interface ResultListener {

    /**
     * Receives the result a session ends with.
     */
    void onResult(LivenessResult result);
}
