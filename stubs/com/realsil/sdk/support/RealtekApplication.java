// Stand-in for the vendor support library's RealtekApplication: sets up RtkSettings and names processes.
package com.realsil.sdk.support;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.realsil.sdk.support.settings.RtkSettings;

public class RealtekApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RtkSettings.initialize(this);
    }

    /** The name of the running process with this pid; this process's own name if none is listed. */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return Application.getProcessName();
    }
}
