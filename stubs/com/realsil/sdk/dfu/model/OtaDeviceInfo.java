// Stand-in for the vendor SDK's OtaDeviceInfo: what a connected device reports about itself.
// A plain holder: the adapter fills the fields (SppDfuAdapter builds it from the Earbuds).
package com.realsil.sdk.dfu.model;

import java.util.ArrayList;
import java.util.List;

public class OtaDeviceInfo {
    public int icType, specVersion, protocolType, maxBufferchecksize;
    public int appData0, appData1, appData2, appData3;
    /**
     * The bank (0 or 1) the next app / patch image goes to.
     */
    public int appFreeBank, patchFreeBank;
    /**
     * 0x01: images for bank 0 apply, 0x02: images for bank 1 apply.
     */
    public int updateBankIndicator;

    /**
     * The Bluetooth address, most significant byte first.
     */
    public byte[] deviceMac;
    public boolean aesEncryptEnabled, bufferCheckEnabled, basSupported, disSupported, bankEnabled, rwsEnabled;
    public int batteryLevel, appVersion, patchVersion, patchExtensionVersion, updateMechanism;
    public int vendorId, productId, activeBank, budRole, rwsMode;
    public String ipv;
    /**
     * Images of both banks; ImageVersionInfo.getIndication() tells them apart (1 active, 2 inactive).
     */
    public ArrayList<ImageVersionInfo> imageVersionInfos = new ArrayList<>();
    public ArrayList<CharacteristicInfo> debugCharacteristicInfos = new ArrayList<>();

    public int getProtocolType() {
        return protocolType;
    }

    public byte[] getDeviceMac() {
        return deviceMac;
    }

    public boolean isAesEncryptEnabled() {
        return aesEncryptEnabled;
    }

    public boolean isBufferCheckEnabled() {
        return bufferCheckEnabled;
    }

    public boolean isBasSupported() {
        return basSupported;
    }

    public boolean isDisSupported() {
        return disSupported;
    }

    public boolean isBankEnabled() {
        return bankEnabled;
    }

    public boolean isRwsEnabled() {
        return rwsEnabled;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public int getPatchExtensionVersion() {
        return patchExtensionVersion;
    }

    public int getUpdateMechanism() {
        return updateMechanism;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public int getActiveBank() {
        return activeBank;
    }

    public int getBudRole() {
        return budRole;
    }

    public int getRwsMode() {
        return rwsMode;
    }

    public String getIpv() {
        return ipv;
    }

    public List<ImageVersionInfo> getImageVersionInfos() {
        return imageVersionInfos;
    }

    public List<ImageVersionInfo> getExistImageVersionInfos() {
        return withIndication(1);
    }

    public List<ImageVersionInfo> getExistInactiveImageVersionInfos() {
        return withIndication(2);
    }

    public List<CharacteristicInfo> getDebugCharacteristicInfos() {
        return debugCharacteristicInfos;
    }

    private ArrayList<ImageVersionInfo> withIndication(int indication) {
        ArrayList<ImageVersionInfo> list = new ArrayList<>();
        for (ImageVersionInfo info : imageVersionInfos) {
            if (info.getIndication() == indication) {
                list.add(info);
            }
        }
        return list;
    }
}
