// Stand-in for the vendor SDK's ScannerCallback: what a scan reports; every method is a no-op here.
package com.realsil.sdk.core.bluetooth.scanner;

public class ScannerCallback {

    public void onAutoScanTrigger() {
    }

    /** state: BrEdrScannerPresenter.STATE_SCANNING or STATE_IDLE. */
    public void onScanStateChanged(int state) {
    }

    public void onNewDevice(ExtendedBluetoothDevice device) {
    }
}
