// Stand-in for the vendor SDK's FirmwareLoaderX: compares firmware versions.
package com.realsil.sdk.dfu.image;

public final class FirmwareLoaderX {
    /**
     * Compares the first n fields of two versions, most significant first. Format 2 splits a
     * version into five fields of 4, 4, 8, 8 and 8 bits (0x5F400002 is 5.15.64.0.2); any other
     * format is one unsigned field.
     *
     * @return 0 when the target is newer than the device (the update applies), 1 when they are
     * the same, -1 when the device is newer
     */
    public static int compareVersion(int device, int deviceFormat, int target, int targetFormat, int n) {
        long[] d = fields(device, deviceFormat);
        long[] t = fields(target, targetFormat);
        for (int i = 0; i < n && i < d.length && i < t.length; i++) {
            if (t[i] != d[i]) {
                return t[i] > d[i] ? 0 : -1;
            }
        }
        return 1;
    }

    private static long[] fields(int v, int format) {
        if (format == 2) {
            return new long[]{v >>> 28, (v >>> 24) & 0xF, (v >>> 16) & 0xFF, (v >>> 8) & 0xFF, v & 0xFF};
        }
        return new long[]{v & 0xFFFFFFFFL};
    }
}
