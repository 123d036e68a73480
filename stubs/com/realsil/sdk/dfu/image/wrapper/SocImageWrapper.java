// Stand-in for the vendor SDK's SocImageWrapper: the display form of an image a device holds.
package com.realsil.sdk.dfu.image.wrapper;

import com.realsil.sdk.dfu.image.BinIndicator;
import com.realsil.sdk.dfu.utils.DfuUtils;

public class SocImageWrapper {
    private final int specVersion, icType, imageId, imageVersion;

    private SocImageWrapper(Builder builder) {
        specVersion = builder.specVersion;
        icType = builder.icType;
        imageId = builder.imageId;
        imageVersion = builder.imageVersion;
    }

    public String getFlashLayoutName() {
        return BinIndicator.parseSubBinId(icType, imageId);
    }

    public int getImageVersion() {
        return imageVersion;
    }

    public String getFormatedVersion() {
        return DfuUtils.formatImageVersionWithBinId(icType, imageId, specVersion, imageVersion);
    }

    public static class Builder {
        private int protocolType, specVersion, icType, imageId, imageVersion, bitNumber;

        public Builder setProtocolType(int protocolType) {
            this.protocolType = protocolType;
            return this;
        }

        public Builder setSpecVersion(int specVersion) {
            this.specVersion = specVersion;
            return this;
        }

        public Builder setIcType(int icType) {
            this.icType = icType;
            return this;
        }

        public Builder setImageId(int imageId) {
            this.imageId = imageId;
            return this;
        }

        public Builder setImageVersion(int imageVersion) {
            this.imageVersion = imageVersion;
            return this;
        }

        public Builder setBitNumber(int bitNumber) {
            this.bitNumber = bitNumber;
            return this;
        }

        public SocImageWrapper build() {
            return new SocImageWrapper(this);
        }
    }
}
