/*
 * Supplies FaceServiceBase with a liveness processor and a matcher that share the same base URL
 * and cftEnabled flag. networkConfig is a public field set after construction. Each factory call
 * reads it at that moment, so a later change affects only services created afterwards; when it is
 * null, each config keeps its own value.
 */
package com.ralnevio.facesdk.service;

import config.NetworkConfig;

/**
 * Implementation of FaceServiceBase that builds its match and liveness services from the configured values
 */
public class ConfiguredFaceService extends FaceServiceBase {

    public final String baseUrl;
    public boolean cftEnabled;
    public NetworkConfig networkConfig;

    public ConfiguredFaceService(String baseUrl, boolean cftEnabled) {
        this.baseUrl = baseUrl;
        this.cftEnabled = cftEnabled;
    }

    @Override
    public LivenessProcessor createLivenessProcessor() {
        LivenessRequestHandler.LivenessConfig config =
                new LivenessRequestHandler.LivenessConfig(
                        baseUrl,
                        cftEnabled
                );
        if (networkConfig != null) {
            config.networkConfig = networkConfig;
        }

        return new LivenessRequestHandler(config);
    }

    @Override
    public FaceMatcher createMatcher() {
        MatchService.MatchConfig config =
                new MatchService.MatchConfig(baseUrl, cftEnabled);
        if (networkConfig != null) {
            config.networkConfig = networkConfig;
        }

        return new MatchService(config);
    }

}
