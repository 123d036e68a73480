// Stand-in for the vendor SDK's DfuAdapter: base of the DFU adapters and their callback.
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

public abstract class DfuAdapter {

    /**
     * Reports of an adapter, on the main thread. Adapter states: 258 ready, 527 connected and
     * device info read, 4098 link dropped. Process states: 513 started, 521 sending, 524 image
     * sent and activating, 258 activated, 259 aborted. Errors: type 0 connection, otherwise the
     * upgrade failed (SppDfuAdapter names the codes).
     */
    public static class DfuHelperCallback {
        public void onStateChanged(int state) {
        }

        public void onError(int type, int code) {
        }

        public void onProcessStateChanged(int state, Throughput throughput) {
        }

        public void onProgressChanged(DfuProgressInfo progressInfo) {
        }
    }
}
