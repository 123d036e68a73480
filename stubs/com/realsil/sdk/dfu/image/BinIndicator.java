// Stand-in for the vendor SDK's BinIndicator: names the images of a firmware file.
package com.realsil.sdk.dfu.image;

public final class BinIndicator {
    public static final int BIN_ID_PATCH = 0x0200;
    public static final int BIN_ID_APP = 0x0300;

    public static String parseSubBinId(int icType, int binId) {
        switch (binId) {
            case BIN_ID_PATCH:
                return "Patch";
            case BIN_ID_APP:
                return "App";
            default:
                return String.format("Image 0x%04X", binId);
        }
    }

    /**
     * Bit 0 is the patch, bit 1 the app.
     */
    public static String parseBitNumber(int icType, int bitNumber) {
        switch (bitNumber) {
            case 0:
                return "Patch";
            case 1:
                return "App";
            default:
                return "Bit " + bitNumber;
        }
    }
}
