/*
 * Firmware target for the Cannice case: UpdateManager.validate compares the device against these
 * app and patch versions and loads this image path.
 */
package com.xiaomi.apps.ota.adapter;

public class CanniceAdapter extends BaseAdapter {

    public static final int TARGET_APP_IMAGE_VERSION = 1598029826;
    public static final int TARGET_PATCH_IMAGE_VERSION = 1540098;
    public static final String FILE_PATH = "images/XM2000_1322_for-OTA-3527380be0252a610e57ff4ca1091d61.bin";

    @Override
    public String getFilePath() {
        return FILE_PATH;
    }

}
