package io.rollout.client;

/** The caller's settings for the library: its app key. */
public class ClientSettings {
    private final String appKey;

    public ClientSettings(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
