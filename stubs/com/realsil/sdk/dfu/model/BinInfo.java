// Stand-in for the vendor SDK's BinInfo: a firmware file as BinFactory loaded it.
package com.realsil.sdk.dfu.model;

import com.realsil.sdk.dfu.image.BinIndicator;
import com.realsil.sdk.dfu.image.pack.SubFileInfo;
import com.realsil.sdk.dfu.image.stream.BaseBinInputStream;

import java.util.ArrayList;
import java.util.List;

public class BinInfo {
    /**
     * 0 when the file fits the device; otherwise an error number (BinFactory).
     */
    public int status;
    public String fileName;
    /**
     * True when the file holds images for named banks (bankIndicator is not 0).
     */
    public boolean isPackFile;
    public int icType;
    /**
     * The version of the first image.
     */
    public int version;
    public long fileSize;
    /**
     * Bit 0: the file holds images for bank 0; bit 1: for bank 1.
     */
    public int bankIndicator;
    /**
     * subFileInfos.get(i) describes mBinInputStreams.get(i).
     */
    public List<SubFileInfo> subFileInfos = new ArrayList<>();
    public List<BaseBinInputStream> mBinInputStreams = new ArrayList<>();
    /**
     * The images that apply to the device's update bank (all of them for a single file).
     */
    public List<BaseBinInputStream> supportBinInputStreams = new ArrayList<>();

    public List<SubFileInfo> getSubFileInfos(int bank) {
        ArrayList<SubFileInfo> list = new ArrayList<>();
        for (int i = 0; i < subFileInfos.size(); i++) {
            if (mBinInputStreams.get(i).bank == bank) {
                list.add(subFileInfos.get(i));
            }
        }
        return list;
    }

    /**
     * @return the version of the bank's app image, 0xFFFFFFFF when it has none
     */
    public int getAppImageVersion(int bank) {
        return imageVersion(bank, BinIndicator.BIN_ID_APP);
    }

    public int getPatchImageVersion(int bank) {
        return imageVersion(bank, BinIndicator.BIN_ID_PATCH);
    }

    private int imageVersion(int bank, int binId) {
        for (BaseBinInputStream stream : mBinInputStreams) {
            if (stream.bank == bank && stream.getBinId() == binId) {
                return stream.version;
            }
        }
        return 0xFFFFFFFF;
    }
}
