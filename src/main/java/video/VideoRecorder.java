package video;

/**
 * Records the session's video.
 */
public interface VideoRecorder {

    /**
     * Set this before stop; only the listener present at stop gets the file.
     */
    void setListener(Listener listener);

    void start();

    /** Ends the recording and hands its file to the listener. */
    void stop();

    interface Listener {
        void onRecordingFinished(String filePath);
    }
}
