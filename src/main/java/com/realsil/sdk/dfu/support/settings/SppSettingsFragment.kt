/*
 * Shows the SPP DFU preference screen loaded from R.xml.pref_dfu_spp. It contains a private
 * SummaryListener that, for one key, takes the preference's summary as a template and fills it
 * with the current value. On each later edit the listener validates the value and renders the
 * summary again, and SettingsHelper must accept UUID and AES key entries before they are stored.
 * The fragment itself does nothing on shared-preference changes.
 */
package com.realsil.sdk.dfu.support.settings

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.settings.BasePreferenceFragment

/**
 * Use the [SppSettingsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SppSettingsFragment : BasePreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_dfu_spp, rootKey)
    }

    /**
     * Left empty, so shared-preference changes get no extra handling here.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}
    /**
     * Bound to one preference key; the init block does the binding, so constructing the listener
     * is enough.
     */
    private inner class SummaryListener(key: String) : Preference.OnPreferenceChangeListener {
        private var format: String? = null
        /**
         * Returning false rejects the edit: the stored value and the summary both stay as they
         * were.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            val key = preference.key
            val msg = String.format(">> %s: %s", key, newValue)
            ZLogger.v(msg)
            if (preference is EditTextPreference) {
                // The service UUID text must pass SettingsHelper.checkUuid; a failing value shows
                // a short toast and is refused.
                if (SettingsHelper.KEY_DFU_OTA_SERVICE_UUID == key) {
                    if (!SettingsHelper.checkUuid((newValue as String?)!!)) {
                        showShortToast("非法的uuid")
                        return false
                    }
                } else if (SettingsHelper.KEY_DFU_AES_KEY == key) {
                    if (!SettingsHelper.checkAesKey((newValue as String?)!!)) {
                        showShortToast("非法的key")
                        return false
                    }
                }
            } else if (preference is EncryptPreference) {
                if (SettingsHelper.KEY_DFU_AES_KEY == key) {
                    if (!SettingsHelper.checkAesKey((newValue as String?)!!)) {
                        showShortToast("非法的key")
                        return false
                    }
                }
            }
            // "{v}" in the summary is replaced by the current value
            preference.summary = format!!.replace("{v}", newValue?.toString() ?: "")
            return true
        }

        /**
         * Order matters: the template is captured first because onPreferenceChange reads format
         * with !!. The first call renders the stored value, and the listener is attached last so
         * that later edits go through validation.
         */
        init {
            val preference = findPreference<Preference>(key)
            if (preference != null) {
                format = preference.summary
                    .toString()
                if (preference is EditTextPreference) {
                    onPreferenceChange(
                        preference, preference.text
                    )
                } else if (preference is ListPreference) {
                    onPreferenceChange(
                        preference,
                        preference.value
                    )
                } else if (preference is EncryptPreference) {
                    onPreferenceChange(
                        preference,
                        preference.value
                    )
                } else if (preference is MultiSelectListPreference) {
                    // The three loops only log the selected values, the entries and the entry
                    // values; the selected set is then passed on as the summary value.
                    for (cs in preference.values) {
                        ZLogger.v("v1:$cs")
                    }
                    for (cs in preference.entries) {
                        ZLogger.v("v2:$cs")
                    }
                    for (cs in preference.entryValues) {
                        ZLogger.v("v3:$cs")
                    }
                    onPreferenceChange(preference, preference.values)
                } else {
                    // An unsupported type is only logged; the listener is still attached below.
                    ZLogger.e("不支持的Preference类型")
                }
                preference.onPreferenceChangeListener = this
            }
        }
    }

    companion object {
        val TAG = "GattSettingsFragment"
        /**
         * Returns a fragment with an empty arguments bundle.
         */
        fun newInstance(): SppSettingsFragment {
            val fragment = SppSettingsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
