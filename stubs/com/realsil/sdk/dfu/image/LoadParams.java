// Stand-in for the vendor SDK's LoadParams: what BinFactory loads and for which device.
package com.realsil.sdk.dfu.image;

import android.content.Context;

import com.realsil.sdk.dfu.model.OtaDeviceInfo;

public class LoadParams {
    Context context;
    int primaryIcType, fileLocation;
    String filePath;
    boolean versionCheckEnabled;
    OtaDeviceInfo otaDeviceInfo;

    public static class Builder {
        private final LoadParams params = new LoadParams();

        public Builder with(Context context) {
            params.context = context;
            return this;
        }

        /**
         * The IC type the file must be made for.
         */
        public Builder setPrimaryIcType(int icType) {
            params.primaryIcType = icType;
            return this;
        }

        /**
         * 1: the path is relative to the app's assets; otherwise a file system path.
         */
        public Builder fileLocation(int fileLocation) {
            params.fileLocation = fileLocation;
            return this;
        }

        public Builder setFilePath(String filePath) {
            params.filePath = filePath;
            return this;
        }

        /**
         * When on, a file that holds nothing newer than the device fails with error 4104.
         */
        public Builder setVersionCheckEnabled(boolean enabled) {
            params.versionCheckEnabled = enabled;
            return this;
        }

        /**
         * The device's update bank picks the images that apply.
         */
        public Builder setOtaDeviceInfo(OtaDeviceInfo otaDeviceInfo) {
            params.otaDeviceInfo = otaDeviceInfo;
            return this;
        }

        public LoadParams build() {
            return params;
        }
    }
}
