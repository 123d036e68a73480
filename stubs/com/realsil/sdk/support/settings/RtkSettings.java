// Stand-in for the vendor SDK's RtkSettings: the developer options (debug switch and log level)
// that DevelopmentPreferenceFragment writes to the default SharedPreferences.
package com.realsil.sdk.support.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

public class RtkSettings {
    static final String KEY_DEBUG_ENABLED = "rtk_debug_enabled";
    static final String KEY_DEBUG_LEVEL = "rtk_debug_level";
    static final boolean DEFAULT_DEBUG_ENABLED = false;
    static final int DEFAULT_DEBUG_LEVEL = Log.VERBOSE;

    private static RtkSettings sInstance;

    private final SharedPreferences mPreferences;

    private RtkSettings(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void initialize(Context context) {
        sInstance = new RtkSettings(context);
    }

    /**
     * Null until initialize has run.
     */
    public static RtkSettings getInstance() {
        return sInstance;
    }

    public boolean isDebugEnabled() {
        return mPreferences.getBoolean(KEY_DEBUG_ENABLED, DEFAULT_DEBUG_ENABLED);
    }

    /**
     * An android.util.Log priority, stored as text by the level list.
     */
    public int getDebugLevel() {
        return Integer.parseInt(mPreferences.getString(KEY_DEBUG_LEVEL, String.valueOf(DEFAULT_DEBUG_LEVEL)));
    }
}
