/*
 * Names the SDK's color resource ids for text and the progress tint, taken from R.
 */
package res;

import com.ralnevio.facesdk.R;

public final class ColorIds {
    public static final int TEXT_PRIMARY = R.color.face_text_primary;
    public static final int TEXT_SECONDARY_DARK = R.color.face_text_secondary_dark;
    public static final int PROGRESS_TINT = R.color.face_progress_tint;
}
