// Stand-in for the vendor SDK's BinImageWrapper: the display form of a file image's version.
package com.realsil.sdk.dfu.image.wrapper;

import com.realsil.sdk.dfu.utils.DfuUtils;

public class BinImageWrapper {
    private final int otaVersion, imageVersion, icType, binId;

    private BinImageWrapper(Builder builder) {
        otaVersion = builder.otaVersion;
        imageVersion = builder.imageVersion;
        icType = builder.icType;
        binId = builder.binId;
    }

    public int getImageVersion() {
        return imageVersion;
    }

    public String getFormatedVersion() {
        return DfuUtils.formatImageVersionWithBinId(icType, binId, otaVersion, imageVersion);
    }

    public static class Builder {
        private int otaVersion, imageVersion, icType, binId;

        public Builder setOtaVersion(int otaVersion) {
            this.otaVersion = otaVersion;
            return this;
        }

        public Builder setImageVersion(int imageVersion) {
            this.imageVersion = imageVersion;
            return this;
        }

        public Builder setFormatWithBinId(int icType, int binId) {
            this.icType = icType;
            this.binId = binId;
            return this;
        }

        public BinImageWrapper build() {
            return new BinImageWrapper(this);
        }
    }
}
