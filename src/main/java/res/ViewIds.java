/*
 * Gathers view ids from R.id under the names the code uses. The upper-case group covers help,
 * navigation, content, progress and error views. The camel-case group covers containers, the face
 * area view, the switch camera button and the controls message.
 */
package res;

import com.ralnevio.facesdk.R;

/**
 * View ids of the SDK's layouts, under the names the code uses.
 */
public final class ViewIds {
    public static final int HELP_PRIMARY_BUTTON = R.id.help_primary_button;
    public static final int HELP_SECONDARY_BUTTON = R.id.help_secondary_button;
    public static final int HELP_TEXT = R.id.help_text;
    public static final int HELP_GUIDELINE = R.id.help_guideline;
    public static final int NAVIGATION_BUTTON = R.id.navigation_button;
    public static final int PRIMARY_BUTTON_ALT = R.id.primary_button_alt;
    public static final int SECONDARY_BUTTON = R.id.secondary_button;
    public static final int CONTENT_VIEW = R.id.content_view;
    public static final int PROGRESS_VIEW = R.id.progress_view;
    public static final int ERROR_TEXT = R.id.error_text;
    public static final int PROGRESS_BAR = R.id.progress_bar;
    /**
     * Each value is a findViewById key, and findViewById returns null when the inflated layout has
     * no view with that id.
     */
    public static final int cameraContainer = R.id.camera_container;
    public static final int overlayContainer = R.id.overlay_container;
    public static final int resultContainer = R.id.result_container;
    public static final int controlsContainer = R.id.controls_container;
    public static final int helpContainer = R.id.help_container;
    public static final int faceAreaView = R.id.face_area_view;
    public static final int switchCameraButton = R.id.switch_camera_button;
    public static final int controlsMessage = R.id.controls_message;
}
