package sdk;

import config.NetworkConfig;

import core.SessionState;

import java.lang.ref.WeakReference;

/**
 * The SDK's settings that the host sets, and its session state.
 */
public class SdkInfo extends SessionState {

    /**
     * Created eagerly, so getInstance always returns this one object.
     */
    private static final SdkInfo INSTANCE = new SdkInfo();

    public String serviceUrl;
    /**
     * The reference is weak, so the config can be collected unless the host keeps its own
     * reference; get() may then return null.
     */
    public WeakReference<NetworkConfig> networkConfigRef;
    /** The key that masks liveness requests; set by the host. */
    public String requestKey;

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return "1.0.0";
    }
}
