/*
 * Maps the SDK's message string resources to constants: two default error texts, a timeout title
 * and message, and five face hint texts. Each constant is a resource id to pass to
 * Context.getString or a TextView, not the text itself.
 */
package res;

import com.ralnevio.facesdk.R;

/**
 * String resources of the messages the SDK shows.
 */
public final class FaceMessages {
    public static final int ERROR_DEFAULT_1 = R.string.face_error_default_1;
    public static final int ERROR_DEFAULT_2 = R.string.face_error_default_2;
    public static final int timeoutTitle = R.string.face_timeout_title;
    public static final int timeoutMessage = R.string.face_timeout_message;
    public static final int bio_face_hints_2_ok = R.string.bio_face_hints_2_ok;
    public static final int bio_face_hints_2_far = R.string.bio_face_hints_2_far;
    public static final int bio_face_hints_2_close = R.string.bio_face_hints_2_close;
    public static final int bio_face_hints_2_center = R.string.bio_face_hints_2_center;
    public static final int bio_face_hints_2_look = R.string.bio_face_hints_2_look;
}
