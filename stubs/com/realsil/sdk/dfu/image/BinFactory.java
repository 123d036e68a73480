// Stand-in for the vendor SDK's BinFactory: loads a firmware file in this stand-in's own format.
//
// Format (big-endian):
//   header, 8 bytes: magic "OTAP", IC type (u8), format version (u8, BaseBinInputStream.otaVersion),
//                    bank indicator (u8: bit 0 bank 0, bit 1 bank 1; 0 for a single file),
//                    sub-file count (u8)
//   then per sub-file a record: bin id (u16: 0x0200 patch, 0x0300 app), bank (u8),
//                    bit number (u8), version (u32, format 2 of FirmwareLoaderX),
//                    payload size (u32), payload.
// The device is sent the header and the records that apply to it, as they are in the file.
//
// Error numbers (LoadFileException.getErrorNumber() or BinInfo.status):
//   0x1001 the file cannot be opened, 0x1002 not in this format, 0x1003 the file is for another
//   IC type (status), 0x1008 nothing in the file is newer than the device (version check on).
package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.exception.LoadFileException;
import com.realsil.sdk.dfu.image.pack.SubFileInfo;
import com.realsil.sdk.dfu.image.stream.BaseBinInputStream;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class BinFactory {
    static final byte[] MAGIC = "OTAP".getBytes(StandardCharsets.US_ASCII);
    static final int ERROR_OPEN = 0x1001, ERROR_FORMAT = 0x1002, ERROR_IC_TYPE = 0x1003, ERROR_NOT_NEWER = 0x1008;

    public static BinInfo loadImageBinInfo(LoadParams params) throws LoadFileException {
        InputStream file;
        try {
            file = params.fileLocation == 1 ? params.context.getAssets().open(params.filePath)
                    : new FileInputStream(params.filePath);
        } catch (IOException e) {
            throw new LoadFileException("cannot open " + params.filePath + ": " + e, ERROR_OPEN);
        }
        OtaDeviceInfo device = params.otaDeviceInfo;
        int updateBank = device == null ? -1 : device.updateBankIndicator == 0x01 ? 0
                : device.updateBankIndicator == 0x02 ? 1 : -1;
        BinInfo info = new BinInfo();
        info.fileName = new File(params.filePath).getName();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(file))) {
            byte[] magic = new byte[MAGIC.length];
            in.readFully(magic);
            if (!Arrays.equals(magic, MAGIC)) {
                throw new LoadFileException(info.fileName + " is not an OTA image", ERROR_FORMAT);
            }
            info.icType = in.readUnsignedByte();
            int otaVersion = in.readUnsignedByte();
            info.bankIndicator = in.readUnsignedByte();
            info.isPackFile = info.bankIndicator != 0;
            int count = in.readUnsignedByte();
            int offset = 8;
            for (int i = 0; i < count; i++) {
                BaseBinInputStream stream = BaseBinInputStream.read(in, otaVersion);
                info.mBinInputStreams.add(stream);
                info.subFileInfos.add(new SubFileInfo(info.icType, stream, params.fileLocation, params.filePath, offset));
                offset += stream.available();
                if (!info.isPackFile || stream.bank == updateBank) {
                    info.supportBinInputStreams.add(stream);
                }
            }
            info.fileSize = offset;
        } catch (IOException e) {
            throw new LoadFileException(info.fileName + " is cut short: " + e, ERROR_FORMAT);
        }
        if (!info.mBinInputStreams.isEmpty()) {
            info.version = info.mBinInputStreams.get(0).version;
        }
        if (info.icType != params.primaryIcType) {
            info.status = ERROR_IC_TYPE;
        }
        if (params.versionCheckEnabled && device != null) {
            boolean newer = false;
            for (BaseBinInputStream stream : info.supportBinInputStreams) {
                int current = stream.getBinId() == BinIndicator.BIN_ID_APP ? device.appVersion : device.patchVersion;
                newer |= FirmwareLoaderX.compareVersion(current, 2, stream.version, 2, 5) == 0;
            }
            if (!newer) {
                throw new LoadFileException(info.fileName + " holds nothing newer than the device", ERROR_NOT_NEWER);
            }
        }
        return info;
    }
}
