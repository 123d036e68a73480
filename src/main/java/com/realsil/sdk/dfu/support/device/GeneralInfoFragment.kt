/*
 * Shows an OtaDeviceInfo in a fixed screen of settings rows, a battery indicator and a debug-info
 * list. getInstance stores the device info on a new fragment, and onViewCreated reads it once.
 * onViewCreated first sets up the RecyclerView and its DebugInfoAdapter, then calls
 * showTargetInfo, which pushes the debug entries into that adapter, so the order matters.
 * showTargetInfo can be called again with new info, or with null to blank the rows and hide the
 * optional ones. It finds every view through requireView, so it must only run while the fragment
 * has a view.
 */
package com.realsil.sdk.dfu.support.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.realsil.sdk.core.bluetooth.BluetoothHelper
import com.realsil.sdk.dfu.model.OtaDeviceInfo
import com.realsil.sdk.dfu.support.DfuHelperImpl
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.dfu.utils.DfuUtils
import com.realsil.sdk.support.base.BaseFragment
import com.realsil.sdk.support.view.SettingsItem

class GeneralInfoFragment : BaseFragment() {

    private var mDebugInfoAdapter: DebugInfoAdapter? = null
    /**
     * Set only by getInstance and read only in onViewCreated; later showTargetInfo calls do not
     * change it, so a rebuilt view shows the info passed to getInstance.
     */
    private var mOtaDeviceInfo: OtaDeviceInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rtk_dfu_support_device_general_info, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before showTargetInfo, which dereferences mDebugInfoAdapter with !!.
        initDebugInfoRecyclerView()
        showTargetInfo(mOtaDeviceInfo)
    }

    private fun initDebugInfoRecyclerView() {
        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL

        llm.isSmoothScrollbarEnabled = true
        requireView().findViewById<RecyclerView>(R.id.mDebugInfoRecyclerView).layoutManager = llm
        requireView().findViewById<RecyclerView>(R.id.mDebugInfoRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mDebugInfoRecyclerView)
            .setNestedScrollingEnabled(false)

        // The adapter starts with no entries; showTargetInfo fills it through setEntityList.
        mDebugInfoAdapter = context?.let { DebugInfoAdapter(it, null) }
        requireView().findViewById<RecyclerView>(R.id.mDebugInfoRecyclerView).adapter =
            mDebugInfoAdapter
    }

    /**
     * Writes each field of otaDeviceInfo into its row's subtitle and sets row visibility from the
     * device's feature flags; the null branch undoes what the non-null branch can show, so calls
     * can alternate.
     */
    fun showTargetInfo(otaDeviceInfo: OtaDeviceInfo?) {
        if (otaDeviceInfo != null) {
            requireView().findViewById<SettingsItem>(R.id.itemIpv).setSubTitle(otaDeviceInfo.ipv)
            requireView().findViewById<SettingsItem>(R.id.itemUpdateMechanism).setSubTitle(
                DfuHelperImpl.parseUpdateMechanism(otaDeviceInfo.updateMechanism)
            )
            // The vendor row exists only for devices with the DIS flag; e.g. vendorId 0x5D and
            // productId 1 show as "0x005D/0x0001", each padded to four uppercase hex digits.
            if (otaDeviceInfo.isDisSupported) {
                requireView().findViewById<SettingsItem>(R.id.itemVendorInfo).setSubTitle(
                    String.format("0x%04X/0x%04X", otaDeviceInfo.vendorId, otaDeviceInfo.productId)
                )
                requireView().findViewById<SettingsItem>(R.id.itemVendorInfo).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<SettingsItem>(R.id.itemVendorInfo).visibility =
                    View.GONE
            }

            // The battery text and the ImageView drawable level are both derived from
            // batteryLevel, through DfuUtils.formatBatteryLevel and DfuUtils.getBatteryLevel
            // respectively.
            if (otaDeviceInfo.isBasSupported) {
                requireView().findViewById<TextView>(R.id.tvBatteryLevel).text =
                    DfuUtils.formatBatteryLevel(otaDeviceInfo.batteryLevel)
                requireView().findViewById<ImageView>(R.id.ivBatteryLevel).setImageLevel(
                    DfuUtils.getBatteryLevel(otaDeviceInfo.batteryLevel))
                requireView().findViewById<TextView>(R.id.tvBatteryLevel)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<LinearLayout>(R.id.llBattery).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvBatteryLevel).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llBattery).visibility = View.GONE
            }


            requireView().findViewById<SettingsItem>(R.id.itemDeviceMac)
                .setSubTitle(BluetoothHelper.formatAddressPositive(otaDeviceInfo.deviceMac))
            // The subtitle comes from a string resource, so it follows the app's locale.
            requireView().findViewById<SettingsItem>(R.id.itemAesMode)
                .setSubTitle(if (otaDeviceInfo.isAesEncryptEnabled) R.string.rtk_dfu_text_on else R.string.rtk_dfu_text_off)

            // The size row is shown only when buffer check is on, because the size is only
            // displayed in that case.
            if (otaDeviceInfo.isBufferCheckEnabled) {
                requireView().findViewById<SettingsItem>(R.id.itemBufferCheck)
                    .setSubTitle(R.string.rtk_dfu_text_on)
                requireView().findViewById<SettingsItem>(R.id.itemBufferCheckSize).visibility =
                    View.VISIBLE
                requireView().findViewById<SettingsItem>(R.id.itemBufferCheckSize)
                    .setSubTitle(otaDeviceInfo.maxBufferchecksize.toString())
            } else {
                requireView().findViewById<SettingsItem>(R.id.itemBufferCheck)
                    .setSubTitle(R.string.rtk_dfu_text_off)
                requireView().findViewById<SettingsItem>(R.id.itemBufferCheckSize).visibility =
                    View.GONE
            }

            // Only activeBank values 1 and 0 set a subtitle; any other value leaves the row's
            // current subtitle in place.
            if (otaDeviceInfo.isBankEnabled) {
                if (otaDeviceInfo.activeBank == 1) {
                    requireView().findViewById<SettingsItem>(R.id.itemDualBank)
                        .setSubTitle("ActiveBank 1")
                } else if (otaDeviceInfo.activeBank == 0) {
                    requireView().findViewById<SettingsItem>(R.id.itemDualBank)
                        .setSubTitle("ActiveBank 0")
                }
            } else {
                requireView().findViewById<SettingsItem>(R.id.itemDualBank).setSubTitle("Disabled")
            }

            // Both RWS rows are made visible first because the null branch hides them; without
            // this, info shown after a null call would keep them hidden.
            requireView().findViewById<SettingsItem>(R.id.itemRws).visibility = View.VISIBLE
            requireView().findViewById<SettingsItem>(R.id.itemRwsMode).visibility = View.VISIBLE
            // Three outcomes: RWS enabled gives "Engaged" with the bud role; RWS disabled with
            // rwsMode 1 gives "Engaged-Idle", also with the bud role; anything else gives "Single"
            // and hides the bud role. budRole 1 is shown as "Primary" and every other value as
            // "Secondary".
            if (otaDeviceInfo.isRwsEnabled) {
                requireView().findViewById<SettingsItem>(R.id.itemRws).setSubTitle("Enabled")
                requireView().findViewById<SettingsItem>(R.id.itemRwsMode).setSubTitle("Engaged")
                requireView().findViewById<SettingsItem>(R.id.itemBudRole).visibility = View.VISIBLE
                if (otaDeviceInfo.budRole == 1) {
                    requireView().findViewById<SettingsItem>(R.id.itemBudRole).setSubTitle("Primary")
                } else {
                    requireView().findViewById<SettingsItem>(R.id.itemBudRole)
                        .setSubTitle("Secondary")
                }
            } else {
                requireView().findViewById<SettingsItem>(R.id.itemRws).setSubTitle("Disabled")
                if (otaDeviceInfo.rwsMode == 1) {
                    requireView().findViewById<SettingsItem>(R.id.itemRwsMode)
                        .setSubTitle("Engaged-Idle")
                    requireView().findViewById<SettingsItem>(R.id.itemBudRole).visibility =
                        View.VISIBLE
                    if (otaDeviceInfo.budRole == 1) {
                        requireView().findViewById<SettingsItem>(R.id.itemBudRole)
                            .setSubTitle("Primary")
                    } else {
                        requireView().findViewById<SettingsItem>(R.id.itemBudRole)
                            .setSubTitle("Secondary")
                    }
                } else {
                    requireView().findViewById<SettingsItem>(R.id.itemRwsMode).setSubTitle("Single")
                    requireView().findViewById<SettingsItem>(R.id.itemBudRole).visibility =
                        View.GONE
                }
            }

            // Replaces the whole debug list with this device's characteristic entries.
            mDebugInfoAdapter!!.setEntityList(otaDeviceInfo.getDebugCharacteristicInfos())
        } else {
            // Clears the subtitles and hides the rows that depend on a device, so stale values
            // from an earlier device do not stay on screen.
            requireView().findViewById<SettingsItem>(R.id.itemIpv).setSubTitle(null)
            requireView().findViewById<SettingsItem>(R.id.itemUpdateMechanism).setSubTitle(null)
            requireView().findViewById<SettingsItem>(R.id.itemVendorInfo).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llBattery).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvBatteryLevel).text = null
            // Level 0 resets the battery drawable along with the cleared text.
            requireView().findViewById<ImageView>(R.id.ivBatteryLevel).setImageLevel(0)
            requireView().findViewById<SettingsItem>(R.id.itemDeviceMac).setSubTitle(null)
            requireView().findViewById<SettingsItem>(R.id.itemBufferCheck).setSubTitle(null)
            requireView().findViewById<SettingsItem>(R.id.itemBufferCheckSize).visibility =
                View.GONE
            requireView().findViewById<SettingsItem>(R.id.itemAesMode).setSubTitle(null)
            requireView().findViewById<SettingsItem>(R.id.itemRws).visibility = View.GONE
            requireView().findViewById<SettingsItem>(R.id.itemRwsMode).visibility = View.GONE
            requireView().findViewById<SettingsItem>(R.id.itemBudRole).visibility = View.GONE
            mDebugInfoAdapter!!.setEntityList(null)
        }
    }

    companion object {
        const val TAG = "DeviceGeneralInfoFragment"

        /**
         * Arguments are attached only when non-null; the device info goes into a field, not into
         * the Bundle.
         */
        @JvmStatic
        fun getInstance(args: Bundle?, otaDeviceInfo: OtaDeviceInfo): GeneralInfoFragment {
            val fragment = GeneralInfoFragment()
            if (args != null) {
                fragment.arguments = args
            }
            fragment.mOtaDeviceInfo = otaDeviceInfo
            return fragment
        }
    }
}
