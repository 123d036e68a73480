/*
 * Shows the result of loading a firmware image file: its name, a coloured status line and either
 * its size and formatted version or, for a pack file, a list of sub-files. Callers pass a parsed
 * BinInfo to onSuccess. A null info, clearUi or onError empties the fields and the list and shows
 * the status in red. One adapter, created at construction, is refilled on each call.
 */
package com.realsil.sdk.dfu.support.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.image.stream.BaseBinInputStream;
import com.realsil.sdk.dfu.image.wrapper.BinImageWrapper;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.support.DfuHelperImpl;
import com.realsil.sdk.dfu.support.R;

public class BinInfoView extends RelativeLayout {

    private TextView mFileNameView;
    private TextView mFileSizeView;
    private TextView mFileVersionView;
    private TextView mFileStatusView;
    private LinearLayout llImageVersion;
    private LinearLayout llFileSize;
    private RecyclerView mRecyclerView;

    /**
     * Created empty in initRecyclerView and reused, so onSuccess and onError only swap its entity
     * list.
     */
    private SubFileAdapter mRecyclerViewAdapter;

    public BinInfoView(Context context) {
        this(context, null);
    }

    public BinInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout's views directly under this
        // RelativeLayout, so every findViewById below must run after it.
        View dfuFileInfoView = inflate(getContext(), R.layout.rtk_dfu_view_file_info, this);

        mFileNameView = dfuFileInfoView.findViewById(R.id.file_name);
        llFileSize = dfuFileInfoView.findViewById(R.id.ll_file_size);
        mFileSizeView = dfuFileInfoView.findViewById(R.id.file_size);
        llImageVersion = dfuFileInfoView.findViewById(R.id.ll_image_version);
        mFileVersionView = dfuFileInfoView.findViewById(R.id.newFwVersionTextView);
        mFileStatusView = dfuFileInfoView.findViewById(R.id.file_status);

        mRecyclerView = dfuFileInfoView.findViewById(R.id.lv_subfile);

        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerViewAdapter = new SubFileAdapter(getContext(), null);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }

    /**
     * Reuses the error path with the localized no-file message, so a cleared view shows that text
     * in red.
     */
    public void clearUi() {
        onError(getResources().getString(R.string.rtk_dfu_file_status_no_file));
    }

    public void onSuccess(BinInfo binInfo) {
        onSuccess(binInfo, 0);
    }

    public void onSuccess(BinInfo info, int binId) {
        if (info == null) {
            clearUi();
            return;
        }
        ZLogger.v("binInfo=" + info.toString());

        // Status text comes from parseBinInfoError; status 0 is treated as success and coloured
        // green, any other value red.
        mFileStatusView.setText(DfuHelperImpl.parseBinInfoError(getContext(), info.status));
        if (info.status == 0) {
            mFileStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.material_green_500));
        } else {
            mFileStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.material_red_500));
        }
        mFileNameView.setText(info.fileName);
        // A pack file bundles several images, so the single size and version rows are hidden and
        // its sub-file infos fill the list instead.
        if (info.isPackFile) {
            llFileSize.setVisibility(GONE);
            llImageVersion.setVisibility(GONE);

            mRecyclerViewAdapter.setEntityList(info.subFileInfos);
        } else {
            mRecyclerViewAdapter.setEntityList(null);
            // The version is cleared first so a file with no input streams does not keep the
            // previous file's version.
            mFileVersionView.setText(null);
            BaseBinInputStream inImg = null;
            if (null != info.mBinInputStreams
                    && info.mBinInputStreams.size() > 0) {
                inImg = info.mBinInputStreams.get(0);
            }
            // Only the first input stream's OTA version and bin id feed the version formatter,
            // combined with the file's image version and IC type.
            if (null != inImg) {
                BinImageWrapper wrapper = new BinImageWrapper.Builder()
                        .setOtaVersion(inImg.otaVersion)
                        .setImageVersion(info.version)
                        .setFormatWithBinId(info.icType, inImg.getBinId())
                        .build();
                mFileVersionView.setText(wrapper.getFormatedVersion());
            }
            mFileSizeView.setText(getContext().getString(R.string.rtk_dfu_file_size, info.fileSize));

            // Rows are made visible again here because a previous pack file may have hidden them.
            llFileSize.setVisibility(VISIBLE);
            llImageVersion.setVisibility(VISIBLE);
        }
    }

    /**
     * Clears name, size and version and shows the given text as a red status; row visibility is
     * left as it was.
     */
    public void onError(String error) {
        mFileNameView.setText(null);
        mFileSizeView.setText(null);
        mFileVersionView.setText(null);
        mFileStatusView.setText(error);
        mFileStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.material_red_500));

        mRecyclerViewAdapter.setEntityList(null);
    }
}
