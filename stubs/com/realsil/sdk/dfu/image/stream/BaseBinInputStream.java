// Stand-in for the vendor SDK's BaseBinInputStream: one image (sub-file record) of a firmware
// file, readable as the bytes sent to the device: its 12-byte record header, then its payload
// (format in BinFactory).
package com.realsil.sdk.dfu.image.stream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BaseBinInputStream extends ByteArrayInputStream {
    public static final int MPHEADER_PARSE_HEADER = 1;
    /**
     * How record headers are parsed. This format has one header layout, so the only value is
     * MPHEADER_PARSE_HEADER.
     */
    public static int MPHEADER_PARSE_FORMAT = MPHEADER_PARSE_HEADER;

    /**
     * The format version of the file the image came from.
     */
    public int otaVersion;
    public final int bank, bitNumber, version;
    private final int binId, imageSize;

    private BaseBinInputStream(byte[] record, int binId, int bank, int bitNumber, int version, int otaVersion) {
        super(record);
        this.binId = binId;
        this.bank = bank;
        this.bitNumber = bitNumber;
        this.version = version;
        this.imageSize = record.length - 12;
        this.otaVersion = otaVersion;
    }

    /**
     * Reads one sub-file record from in.
     */
    public static BaseBinInputStream read(DataInputStream in, int otaVersion) throws IOException {
        int binId = in.readUnsignedShort();
        int bank = in.readUnsignedByte();
        int bitNumber = in.readUnsignedByte();
        int version = in.readInt();
        int size = in.readInt();
        byte[] record = new byte[12 + size];
        ByteBuffer.wrap(record).putShort((short) binId).put((byte) bank).put((byte) bitNumber)
                .putInt(version).putInt(size);
        in.readFully(record, 12, size);
        return new BaseBinInputStream(record, binId, bank, bitNumber, version, otaVersion);
    }

    public int getBinId() {
        return binId;
    }

    /**
     * The payload size in bytes.
     */
    public int getImageSize() {
        return imageSize;
    }
}
