/*
 * Base for firmware image adapters: each supplies an image path and shares the low-battery
 * threshold.
 */
package com.xiaomi.apps.ota.adapter;

public abstract class BaseAdapter {
    public static final byte PACKAGE_ID_BFJ = 0x1A;
    public static final byte IC_ID_BFJ = 0xb;

    public static final int LOW_BATTERY_VALUE = 30;

    public abstract String getFilePath();
}
