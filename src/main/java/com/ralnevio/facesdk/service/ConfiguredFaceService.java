package com.ralnevio.facesdk.service;

import config.NetworkConfig;

/**
 * Implementation of FaceServiceBase that builds its match and liveness services from the configured values
 */
public class ConfiguredFaceService extends FaceServiceBase {

    public final String authToken;
    public boolean cftEnabled;
    public NetworkConfig networkConfig;

    public ConfiguredFaceService(String authToken, boolean cftEnabled) {
        this.authToken = authToken;
        this.cftEnabled = cftEnabled;
    }

    @Override
    public LivenessProcessor createLivenessProcessor() {
        LivenessRequestHandler.LivenessConfig config =
                new LivenessRequestHandler.LivenessConfig(
                        authToken,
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
                new MatchService.MatchConfig(authToken, cftEnabled);
        if (networkConfig != null) {
            config.networkConfig = networkConfig;
        }

        return new MatchService(config);
    }

}
