package errors;

/**
 * A request could not be turned into its body.
 */
public class SerializationException extends Exception {

    /**
     * Checked, so callers must catch or declare it.
     */
    public SerializationException(String message) {
        super(message);
    }
}
