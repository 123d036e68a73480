/*
 * Shows the DFU test-parameter preferences from R.xml.pref_dfu_test_params as a plain preference
 * screen, which the settings dialog uses as a page.
 */
package com.realsil.sdk.dfu.support.settings

import android.content.SharedPreferences
import android.os.Bundle
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.settings.BasePreferenceFragment

class TestParamsSettingsFragment : BasePreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_dfu_test_params, rootKey)
    }

    /**
     * Left empty, so changes to these preferences get no extra handling here.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}

    companion object {
        val TAG = "TestParamsSettingsFragment"
        /**
         * Returns a fragment with an empty arguments bundle.
         */
        fun newInstance(): TestParamsSettingsFragment {
            val fragment = TestParamsSettingsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
