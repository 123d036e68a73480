// Stand-in for the vendor SDK's SubFileInfo: describes one image of a pack file and reopens it.
package com.realsil.sdk.dfu.image.pack;

import android.content.Context;

import com.realsil.sdk.dfu.image.stream.BaseBinInputStream;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SubFileInfo {
    private final int icType, binId, bitNumber, size, version, fileLocation, offset, otaVersion;
    private final String filePath;

    /**
     * @param offset where the image's record starts in the file
     */
    public SubFileInfo(int icType, BaseBinInputStream stream, int fileLocation, String filePath, int offset) {
        this.icType = icType;
        this.binId = stream.getBinId();
        this.bitNumber = stream.bitNumber;
        this.size = stream.getImageSize();
        this.version = stream.version;
        this.otaVersion = stream.otaVersion;
        this.fileLocation = fileLocation;
        this.filePath = filePath;
        this.offset = offset;
    }

    public int getIcType() {
        return icType;
    }

    public int getBinId() {
        return binId;
    }

    public int getBitNumber() {
        return bitNumber;
    }

    public int getSize() {
        return size;
    }

    public int getVersion() {
        return version;
    }

    public int getFileLocation() {
        return fileLocation;
    }

    /**
     * Reads the image again from the app's assets; null when that fails.
     */
    public BaseBinInputStream getAssetsBinInputStream(Context context, int icType) {
        try {
            return open(context.getAssets().open(filePath));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the image again from the file system; null when that fails.
     */
    public BaseBinInputStream getBinInputStream(int icType) {
        try {
            return open(new FileInputStream(filePath));
        } catch (IOException e) {
            return null;
        }
    }

    private BaseBinInputStream open(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(in)) {
            data.skipBytes(offset);
            return BaseBinInputStream.read(data, otaVersion);
        }
    }
}
