/*
 * Drives one over-the-air firmware update of a Bluetooth headset through the SDK's SPP DFU
 * adapter, as a process-wide singleton. startScan first tries paired devices and otherwise starts
 * a classic Bluetooth scan; a device that passes isTargetDevice goes to connectDevice, which asks
 * the adapter to connect. The adapter's callback drives the rest: on one connection state,
 * validate checks versions, battery and the image file, and its result decides whether the caller
 * sees STATE_CONNECTED, an error, or a disconnect. The caller then calls startOtaProcedure, whose
 * progress and errors come back through MyOtaCallback. mState, written under mStateLock, holds the
 * connection state reported to MyConnectCallback.
 */
package com.xiaomi.apps.ota.inner;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.realsil.sdk.core.bluetooth.scanner.BrEdrScannerPresenter;
import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;
import com.realsil.sdk.core.bluetooth.scanner.ScannerCallback;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.logger.WriteLog;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.exception.LoadFileException;
import com.realsil.sdk.dfu.image.BinFactory;
import com.realsil.sdk.dfu.image.FirmwareLoaderX;
import com.realsil.sdk.dfu.image.LoadParams;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.OtaModeInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.utils.ConnectParams;
import com.realsil.sdk.dfu.utils.DfuAdapter;
import com.realsil.sdk.dfu.utils.SppDfuAdapter;
import com.xiaomi.apps.ota.BuildConfig;
import com.xiaomi.apps.ota.adapter.BaseAdapter;
import com.xiaomi.apps.ota.adapter.CanniceAdapter;

import java.util.List;
import java.util.Locale;

public class UpdateManager {

    /**
     * Idle is the initial mState and the value restored after a failed connect or a rejected
     * device.
     */
    public static final int STATE_IDLE = 0x0100;
    public static final int STATE_BUSY = 0x0200;

    /**
     * Indicates scanning for the remote device.
     */
    public static final int STATE_SCANNING = 0x0001;

    /**
     * Indicates the remote device is connecting.
     */
    public static final int STATE_CONNECTING = 0x0002;

    /**
     * Indicates the remote device is connected.
     */
    public static final int STATE_CONNECTED = 0x0003;

    /**
     * Indicates the remote device is disconnected.
     */
    public static final int STATE_DISCONNECTED = 0x0004;

    public static final int CASE_TYPE_QCY = 0;
    public static final int CASE_TYPE_CANNICE = 1;

    /**
     * Result codes of validate; each non-success code is passed to MyConnectCallback.onError.
     */
    public static final int SUCCESS = 0x00;
    public static final int ERROR_BATTERY_LOW = 0x01;
    public static final int ERROR_ALREADY_LATEST_VERSION = 0x02;
    public static final int ERROR_IC_TYPE = 0x03;
    public static final int ERROR_LOAD_IMAGE_FILE = 0x04;

    /**
     * Only devices whose name equals this exactly pass isTargetDevice; String.equals is
     * case-sensitive.
     */
    private static final String FILTER_DEVICE_NAME = BuildConfig.FILTER_NAME;

    private MyScanCallback myScanCallback;
    private MyConnectCallback myCallback;
    private MyOtaCallback myOtaCallback;

    /**
     * OTA related information/files
     */
    protected Object mScanLock = new Object();
    /**
     * Set by validate to the image path; startOtaProcedure puts it in the DfuConfig, so validate
     * must have run first.
     */
    protected String mFilePath = null;
    /**
     * Result of loading the image in validate; reset to null before each load so a failed load
     * can't leave an old result behind.
     */
    protected BinInfo mBinInfo = null;
    protected DfuConfig mDfuConfig = null;
    /**
     * Lazily obtained through getDfuAdapter; the constructor calls that first, so it is set once
     * the singleton exists.
     */
    protected SppDfuAdapter mDfuAdapter = null;

    private final Object mStateLock = new Object();
    private int mState = STATE_IDLE;

    private Context mContext;
    /**
     * Set by connectDevice before connecting; startOtaProcedure returns false while it is null.
     */
    protected BluetoothDevice mDevice = null;
    protected BrEdrScannerPresenter mScannerPresenter;

    private int caseType = CASE_TYPE_QCY;

    /**
     * Filled by validate from the adapter; while it is null, startOtaProcedure sends protocol type
     * 0.
     */
    protected OtaDeviceInfo mOtaDeviceInfo;
    /**
     * Last OTA process state from the SDK; onProgressChanged forwards progress only while it is
     * 521.
     */
    protected int mOtaProcessState;

    /**
     * Set from startOtaProcedure's result and cleared by an OTA error, by process state 258 or
     * 259, or by destroy.
     */
    private boolean isOtaProcessing = false;
    boolean versionCheckEnabled = false;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile UpdateManager mInstance;

    /**
     * Builds the scanner from ScannerParams(32) with a 60,000 ms scan period and nullable names
     * turned off, then registers dfuHelperCallback so the adapter's connection and OTA events
     * reach this object.
     */
    private UpdateManager(Context context) {
        mContext = context;
        ScannerParams scannerParams = new ScannerParams(32);
        scannerParams.setScanPeriod(60 * 1000);
        scannerParams.setNameNullable(false);
        mScannerPresenter = new BrEdrScannerPresenter(context, scannerParams, mScannerCallback);
        getDfuAdapter().initialize(dfuHelperCallback);
    }

    /**
     * Only the first caller's context is used, and only its application context, so an Activity
     * passed here is not retained.
     */
    public static UpdateManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (UpdateManager.class) {
                if (mInstance == null)
                    mInstance = new UpdateManager(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    /**
     * Created once and reused; channel type 1 and primary MTU 256 are set only at creation, while
     * startOtaProcedure overwrites the per-run fields on each call.
     */
    private DfuConfig getDfuConfig() {
        if (mDfuConfig == null) {
            mDfuConfig = new DfuConfig();
            mDfuConfig.setChannelType(1);
            mDfuConfig.setPrimaryMtuSize(256);
        }
        return mDfuConfig;
    }

    private SppDfuAdapter getDfuAdapter() {
        if (mDfuAdapter == null) {
            mDfuAdapter = SppDfuAdapter.getInstance(mContext);
        }
        return mDfuAdapter;
    }

    /**
     * @return the {@link OtaDeviceInfo} or
     * {@code null} if not found
     */
    public OtaDeviceInfo getOtaDeviceInfo() {
        return mOtaDeviceInfo;
    }

    public void registerScanCallback(MyScanCallback callback) {
        myScanCallback = callback;
    }

    public void registerCallback(MyConnectCallback callback) {
        myCallback = callback;
    }

    public void registerOtaCallback(MyOtaCallback otaCallback) {
        this.myOtaCallback = otaCallback;
    }

    public void setCaseType(int caseType) {
        this.caseType = caseType;
    }

    /**
     * The state is written under the lock, but the listener runs after the lock is released, so
     * listener code never runs while mStateLock is held.
     */
    protected void notifyStateChanged(int state) {
        synchronized (mStateLock) {
            ZLogger.v(String.format("jlabState: 0x%04X >> 0x%04X", mState, state));
            this.mState = state;
        }
        if (myCallback != null) {
            myCallback.onStateChanged(state);
        }
    }

    /**
     * Start scanning process
     */
    public boolean startScan() {
        // Drops any existing DFU connection before searching.
        getDfuAdapter().disconnect();
        ZLogger.v("start scan device..." + FILTER_DEVICE_NAME);
        notifyStateChanged(STATE_SCANNING);
        // Paired devices are tried first: the first match is connected to directly and no scan
        // starts; the return value is then the connect result, and a failure resets the state to
        // idle.
        List<ExtendedBluetoothDevice> pairedDevices = mScannerPresenter.getPairedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (ExtendedBluetoothDevice device : pairedDevices) {
                if (isTargetDevice(device.device)) {
                    ZLogger.v("find target device:" + device.getName());
                    boolean result = connectDevice(device.device);
                    if (!result)
                        notifyStateChanged(STATE_IDLE);
                    return result;
                }
            }
        }
        // Otherwise a discovery scan starts, and matches arrive through
        // mScannerCallback.onNewDevice.
        return mScannerPresenter.startScan();
    }

    public void stopScan() {
        if (mScannerPresenter != null) {
            mScannerPresenter.stopScan();
        }
    }

    /**
     * A device matches only if its major class is audio/video, its device class is headphones, and
     * its name equals the filter name; for example, a device with the right name but a different
     * device class is rejected.
     */
    private boolean isTargetDevice(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        ZLogger.v(String.format(
                "majorDeviceClass: 0x%04X, deviceClass: 0x%04X",
                bluetoothClass.getMajorDeviceClass(), bluetoothClass.getDeviceClass()));
        if (bluetoothClass.getMajorDeviceClass() != BluetoothClass.Device.Major.AUDIO_VIDEO) {
            return false;
        }

        if (bluetoothClass.getDeviceClass() != BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) {
            return false;
        }
        return FILTER_DEVICE_NAME.equals(device.getName());
    }

    public boolean connectDevice(BluetoothDevice device) {
        if (device == null) {
            ZLogger.v("device is null");
            return false;
        }
        // Scanning stops before connecting, and the check below turns away a second connect while
        // one is pending, such as a scan result arriving during a paired-device connect.
        stopScan();
        synchronized (mStateLock) {
            if (mState == STATE_CONNECTING) {
                ZLogger.v("is already connecting...");
                return false;
            }
        }

        // The state moves to connecting before the adapter call so the guard above holds during
        // it; a false return resets it to idle.
        notifyStateChanged(STATE_CONNECTING);
        this.mDevice = device;
        ConnectParams params = new ConnectParams.Builder().address(mDevice.getAddress()).build();
        ZLogger.v("connect device:" + device.getAddress());
        boolean result = getDfuAdapter().connectDevice(params);
        if (!result)
            notifyStateChanged(STATE_IDLE);
        return result;
    }

    /**
     * Needs a device from connectDevice and the image path set by validate; fills the DfuConfig
     * for this run and starts the transfer.
     */
    public boolean startOtaProcedure() {
        if (mDevice == null) {
            return false;
        }
        stopScan();
        // Starts a fresh SDK log for this update.
        WriteLog.getInstance().restartLog();
        getDfuConfig().setAddress(mDevice.getAddress());

        getDfuConfig().setFilePath(mFilePath);
        getDfuConfig().setFileLocation(1);
        // Breakpoint resume is on and the SDK's version check is off; validate performs the
        // version comparison instead.
        getDfuConfig().setBreakpointResumeEnabled(true);
        getDfuConfig().setVersionCheckEnabled(false);

        // The adapter's preferred work mode for value 16 becomes the run's OTA work mode.
        OtaModeInfo otaModeInfo = getDfuAdapter().getPriorityWorkMode(16);
        getDfuConfig().setOtaWorkMode(otaModeInfo.getWorkmode());
        // Protocol type comes from the validated device info, or 0 if validate has not filled it.
        if (mOtaDeviceInfo != null) {
            getDfuConfig().setProtocolType(mOtaDeviceInfo.getProtocolType());
        } else {
            getDfuConfig().setProtocolType(0);
        }
        // The start result also becomes isOtaProcessing, so a refused start leaves it false.
        isOtaProcessing = getDfuAdapter().startOtaProcedure(getDfuConfig());
        return isOtaProcessing;
    }

    public boolean isOtaProcessing() {
        return isOtaProcessing;
    }

    /**
     * Returns false when no adapter exists, otherwise the adapter's own result.
     */
    public boolean abort() {
        if (mDfuAdapter != null) {
            return mDfuAdapter.abort();
        }
        return false;
    }

    /**
     * Registers dfuHelperCallback with the adapter again; the constructor does this once, and
     * destroy closes the adapter.
     */
    public void initialize() {
        getDfuAdapter().initialize(dfuHelperCallback);
    }

    /**
     * Clears the OTA listener first, so nothing from the abort below is forwarded to it, then
     * aborts and closes the adapter; the scan and connect listeners stay registered.
     */
    public void destroy() {
        registerOtaCallback(null);
        if (mDfuAdapter != null) {
            mDfuAdapter.abort();
            mDfuAdapter.close();

        }
        isOtaProcessing = false;
    }

    /**
     * Scan listener: only onNewDevice adds behaviour, connecting to a scanned device that passes
     * isTargetDevice; connectDevice stops the scan and rejects overlapping connects.
     */
    private ScannerCallback mScannerCallback = new ScannerCallback() {
        @Override
        public void onAutoScanTrigger() {
            super.onAutoScanTrigger();
        }

        @Override
        public void onScanStateChanged(int state) {
            super.onScanStateChanged(state);
        }

        @Override
        public void onNewDevice(ExtendedBluetoothDevice device) {
            super.onNewDevice(device);

            if (isTargetDevice(device.device)) {
                connectDevice(device.device);
            }
        }
    };

    /**
     * Receives the adapter's events and maps its numeric states onto this class's states and
     * callbacks.
     */
    private final DfuAdapter.DfuHelperCallback dfuHelperCallback = new DfuAdapter.DfuHelperCallback() {
        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);
            // On state 258 the search starts again through startScan.
            if (state == 258) {
                startScan();
            } else if (state == 527) {
                int result = validate();
                switch (result) {
                    case SUCCESS:
                        notifyStateChanged(STATE_CONNECTED);
                        break;

                    case ERROR_ALREADY_LATEST_VERSION:
                        // stay connected, only report the error
                        synchronized (mStateLock) {
                            // mState is set directly rather than through notifyStateChanged, so
                            // the listener gets onError but no onStateChanged(STATE_CONNECTED).
                            mState = STATE_CONNECTED;
                        }
                        if (myCallback != null) {
                            myCallback.onError(result);
                        }
                        break;

                    case ERROR_LOAD_IMAGE_FILE:
                    case ERROR_IC_TYPE:
                    case ERROR_BATTERY_LOW:
                        // disconnect
                        getDfuAdapter().disconnect();
                        // The state drops to idle silently here too; only onError reaches the
                        // listener.
                        synchronized (mStateLock) {
                            mState = STATE_IDLE;
                        }
                        if (myCallback != null) {
                            myCallback.onError(result);
                        }
                        break;
                }
            } else if (state == 4098) {
                // State 4098 is reported to the listener as a disconnect.
                notifyStateChanged(STATE_DISCONNECTED);
            }
        }

        @Override
        public void onError(int type, int errCode) {
            super.onError(type, errCode);
            // Type 0 errors report a disconnect only while connecting and are otherwise dropped;
            // any other type ends the OTA run and goes to the OTA listener.
            if (type == 0) {
                if (mState == STATE_CONNECTING) {
                    notifyStateChanged(STATE_DISCONNECTED);
                }
            } else {
                isOtaProcessing = false;
                if (myOtaCallback != null) {
                    myOtaCallback.onError(type, errCode);
                }
            }
        }

        @Override
        public void onProcessStateChanged(int state, Throughput throughput) {
            super.onProcessStateChanged(state, throughput);
            // Process states 258 and 259 clear isOtaProcessing; every state is recorded and
            // forwarded.
            if (state == 259 || state == 258) {
                isOtaProcessing = false;
            }
            mOtaProcessState = state;
            if (myOtaCallback != null) {
                myOtaCallback.onProcessStateChanged(state, throughput);
            }
        }

        @Override
        public void onProgressChanged(DfuProgressInfo progressInfo) {
            super.onProgressChanged(progressInfo);
            // Progress is forwarded only while the last process state is 521; other progress
            // reports are dropped.
            if (mOtaProcessState == 521) {
                if (progressInfo != null && myOtaCallback != null) {
                    myOtaCallback.onProgressChanged(progressInfo);
                }
            }
        }
    };

    /**
     * Runs on connection state 527: reads the device info, compares app and patch versions with
     * the targets, checks battery, then loads the image; it returns SUCCESS only when the image
     * loads with status 0 and has at least one supported bin stream.
     */
    private int validate() {
        mOtaDeviceInfo = getDfuAdapter().getOtaDeviceInfo();
        ZLogger.v(mOtaDeviceInfo.toString());
        ZLogger.v(String.format(Locale.US, "caseType=%d, updateBankIndicator=0x%02X, appVersion=%d, patchVersion=%d",
                caseType, mOtaDeviceInfo.updateBankIndicator, mOtaDeviceInfo.getAppVersion(), mOtaDeviceInfo.getPatchVersion()));

        // The targets and the image are CanniceAdapter's, whatever the case type.
        int targetAppVersion = CanniceAdapter.TARGET_APP_IMAGE_VERSION;
        final int targetPatchVersion = CanniceAdapter.TARGET_PATCH_IMAGE_VERSION;
        mFilePath = CanniceAdapter.FILE_PATH;
        ZLogger.v(String.format(Locale.US, "TARGET_APP_IMAGE_VERSION=%d(0x%08X)",
                targetAppVersion, targetAppVersion));

        // ERROR_ALREADY_LATEST_VERSION is returned only when both comparisons are nonzero; if
        // either result is 0 the checks continue.
        int appCompareResult = FirmwareLoaderX.compareVersion(mOtaDeviceInfo.getAppVersion(), 2, targetAppVersion, 2, 5);
        int patchCompareResult = FirmwareLoaderX.compareVersion(mOtaDeviceInfo.getPatchVersion(), 2, targetPatchVersion, 2, 3);

        if (appCompareResult != 0 && patchCompareResult != 0) {
            return ERROR_ALREADY_LATEST_VERSION;
        }

        // For example, a battery level of 29 is rejected and 30 passes.
        if (mOtaDeviceInfo.getBatteryLevel() < BaseAdapter.LOW_BATTERY_VALUE) {
            ZLogger.d("battery low:" + mOtaDeviceInfo.getBatteryLevel());
            return ERROR_BATTERY_LOW;
        }

        versionCheckEnabled = false;
        // The file location 1 and path here are the same ones startOtaProcedure puts in DfuConfig,
        // so the image checked here is the one sent.
        LoadParams.Builder builder = new LoadParams.Builder()
                .setPrimaryIcType(4)
                .with(mContext)
                .fileLocation(1)
                .setFilePath(mFilePath)
                .setVersionCheckEnabled(versionCheckEnabled)
                .setOtaDeviceInfo(mOtaDeviceInfo);
        mBinInfo = null;
        try {
            mBinInfo = BinFactory.loadImageBinInfo(builder.build());
        } catch (LoadFileException e) {
            // Error number 4104 maps to already-latest; any other load error is logged and falls
            // through with mBinInfo still null, which gives ERROR_LOAD_IMAGE_FILE.
            if (e.getErrorNumber() == 4104) {
                return ERROR_ALREADY_LATEST_VERSION;
            }
            e.printStackTrace();
            ZLogger.d("loadImageBinInfo failed: " + e.getMessage());
        }
        // A loaded image with status 0 but no supported bin streams counts as already latest; a
        // null result or nonzero status is a load error.
        if (mBinInfo != null && mBinInfo.status == 0) {
            if (mBinInfo.supportBinInputStreams != null && mBinInfo.supportBinInputStreams.size() > 0) {
                ZLogger.v(mBinInfo.toString());
                // Bank comes from updateBankIndicator: 0x01 gives 0, 0x02 gives 1, and any other
                // value keeps 15; for example, indicator 0x02 reads the versions for bank 1.
                int bank = 15;
                if (mOtaDeviceInfo.updateBankIndicator == 0x01) {
                    bank = 0;
                } else if (mOtaDeviceInfo.updateBankIndicator == 0x02) {
                    bank = 1;
                }

                int appVersion = mBinInfo.getAppImageVersion(bank);
                int patchVersion = mBinInfo.getPatchImageVersion(bank);
                ZLogger.v(String.format(Locale.US, "bank=0x%02X, appVersion=%d, patchVersion=%d",
                        bank, appVersion, patchVersion));
                return SUCCESS;
            }
            return ERROR_ALREADY_LATEST_VERSION;
        }
        return ERROR_LOAD_IMAGE_FILE;
    }
}
