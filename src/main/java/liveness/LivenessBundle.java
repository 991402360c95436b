package liveness;

import android.graphics.Bitmap;

/**
 * A liveness result with the session id and the two images it was made from.
 */
public class LivenessBundle {

    public final String id;
    public final LivenessResult result;
    public final Bitmap[] images;

    /**
     * Keeps the given array itself; later writes to it show here.
     */
    public LivenessBundle(String id, LivenessResult result, Bitmap[] images) {
        this.id = id;
        this.result = result;
        this.images = images;
    }
}
