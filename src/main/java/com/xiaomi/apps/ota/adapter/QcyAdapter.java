/*
 * Firmware target for the QCY case type: an app-version threshold and the image path returned by
 * getFilePath.
 */
package com.xiaomi.apps.ota.adapter;

public class QcyAdapter extends BaseAdapter {

    public static final int TARGET_APP_IMAGE_VERSION = 23398;
    public static final String FILE_PATH = "images/XM2000_1322_for-OTA-3527380be0252a610e57ff4ca1091d61.bin";

    @Override
    public String getFilePath() {
        return FILE_PATH;
    }

}
