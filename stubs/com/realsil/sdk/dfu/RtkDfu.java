// Stand-in for the vendor SDK's RtkDfu: the DFU library's global switches.
package com.realsil.sdk.dfu;

import android.content.Context;

public final class RtkDfu {
    /**
     * Turns on the DFU library's debug logs (see SppDfuAdapter).
     */
    public static boolean DEBUG_ENABLE = false;

    public static void initialize(Context context, boolean debugEnabled) {
        DEBUG_ENABLE = debugEnabled;
    }
}
