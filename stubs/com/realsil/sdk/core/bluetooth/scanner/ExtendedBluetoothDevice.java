// Stand-in for the vendor SDK's ExtendedBluetoothDevice: a found or paired device.
package com.realsil.sdk.core.bluetooth.scanner;

import android.bluetooth.BluetoothDevice;

public class ExtendedBluetoothDevice {
    public final BluetoothDevice device;

    public ExtendedBluetoothDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return device.getName();
    }
}
