/*
 * Opens one of three info screens from the vendor support library on top of the host's current
 * activity: a device-info sheet, a file-info sheet, or both info views stacked in a plain
 * scrolling dialog. Device info comes from the UpdateManager singleton, which holds it only after
 * the app has connected to the earbuds. The image comes from a file bundled with the app. After
 * showing the screen, open runs the host for 10 ms so the screen is up before the caller prints
 * it.
 */
package com.xiaomi.apps.ota.start;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import com.realsil.sdk.dfu.exception.LoadFileException;
import com.realsil.sdk.dfu.image.BinFactory;
import com.realsil.sdk.dfu.image.LoadParams;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.support.device.DeviceInfoDialogFragment;
import com.realsil.sdk.dfu.support.device.DeviceInfoView;
import com.realsil.sdk.dfu.support.image.BinInfoDialogFragment;
import com.realsil.sdk.dfu.support.image.BinInfoView;
import com.xiaomi.apps.ota.inner.UpdateManager;

/**
 * The library's example for its info screens: `open device-info|file-info|views`, filled with the
 * connected earbuds' info and the bundled image, on the current activity.
 */
class InfoExample {
    static final String IMAGE = "images/XM2000_1322_for-OTA-3527380be0252a610e57ff4ca1091d61.bin";

    static void open(Host host, String what) {
        // The cast throws ClassCastException when the top activity is not a FragmentActivity, such
        // as the framework preference screen that SettingsExample starts; Start prints it as an
        // error line.
        FragmentActivity activity = (FragmentActivity) host.activity();
        // This is the address Host gives its device, so the screens show the earbuds the host
        // pairs.
        BluetoothDevice device = host.adapter.getRemoteDevice(Host.ADDRESS);
        switch (what) {
            case "device-info": {
                // With required true, a missing connection throws before any sheet is built.
                DeviceInfoDialogFragment sheet = DeviceInfoDialogFragment.getInstance(null, device, deviceInfo(activity, true));
                sheet.setOnFragmentListener(() -> System.out.println("listener: onClickDisconnect"));
                sheet.show(activity.getSupportFragmentManager(), DeviceInfoDialogFragment.TAG);
                break;
            }
            case "file-info": {
                BinInfoDialogFragment sheet = BinInfoDialogFragment.getInstance(null, image(activity));
                sheet.setOnFragmentListener(() -> System.out.println("listener: onClickReset"));
                sheet.show(activity.getSupportFragmentManager(), BinInfoDialogFragment.TAG);
                break;
            }
            case "views": {
                DeviceInfoView deviceView = new DeviceInfoView(activity);
                deviceView.setDevice(device);
                // Here required is false, so null info is passed on rather than refused.
                deviceView.showTargetInfo(deviceInfo(activity, false));
                BinInfoView binView = new BinInfoView(activity);
                binView.onSuccess(image(activity));
                LinearLayout column = new LinearLayout(activity);
                column.setOrientation(LinearLayout.VERTICAL);
                column.addView(deviceView);
                column.addView(binView);
                ScrollView scroll = new ScrollView(activity);
                scroll.addView(column);
                // A plain Dialog is used so that Host.dialog() finds it on top and screen() prints
                // the texts of both views.
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(scroll);
                dialog.show();
                break;
            }
            default:
                throw new IllegalArgumentException("unknown screen: " + what);
        }
        // Showing a fragment only commits a transaction, so the looper must run before the sheet
        // exists to be printed.
        host.waitMs(10);
    }

    private static OtaDeviceInfo deviceInfo(Activity activity, boolean required) {
        // Host's constructor resets this singleton, so the info can only come from a connection
        // made in this run.
        OtaDeviceInfo info = UpdateManager.getInstance(activity).getOtaDeviceInfo();
        if (info == null && required) throw new IllegalStateException("no earbuds connected");
        return info;
    }

    static BinInfo image(Activity activity) {
        try {
            return BinFactory.loadImageBinInfo(new LoadParams.Builder()
                    .setPrimaryIcType(4)
                    .with(activity)
                    .fileLocation(1)
                    .setFilePath(IMAGE)
                    .build());
        } catch (LoadFileException e) {
            // The checked exception is wrapped so it reaches Start's RuntimeException handler and
            // prints as "error: ...".
            throw new IllegalStateException(e);
        }
    }
}
