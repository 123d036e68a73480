// Stand-in for the vendor SDK's WriteLog: while started, appends logged lines to files/log/<tag>_<time>.log.
package com.realsil.sdk.core.logger;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WriteLog {
    private static WriteLog sInstance;

    private final File mDir;
    private final String mTag;
    private final int mLevel;
    private Writer mWriter;

    private WriteLog(File dir, String tag, int level) {
        mDir = dir;
        mTag = tag;
        mLevel = level;
    }

    /** Lines below level (an android.util.Log priority) are not written. */
    public static void install(Context context, String tag, int level) {
        sInstance = new WriteLog(new File(context.getFilesDir(), "log"), tag, level);
    }

    public static WriteLog getInstance() {
        return sInstance;
    }

    public synchronized void startLog() {
        if (mWriter != null) {
            return;
        }
        mDir.mkdirs();
        File file = new File(mDir, mTag + "_" + format("yyyyMMdd_HHmmss_SSS") + ".log");
        try {
            mWriter = new FileWriter(file, true);
        } catch (IOException e) {
            Log.w(mTag, "startLog: " + e);
        }
    }

    public synchronized void restartLog() {
        stopLog();
        startLog();
    }

    public synchronized void stopLog() {
        if (mWriter == null) {
            return;
        }
        try {
            mWriter.close();
        } catch (IOException e) {
            Log.w(mTag, "stopLog: " + e);
        }
        mWriter = null;
    }

    /** Called by ZLogger for each line it logs. */
    static void write(int priority, String tag, String msg) {
        WriteLog writeLog = sInstance;
        if (writeLog != null) {
            writeLog.append(priority, tag, msg);
        }
    }

    private synchronized void append(int priority, String tag, String msg) {
        if (mWriter == null || priority < mLevel) {
            return;
        }
        try {
            mWriter.write(format("MM-dd HH:mm:ss.SSS") + " " + "VDIWEA".charAt(priority - Log.VERBOSE)
                    + "/" + tag + ": " + msg + "\n");
            mWriter.flush();
        } catch (IOException e) {
            Log.w(mTag, "write: " + e);
        }
    }

    private static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
