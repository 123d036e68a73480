// Stand-in for the vendor SDK's RtkConfigure: the logging settings ZLogger follows.
package com.realsil.sdk.core;

import android.util.Log;

public class RtkConfigure {
    public final boolean debugEnabled;
    public final boolean printLog;
    public final String logTag;
    public final int globalLogLevel;

    private RtkConfigure(Builder builder) {
        debugEnabled = builder.debugEnabled;
        printLog = builder.printLog;
        logTag = builder.logTag;
        globalLogLevel = builder.globalLogLevel;
    }

    public static class Builder {
        private boolean debugEnabled = true;
        private boolean printLog = true;
        private String logTag = "Realtek";
        private int globalLogLevel = Log.VERBOSE;

        public Builder debugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder printLog(boolean printLog) {
            this.printLog = printLog;
            return this;
        }

        public Builder logTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder globalLogLevel(int globalLogLevel) {
            this.globalLogLevel = globalLogLevel;
            return this;
        }

        public RtkConfigure build() {
            return new RtkConfigure(this);
        }
    }
}
