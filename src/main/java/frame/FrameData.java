package frame;

/**
 * A camera frame (NV21) with its size and its rotation in degrees.
 */
public class FrameData {

    public final int width;
    public final int height;
    public final int rotation;
    /**
     * NV21 takes width * height * 3 / 2 bytes, e.g. 460800 for 640x480.
     */
    public final byte[] data;

    public FrameData(int width, int height, int rotation, byte[] data) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.data = data;
    }
}
