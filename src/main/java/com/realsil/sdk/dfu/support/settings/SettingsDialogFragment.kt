/*
 * Shows DFU settings in a bottom-sheet dialog whose tab pages depend on the device info it holds.
 * A getInstance factory stores the title, subtitle and OtaDeviceInfo straight into fields.
 * onCreateView inflates the layout and hides the toolbar; onViewCreated then registers the pager
 * with the bottom-sheet helper and calls showTargetInfo with the stored info. showTargetInfo
 * either builds the pager adapter from pages chosen by protocol type and spec version, or hides
 * the tabs and pager when no info is held.
 */
package com.realsil.sdk.dfu.support.settings

import android.os.Bundle
import android.view.LayoutInflater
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

/**
 * Use the [SettingsDialogFragment.getInstance] factory methods to
 * create an instance of this fragment.
 */
class SettingsDialogFragment : ViewPagerBottomSheetDialogFragment() {
    private var mTitle: String? = null
    private var mSubTitle: String? = null
    private var mAdapter: MyPagerAdapter? = null

    /**
     * Device info that decides which pages appear; onViewCreated reads it when the view is built.
     */
    private var mOtaDeviceInfo: OtaDeviceInfo? = null

    /**
     * Assigned in onCreateView, so showTargetInfo must not run before the view exists.
     */
    lateinit var mToolbar: Toolbar
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.rtk_dfu_support_dialog_settings,
            container, false
        )
        mToolbar = view.findViewById(R.id.toolbar_actionbar)
        mToolbar.setTitle(R.string.rtk_dfu_title_settings)
        // The toolbar is hidden, but showTargetInfo still sets its title and subtitle.
        mToolbar.visibility = View.GONE
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = requireView().findViewById<ViewPager>(R.id.mViewPager)
        // This is done before showTargetInfo attaches an adapter, on the pager found in this
        // dialog's own view.
        BottomSheetUtils.setupViewPager(viewPager)
        showTargetInfo(mOtaDeviceInfo)
    }

    /**
     * Only stores the info; nothing is redrawn until showTargetInfo runs again, as it does in
     * onViewCreated.
     */
    fun reload(otaDeviceInfo: OtaDeviceInfo) {
        mOtaDeviceInfo = otaDeviceInfo
    }

    fun showTargetInfo(otaDeviceInfo: OtaDeviceInfo?) {
        // Overwrites the title set in onCreateView; after the two-argument getInstance both fields
        // are null, so the title and subtitle are cleared.
        mToolbar.title = mTitle
        mToolbar.subtitle = mSubTitle
        val fragmentList: MutableList<Fragment> = ArrayList()
        val titleList: MutableList<String> = ArrayList()
        if (otaDeviceInfo != null) {
            // Only protocol type 17 with spec version 6 or higher adds the test-parameter page.
            // Any other device gets an adapter with no pages, so the tabs and pager stay visible
            // but empty.
            if (otaDeviceInfo.protocolType == 17 &&
                otaDeviceInfo.specVersion >= 6
            ) {
                fragmentList.add(TestParamsSettingsFragment.newInstance())
                titleList.add(getString(R.string.rtk_dfu_text_test_parameters))
            }
            // childFragmentManager is used because the pages are nested inside this dialog
            // fragment.
            mAdapter = MyPagerAdapter(
                childFragmentManager,
                titleList, fragmentList
            )
            val mViewPager = requireView().findViewById<ViewPager>(R.id.mViewPager)
            mViewPager.adapter = mAdapter
            val mTabLayout = requireView().findViewById<TabLayout>(R.id.mTabLayout)
            mTabLayout.setupWithViewPager(
                requireView().findViewById(R.id.mViewPager),
                true
            )
        } else {
            // With no device info, both views are hidden instead of being given an empty adapter.
            val mTabLayout = requireView().findViewById<TabLayout>(R.id.mTabLayout)
            mTabLayout.visibility = View.GONE
            val mViewPager = requireView().findViewById<ViewPager>(R.id.mViewPager)
            mViewPager.visibility = View.GONE
        }
    }

    /**
     * Same role as the activity's adapter, but the lists are nullable and replaceable. A null
     * fragment list counts as zero pages, so the pager does not reach the !! in getItem.
     */
    inner class MyPagerAdapter(
        fm: FragmentManager,
        private var mTitles: List<String>?,
        private var mFragments: List<Fragment>?
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(i: Int): Fragment {
            val fragment: Fragment? = if (mFragments != null) {
                mFragments!![i]
            } else {
                null
            }
            return fragment!!
        }

        override fun getCount(): Int {
            return if (mFragments == null) 0 else mFragments!!.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Null titles give no tab text; otherwise the position wraps as in the activity, e.g.
            // with 1 title, position 2 reads title 0.
            return if (mTitles == null) null else mTitles!![position % mTitles!!.size]
        }

        /**
         * Swaps both lists and tells the pager to query the count, items and titles again; the tab
         * layout follows because it was set up to refresh automatically.
         */
        fun setData(titles: List<String>?, fragments: List<Fragment>?) {
            mTitles = titles
            mFragments = fragments
            notifyDataSetChanged()
        }
    }

    companion object {
        const val TAG: String = "SettingsDialogFragment"

        /**
         * Arguments are attached only when non-null; the title, subtitle and device info are kept
         * in fields, not in the arguments bundle.
         */
        @JvmStatic
        fun getInstance(
            args: Bundle?, title: String,
            subTitle: String, otaDeviceInfo: OtaDeviceInfo
        ): SettingsDialogFragment {
            val dialogFragment = SettingsDialogFragment()
            if (args != null) {
                dialogFragment.arguments = args
            }

            dialogFragment.mTitle = title
            dialogFragment.mSubTitle = subTitle
            dialogFragment.mOtaDeviceInfo = otaDeviceInfo
            return dialogFragment
        }

        @JvmStatic
        fun getInstance(
            args: Bundle?,
            otaDeviceInfo: OtaDeviceInfo
        ): SettingsDialogFragment {
            val dialogFragment = SettingsDialogFragment()
            if (args != null) {
                dialogFragment.arguments = args
            }

            dialogFragment.mOtaDeviceInfo = otaDeviceInfo
            return dialogFragment
        }
    }
}
