package com.ralnevio.facesdk.service;

import sdk.SdkInfo;

/**
 * Hands on the key that masks liveness requests; the host sets it in SdkInfo.
 */
public final class Adb {

    /**
     * Reads SdkInfo on each call, so a key the host changes later is used.
     */
    public static String a() {
        return SdkInfo.getInstance().requestKey;
    }
}
