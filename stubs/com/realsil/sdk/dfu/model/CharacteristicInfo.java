// Stand-in for the vendor SDK's CharacteristicInfo: a debug value a device reports under a key.
package com.realsil.sdk.dfu.model;

public class CharacteristicInfo {
    private final int key;
    private final byte[] value;

    public CharacteristicInfo(int key, byte[] value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public byte[] getValue() {
        return value;
    }
}
