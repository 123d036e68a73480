package com.xiaomi.apps.ota.inner;

import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;

/**
 * Default no-op, so subclasses override onNewDevice only if needed.
 */
public abstract class MyScanCallback {

    /**
     * Called when a new device is scanned.
     */
    public void onNewDevice(ExtendedBluetoothDevice device) {
    }
}
