/*
 * Sends a match request as JSON to the server's match endpoint and turns the HTTP reply into a
 * MatchResult. Serialization and parsing are delegated to RequestSerializer and ResponseParser.
 * validateResponse and parseError supply this endpoint's checks on the reply JSON, and any reply
 * lacking a code key is treated as invalid.
 */
package com.ralnevio.facesdk.service;

import java.util.Collections;
import java.util.Map;

import config.NetworkConfig;

import errors.SerializationException;

import match.MatchResult;

import network.ApiService;
import network.HttpResponse;
import network.RequestSerializer;
import network.ResponseParser;
import network.ServiceError;

import org.json.JSONObject;

import app.detection.settings.DetectionSettings;

/**
 * Handler for processing Match requests
 */
public class MatchService extends ApiService implements FaceServiceBase.FaceMatcher {

    public static class MatchConfig {
        public String baseUrl;
        public boolean cftEnabled;
        public NetworkConfig networkConfig;

        public MatchConfig(String baseUrl, boolean cftEnabled) {
            this.baseUrl = baseUrl;
            this.cftEnabled = cftEnabled;
        }
    }

    public MatchService(MatchConfig config) {
        super(config.baseUrl, config.cftEnabled, config.networkConfig);
    }

    @Override
    public ServiceError validateResponse(JSONObject jsonObject) {
        if (!jsonObject.has("code")) {
            return new ServiceError(ServiceError.INVALID_RESPONSE, jsonObject.toString());
        }
        return null;
    }

    @Override
    public Exception parseError(JSONObject responseJson) {
        return ResponseParser.parseError(responseJson);
    }

    @Override
    public MatchResult match(DetectionSettings settings) {
        String data;

        try {
            // A serialization failure returns a result carrying that error, and no network call is
            // made.
            data = RequestSerializer.serialize(settings);
        } catch (SerializationException err) {
            return new MatchResult.MatchResultBuilder().setError(err).build();
        }

        Map<String, String> headers = Collections.singletonMap("Content-Type", "application/json");
        String url = baseUrl + "/api/match";
        // The body is the serialized JSON, encoded as bytes in the platform default charset.
        HttpResponse httpResponse = post(url, headers, data.getBytes());

        // settings is passed along with the reply, so the parser also has the original request.
        return ResponseParser.parseMatchResponse(settings, httpResponse);
    }

}
