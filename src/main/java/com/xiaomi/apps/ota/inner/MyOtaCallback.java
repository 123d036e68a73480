package com.xiaomi.apps.ota.inner;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

/**
 * UpdateManager forwards progress only during process state 521, and errors only when the error
 * type is non-zero.
 */
public abstract class MyOtaCallback {

    /**
     * Called to update the process state of the ota procedure.
     */
    public void onProcessStateChanged(int processState, Throughput throughput) {
    }

    /**
     * Default ota progress listener, provide the total ota progress
     */
    public void onProgressChanged(DfuProgressInfo info) {
    }

    /**
     * Called to notify the error code while DFU operation
     */
    public void onError(int type, int errorCode) {
    }
}
