/*
 * Runs one detection pass on a captured frame and hands the faces, together with that same frame,
 * to the owning module.
 */
package app.detection.vision;

import java.nio.ByteBuffer;

import logging.Logger;

public class DetectionTask implements Runnable {

    public final ByteBuffer frame;
    public final int width;
    public final int height;
    public final int rotation;
    public final FaceDetectionModule owner;

    public DetectionTask(FaceDetectionModule owner, ByteBuffer frame, int width, int height, int rotation) {
        this.owner = owner;
        this.frame = frame;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        Logger.debug("Run face detection");
        owner.processFaces(owner.detector.detectFaces(frame, width, height, rotation), frame);
        // processFaces returns early without clearing busy once capture fires or finished is set,
        // so this line clears it on those paths.
        FaceDetectionModule.setBusy(owner, false);
    }
}
