/*
 * Names the SDK's hint drawable resource ids, one each for the plain, dark, white and black
 * variants.
 */
package res;

import com.ralnevio.facesdk.R;

public final class DrawableIds {
    public static final int HINT = R.drawable.face_hint;
    public static final int HINT_DARK = R.drawable.face_hint_dark;
    public static final int HINT_WHITE = R.drawable.face_hint_white;
    public static final int HINT_BLACK = R.drawable.face_hint_black;
}
