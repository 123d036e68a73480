/*
 * Shows the image versions of one OtaDeviceInfo in one of two forms: a RecyclerView list fed by
 * ImageVersionAdapter, or a fixed block of SettingsItem rows under llImageInfoOld. getInstance
 * stores the device info on the new fragment. onViewCreated then builds the list and renders that
 * stored info, so the adapter exists before showTargetInfo first runs. showTargetInfo can be
 * called again later with other info, but only once the view exists, because it relies on
 * requireView and on the adapter. The list is used when protocolType is nonzero, or when
 * specVersion is nonzero and imageVersionInfos is not empty; any other info fills the fixed rows.
 */
package com.realsil.sdk.dfu.support.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.realsil.sdk.dfu.DfuConstants
import com.realsil.sdk.dfu.model.OtaDeviceInfo
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.dfu.utils.DfuUtils
import com.realsil.sdk.support.base.BaseFragment
import com.realsil.sdk.support.view.LineItemDecoration
import com.realsil.sdk.support.view.SettingsItem

class ActiveBankInfoFragment : BaseFragment() {

    /**
     * Created in initImageVersionRecyclerView and dereferenced with !! throughout showTargetInfo,
     * so it must be set before any call to that method.
     */
    private var mImageVersionAdapter: ImageVersionAdapter? = null

    /**
     * Set only by getInstance; it is the info rendered when the view is created, and its icType is
     * used when formatting the fixed version rows.
     */
    private var mOtaDeviceInfo: OtaDeviceInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rtk_dfu_support_device_image_info, container, false)
    }

    /**
     * The list has to be initialised first, because showTargetInfo writes into the adapter that it
     * creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initImageVersionRecyclerView()
        showTargetInfo(mOtaDeviceInfo)
    }

    private fun initImageVersionRecyclerView() {
        val mLinearLayoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL

            isSmoothScrollbarEnabled = true
        }
        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView).layoutManager = mLinearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView).setHasFixedSize(true)
        // The list takes its spacing from an 8-unit divider decoration, and its nested scrolling
        // is turned off.
        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView).addItemDecoration(
            LineItemDecoration(
                context,
                LinearLayout.VERTICAL,
                8
            )
        )
        // The adapter starts with no entity list; showTargetInfo supplies the entries later.
        mImageVersionAdapter = context?.let { context -> ImageVersionAdapter(context, null) }
        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView).adapter = mImageVersionAdapter
    }

    /**
     * Show target information from IC
     *
     * @param otaDeviceInfo target
     */
    fun showTargetInfo(otaDeviceInfo: OtaDeviceInfo?) {
        // With no info, both forms are emptied: the list is cleared and the fixed block is hidden.
        if (otaDeviceInfo == null) {
            mImageVersionAdapter!!.setEntityList(null)
            requireView().findViewById<LinearLayout>(R.id.llImageInfoOld).visibility = View.GONE
            return
        }
        // This list is only checked for emptiness; what the adapter actually receives is
        // existImageVersionInfos.
        val otaImageVersions = otaDeviceInfo.imageVersionInfos
        // A nonzero protocol type always uses the list.
        if (otaDeviceInfo.protocolType != 0) {
            requireView().findViewById<LinearLayout>(R.id.llImageInfoOld).visibility = View.GONE
            // The protocol type, spec version and IC type are passed before the entities, so the
            // adapter has its configuration by the time it gets the rows.
            mImageVersionAdapter!!.updateConfig(
                otaDeviceInfo.protocolType,
                otaDeviceInfo.specVersion,
                otaDeviceInfo.icType
            )
            mImageVersionAdapter!!.setEntityList(otaDeviceInfo.existImageVersionInfos)
        } else {
            // Example: protocolType 0, specVersion 1 and two entries in imageVersionInfos give the
            // list; specVersion 0, or an empty or null list, falls through to the fixed rows.
            if (otaDeviceInfo.specVersion != 0 && otaImageVersions != null && otaImageVersions.size > 0) {
                requireView().findViewById<LinearLayout>(R.id.llImageInfoOld).visibility = View.GONE
                mImageVersionAdapter!!.updateConfig(
                    otaDeviceInfo.protocolType,
                    otaDeviceInfo.specVersion,
                    otaDeviceInfo.icType
                )
                mImageVersionAdapter!!.setEntityList(otaDeviceInfo.existImageVersionInfos)
            } else {
                // Fixed-row form: the list is cleared so that only the old block below is visible.
                mImageVersionAdapter!!.setEntityList(null)
                requireView().findViewById<LinearLayout>(R.id.llImageInfoOld).visibility = View.VISIBLE
                // The four app data rows show their raw values as decimal text only when icType is
                // above 3. For example, icType 5 shows them and icType 3 hides all four.
                if (otaDeviceInfo.icType > 3) {
                    requireView().findViewById<SettingsItem>(R.id.itemAppData0Version)
                        .setSubTitle(otaDeviceInfo.appData0.toString())
                    requireView().findViewById<SettingsItem>(R.id.itemAppData1Version)
                        .setSubTitle(otaDeviceInfo.appData1.toString())
                    requireView().findViewById<SettingsItem>(R.id.itemAppData2Version)
                        .setSubTitle(otaDeviceInfo.appData2.toString())
                    requireView().findViewById<SettingsItem>(R.id.itemAppData3Version)
                        .setSubTitle(otaDeviceInfo.appData3.toString())
                    requireView().findViewById<SettingsItem>(R.id.itemAppData0Version).setVisibility(View.VISIBLE)
                    requireView().findViewById<SettingsItem>(R.id.itemAppData1Version).setVisibility(View.VISIBLE)
                    requireView().findViewById<SettingsItem>(R.id.itemAppData2Version).setVisibility(View.VISIBLE)
                    requireView().findViewById<SettingsItem>(R.id.itemAppData3Version).setVisibility(View.VISIBLE)
                } else {
                    requireView().findViewById<SettingsItem>(R.id.itemAppData0Version).setVisibility(View.GONE)
                    requireView().findViewById<SettingsItem>(R.id.itemAppData1Version).setVisibility(View.GONE)
                    requireView().findViewById<SettingsItem>(R.id.itemAppData2Version).setVisibility(View.GONE)
                    requireView().findViewById<SettingsItem>(R.id.itemAppData3Version).setVisibility(View.GONE)
                }
                // Patch, app and patch extension versions each go through
                // formatImageVersionWithBinId with the bin ids 512, 768 and -1 and the info's spec
                // version. The IC type is read from the stored mOtaDeviceInfo, not from the
                // argument.
                requireView().findViewById<SettingsItem>(R.id.itemPatchVersion).setSubTitle(
                    DfuUtils.formatImageVersionWithBinId(
                        mOtaDeviceInfo!!.icType,
                        512, otaDeviceInfo.specVersion,
                        otaDeviceInfo.patchVersion
                    )
                )

                requireView().findViewById<SettingsItem>(R.id.itemAppVersion).setSubTitle(
                    DfuUtils.formatImageVersionWithBinId(
                        mOtaDeviceInfo!!.icType,
                        768, otaDeviceInfo.specVersion,
                        otaDeviceInfo.appVersion
                    )
                )

                requireView().findViewById<SettingsItem>(R.id.itemPatchExtendVersion).setSubTitle(
                    DfuUtils.formatImageVersionWithBinId(
                        mOtaDeviceInfo!!.icType,
                        -1, otaDeviceInfo.specVersion,
                        otaDeviceInfo.patchExtensionVersion
                    )
                )

                // The two bank rows appear only when the device reports banks enabled. Their
                // free-bank values are turned into text by DfuConstants.
                if (otaDeviceInfo.isBankEnabled) {
                    requireView().findViewById<SettingsItem>(R.id.itemPatchBank).setVisibility(View.VISIBLE)
                    requireView().findViewById<SettingsItem>(R.id.itemPatchBank).setSubTitle(
                        DfuConstants.parsePatchBankInfo(
                            otaDeviceInfo.patchFreeBank
                        )
                    )
                    requireView().findViewById<SettingsItem>(R.id.itemAppBank).setVisibility(View.VISIBLE)
                    requireView().findViewById<SettingsItem>(R.id.itemAppBank).setSubTitle(
                        DfuConstants.parseAppBankInfo(otaDeviceInfo.appFreeBank)
                    )
                } else {
                    requireView().findViewById<SettingsItem>(R.id.itemPatchBank).setVisibility(View.GONE)
                    requireView().findViewById<SettingsItem>(R.id.itemAppBank).setVisibility(View.GONE)
                }
            }
        }
    }

    companion object {
        @JvmField
        val TAG = "ActiveBankInfoFragment"

        @JvmStatic
        fun getInstance(args: Bundle?, otaDeviceInfo: OtaDeviceInfo): ActiveBankInfoFragment {
            val fragment = ActiveBankInfoFragment()
            args?.let {
                fragment.arguments = it
            }
            fragment.mOtaDeviceInfo = otaDeviceInfo
            return fragment
        }
    }
}
