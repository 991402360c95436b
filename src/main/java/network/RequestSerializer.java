/*
 * Builds a match request's JSON body from DetectionSettings. It starts from a copy of the
 * settings' JSON, or an empty object, and adds an "images" array holding each face's image as
 * base64 JPEG.
 */
package network;

import android.util.Base64;

import app.detection.settings.DetectionSettings;

import errors.SerializationException;

import imaging.BitmapConverter;

import model.FaceDetectionResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of a match request.
 */
public final class RequestSerializer {

    /**
     * The settings' json (if set) with "images": the faces' images as base64 JPEG, in order.
     */
    public static String serialize(DetectionSettings settings) throws SerializationException {
        try {
            // Re-parsing the settings' JSON text makes a copy, so putting "images" leaves the
            // settings' own object unchanged. An "images" key already in that JSON is overwritten.
            JSONObject json = settings.getJson() != null ? new JSONObject(settings.getJson().toString()) : new JSONObject();
            JSONArray images = new JSONArray();
            for (FaceDetectionResult face : settings.getFaces()) {
                if (face.image == null) {
                    // The first face without an image aborts the whole body, so no partial body is
                    // returned.
                    throw new SerializationException("A face has no image");
                }
                // The image is JPEG at quality 80, and NO_WRAP keeps each base64 string free of
                // line breaks.
                images.put(Base64.encodeToString(BitmapConverter.compress(face.image, 80), Base64.NO_WRAP));
            }
            json.put("images", images);
            return json.toString();
        } catch (JSONException e) {
            throw new SerializationException(e.getMessage());
        }
    }
}
