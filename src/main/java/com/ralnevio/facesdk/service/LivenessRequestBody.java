/*
 * Carries the data for one liveness request, copied from a mutable builder. It also provides the
 * helpers that LivenessRequestHandler uses to serialize it: landmark lists become JSON arrays of
 * named points, and lengths become four little-endian bytes.
 */
package com.ralnevio.facesdk.service;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import face.BitmapFaceData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LivenessRequestBody {

    public static class LivenessRequestBuilder {

        public byte[] firstImage;
        public byte[] secondImage;
        public List<BitmapFaceData> landmarksNormal;
        public List<BitmapFaceData> landmarksScaled;
        public String guid;
        public int tryId;
        public boolean cftEnabled;
        public int displayBrightness;
        public int batteryLevel;

        public LivenessRequestBuilder() {
            // cftEnabled defaults to true if the caller never sets it; the other fields keep their
            // Java defaults.
            cftEnabled = true;
        }

    }

    public byte[] firstImage;
    public byte[] secondImage;
    public List<BitmapFaceData> landmarksNormal;
    public List<BitmapFaceData> landmarksScaled;
    public String guid;
    public int tryId;
    public boolean cftEnabled;
    public int displayBrightness;
    public int batteryLevel;

    /**
     * Only references are assigned, so the image arrays and landmark lists are shared with the
     * builder.
     */
    public LivenessRequestBody(LivenessRequestBuilder builder) {
        firstImage = builder.firstImage;
        secondImage = builder.secondImage;
        guid = builder.guid;
        tryId = builder.tryId;
        cftEnabled = builder.cftEnabled;
        displayBrightness = builder.displayBrightness;
        batteryLevel = builder.batteryLevel;
        landmarksNormal = builder.landmarksNormal;
        landmarksScaled = builder.landmarksScaled;
    }

    public JSONArray landmarksToJson(List<BitmapFaceData> landmarks) throws JSONException {
        JSONArray json = new JSONArray();
        // The handler passes only non-null, non-empty lists here.
        for (BitmapFaceData landmark : landmarks) {
            JSONObject jsonPoint = new JSONObject();

            String lName = null;
            // Types 0 to 11 map to names. Any other type leaves lName null, and org.json's put
            // with a null value drops the key, so that point is sent with only x and y.
            switch (landmark.type) {
                case 0: lName = "BOTTOM_MOUTH"; break;
                case 1: lName = "LEFT_CHEEK"; break;
                case 2: lName = "LEFT_EAR_TIP"; break;
                case 3: lName = "LEFT_EAR"; break;
                case 4: lName = "LEFT_EYE"; break;
                case 5: lName = "LEFT_MOUTH"; break;
                case 6: lName = "NOSE_BASE"; break;
                case 7: lName = "RIGHT_CHEEK"; break;
                case 8: lName = "RIGHT_EAR_TIP"; break;
                case 9: lName = "RIGHT_EAR"; break;
                case 10: lName = "RIGHT_EYE"; break;
                case 11: lName = "RIGHT_MOUTH"; break;
            }
            jsonPoint.put("type", lName);
            jsonPoint.put("x", landmark.point.x);
            jsonPoint.put("y", landmark.point.y);
            json.put(jsonPoint);
        }
        return json;
    }

    /**
     * For example, 300 (0x12C) becomes the bytes 0x2C, 0x01, 0x00, 0x00, lowest byte first.
     */
    public final byte[] toLittleEndianBytes(int num) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(num);
        return buffer.array();
    }

}
