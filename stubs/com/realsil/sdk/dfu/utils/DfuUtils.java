// Stand-in for the vendor SDK's DfuUtils: display helpers for versions, battery and raw values.
package com.realsil.sdk.dfu.utils;

import java.util.Locale;

public final class DfuUtils {
    /**
     * Every image here uses version format 2 (FirmwareLoaderX), whatever its IC type, bin id or
     * spec version: 0x5F400002 is "5.15.64.0.2".
     */
    public static String formatImageVersionWithBinId(int icType, int binId, int specVersion, int version) {
        return String.format(Locale.US, "%d.%d.%d.%d.%d", version >>> 28, (version >>> 24) & 0xF,
                (version >>> 16) & 0xFF, (version >>> 8) & 0xFF, version & 0xFF);
    }

    public static String formatBatteryLevel(int level) {
        return level + "%";
    }

    /**
     * The battery drawable's level: the percentage, kept within 0 to 100.
     */
    public static int getBatteryLevel(int level) {
        return Math.max(0, Math.min(100, level));
    }

    /**
     * Bytes as two-digit hex separated by spaces, e.g. "0A 1B 2C".
     */
    public static String formatLinkKey(byte[] value) {
        StringBuilder text = new StringBuilder();
        for (byte b : value) {
            text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return text.toString();
    }
}
