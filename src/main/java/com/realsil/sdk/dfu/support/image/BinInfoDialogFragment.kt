/*
 * A bottom sheet dialog that shows a firmware file's details as tabbed pages. The BinInfo is set
 * by the factory or by reload, and refresh turns it into pages once the view exists. A general
 * page always comes first, then one BankInfoFragment per bank, each told its bank number through
 * arguments. The pages and their tab titles live in an inner pager adapter on the child fragment
 * manager. A toolbar item clears the stored info, tells the listener and closes the dialog.
 */
package com.realsil.sdk.dfu.support.image

import android.content.DialogInterface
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
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.model.BinInfo
import com.realsil.sdk.dfu.support.R

class BinInfoDialogFragment : ViewPagerBottomSheetDialogFragment() {
    companion object {
        const val TAG = "ImageInfoDialogFragment"

        @JvmStatic
        fun getInstance(args: Bundle? = null, binInfo: BinInfo): BinInfoDialogFragment {
            val fragment = BinInfoDialogFragment()
            args?.let {
                fragment.arguments = it
            }
            fragment.mBinInfo = binInfo
            return fragment
        }
    }

    /**
     * Set through setOnFragmentListener. It may stay null, so it is checked before use.
     */
    private var mFragmentListener: OnFragmentListener? = null

    private var mBinInfo: BinInfo? = null

    private var mRecyclerViewAdapter: SubFileAdapter? = null

    private var mAdapter: MyPagerAdapter? = null

    /**
     * Assigned in onCreateView. Reading it before that throws.
     */
    lateinit var mToolbar: Toolbar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.rtk_dfu_support_dialog_image_info, container, false)

        mToolbar = view.findViewById(R.id.toolbar_actionbar)
        mToolbar.setTitle(R.string.header_title_dfu_file_info)
        mToolbar.inflateMenu(R.menu.menu_file_info)
        mToolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val id = item.itemId
                // Both branches return false, so the result does not depend on which item was
                // clicked.
                return if (id == R.id.action_disconnect) {
                    // Dropped before the listener runs, so the listener and any later refresh see
                    // no file.
                    mBinInfo = null
                    if (mFragmentListener != null) {
                        mFragmentListener!!.onClickReset()
                    }
                    dismiss()
                    false
                } else {
                    false
                }
            }
        })

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = requireView().findViewById<ViewPager>(R.id.mViewPager)
        // Links the pager to this bottom sheet dialog before any pages are added.
        BottomSheetUtils.setupViewPager(viewPager)

        refresh(mBinInfo)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    /**
     * Only replaces the stored info. refresh must be called to rebuild the pages.
     */
    fun reload(binInfo: BinInfo) {
        ZLogger.v("binInfo=$binInfo")
        this.mBinInfo = binInfo
    }

    /**
     * A null info hides both the tabs and the pager and leaves the old adapter in place.
     */
    fun refresh(binInfo: BinInfo?) {
        if (binInfo == null) {
            requireView().findViewById<TabLayout>(R.id.mTabLayout).visibility = View.GONE
            requireView().findViewById<ViewPager>(R.id.mViewPager).visibility = View.GONE
            return
        }

        // The two lists run in parallel: the title at index i belongs to the page at index i.
        var fragmentList: MutableList<Fragment> = ArrayList()
        var titleList: MutableList<String> = ArrayList()

        ZLogger.v("binInfo=$binInfo")
        fragmentList.add(
            GeneralInfoFragment.getInstance(
                args = null,
                binInfo
            )
        )
        titleList.add(getString(R.string.rtk_dfu_support_title_device_genral_info))
        if (binInfo.isPackFile) {
            // Bit 0 of bankIndicator marks bank 0 and bit 1 marks bank 1. For example, 3 gives the
            // tabs General, Bank 0 and Bank 1. A value of 2 gives General and Bank 1. A value of 0
            // gives only General.
            if ((binInfo.bankIndicator and 1) == 1) {
                val args = Bundle()
                args.putInt(BankInfoFragment.ARGS_BANK_NUMBER, 0)
                fragmentList.add(
                    BankInfoFragment.getInstance(
                        args = args,
                        binInfo
                    )
                )
                titleList.add("Bank 0")
            }
            if ((binInfo.bankIndicator and 2) == 2) {
                val args = Bundle()
                args.putInt(BankInfoFragment.ARGS_BANK_NUMBER, 1)
                fragmentList.add(
                    BankInfoFragment.getInstance(
                        args = args,
                        binInfo
                    )
                )
                titleList.add("Bank 1")
            }
        } else {
            // A non-pack file gets a single bank page for bank 0, titled as the active bank.
            val args = Bundle()
            args.putInt(BankInfoFragment.ARGS_BANK_NUMBER, 0)
            fragmentList.add(
                BankInfoFragment.getInstance(
                    args = args,
                    binInfo
                )
            )
            titleList.add(getString(R.string.rtk_dfu_support_title_active_bank))
        }

        // Each refresh builds a new adapter holding new fragment instances.
        mAdapter = MyPagerAdapter(childFragmentManager, titleList, fragmentList)
        requireView().findViewById<TabLayout>(R.id.mTabLayout).visibility = View.VISIBLE
        requireView().findViewById<ViewPager>(R.id.mViewPager).visibility = View.VISIBLE
        requireView().findViewById<ViewPager>(R.id.mViewPager).adapter = mAdapter
        // autoRefresh is true, so the tabs are rebuilt whenever the adapter's data changes.
        requireView().findViewById<TabLayout>(R.id.mTabLayout)
            .setupWithViewPager(requireView().findViewById(R.id.mViewPager), true)
    }

    fun setOnFragmentListener(fragmentListener: OnFragmentListener) {
        this.mFragmentListener = fragmentListener
    }

    interface OnFragmentListener {
        fun onClickReset()
    }

    inner class MyPagerAdapter(
        fm: FragmentManager,
        private var mTitles: List<String>?,
        private var mFragments: List<Fragment>?
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            // Throws if there is no fragment list.
            return mFragments?.get(position)!!
        }

        // Each page fragment has its own id, so a new file's pages are not taken for the old
        // ones that the fragment manager still holds under the same position.
        override fun getItemId(position: Int): Long {
            return System.identityHashCode(mFragments!![position]).toLong()
        }

        /**
         * Returns 0 when there is no fragment list, which leaves the pager empty.
         */
        override fun getCount(): Int {
            return if (mFragments == null) {
                0
            } else mFragments!!.size
        }

        /**
         * The modulo wraps the position into the title list. With as many titles as pages, it
         * changes nothing: with 3 titles, position 2 stays 2.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return if (mTitles == null) {
                null
            } else mTitles!![position % mTitles!!.size]
        }

        /**
         * Replaces titles and pages together so they stay in step, then tells the pager and tabs
         * to reload.
         */
        fun setData(titles: List<String>?, fragments: List<Fragment>?) {
            this.mTitles = titles
            this.mFragments = fragments
            notifyDataSetChanged()
        }
    }
}
