/*
 * Shows a tabbed settings screen whose pages are chosen by a bit mask passed in the launching
 * intent. onCreate reads the mask, adds one preference fragment and one tab title for each set
 * flag in a fixed order, then hands both lists to the inner pager adapter and links the tab strip
 * to the pager. The companion's newInstance launches the screen and writes the mask into the
 * intent. onStop copies the debug setting into the DFU library each time the screen stops.
 */
package com.realsil.sdk.dfu.support.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.realsil.sdk.dfu.RtkDfu
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.base.BaseActivity
import com.realsil.sdk.support.settings.DevelopmentPreferenceFragment
import com.realsil.sdk.support.settings.RtkSettings

/**
 * Simple Settings
 */
class SettingsActivity : BaseActivity() {
    /**
     * Bit mask of the pages to show; it stays 0 if the activity has no intent, and then no pages
     * are added.
     */
    private var mPreferencesIndicator = 0
    private var mAdapter: MyPagerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rtk_dfu_activity_settings)
        if (intent != null) {
            // Without the extra, the default SettingsHelper.PREF_MASK is used, so every flag
            // contained in that mask selects its page.
            mPreferencesIndicator = intent.getIntExtra(EXTRA_KEY_PREFERENCES_INDICATOR, SettingsHelper.PREF_MASK)
        }
        findViewById<Toolbar>(R.id.mToolbar).setTitle(R.string.rtk_dfu_title_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.mToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener { v: View? -> onBackPressed() }
        val fragmentList: MutableList<Fragment> = ArrayList()
        val titleList: MutableList<String> = ArrayList()
        // Each test needs every bit of the flag: masking keeps only the flag's bits, and the
        // result equals the flag only when all of them are set. Tabs appear in the order of these
        // checks, and the title list stays index-aligned with the fragment list because each
        // branch adds to both.
        if (mPreferencesIndicator and SettingsHelper.PREF_DFU == SettingsHelper.PREF_DFU) {
            fragmentList.add(DfuConfigSettingsFragment.newInstance())
            titleList.add(getString(R.string.pref_title_dfu))
        }
        if (mPreferencesIndicator and SettingsHelper.PREF_DFU_DEV == SettingsHelper.PREF_DFU_DEV) {
            fragmentList.add(DfuConfigureAdvSettingsFragment.newInstance())
            titleList.add(getString(R.string.pref_title_dfu_dev))
        }
        if (mPreferencesIndicator and SettingsHelper.PREF_DFU_GATT == SettingsHelper.PREF_DFU_GATT) {
            fragmentList.add(GattSettingsFragment.newInstance())
            titleList.add(getString(R.string.pref_title_dfu_config_gatt))
        }
        if (mPreferencesIndicator and SettingsHelper.PREF_DFU_SPP == SettingsHelper.PREF_DFU_SPP) {
            fragmentList.add(SppSettingsFragment.newInstance())
            titleList.add(getString(R.string.pref_title_dfu_config_spp))
        }
        // The USB GATT flag reuses GattSettingsFragment under its own title, so setting both GATT
        // flags gives two separate instances of the same page.
        if (mPreferencesIndicator and SettingsHelper.PREF_DFU_USB_GATT == SettingsHelper.PREF_DFU_USB_GATT) {
            fragmentList.add(GattSettingsFragment.newInstance())
            titleList.add(getString(R.string.pref_title_dfu_usb_gatt))
        }
        if (mPreferencesIndicator and SettingsHelper.PREF_KEY_GENERAL == SettingsHelper.PREF_KEY_GENERAL) {
            fragmentList.add(DevelopmentPreferenceFragment.newInstance())
            titleList.add(getString(R.string.rtk_title_settigns_developer_optoins))
        }
        // supportFragmentManager owns the pages because the activity hosts them directly.
        mAdapter = MyPagerAdapter(supportFragmentManager, titleList, fragmentList)
        val mViewPager = findViewById<ViewPager>(R.id.mViewPager)
        mViewPager.adapter = mAdapter
        val mTabLayout = findViewById<TabLayout>(R.id.mTabLayout)
        // Tabs are built from the adapter's page titles; the true argument makes the tabs refresh
        // when the adapter's content changes.
        mTabLayout.setupWithViewPager(findViewById(R.id.mViewPager), true)
    }

    /**
     * Serves the pre-built fragments by position. Because of
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed and the others
     * stop at STARTED.
     */
    inner class MyPagerAdapter(
        fm: FragmentManager,
        private val mTitles: List<String>,
        private val mFragments: List<Fragment>
    ) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(i: Int): Fragment {
            return mFragments[i]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The modulo wraps the position into the title list, e.g. with 3 titles position 4
            // reads title 1; with aligned lists it simply equals the position.
            return mTitles[position % mTitles.size]
        }
    }

    override fun onStop() {
        super.onStop()
        // This runs each time the screen stops, so a debug toggle made on the developer page
        // reaches RtkDfu.DEBUG_ENABLE without a change listener.
        val mSettings = RtkSettings.getInstance()!!
        RtkDfu.DEBUG_ENABLE = mSettings.isDebugEnabled
    }

    companion object {
        private val EXTRA_KEY_PREFERENCES_INDICATOR = "preferencesIndicator"

        @Suppress("unused")
        fun getEXTRA_KEY_PREFERENCES_INDICATOR(): String {
            return EXTRA_KEY_PREFERENCES_INDICATOR
        }

        /**
         * Despite the name it returns nothing: it builds an intent carrying the page mask and
         * starts the activity from the given context.
         */
        fun newInstance(context: Context, preferencesIndicator: Int) {
            val intent = Intent(context, SettingsActivity::class.java)
            intent.putExtra(EXTRA_KEY_PREFERENCES_INDICATOR, preferencesIndicator)
            context.startActivity(intent)
        }
    }
}
