// Stand-in for the vendor SDK's DataConverter: bytes <-> plain uppercase hex text.
package com.realsil.sdk.core.utility;

public class DataConverter {

    /** "0A1BFF" for {0x0A, 0x1B, (byte) 0xFF}. */
    public static String bytes2Hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** Two hex digits per byte; null for null, odd-length or non-hex text. */
    public static byte[] hex2Bytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            data[i] = (byte) (high << 4 | low);
        }
        return data;
    }
}
