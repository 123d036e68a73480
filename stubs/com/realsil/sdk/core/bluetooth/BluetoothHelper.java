// Stand-in for the vendor SDK's BluetoothHelper: formats a device address.
package com.realsil.sdk.core.bluetooth;

public class BluetoothHelper {

    /** "AA:BB:CC:DD:EE:FF" from the bytes in the order given (mac[0] first). */
    public static String formatAddressPositive(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
