/*
 * Settings screen for DFU options, loaded from R.xml.pref_dfu. The battery low threshold entry is
 * enabled only while SettingsHelper reports the battery check as on. That state is applied when
 * the screen is created and again each time the battery check key changes. Edits to the file
 * suffix are checked first, and an empty suffix is refused with a toast before the base class
 * handles the change.
 */
package com.realsil.sdk.dfu.support.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import androidx.preference.Preference
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.settings.BasePreferenceFragment

class DfuConfigSettingsFragment : BasePreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_dfu, rootKey)
        // Attaches a SummaryListener to the file suffix preference.
        SummaryListener(SettingsHelper.KEY_DFU_FILE_SUFFIX)
        val dfuBatteryThreshold: Preference? = findPreference(SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
        // The threshold entry may be absent from the XML; then it is only logged and nothing is
        // enabled or disabled.
        if (null != dfuBatteryThreshold) {
            ZLogger.v("find:" + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
            dfuBatteryThreshold.setEnabled(SettingsHelper.instance!!
                .isDfuBatteryCheckEnabled)
        } else {
            ZLogger.d("not find : " + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
        }
    }

    /**
     * Only the battery check key matters here; it re-reads the flag through SettingsHelper, so the
     * threshold entry follows the new value.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        ZLogger.v("onSharedPreferenceChanged:$key")
        if (SettingsHelper.KEY_DFU_BATTERY_CHECK == key) {
            val dfuBatteryThreshold: Preference? = findPreference(SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
            if (null != dfuBatteryThreshold) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
                dfuBatteryThreshold.setEnabled(SettingsHelper.instance!!
                    .isDfuBatteryCheckEnabled)
            } else {
                ZLogger.d("not find : " + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
            }
        }
    }

    override fun handlePreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val key: String? = preference.getKey()
        if (SettingsHelper.KEY_DFU_FILE_SUFFIX == key) {
            val suffix: String? = newValue as String?
            if (TextUtils.isEmpty(suffix!!)) {
                showShortToast("非法的后缀名")
                return false
            }
        }
        return super.handlePreferenceChange(preference, newValue)
    }

    companion object {
        val TAG: String? = "DfuConfigSettingsFragment"
        val EXTRA_KEY_PREFERENCES_INDICATOR: String? = "preferencesIndicator"
        /**
         * Attaches an empty arguments Bundle; the fragment reads no extras here.
         */
        fun newInstance(): DfuConfigSettingsFragment {
            val fragment: DfuConfigSettingsFragment = DfuConfigSettingsFragment()
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }
}
