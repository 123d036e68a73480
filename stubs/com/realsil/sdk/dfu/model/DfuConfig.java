// Stand-in for the vendor SDK's DfuConfig: the settings of one upgrade run.
package com.realsil.sdk.dfu.model;

public class DfuConfig {
    private int channelType, primaryMtuSize = 256, fileLocation, otaWorkMode, protocolType;
    private String address, filePath;
    private boolean breakpointResumeEnabled, versionCheckEnabled;

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    /**
     * The size of each piece sent to the device.
     */
    public void setPrimaryMtuSize(int primaryMtuSize) {
        this.primaryMtuSize = primaryMtuSize;
    }

    public int getPrimaryMtuSize() {
        return primaryMtuSize;
    }

    /**
     * 1: the file path is relative to the app's assets; otherwise it is a file system path.
     */
    public void setFileLocation(int fileLocation) {
        this.fileLocation = fileLocation;
    }

    public int getFileLocation() {
        return fileLocation;
    }

    public void setOtaWorkMode(int otaWorkMode) {
        this.otaWorkMode = otaWorkMode;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setBreakpointResumeEnabled(boolean breakpointResumeEnabled) {
        this.breakpointResumeEnabled = breakpointResumeEnabled;
    }

    public void setVersionCheckEnabled(boolean versionCheckEnabled) {
        this.versionCheckEnabled = versionCheckEnabled;
    }

    public boolean isVersionCheckEnabled() {
        return versionCheckEnabled;
    }
}
