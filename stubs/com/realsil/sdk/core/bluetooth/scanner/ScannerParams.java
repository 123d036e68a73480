// Stand-in for the vendor SDK's ScannerParams: how long a scan runs and whether unnamed devices count.
package com.realsil.sdk.core.bluetooth.scanner;

public class ScannerParams {
    private long scanPeriod = 10000;
    private boolean nameNullable = true;

    /** scanMechanism is not used: BR/EDR discovery is the only scan here. */
    public ScannerParams(int scanMechanism) {
    }

    public long getScanPeriod() {
        return scanPeriod;
    }

    /** Milliseconds after which a started scan stops by itself. */
    public void setScanPeriod(long scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public boolean isNameNullable() {
        return nameNullable;
    }

    public void setNameNullable(boolean nameNullable) {
        this.nameNullable = nameNullable;
    }
}
