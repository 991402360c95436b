/*
 * Holds detection settings: the list of detected faces fixed at construction, a replaceable JSON
 * object, an enabled flag and a deprecated threshold.
 */
package app.detection.settings;

import model.FaceDetectionResult;

import java.util.List;

import org.json.JSONObject;

public final class DetectionSettings {

    public final List<FaceDetectionResult> faces;

    public JSONObject json;

    /**
     * Defaults to 0.75 and has no setter, so only direct field writes change it.
     */
    @Deprecated
    public float threshold = 0.75F;

    public boolean enabled;

    public DetectionSettings(List<FaceDetectionResult> faces) {
        this.faces = faces;
    }

    public JSONObject getJson() {
        return json;
    }

    public List<FaceDetectionResult> getFaces() {
        return faces;
    }

    public float getThreshold() {
        return threshold;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
