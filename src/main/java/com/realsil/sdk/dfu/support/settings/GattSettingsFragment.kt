/*
 * Builds the GATT settings screen from the pref_dfu_gatt XML. Summaries hold a "{v}" template that
 * is filled from the current value, edits to the OTA service UUID and the AES key are checked
 * before they are saved, and numeric fields get a number keyboard. The order matters: the screen
 * is inflated, then each SummaryListener fills in its summary and registers itself. After that,
 * onSharedPreferenceChanged enables or disables dependent fields from the flags in
 * SettingsHelper.instance.
 */
package com.realsil.sdk.dfu.support.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceChangeListener
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.settings.BasePreferenceFragment

class GattSettingsFragment : BasePreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_dfu_gatt, rootKey)

        // Only the UUID and the latency timeout get a summary listener here. The handover timeout
        // and reconnect count fields below get only the number keyboard.
        SummaryListener(SettingsHelper.KEY_DFU_OTA_SERVICE_UUID)

        //更新SummaryListener
        SummaryListener(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)

        var preference = findPreference<EditTextPreference>(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
        if (preference != null) {
            ZLogger.v("find:" + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
            // This follows the latency flag as it is stored when the screen opens; the !! throws
            // if SettingsHelper has no instance yet.
            preference.isEnabled = SettingsHelper.instance!!.isDfuConnectionParameterLatencyEnabled
            preference.setOnBindEditTextListener{ editText -> editText.inputType = InputType.TYPE_CLASS_NUMBER }
        } else {
            ZLogger.v("not find : " + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
        }

        // findPreference returns null when the XML has no such key, and the safe call then skips
        // the keyboard setup.
        preference = findPreference(SettingsHelper.KEY_DFU_CONFIG_RWS_HANDOVER_TIMEOUT)
        preference?.setOnBindEditTextListener { editText -> editText.inputType = InputType.TYPE_CLASS_NUMBER }

        preference = findPreference(SettingsHelper.KEY_DFU_MAX_RECONNECT_TIMES)
        preference?.setOnBindEditTextListener { editText -> editText.inputType = InputType.TYPE_CLASS_NUMBER }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        ZLogger.v("onSharedPreferenceChanged:$key")
        if (SettingsHelper.KEY_DFU_BATTERY_CHECK == key) {
            val preference = findPreference<Preference>(SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
            if (preference != null) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
                preference.isEnabled = SettingsHelper.instance!!.isDfuBatteryCheckEnabled
            } else {
                ZLogger.d("not find : " + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
            }
        }else if (SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY== key){
            val preference = findPreference<Preference>(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
            if (preference != null) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
                preference.isEnabled = SettingsHelper.instance!!.isDfuConnectionParameterLatencyEnabled
            } else {
                ZLogger.v("not find : " + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
            }
        }
    }

    /**
     * 说明: 设置Preference view中summary的监听器
     */
    private inner class SummaryListener(key: String) : OnPreferenceChangeListener {
        /**
         * This is the summary template captured once from the XML. Because it is never re-read, a
         * changed summary cannot overwrite the "{v}" marker.
         */
        private var format: String? = null

        init {
            val p = findPreference<Preference>(key)
            if (p != null) {
                format = p.summary.toString()

                if (p is EditTextPreference) {
                    // The current text goes through the same checks as a user edit, so the summary
                    // is filled before the screen is shown.
                    onPreferenceChange(p, p.text)
                } else if (p is ListPreference) {
                    onPreferenceChange(p, p.value)
                } else if (p is EncryptPreference) {
                    onPreferenceChange(p, p.value)
                } else if (p is MultiSelectListPreference) {
                    for (v in p.values) {
                        ZLogger.v("v1:$v")
                    }
                    for (v in p.entries) {
                        ZLogger.v("v2:$v")
                    }
                    for (v in p.entryValues) {
                        ZLogger.v("v3:$v")
                    }
                    // The whole Set is passed in, so several choices show as one bracketed list.
                    onPreferenceChange(p, p.values)
                } else {
                    ZLogger.e("不支持的Preference类型")
                }
                p.setOnPreferenceChangeListener(this)
            }
        }

        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            val key = preference.key
            // For EditTextPreference and EncryptPreference, only the UUID and AES key keys are
            // checked; any other key or preference type is accepted as given.
            ZLogger.v(String.format(">> %s: %s", key, newValue.toString()))
            if (preference is EditTextPreference) {
                if (SettingsHelper.KEY_DFU_OTA_SERVICE_UUID == key) {
                    val uuid = newValue as String?
                    if (!SettingsHelper.checkUuid(uuid!!)) {
                        showShortToast("非法的uuid")
                        // A rejected value leaves the stored setting and the current summary as
                        // they were.
                        return false
                    }
                } else if (SettingsHelper.KEY_DFU_AES_KEY == key) {
                    val keys = newValue as String?
                    if (!SettingsHelper.checkAesKey(keys!!)) {
                        showShortToast("非法的key")
                        return false
                    }
                }
            } else if (preference is EncryptPreference) {
                if (SettingsHelper.KEY_DFU_AES_KEY == key) {
                    val keys = newValue as String?
                    if (!SettingsHelper.checkAesKey(keys!!)) {
                        showShortToast("非法的key")
                        return false
                    }
                }
            }
            // Each "{v}" in the template is replaced. Given "UUID: {v}" and a new value "abc", the
            // summary becomes "UUID: abc".
            preference.summary = format!!.replace("{v}", newValue?.toString() ?: "")
            return true
        }
    }

    companion object {
        val TAG = "GattSettingsFragment"
        /**
         * Returns a fragment whose arguments are an empty Bundle.
         */
        fun newInstance(): GattSettingsFragment {
            val fragment = GattSettingsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
