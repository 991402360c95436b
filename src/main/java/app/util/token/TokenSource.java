package app.util.token;

/**
 * A source of auth tokens.
 */
public interface TokenSource {

    /**
     * Receives one token from a source.
     */
    interface TokenCallback {
        void onToken(String token);
    }
}
