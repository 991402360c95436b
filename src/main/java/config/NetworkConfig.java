package config;

/**
 * The host's network settings, in milliseconds.
 */
public class NetworkConfig {

    /**
     * 15 s to connect and 30 s to read unless the host changes them.
     */
    public int connectTimeout = 15000;
    public int readTimeout = 30000;
}
