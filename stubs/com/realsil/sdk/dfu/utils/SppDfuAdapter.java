// Stand-in for the vendor SDK's SppDfuAdapter: the DFU adapter over a Bluetooth SPP link. The
// link reaches the Earbuds stand-in registered under the connected address. Everything runs on
// the main looper over app time; reports come as posted tasks, except the 4098 of disconnect(),
// which is reported at once. While linked, the earbuds going out of range drops the link (4098).
package com.realsil.sdk.dfu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.dfu.RtkDfu;
import com.realsil.sdk.dfu.exception.LoadFileException;
import com.realsil.sdk.dfu.image.BinFactory;
import com.realsil.sdk.dfu.image.BinIndicator;
import com.realsil.sdk.dfu.image.LoadParams;
import com.realsil.sdk.dfu.image.stream.BaseBinInputStream;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.ImageVersionInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.OtaModeInfo;
import com.realsil.sdk.dfu.model.Throughput;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class SppDfuAdapter extends DfuAdapter {
    /**
     * Errors (DfuHelperImpl names them): (0, 1) no earbuds answered the connect; (1, n) the image
     * failed to load, n as in BinFactory; (2, 1) the link was lost during the upgrade.
     */
    private static final int TYPE_CONNECT = 0, TYPE_IMAGE = 1, TYPE_TRANSFER = 2;
    private static final int CODE_NO_ANSWER = 1, CODE_LINK_LOST = 1, CODE_NOTHING_TO_SEND = 0x1008;
    /**
     * App time the link takes to come up, between two pieces, and for the earbuds to activate.
     * A piece takes longer than a 15 ms display frame, so a test's idleFor(10 ms), during which
     * Robolectric lets a frame pass, still runs at most one piece.
     */
    private static final long CONNECT_MS = 300, PIECE_MS = 20, ACTIVATE_MS = 500, WATCH_MS = 100;

    private static SppDfuAdapter sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DfuHelperCallback mCallback;
    private String mAddress;
    /**
     * The earbuds at the other end of the link; null when there is no link.
     */
    private Earbuds mEarbuds;
    private OtaDeviceInfo mOtaDeviceInfo;

    private DfuConfig mConfig;
    private boolean mRunning;
    private List<BaseBinInputStream> mImages;
    private int mFileIndex, mFileSize, mTotalSize, mSent, mMtu;
    private long mStartTime, mLastTime;
    private Throughput mThroughput = new Throughput();

    private final Runnable mReadyTask = () -> mCallback.onStateChanged(258);
    private final Runnable mConnectTask = this::onConnect;
    private final Runnable mStartTask = this::onStart;
    private final Runnable mSendTask = this::sendPiece;
    private final Runnable mWatchTask = this::watchLink;
    private final Runnable mActivateTask = () -> {
        finish();
        mCallback.onProcessStateChanged(258, mThroughput);
    };

    private SppDfuAdapter(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SppDfuAdapter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SppDfuAdapter(context);
        }
        return sInstance;
    }

    /**
     * Keeps the callback and reports state 258 (ready) after the caller's code has run; calls in a
     * row report it once.
     */
    public void initialize(DfuHelperCallback callback) {
        mCallback = callback;
        mHandler.removeCallbacks(mReadyTask);
        mHandler.post(mReadyTask);
    }

    /**
     * Reports 527 when the earbuds at the address answer, with their device info read; error
     * (0, 1) otherwise.
     */
    public boolean connectDevice(ConnectParams params) {
        mAddress = params.address;
        mHandler.removeCallbacks(mConnectTask);
        mHandler.postDelayed(mConnectTask, CONNECT_MS);
        return true;
    }

    private void onConnect() {
        Earbuds earbuds = Earbuds.find(mAddress);
        if (earbuds == null) {
            ZLogger.d(RtkDfu.DEBUG_ENABLE, "no answer from " + mAddress);
            mCallback.onError(TYPE_CONNECT, CODE_NO_ANSWER);
            return;
        }
        mEarbuds = earbuds;
        mOtaDeviceInfo = readDeviceInfo(earbuds);
        mHandler.removeCallbacks(mWatchTask);
        mHandler.postDelayed(mWatchTask, WATCH_MS);
        mCallback.onStateChanged(527);
    }

    /**
     * The link drops when the earbuds go out of range, as an SPP socket closes.
     */
    private void watchLink() {
        if (mEarbuds == null) {
            return;
        }
        if (!mEarbuds.inRange) {
            linkLost();
        } else {
            mHandler.postDelayed(mWatchTask, WATCH_MS);
        }
    }

    /**
     * Cancels a pending connect; drops the link, if one is up, and reports 4098.
     */
    public void disconnect() {
        mHandler.removeCallbacks(mConnectTask);
        if (mEarbuds != null) {
            linkLost();
        }
    }

    /**
     * What the earbuds reported when the link came up; null without a link.
     */
    public OtaDeviceInfo getOtaDeviceInfo() {
        return mOtaDeviceInfo;
    }

    /**
     * The earbuds take every work mode, so the one asked for is the one used.
     */
    public OtaModeInfo getPriorityWorkMode(int workMode) {
        return new OtaModeInfo(workMode);
    }

    /**
     * Sends the images of the file the config names that apply to the earbuds' update bank.
     *
     * @return false without a link or while an upgrade runs
     */
    public boolean startOtaProcedure(DfuConfig config) {
        if (mEarbuds == null || mRunning) {
            return false;
        }
        mConfig = config;
        mRunning = true;
        mHandler.post(mStartTask);
        return true;
    }

    /**
     * Stops a running upgrade and reports 259.
     */
    public boolean abort() {
        if (!mRunning) {
            return false;
        }
        finish();
        mHandler.post(() -> mCallback.onProcessStateChanged(259, mThroughput));
        return true;
    }

    /**
     * Drops the link and any upgrade without reporting; initialize() starts again.
     */
    public void close() {
        mHandler.removeCallbacksAndMessages(null);
        finish();
        mEarbuds = null;
        mOtaDeviceInfo = null;
        mCallback = null;
    }

    private void onStart() {
        mThroughput = new Throughput();
        mCallback.onProcessStateChanged(513, mThroughput);
        BinInfo binInfo;
        try {
            binInfo = BinFactory.loadImageBinInfo(new LoadParams.Builder()
                    .with(mContext)
                    .setPrimaryIcType(mOtaDeviceInfo.icType)
                    .fileLocation(mConfig.getFileLocation())
                    .setFilePath(mConfig.getFilePath())
                    .setVersionCheckEnabled(mConfig.isVersionCheckEnabled())
                    .setOtaDeviceInfo(mOtaDeviceInfo)
                    .build());
        } catch (LoadFileException e) {
            fail(TYPE_IMAGE, e.getErrorNumber());
            return;
        }
        if (binInfo.status != 0 || binInfo.supportBinInputStreams.isEmpty()) {
            fail(TYPE_IMAGE, binInfo.status != 0 ? binInfo.status : CODE_NOTHING_TO_SEND);
            return;
        }
        mImages = binInfo.supportBinInputStreams;
        mTotalSize = 0;
        for (BaseBinInputStream image : mImages) {
            mTotalSize += image.available();
        }
        mFileIndex = 0;
        mFileSize = mImages.get(0).available();
        mSent = 0;
        mMtu = mConfig.getPrimaryMtuSize();
        // The file's header, counting only the images sent.
        byte[] header = ByteBuffer.allocate(8).put("OTAP".getBytes(StandardCharsets.US_ASCII))
                .put((byte) binInfo.icType).put((byte) mImages.get(0).otaVersion)
                .put((byte) binInfo.bankIndicator).put((byte) mImages.size()).array();
        if (!mEarbuds.receive(header)) {
            linkLost();
            return;
        }
        mStartTime = mLastTime = SystemClock.uptimeMillis();
        mCallback.onProcessStateChanged(521, mThroughput);
        mHandler.postDelayed(mSendTask, PIECE_MS);
    }

    private void sendPiece() {
        BaseBinInputStream image = mImages.get(mFileIndex);
        byte[] piece = new byte[Math.min(mMtu, image.available())];
        image.read(piece, 0, piece.length);
        if (!mEarbuds.receive(piece)) {
            linkLost();
            return;
        }
        mSent += piece.length;
        long now = SystemClock.uptimeMillis();
        mThroughput = new Throughput();
        mThroughput.speed = (int) (mSent * 1000L / (now - mStartTime));
        mThroughput.realSpeed = (int) (piece.length * 1000L / (now - mLastTime));
        mLastTime = now;
        mCallback.onProgressChanged(new DfuProgressInfo(mFileIndex, mImages.size(),
                (mFileSize - image.available()) * 100 / mFileSize, mSent * 100 / mTotalSize, mThroughput));
        if (image.available() == 0) {
            if (++mFileIndex == mImages.size()) {
                mCallback.onProcessStateChanged(524, mThroughput);
                mHandler.postDelayed(mActivateTask, ACTIVATE_MS);
                return;
            }
            mFileSize = mImages.get(mFileIndex).available();
        }
        mHandler.postDelayed(mSendTask, PIECE_MS);
    }

    /**
     * The link is gone: a running upgrade fails, then 4098.
     */
    private void linkLost() {
        if (mRunning) {
            fail(TYPE_TRANSFER, CODE_LINK_LOST);
        }
        mEarbuds = null;
        mOtaDeviceInfo = null;
        mCallback.onStateChanged(4098);
    }

    private void fail(int type, int code) {
        finish();
        ZLogger.d(RtkDfu.DEBUG_ENABLE, String.format("upgrade failed: type %d, code 0x%04X", type, code));
        mCallback.onError(type, code);
    }

    private void finish() {
        mRunning = false;
        mImages = null;
        mHandler.removeCallbacks(mStartTask);
        mHandler.removeCallbacks(mSendTask);
        mHandler.removeCallbacks(mActivateTask);
    }

    private static OtaDeviceInfo readDeviceInfo(Earbuds earbuds) {
        OtaDeviceInfo info = new OtaDeviceInfo();
        info.deviceMac = DataConverter.hex2Bytes(earbuds.address.replace(":", ""));
        info.icType = earbuds.icType;
        info.protocolType = earbuds.protocolType;
        info.specVersion = earbuds.specVersion;
        info.basSupported = true;
        info.batteryLevel = earbuds.batteryLevel;
        info.appVersion = earbuds.appVersion;
        info.patchVersion = earbuds.patchVersion;
        // Dual bank: the update goes to the bank the earbuds do not run from.
        info.bankEnabled = true;
        info.updateMechanism = 1;
        info.activeBank = earbuds.activeBank;
        info.appFreeBank = info.patchFreeBank = 1 - earbuds.activeBank;
        info.updateBankIndicator = earbuds.activeBank == 0 ? 0x02 : 0x01;
        addImages(info, 1, earbuds.patchVersion, earbuds.appVersion);
        addImages(info, 2, earbuds.inactivePatchVersion, earbuds.inactiveAppVersion);
        return info;
    }

    private static void addImages(OtaDeviceInfo info, int indication, int patchVersion, int appVersion) {
        info.imageVersionInfos.add(new ImageVersionInfo(0, indication, BinIndicator.BIN_ID_PATCH, patchVersion, Earbuds.SECTION_SIZE));
        info.imageVersionInfos.add(new ImageVersionInfo(1, indication, BinIndicator.BIN_ID_APP, appVersion, Earbuds.SECTION_SIZE));
    }
}
