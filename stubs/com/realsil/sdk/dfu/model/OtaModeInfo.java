// Stand-in for the vendor SDK's OtaModeInfo: the OTA work mode an adapter picks.
package com.realsil.sdk.dfu.model;

public class OtaModeInfo {
    private final int workmode;

    public OtaModeInfo(int workmode) {
        this.workmode = workmode;
    }

    public int getWorkmode() {
        return workmode;
    }
}
