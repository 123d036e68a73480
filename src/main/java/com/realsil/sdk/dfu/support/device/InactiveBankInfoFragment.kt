/*
 * Shows the image versions held in a device's inactive bank as a vertical list. The factory method
 * stores the device info on the new instance. Once the view exists, the list is set up and then
 * filled from that info. showTargetInfo can be called again later with other info to refill the
 * same list. The info is held only in a field, outside the arguments bundle, so a fragment that
 * the system rebuilds from its arguments starts without it.
 */
package com.realsil.sdk.dfu.support.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.realsil.sdk.dfu.model.OtaDeviceInfo
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.base.BaseFragment
import com.realsil.sdk.support.view.LineItemDecoration

class InactiveBankInfoFragment : BaseFragment() {
    companion object {
        const val TAG = "InactiveImageInfoFragment"

        @JvmStatic
        fun getInstance(args: Bundle? = null, otaDeviceInfo: OtaDeviceInfo): InactiveBankInfoFragment {
            val fragment = InactiveBankInfoFragment()
            args?.let {
                fragment.arguments = it
            }
            // Read in onViewCreated. Set it before the fragment is attached, or the list starts
            // empty.
            fragment.mOtaDeviceInfo = otaDeviceInfo
            return fragment
        }
    }

    private var mImageVersionAdapter: ImageVersionAdapter? = null

    private var mOtaDeviceInfo: OtaDeviceInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rtk_dfu_support_device_inactive_image_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before showTargetInfo, which dereferences the adapter with !! and would throw
        // if the adapter were still null.
        initImageVersionRecyclerView()

        showTargetInfo(mOtaDeviceInfo)
    }

    private fun initImageVersionRecyclerView() {
        //init mImageVersionRecyclerView
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        layoutManager.isSmoothScrollbarEnabled = true
        (requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView)).layoutManager =
            layoutManager

        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView)
            .setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView)
            .isNestedScrollingEnabled = false

        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView)
            .addItemDecoration(LineItemDecoration(context, LinearLayout.VERTICAL, 8))

        // Stays null when there is no context, so any later showTargetInfo call would throw.
        mImageVersionAdapter = context?.let { ImageVersionAdapter(it, null) }
        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView).adapter =
            mImageVersionAdapter
    }

    /**
     * A null info clears the list. Otherwise the adapter first gets the protocol type, spec
     * version and IC type, then the inactive image versions, so it already has the config when the
     * entries arrive. Call this only after onViewCreated has created the adapter.
     */
    fun showTargetInfo(otaDeviceInfo: OtaDeviceInfo?) {
        if (otaDeviceInfo == null) {
            mImageVersionAdapter!!.setEntityList(null)
        } else {
            mImageVersionAdapter!!.updateConfig(
                otaDeviceInfo.protocolType,
                otaDeviceInfo.specVersion,
                otaDeviceInfo.icType
            )
            mImageVersionAdapter!!.setEntityList(otaDeviceInfo.existInactiveImageVersionInfos)
        }
    }
}
