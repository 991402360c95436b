/*
 * Gives ApiService a base URL and network config, with cftEnabled fixed to false and no response
 * checks: validateResponse never reports a problem, and parseError never derives an error from the
 * body. VideoUploadTask uses it to post files.
 */
package com.ralnevio.facesdk.service;

import config.NetworkConfig;

import network.ApiService;
import network.ServiceError;

import org.json.JSONObject;

/**
 * Handler for processing generic requests
 */
public class PlainRequestService extends ApiService<Object> {

    public static class RequestConfig {
        public String baseUrl;
        public NetworkConfig networkConfig;

        public RequestConfig(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }

    public PlainRequestService(RequestConfig config) {
        super(config.baseUrl, false, config.networkConfig);
    }

    @Override
    public ServiceError validateResponse(JSONObject jsonObject) {
        return null;
    }

    @Override
    public Exception parseError(JSONObject responseJson) {
        return null;
    }

}
