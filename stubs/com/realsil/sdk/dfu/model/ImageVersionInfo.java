// Stand-in for the vendor SDK's ImageVersionInfo: one image a device holds in flash.
package com.realsil.sdk.dfu.model;

public class ImageVersionInfo {
    private final int bitNumber, indication, imageId, version, sectionSize;

    /**
     * @param indication 1 when the image is in the active bank, 2 in the inactive bank
     * @param imageId    the image's bin id (BinIndicator)
     */
    public ImageVersionInfo(int bitNumber, int indication, int imageId, int version, int sectionSize) {
        this.bitNumber = bitNumber;
        this.indication = indication;
        this.imageId = imageId;
        this.version = version;
        this.sectionSize = sectionSize;
    }

    public int getBitNumber() {
        return bitNumber;
    }

    public int getIndication() {
        return indication;
    }

    public int getImageId() {
        return imageId;
    }

    public int getVersion() {
        return version;
    }

    public int getSectionSize() {
        return sectionSize;
    }
}
