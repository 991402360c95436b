/*
 * Layout resource ids for the help, error list, progress and liveness screens, used for inflation.
 */
package res;

import com.ralnevio.facesdk.R;

public final class LayoutIds {
    public static final int HELP_COLORED = R.layout.face_help_colored;
    public static final int ERROR_LIST = R.layout.face_error_list;
    public static final int PROGRESS = R.layout.face_progress;
    public static final int LIVENESS = R.layout.face_liveness;
}
