/*
 * Sets up the Realtek SDK logging and core once per process start, with the debug flag and log
 * level taken from the stored settings. Only the process whose name equals the package name goes
 * on to the rest. There it initializes DFU, picks the header parse format for binary images,
 * configures the crash-report plugin and the settings helper, and finally logs the build details.
 * Each later step runs only after the core has been initialized above it.
 */
package com.xiaomi.apps.ota

import android.content.Context
import android.os.Process
import com.realsil.sdk.core.RtkConfigure
import com.realsil.sdk.core.RtkCore
import com.realsil.sdk.core.logger.WriteLog
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.RtkDfu
import com.realsil.sdk.dfu.image.stream.BaseBinInputStream
import com.realsil.sdk.dfu.support.settings.SettingsHelper
import com.realsil.sdk.support.RealtekApplication
import com.realsil.sdk.support.settings.RtkSettings
import com.realsil.sdk.support.utilities.PluginsManager
import java.util.Locale

class OtaApplication : RealtekApplication() {

    override fun onCreate() {
        super.onCreate()
        WriteLog.install(this, "T29", 2)
        // Read once and passed to both the core and DFU setup, so the two follow the same setting;
        // `!!` throws if no settings instance exists.
        val debugEnabled = RtkSettings.getInstance()!!.isDebugEnabled
        RtkCore.initialize(this,
            RtkConfigure.Builder()
                .debugEnabled(debugEnabled)
                .printLog(true)
                .logTag("T29")
                .globalLogLevel(RtkSettings.getInstance()!!.debugLevel)
                .build()
        )
        val pid = Process.myPid()
        // A null process name is treated like a secondary process, so setup stops there as well.
        val processName = RealtekApplication.getProcessName(this, pid)
        // The remaining setup only runs in the main application process
        if (processName == null || !processName.equals(packageName)) {
            return
        }
        RtkDfu.initialize(this, debugEnabled)
        // This is a process-wide static, so it applies to every image stream parsed after this
        // point.
        BaseBinInputStream.MPHEADER_PARSE_FORMAT =
            BaseBinInputStream.MPHEADER_PARSE_HEADER
        PluginsManager.configBugly(
            this,
            "Example-Device",
            "BUGLY_APP_ID"
        )
        SettingsHelper.initialize(this)
        // Locale.US keeps the number formatting stable; the version prints as name-code, for
        // example "1.2-5".
        ZLogger.d(
            String.format(
                Locale.US,
                "{\nAPPLICATION_ID=%s\nVERSION=%s-%d\nDEBUG=%b\nBUILD_TYPE=%s\n}",
                BuildConfig.APPLICATION_ID,
                BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_CODE,
                BuildConfig.DEBUG,
                BuildConfig.BUILD_TYPE
            )
        )
    }

    companion object {
        private const val TAG = "OtaApplication"
    }
}
