// Stand-in for the physical earbuds: what they report over the SPP link (address, image versions,
// battery, banks, IC and protocol type) and the image bytes they take during an upgrade. The host
// (the start, the tests) adds them here and pairs them through Robolectric's Bluetooth;
// SppDfuAdapter finds them by the address it connects to.
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.image.BinIndicator;
import com.realsil.sdk.dfu.image.stream.BaseBinInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Earbuds {
    /**
     * The flash section each image occupies.
     */
    static final int SECTION_SIZE = 0x10000;
    private static final Map<String, Earbuds> ALL = new HashMap<>();

    public final String address;
    /**
     * Versions of the images in the active bank; by default older than the bundled image's
     * (0x5F400002 and 0x00178002).
     */
    public int appVersion = 0x5F3F0002, patchVersion = 0x00168002;
    /**
     * Versions of the images in the other bank; 0xFFFFFFFF when it holds none.
     */
    public int inactiveAppVersion = 0xFFFFFFFF, inactivePatchVersion = 0xFFFFFFFF;
    public int batteryLevel = 80;
    /**
     * The bank the earbuds run from (0 or 1); an upgrade is written to the other one.
     */
    public int activeBank = 0;
    public int icType = 4, protocolType = 17, specVersion = 6;
    /**
     * False when the earbuds are out of range: they no longer answer.
     */
    public boolean inRange = true;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private Earbuds(String address) {
        this.address = address;
    }

    /**
     * Registers new earbuds with the default state under the Bluetooth address.
     */
    public static Earbuds add(String address) {
        Earbuds earbuds = new Earbuds(address);
        ALL.put(address, earbuds);
        return earbuds;
    }

    /**
     * @return the earbuds with that address, or null when there are none or they are out of range
     */
    public static Earbuds find(String address) {
        Earbuds earbuds = ALL.get(address);
        return earbuds != null && earbuds.inRange ? earbuds : null;
    }

    public static void clear() {
        ALL.clear();
    }

    /**
     * Takes the next piece of an image in BinFactory's format; a piece that starts with the
     * format's magic starts a new image. Once the whole image has arrived the earbuds run it: the
     * bank it was written to becomes the active one, with the image's app and patch versions.
     *
     * @return false when the earbuds are out of range and took nothing
     */
    public boolean receive(byte[] chunk) {
        if (!inRange) {
            return false;
        }
        if (chunk.length >= 4 && new String(chunk, 0, 4, StandardCharsets.US_ASCII).equals("OTAP")) {
            received.reset();
        }
        received.write(chunk, 0, chunk.length);
        int app = appVersion, patch = patchVersion, bank = activeBank;
        try {
            DataInputStream image = new DataInputStream(new ByteArrayInputStream(received.toByteArray()));
            image.skipBytes(7);
            int count = image.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                BaseBinInputStream record = BaseBinInputStream.read(image, 0);
                bank = record.bank;
                if (record.getBinId() == BinIndicator.BIN_ID_APP) {
                    app = record.version;
                } else if (record.getBinId() == BinIndicator.BIN_ID_PATCH) {
                    patch = record.version;
                }
            }
        } catch (IOException e) {
            // Not all of the image has arrived yet.
            return true;
        }
        if (bank != activeBank) {
            inactiveAppVersion = appVersion;
            inactivePatchVersion = patchVersion;
            activeBank = bank;
        }
        appVersion = app;
        patchVersion = patch;
        received.reset();
        return true;
    }
}
