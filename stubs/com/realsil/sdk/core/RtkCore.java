// Stand-in for the vendor SDK's RtkCore: keeps the configure the core logger follows.
package com.realsil.sdk.core;

import android.content.Context;

public class RtkCore {
    private static RtkConfigure sConfigure = new RtkConfigure.Builder().build();

    public static void initialize(Context context, RtkConfigure configure) {
        sConfigure = configure;
    }

    /** The configure given to initialize, or the defaults (debug on, tag "Realtek") before it. */
    public static RtkConfigure getConfigure() {
        return sConfigure;
    }
}
