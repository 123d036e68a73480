// Stand-in for the vendor SDK's BrEdrScannerPresenter: paired devices and classic discovery through BluetoothAdapter.
package com.realsil.sdk.core.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BrEdrScannerPresenter {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SCANNING = 1;

    private final Context mContext;
    private final ScannerParams mParams;
    private final ScannerCallback mCallback;
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mStopRunnable = this::stopScan;
    private boolean mScanning;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                stopScan();
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && (mParams.isNameNullable() || device.getName() != null)) {
                mCallback.onNewDevice(new ExtendedBluetoothDevice(device));
            }
        }
    };

    public BrEdrScannerPresenter(Context context, ScannerParams params, ScannerCallback callback) {
        mContext = context.getApplicationContext();
        mParams = params;
        mCallback = callback;
    }

    /** The bonded devices, or null without an adapter. */
    public List<ExtendedBluetoothDevice> getPairedDevices() {
        if (mAdapter == null) {
            return null;
        }
        List<ExtendedBluetoothDevice> devices = new ArrayList<>();
        for (BluetoothDevice device : mAdapter.getBondedDevices()) {
            devices.add(new ExtendedBluetoothDevice(device));
        }
        return devices;
    }

    /** Starts discovery for the scan period; false when it cannot start. */
    public boolean startScan() {
        if (mAdapter == null) {
            return false;
        }
        stopScan();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        if (!mAdapter.startDiscovery()) {
            mContext.unregisterReceiver(mReceiver);
            return false;
        }
        mScanning = true;
        mHandler.postDelayed(mStopRunnable, mParams.getScanPeriod());
        mCallback.onScanStateChanged(STATE_SCANNING);
        return true;
    }

    public void stopScan() {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        mHandler.removeCallbacks(mStopRunnable);
        mContext.unregisterReceiver(mReceiver);
        mAdapter.cancelDiscovery();
        mCallback.onScanStateChanged(STATE_IDLE);
    }
}
