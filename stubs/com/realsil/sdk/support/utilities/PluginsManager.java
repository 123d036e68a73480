// Stand-in for the vendor support library's PluginsManager: the crash-report service is not wired; the call is only logged.
package com.realsil.sdk.support.utilities;

import android.content.Context;

import com.realsil.sdk.core.logger.ZLogger;

public class PluginsManager {

    public static void configBugly(Context context, String deviceModel, String appId) {
        ZLogger.d("configBugly: deviceModel=" + deviceModel + ", appId=" + appId);
    }
}
