/*
 * Sends one liveness check to the server and turns the reply into a LivenessResult. process
 * compresses both images and finds landmarks on the unscaled bitmaps, using a detector it creates
 * and then closes. It gathers device metadata and packs the images and a JSON part into one
 * length-prefixed binary body, which is XOR-masked before posting. validateResponse and parseError
 * override the ApiService hooks for this endpoint; a successful reply goes to
 * handleSuccessfulResponse, and a failure is mapped to an ErrorInfo.
 */
package com.ralnevio.facesdk.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.ralnevio.facesdk.LivenessCaptureActivity;

import java.nio.ByteBuffer;

import config.NetworkConfig;

import app.detection.vision.BitmapFaceDetector;
import app.detection.vision.DetectorFactory;

import enums.ErrorType;
import enums.LivenessStatus;
import enums.ServerErrorCode;

import errors.ErrorInfo;
import errors.ServerException;

import imaging.BitmapConverter;

import liveness.LivenessResult;

import network.ApiService;
import network.ErrorCodeMapper;
import network.HttpResponse;
import network.ServiceError;

import org.json.JSONObject;

import sdk.SdkInfo;

import logging.Logger;

/**
 * Handler for processing Liveness check requests
 */
public class LivenessRequestHandler extends ApiService implements FaceServiceBase.LivenessProcessor {

    public static class LivenessConfig {

        public String baseUrl;
        public boolean cftEnabled;
        public NetworkConfig networkConfig;

        public LivenessConfig(String baseUrl, boolean cftEnabled) {
            this.baseUrl = baseUrl;
            this.cftEnabled = cftEnabled;
        }

    }

    public LivenessRequestHandler(LivenessConfig config) {
        super(config.baseUrl, config.cftEnabled, config.networkConfig);
    }

    @Override
    public ServiceError validateResponse(JSONObject jsonObject) {
        // A reply without a code key is reported as INVALID_RESPONSE, with the raw JSON as the
        // detail.
        if (!jsonObject.has("code")) {
            return new ServiceError(ServiceError.INVALID_RESPONSE, jsonObject.toString());
        }
        return null;
    }

    @Override
    public Exception parseError(JSONObject responseJson) {
        // A missing code reads as 0, the same as success, and yields no error.
        int code = responseJson.optInt("code");
        if (code == 0) return null;

        ServerErrorCode errorCode = ServerErrorCode.UNDEFINED;

        // Searches the enum linearly; a code that matches no constant becomes UNDEFINED.
        for (ServerErrorCode serverCode : ServerErrorCode.values()) {
            if (serverCode.code == code) {
                errorCode = serverCode;
                break;
            }
        }

        return new ServerException(errorCode);
    }

    @Override
    public LivenessResult process(Context context, Bitmap normalImage, Bitmap scaledImage, final int scaleSize, final String id, final int tryId, final boolean cftEnabled) {
        // A new detector is created for every request and closed once both landmark lists are
        // read; detectorOption is inherited.
        BitmapFaceDetector detector = DetectorFactory.createBitmapDetector(context, detectorOption);

        LivenessRequestBody.LivenessRequestBuilder builder = new LivenessRequestBody.LivenessRequestBuilder();
        // Both images are scaled to scaleSize pixels high and compressed first; landmark detection
        // below runs on the bitmaps as they were passed in.
        builder.firstImage = prepareImage(normalImage, scaleSize);
        builder.secondImage = prepareImage(scaledImage, scaleSize);
        builder.guid = id;
        builder.tryId = tryId;
        builder.cftEnabled = cftEnabled;

        builder.landmarksNormal = detector.detectBitmap(normalImage);
        builder.landmarksScaled = detector.detectBitmap(scaledImage);
        // Brightness is read on the 0–255 system scale, converted to a percentage and truncated:
        // 128 gives 128/255*100 = 50.2, which is sent as 50. Without a context, both values are
        // -1.
        builder.displayBrightness = context != null
                ? (int) (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1) / 255.0 * 100.0)
                : -1;
        builder.batteryLevel = context != null
                ? ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
                        .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                : -1;

        // The detector is released here, before the network call, and is not used after this
        // point.
        detector.close();

        LivenessRequestBody livenessRequest = new LivenessRequestBody(builder);
        // The length prefixes come from the compressed byte arrays, so they match the bytes
        // actually placed in the body.
        byte[] firstImageLengthBytes = livenessRequest.toLittleEndianBytes(livenessRequest.firstImage.length);
        byte[] secondImageLengthBytes = livenessRequest.toLittleEndianBytes(livenessRequest.secondImage.length);
        JSONObject jsonObject = new JSONObject();
        // A JSON failure is only logged; any keys added before it are still sent.
        try {
            JSONObject metadata = new JSONObject();
            metadata.put("cft", livenessRequest.cftEnabled);
            metadata.put("platform", "Android");
            metadata.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            metadata.put("sdkVersion", SdkInfo.getInstance().getVersion());
            metadata.put("hostAppVersion", LivenessCaptureActivity.versionName);
            metadata.put("hostAppId", LivenessCaptureActivity.packageName);
            metadata.put("deviceModel", Build.MODEL);
            metadata.put("displayBrightness", livenessRequest.displayBrightness);
            metadata.put("batteryLevel", livenessRequest.batteryLevel);
            // Location is added only when the capture activity's static lastLocation is non-null.
            if (LivenessCaptureActivity.lastLocation != null) {
                JSONObject location = new JSONObject();
                location.put("lon", LivenessCaptureActivity.lastLocation.getLongitude());
                location.put("lat", LivenessCaptureActivity.lastLocation.getLatitude());
                metadata.put("location", location);
            }
            jsonObject.put("metadata", metadata);
            if (livenessRequest.landmarksNormal != null && livenessRequest.landmarksNormal.size() > 0) {
                jsonObject.put("landmarksNormal", livenessRequest.landmarksToJson(livenessRequest.landmarksNormal));
            }
            if (livenessRequest.landmarksScaled != null && livenessRequest.landmarksScaled.size() > 0) {
                jsonObject.put("landmarksScaled", livenessRequest.landmarksToJson(livenessRequest.landmarksScaled));
            }
            jsonObject.put("guid", livenessRequest.guid);
            // try_id goes into the JSON as a string but into the query string as a number.
            jsonObject.put("try_id", String.valueOf(livenessRequest.tryId));
        } catch (Exception e) {
            Logger.error(e);
        }

        String requestJson = jsonObject.toString();
        byte[] jsonBytes = requestJson.getBytes();
        // The prefix counts encoded bytes, not characters, so multi-byte characters in the JSON
        // are measured correctly.
        byte[] jsonLengthBytes = livenessRequest.toLittleEndianBytes(jsonBytes.length);

        // Body layout: each part is preceded by its length as a little-endian int
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[
                firstImageLengthBytes.length
                        + livenessRequest.firstImage.length
                        + secondImageLengthBytes.length
                        + livenessRequest.secondImage.length
                        + jsonLengthBytes.length
                        + jsonBytes.length
                ]
        );

        // The puts must follow the prefix layout in this order. With 50,000- and 40,000-byte
        // images and 600 bytes of JSON, the buffer is 4+50,000+4+40,000+4+600 = 90,612 bytes,
        // filled exactly.
        byteBuffer.put(firstImageLengthBytes);
        byteBuffer.put(livenessRequest.firstImage);
        byteBuffer.put(secondImageLengthBytes);
        byteBuffer.put(livenessRequest.secondImage);
        byteBuffer.put(jsonLengthBytes);
        byteBuffer.put(jsonBytes);

        // The whole body is XOR-masked with the key from Adb
        byte[] body = byteBuffer.array();
        byte[] pwdBytes = Adb.a().getBytes();
        byte[] encoded = new byte[body.length];
        // The key repeats: byte i is combined with key byte i modulo the key length.
        for (int i = 0; i < body.length; i++) {
            encoded[i] = (byte) (body[i] ^ pwdBytes[i % pwdBytes.length]);
        }

        // The same id and try id are also sent in the query string.
        String url = String.format("%s%s?id=%s&try_id=%s", baseUrl, "/api/liveness/3d", id, tryId);
        HttpResponse response = post(url, null, encoded);
        if (response.error == null) {
            return handleSuccessfulResponse(response.body);
        }

        ErrorInfo err = null;
        // Only ordinal 1 has its exception cast to ServerException. There, NO_LICENSE becomes its
        // own error type and every other server code becomes PROCESSING_FAILED. Ordinals 0 and 2
        // to 6 become API_CALL_FAILED, and any other ordinal leaves err null.
        switch (ErrorCodeMapper.ordinalOf(response.error.type)) {
            case 1:
                ServerException ex = (ServerException) response.error.exception;
                ErrorType type = ex.getCode() == ServerErrorCode.NO_LICENSE
                        ? ErrorType.NO_LICENSE
                        : ErrorType.PROCESSING_FAILED;

                err = new ErrorInfo(type, response.error.getMessage(), ex);
                break;
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                err = new ErrorInfo(ErrorType.API_CALL_FAILED, response.error.getMessage());
                break;
        }

        return new LivenessResult(err);
    }

    private LivenessResult handleSuccessfulResponse(String serverResponse) {
        LivenessResult response = new LivenessResult();
        // An empty or missing body on an otherwise successful call is reported as API_CALL_FAILED.
        if (serverResponse == null || serverResponse.isEmpty()) {
            response.error = new ErrorInfo(ErrorType.API_CALL_FAILED);
            return response;
        }

        try {
            JSONObject json = new JSONObject(serverResponse);
            JSONObject results = json.optJSONObject("results");
            // Only a livenessStatus of 0 means PASSED; a missing key defaults to 1 and, like any
            // other value, gives UNKNOWN. Without a results object, status is left as
            // LivenessResult sets it.
            if (results != null) {
                response.status = results.optInt("livenessStatus", 1) == 0
                        ? LivenessStatus.PASSED
                        : LivenessStatus.UNKNOWN;
            }
            return response;
        } catch (Exception e) {
            // Malformed JSON comes back as an error result and is not thrown.
            response.error = new ErrorInfo(ErrorType.API_CALL_FAILED, e.getMessage());
            Logger.error(e);
            return response;
        }
    }

    public final byte[] prepareImage(Bitmap bitmap, int scaleSize) {
        // The factor depends on height alone; for example, a bitmap 1280 pixels high with
        // scaleSize 640 gives 0.5.
        float scale = (float) scaleSize / bitmap.getHeight();

        // A height that already equals scaleSize skips rescaling; either way, the bitmap is passed
        // with 80 to BitmapConverter.compress.
        if (scale != 1) {
            bitmap = BitmapConverter.scale(bitmap, scale);
        }
        Logger.log("Image size after scale: " + bitmap.getHeight() + "x" + bitmap.getWidth());

        return BitmapConverter.compress(bitmap, 80);
    }

}
