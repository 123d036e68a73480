/*
 * A bottom-sheet dialog that shows one connected device's firmware details on tabbed pages and
 * offers a disconnect action from its toolbar menu. A factory method stores the title, subtitle
 * and device info in fields. onCreateView builds the toolbar and menu, then onViewCreated sets up
 * the view pager and calls showTargetInfo, which fills the toolbar and builds one page fragment
 * per tab. reload only replaces the stored fields, so showTargetInfo must be called again after
 * the view exists to refresh the screen.
 */
package com.realsil.sdk.dfu.support.device

import android.bluetooth.BluetoothDevice
import android.hardware.usb.UsbDevice
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import biz.laenger.android.vpbs.BottomSheetUtils
import biz.laenger.android.vpbs.ViewPagerBottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.realsil.sdk.dfu.model.OtaDeviceInfo
import com.realsil.sdk.dfu.support.R

class DeviceInfoDialogFragment : ViewPagerBottomSheetDialogFragment() {

    companion object {

        const val TAG = "DeviceInfoDialogFragment"

        /**
         * Title, subtitle and device info go into plain fields, not into the arguments bundle;
         * args is attached only when it is not null.
         */
        @JvmStatic
        fun getInstance(args: Bundle?, title: String, subTitle: String, otaDeviceInfo: OtaDeviceInfo): DeviceInfoDialogFragment {
            val fragment = DeviceInfoDialogFragment()
            if (args != null) {
                fragment.arguments = args
            }
            fragment.mTitle = title
            fragment.mSubTitle = subTitle
            fragment.mOtaDeviceInfo = otaDeviceInfo
            return fragment
        }

        @JvmStatic
        fun getInstance(args: Bundle?, device: BluetoothDevice, otaDeviceInfo: OtaDeviceInfo): DeviceInfoDialogFragment {
            val fragment = DeviceInfoDialogFragment()
            if (args != null) {
                fragment.arguments = args
            }
            // The title takes the Bluetooth device name, which can be null since mTitle is
            // nullable, and the subtitle takes the hardware address.
            fragment.mTitle = device.name
            fragment.mSubTitle = device.address
            fragment.mOtaDeviceInfo = otaDeviceInfo
            return fragment
        }

        @JvmStatic
        fun getInstance(args: Bundle?, device: UsbDevice, otaDeviceInfo: OtaDeviceInfo): DeviceInfoDialogFragment {
            val fragment = DeviceInfoDialogFragment()
            if (args != null) {
                fragment.arguments = args
            }
            // productName is only read from API 21 on; on older systems the device name is used
            // for both the title and the subtitle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment.mTitle = device.productName
            } else {
                fragment.mTitle = device.deviceName
            }
            fragment.mSubTitle = device.deviceName
            fragment.mOtaDeviceInfo = otaDeviceInfo
            return fragment
        }
    }

    private var mTitle: String? = null
    private var mSubTitle: String? = null
    private var mOtaDeviceInfo: OtaDeviceInfo? = null
    /**
     * Assigned in onCreateView, so calling showTargetInfo before the view is created fails on this
     * uninitialized property.
     */
    lateinit var mToolbar: Toolbar

    private var mAdapter: MyPagerAdapter? = null

    interface OnFragmentListener {
        fun onClickDisconnect()
    }

    /**
     * Optional; when none is set, the disconnect item still dismisses the dialog.
     */
    private var mFragmentListener: OnFragmentListener? = null

    fun setOnFragmentListener(fragmentListener: OnFragmentListener) {
        this.mFragmentListener = fragmentListener
    }

    override fun getTheme(): Int {
        return R.style.DfuBottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.rtk_dfu_support_dialog_device_info, container, false)
        mToolbar = v.findViewById(R.id.toolbar_actionbar)
        mToolbar.setTitle(R.string.rtk_dfu_title_device_info)
        mToolbar.inflateMenu(R.menu.menu_device_info)
        mToolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // The listener is told first and the dialog is dismissed after, so the listener
                // runs while the fragment is still shown.
                if (item.itemId == R.id.action_disconnect) {
                    if (mFragmentListener != null) {
                        mFragmentListener!!.onClickDisconnect()
                    }
                    dismiss()
                }
                // Returns false for every item, including the disconnect item that was handled.
                return false
            }
        })
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prepares the pager for use inside the bottom sheet before showTargetInfo gives it an
        // adapter.
        BottomSheetUtils.setupViewPager(requireView().findViewById<ViewPager>(R.id.mViewPager))
        showTargetInfo(mOtaDeviceInfo)
    }

    /**
     * Only updates the fields, with the same title rules as the USB factory method; nothing on
     * screen changes until showTargetInfo runs.
     */
    fun reload(device: UsbDevice, otaDeviceInfo: OtaDeviceInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTitle = device.productName
        } else {
            mTitle = device.deviceName
        }
        mSubTitle = device.deviceName
        mOtaDeviceInfo = otaDeviceInfo
    }

    fun reload(device: BluetoothDevice, otaDeviceInfo: OtaDeviceInfo) {
        mTitle = device.name
        mSubTitle = device.address
        mOtaDeviceInfo = otaDeviceInfo
    }


    /**
     * Pages follow the bank mode. With banks enabled and activeBank 1 there are three tabs:
     * general info, active bank "(1)" and inactive bank "(0)". With banks disabled there are two
     * tabs: general info and the active bank.
     */
    fun showTargetInfo(otaDeviceInfo: OtaDeviceInfo?) {
        mToolbar.setTitle(mTitle)
        mToolbar.setSubtitle(mSubTitle)

        val dataFragments = ArrayList<Fragment>()
        val dataTitles = ArrayList<String>()
        if (otaDeviceInfo != null) {
            dataFragments.add(GeneralInfoFragment.getInstance(null, otaDeviceInfo))
            dataTitles.add(getString(R.string.rtk_dfu_support_title_device_genral_info))

            if (otaDeviceInfo.isBankEnabled) {
                dataFragments.add(ActiveBankInfoFragment.getInstance(null, otaDeviceInfo))
                dataFragments.add(InactiveBankInfoFragment.getInstance(null, otaDeviceInfo))

                // When activeBank is neither 0 nor 1, no bank titles are added, so the three pages
                // share a single title.
                if (otaDeviceInfo.activeBank == 1) {
                    dataTitles.add(getString(R.string.rtk_dfu_support_title_active_bank) + "(1)")
                    dataTitles.add(getString(R.string.rtk_dfu_support_title_inactive_bank) + "(0)")
                } else if (otaDeviceInfo.activeBank == 0) {
                    dataTitles.add(getString(R.string.rtk_dfu_support_title_active_bank) + "(0)")
                    dataTitles.add(getString(R.string.rtk_dfu_support_title_inactive_bank) + "(1)")
                }
            } else {
                dataFragments.add(ActiveBankInfoFragment.getInstance(null, otaDeviceInfo))

                dataTitles.add(getString(R.string.rtk_dfu_support_title_active_bank))
            }

            // A new adapter is built on every call, on the child fragment manager so the pages
            // belong to this dialog.
            mAdapter = MyPagerAdapter(childFragmentManager, dataTitles, dataFragments)
            val viewPager = requireView().findViewById<ViewPager>(R.id.mViewPager)
            viewPager.visibility = View.VISIBLE
            viewPager.setAdapter(mAdapter)

            val tabLayout = requireView().findViewById<TabLayout>(R.id.mTabLayout)
            tabLayout.visibility = View.VISIBLE
            // The true flag makes the tabs rebuild whenever the adapter's data changes.
            tabLayout.setupWithViewPager(requireView().findViewById(R.id.mViewPager), true)
        } else {
            // Without device info, both the tabs and the pager are hidden and the toolbar shows
            // only the title and subtitle.
            val tabLayout = requireView().findViewById<TabLayout>(R.id.mTabLayout)
            tabLayout.visibility = View.GONE

            val viewPager = requireView().findViewById<ViewPager>(R.id.mViewPager)
            viewPager.visibility = View.GONE
        }
    }

    internal inner class MyPagerAdapter(
        fm: FragmentManager,
        private var mTitles: List<String>?,
        private var mFragments: List<Fragment>?
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Throws when no fragment list is set, although getCount returns 0 in that case.
            return mFragments?.get(position)!!
        }

        // Each page fragment has its own id, so a new device's pages are not taken for the old
        // ones that the fragment manager still holds under the same position.
        override fun getItemId(position: Int): Long {
            return System.identityHashCode(mFragments!![position]).toLong()
        }

        override fun getCount(): Int {
            return if (mFragments == null) 0 else mFragments!!.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The modulo keeps the index in range when there are fewer titles than pages; for
            // example, 3 pages and 1 title give that title on every tab.
            return if (mTitles == null) null else mTitles!![position % mTitles!!.size]
        }

        /**
         * Swaps both lists and asks the pager to rebuild its pages and tabs; getItemId then gives
         * the new fragments new ids.
         */
        fun setData(titles: List<String>?, fragments: List<Fragment>?) {
            mTitles = titles
            mFragments = fragments
            notifyDataSetChanged()
        }
    }

}
