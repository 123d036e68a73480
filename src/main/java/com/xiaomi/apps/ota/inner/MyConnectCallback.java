package com.xiaomi.apps.ota.inner;

/**
 * Both methods are no-ops, so subclasses override only what they need.
 */
public abstract class MyConnectCallback {

    /**
     * Called when the state of the connection changes.
     *
     * @param state connection state {@link UpdateManager}
     */
    public void onStateChanged(int state) {
    }

    /**
     * Called when an error result is reported.
     *
     * @param error error code
     */
    public void onError(int error) {
    }
}
