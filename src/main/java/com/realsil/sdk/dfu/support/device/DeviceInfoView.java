/*
 * Shows a Bluetooth device's identity and the OTA details it reported, in a layout inflated into
 * this RelativeLayout. The constructor looks up every child view and sets up two vertical lists:
 * one for per-image versions and one for debug characteristic entries. After that, the public
 * methods can be called in any order. setDevice fills the name and address. showTargetInfo fills
 * or blanks everything else from an OtaDeviceInfo, choosing fixed version rows or the image list
 * by spec version and showing extra rows by IC type. clearUi blanks text fields only.
 */
package com.realsil.sdk.dfu.support.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.core.bluetooth.BluetoothHelper;
import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.utils.DfuUtils;

/**
 * Compound view whose child references are resolved once in the constructor and reused by the
 * update methods; as with any Android view, those methods must run on the UI thread.
 */
public class DeviceInfoView extends RelativeLayout {
    /**
     * Name and address from the last setDevice call; both are null after a null device.
     */
    private String mDeviceName;
    private String mDeviceAddress;
    private TextView tvDeviceName, tvBdAddr;

    private TextView tvBatteryLevel;
    private ImageView ivBatteryLevel;


    /**
     * Last info passed to showTargetInfo, null included; that method reads this field and its
     * parameter interchangeably because they hold the same object.
     */
    private OtaDeviceInfo mOtaDeviceInfo;

    private TextView tvDeviceMac;
    private TextView tvAppVersion;
    private TextView tvPatchVersion;
    /**
     * Holds the fixed patch, app and patch-extension version rows, which are shown when spec
     * version is 0 or no info is set.
     */
    private LinearLayout llImageVersion0;
    private LinearLayout mtrTargetPatchBankInfo;
    /**
     * Per-image version list, filled only when spec version is not 0.
     */
    private RecyclerView mImageVersionRecyclerView;
    private ImageVersionAdapter mImageVersionAdapter;


    private RecyclerView mDebugInfoRecyclerView;
    private DebugInfoAdapter mDebugInfoAdapter;


    /**
     * These rows and their text views below are shown only for IC types above 3.
     */
    private LinearLayout mtrTargetMaxBufferCheckSizeInfo;
    private LinearLayout mtrTargetAppData0Info;
    private LinearLayout mtrTargetAppData1Info;
    private LinearLayout mtrTargetAppData2Info;
    private LinearLayout mtrTargetAppData3Info;

    private LinearLayout llAppFreeBank;
    private TextView tvAppFreeBank;
    private TextView tvPatchExtendVersion;
    private TextView tvPatchFreeBank;
    private TextView mtvTargetAesEncriptInfo;
    private TextView mtvTargetBufferCheckInfo;
    private TextView mtvTargetMaxBufferCheckSizeInfo;

    private TextView mtvTargetAppData0Info;
    private TextView mtvTargetAppData1Info;
    private TextView mtvTargetAppData2Info;
    private TextView mtvTargetAppData3Info;

    /**
     * Delegates with null attributes, so code-created and XML-inflated instances build the same
     * layout.
     */
    public DeviceInfoView(Context context) {
        this(context, null);
    }

    public DeviceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this as root attaches the layout's children here and returns this view, so
        // viewInfo is this and every lookup searches the inflated tree.
        final View viewInfo = View.inflate(getContext(), R.layout.rtk_dfu_view_device_info, this);

        tvDeviceName = viewInfo.findViewById(R.id.target_device_name);
        tvBdAddr = viewInfo.findViewById(R.id.target_device_bd_addr);

        tvBatteryLevel = viewInfo.findViewById(R.id.tv_battery_level);
        ivBatteryLevel = viewInfo.findViewById(R.id.iv_battery_level);

        tvDeviceMac = viewInfo.findViewById(R.id.target_device_mac);
        llImageVersion0 = viewInfo.findViewById(R.id.ll_image_version_0);
        tvAppVersion = viewInfo.findViewById(R.id.oldFwVersionTextView);
        tvPatchVersion = viewInfo.findViewById(R.id.oldPatchVersionTextView);
        mtrTargetPatchBankInfo = viewInfo.findViewById(R.id.trTargetPatchBankInfo);

        // Each init call dereferences its list field, so it has to follow the lookup just above
        // it.
        mImageVersionRecyclerView = viewInfo.findViewById(R.id.image_version_list);
        initImageVersionRecyclerView();
        mDebugInfoRecyclerView = viewInfo.findViewById(R.id.debug_characteristic_info_list);
        initDebugInfoRecyclerView();

        mtrTargetMaxBufferCheckSizeInfo = viewInfo.findViewById(R.id.trTargeMaxBufferCheckSizeInfo);
        mtrTargetAppData0Info = viewInfo.findViewById(R.id.trTargetAppData0Version);
        mtrTargetAppData1Info = viewInfo.findViewById(R.id.trTargetAppData1Version);
        mtrTargetAppData2Info = viewInfo.findViewById(R.id.trTargetAppData2Version);
        mtrTargetAppData3Info = viewInfo.findViewById(R.id.trTargetAppData3Version);

        llAppFreeBank = viewInfo.findViewById(R.id.trTargetBankInfo);
        tvAppFreeBank = viewInfo.findViewById(R.id.tvTargetBankInfo);
        tvPatchExtendVersion = viewInfo.findViewById(R.id.tvTargetPatchExtendInfo);
        tvPatchFreeBank = viewInfo.findViewById(R.id.tvTargetPatchBankInfo);
        mtvTargetAesEncriptInfo = viewInfo.findViewById(R.id.tvTargetAes_Mode);
        mtvTargetBufferCheckInfo = viewInfo.findViewById(R.id.tvTargetBufferCheckInfo);
        mtvTargetMaxBufferCheckSizeInfo = viewInfo.findViewById(R.id.tvTargeMaxBufferCheckSizeInfo);
        mtvTargetAppData0Info = viewInfo.findViewById(R.id.tvTargetAppData0Version);
        mtvTargetAppData1Info = viewInfo.findViewById(R.id.tvTargetAppData1Version);
        mtvTargetAppData2Info = viewInfo.findViewById(R.id.tvTargetAppData2Version);
        mtvTargetAppData3Info = viewInfo.findViewById(R.id.tvTargetAppData3Version);
    }


    /**
     * The adapter starts with a null list; showTargetInfo supplies entries and configuration
     * later.
     */
    private void initImageVersionRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mImageVersionRecyclerView.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView its own size does not depend on adapter content, so list
        // changes need not relayout the parent.
        mImageVersionRecyclerView.setHasFixedSize(true);
        mImageVersionAdapter = new ImageVersionAdapter(getContext(), null);
        mImageVersionRecyclerView.setAdapter(mImageVersionAdapter);
    }

    private void initDebugInfoRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mDebugInfoRecyclerView.setLayoutManager(layoutManager);
        mDebugInfoRecyclerView.setHasFixedSize(true);
        mDebugInfoAdapter = new DebugInfoAdapter(getContext(), null);
        mDebugInfoRecyclerView.setAdapter(mDebugInfoAdapter);
    }

    /**
     * Blanks text fields only; row visibility, battery views, device name and address, and both
     * lists keep their current state.
     */
    public void clearUi() {
        tvDeviceMac.setText(null);
        tvAppVersion.setText(null);
        tvPatchVersion.setText(null);
        tvPatchExtendVersion.setText(null);
        tvAppFreeBank.setText(null);
        tvPatchFreeBank.setText(null);
        mtvTargetAesEncriptInfo.setText(null);
        mtvTargetBufferCheckInfo.setText(null);
        mtvTargetMaxBufferCheckSizeInfo.setText(null);
        mtvTargetAppData0Info.setText(null);
        mtvTargetAppData1Info.setText(null);
        mtvTargetAppData2Info.setText(null);
        mtvTargetAppData3Info.setText(null);
    }


    /**
     * A null device clears both labels; a device whose getName returns null shows a blank name the
     * same way.
     */
    public void setDevice(BluetoothDevice device) {
        if (device == null) {
            this.mDeviceName = null;
            this.mDeviceAddress = null;
        } else {
            this.mDeviceName = device.getName();
            this.mDeviceAddress = device.getAddress();
        }

        tvDeviceName.setText(this.mDeviceName);
        tvBdAddr.setText(this.mDeviceAddress);
    }

    /**
     * Rebuilds the detail area from one info object; a null object blanks the fields and lists and
     * reshows the fixed version rows.
     */
    public void showTargetInfo(final OtaDeviceInfo otaDeviceInfo) {

        this.mOtaDeviceInfo = otaDeviceInfo;

        if (otaDeviceInfo != null) {
            tvDeviceMac.setText(BluetoothHelper.formatAddressPositive(otaDeviceInfo.getDeviceMac()));
            mtvTargetAesEncriptInfo.setText(mOtaDeviceInfo.isAesEncryptEnabled() ? "ON" : "OFF");
            mtvTargetBufferCheckInfo.setText(mOtaDeviceInfo.isBufferCheckEnabled() ? "ON" : "OFF");
            // When battery service is absent only the text view is hidden; the icon keeps its last
            // level.
            if (otaDeviceInfo.isBasSupported()) {
                tvBatteryLevel.setText(DfuUtils.formatBatteryLevel(mOtaDeviceInfo.getBatteryLevel()));
                // DfuUtils converts the raw level into the value passed to setImageLevel; the text
                // uses a separate formatter on the same raw level.
                ivBatteryLevel.setImageLevel(DfuUtils.getBatteryLevel(mOtaDeviceInfo.getBatteryLevel()));
                tvBatteryLevel.setVisibility(VISIBLE);
            } else {
                tvBatteryLevel.setVisibility(GONE);
            }
            // extended buffer check and app data info only for IC types above 3
            if(mOtaDeviceInfo.icType > 3){
                mtvTargetMaxBufferCheckSizeInfo.setText(String.valueOf(mOtaDeviceInfo.maxBufferchecksize));
                mtvTargetAppData0Info.setText(String.valueOf(mOtaDeviceInfo.appData0));
                mtvTargetAppData1Info.setText(String.valueOf(mOtaDeviceInfo.appData1));
                mtvTargetAppData2Info.setText(String.valueOf(mOtaDeviceInfo.appData2));
                mtvTargetAppData3Info.setText(String.valueOf(mOtaDeviceInfo.appData3));

                mtrTargetPatchBankInfo.setVisibility(VISIBLE);
                mtrTargetMaxBufferCheckSizeInfo.setVisibility(VISIBLE);
                mtrTargetAppData0Info.setVisibility(VISIBLE);
                mtrTargetAppData1Info.setVisibility(VISIBLE);
                mtrTargetAppData2Info.setVisibility(VISIBLE);
                mtrTargetAppData3Info.setVisibility(VISIBLE);
            } else {
                mtrTargetPatchBankInfo.setVisibility(GONE);
                mtrTargetMaxBufferCheckSizeInfo.setVisibility(GONE);
                mtrTargetAppData0Info.setVisibility(GONE);
                mtrTargetAppData1Info.setVisibility(GONE);
                mtrTargetAppData2Info.setVisibility(GONE);
                mtrTargetAppData3Info.setVisibility(GONE);
            }
            // Spec version 0 uses the fixed rows fed from the info getters; any other value hides
            // them and hands the version list to the adapter instead.
            if (otaDeviceInfo.specVersion == 0) {
                llImageVersion0.setVisibility(VISIBLE);
                // The constant second argument differs for patch, app and patch extension and goes
                // to the formatter as-is, alongside IC type and spec version.
                tvPatchVersion.setText(DfuUtils.formatImageVersionWithBinId(mOtaDeviceInfo.icType,
                        512,
                        otaDeviceInfo.specVersion,
                        otaDeviceInfo.getPatchVersion()));
                tvAppVersion.setText(DfuUtils.formatImageVersionWithBinId(mOtaDeviceInfo.icType,
                        768,
                        otaDeviceInfo.specVersion,
                        otaDeviceInfo.getAppVersion()));
                tvPatchExtendVersion.setText(DfuUtils.formatImageVersionWithBinId(mOtaDeviceInfo.icType,
                        -1,
                        otaDeviceInfo.specVersion,
                        otaDeviceInfo.getPatchExtensionVersion()));

                // Bank fields are turned into text by DfuConstants; these two rows are updated
                // only in this branch and otherwise keep their old text.
                tvAppFreeBank.setText(DfuConstants.parseAppBankInfo(mOtaDeviceInfo.appFreeBank));
                tvPatchFreeBank.setText(DfuConstants.parsePatchBankInfo(mOtaDeviceInfo.patchFreeBank));
                // Empties the image list so entries from an earlier non-zero spec version do not
                // remain beside the fixed rows.
                mImageVersionAdapter.setEntityList(null);
            } else {
                llImageVersion0.setVisibility(GONE);
                // updateConfig runs before setEntityList so protocol type, spec version and IC
                // type are in place when the new entries arrive.
                mImageVersionAdapter.updateConfig(otaDeviceInfo.protocolType,
                        mOtaDeviceInfo.specVersion, mOtaDeviceInfo.icType);
                mImageVersionAdapter.setEntityList(mOtaDeviceInfo.getExistImageVersionInfos());
            }

            // The debug list is filled for every spec version.
            mDebugInfoAdapter.setEntityList(mOtaDeviceInfo.getDebugCharacteristicInfos());
        } else {
            // Clears the same text fields as clearUi plus battery, MAC and both lists; visibility
            // of the IC-type rows is left as it was.
            tvDeviceMac.setText(null);
            tvBatteryLevel.setText(null);
            ivBatteryLevel.setImageLevel(0);
            tvBatteryLevel.setVisibility(GONE);
            // Reshown so the empty view falls back to the fixed-row layout used for spec version
            // 0.
            llImageVersion0.setVisibility(VISIBLE);
            tvAppVersion.setText(null);
            tvPatchVersion.setText(null);
            tvPatchExtendVersion.setText(null);

            mImageVersionAdapter.setEntityList(null);
            tvAppFreeBank.setText(null);
            tvPatchFreeBank.setText(null);
            mtvTargetAesEncriptInfo.setText(null);
            mtvTargetBufferCheckInfo.setText(null);
            mtvTargetMaxBufferCheckSizeInfo.setText(null);
            mtvTargetAppData0Info.setText(null);
            mtvTargetAppData1Info.setText(null);
            mtvTargetAppData2Info.setText(null);
            mtvTargetAppData3Info.setText(null);

            mDebugInfoAdapter.setEntityList(null);
        }

    }


}
