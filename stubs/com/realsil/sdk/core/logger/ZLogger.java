// Stand-in for the vendor SDK's ZLogger: android.util.Log under the RtkCore tag, copied to WriteLog.
package com.realsil.sdk.core.logger;

import android.util.Log;

import com.realsil.sdk.core.RtkConfigure;
import com.realsil.sdk.core.RtkCore;

public class ZLogger {

    public static void v(String msg) {
        log(Log.VERBOSE, msg);
    }

    public static void v(boolean enabled, String msg) {
        if (enabled) log(Log.VERBOSE, msg);
    }

    public static void d(String msg) {
        log(Log.DEBUG, msg);
    }

    public static void d(boolean enabled, String msg) {
        if (enabled) log(Log.DEBUG, msg);
    }

    public static void w(String msg) {
        log(Log.WARN, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, msg);
    }

    /** Verbose and debug lines need debugEnabled; every line needs the global level. */
    private static void log(int priority, String msg) {
        RtkConfigure configure = RtkCore.getConfigure();
        if ((priority < Log.INFO && !configure.debugEnabled) || priority < configure.globalLogLevel) {
            return;
        }
        if (configure.printLog) {
            Log.println(priority, configure.logTag, msg);
        }
        WriteLog.write(priority, configure.logTag, msg);
    }
}
