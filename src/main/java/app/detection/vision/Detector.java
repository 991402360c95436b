/*
 * The shared detector contract: report whether it is available, and release it.
 */
package app.detection.vision;

public interface Detector {

    boolean isAvailable();

    void close();
}
