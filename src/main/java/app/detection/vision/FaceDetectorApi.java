package app.detection.vision;

import java.nio.ByteBuffer;
import java.util.List;

import face.DetectedFace;

/**
 * frameWidth, frameHeight and cameraRotation describe the raw frame in the buffer.
 */
public interface FaceDetectorApi extends Detector {

    /**
     * Detects faces on a frame
     *
     * @return list of detected faces
     */
    List<DetectedFace> detectFaces(ByteBuffer frame, int frameWidth, int frameHeight, int cameraRotation);
}
