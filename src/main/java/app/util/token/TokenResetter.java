package app.util.token;

/**
 * Reports an empty token to the callback.
 */
public final class TokenResetter {

    /**
     * Calls back immediately on the calling thread; listener must not be null.
     */
    public static void clearToken(TokenSource.TokenCallback listener) {
        listener.onToken("");
    }
}
