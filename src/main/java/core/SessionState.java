package core;

import callback.ResultListener;

/**
 * The state of the running liveness session.
 */
public class SessionState {

    /**
     * Receives the result of the running session.
     */
    public ResultListener resultListener;
    public boolean inProgress;
}
