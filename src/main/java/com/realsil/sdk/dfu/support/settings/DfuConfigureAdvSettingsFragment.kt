/*
 * Builds the advanced DFU settings screen from the pref_dfu_dev XML. It keeps the summary of each
 * watched preference in step with that preference's value, and it gives the counter fields a
 * number keyboard. onCreatePreferences must run first: it inflates the screen, then each
 * SummaryListener reads its summary template, fills in the current value and registers itself, so
 * later edits pass its checks before they are saved. onSharedPreferenceChanged then enables or
 * disables the dependent fields when their switch keys change, reading the current flags from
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

class DfuConfigureAdvSettingsFragment  : BasePreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_dfu_dev, rootKey)

        // The listeners are not kept in fields. Each one stays reachable because its init
        // registers it on its preference. A key missing from the XML makes that listener do
        // nothing.
        SummaryListener(SettingsHelper.KEY_DFU_OTA_SERVICE_UUID)
        SummaryListener(SettingsHelper.KEY_DFU_AES_KEY)
        SummaryListener(SettingsHelper.KEY_DFU_MAX_RECONNECT_TIMES)
        SummaryListener(SettingsHelper.KEY_DFU_CONFIG_RWS_HANDOVER_TIMEOUT)

        //更新SummaryListener
        SummaryListener(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)

        // The enabled state is read once here from the stored latency flag; later toggles of that
        // flag are handled in onSharedPreferenceChanged.
        var preference = findPreference<EditTextPreference>(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
        if (preference != null) {
            ZLogger.v("find:" + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
            preference.isEnabled = SettingsHelper.instance!!.isDfuConnectionParameterLatencyEnabled
            // The EditText exists only once the edit dialog is bound, so the number keyboard is
            // set through this callback. The stored value is still a String.
            preference.setOnBindEditTextListener { editText -> editText.inputType = InputType.TYPE_CLASS_NUMBER }
        } else {
            ZLogger.d("not find : " + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
        }

        preference = findPreference(SettingsHelper.KEY_DFU_CONFIG_RWS_HANDOVER_TIMEOUT)
        preference?.setOnBindEditTextListener { editText -> editText.inputType = InputType.TYPE_CLASS_NUMBER }

        preference = findPreference(SettingsHelper.KEY_DFU_MAX_RECONNECT_TIMES)
        preference?.setOnBindEditTextListener { editText -> editText.inputType = InputType.TYPE_CLASS_NUMBER }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        ZLogger.v("onSharedPreferenceChanged:$key")
        // Only toggles of the switch reach this branch; the battery threshold field is not set
        // from the flag when the screen is created.
        if (SettingsHelper.KEY_DFU_BATTERY_CHECK == key) {
            val preference = findPreference<Preference>(SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
            if (preference != null) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
                preference.isEnabled = SettingsHelper.instance!!.isDfuBatteryCheckEnabled
            } else {
                ZLogger.d("not find : " + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
            }
        } else if (SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY== key){
            val preference = findPreference<Preference>(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
            if (preference != null) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
                preference.isEnabled = SettingsHelper.instance!!.isDfuConnectionParameterLatencyEnabled
            } else {
                ZLogger.d("not find : " + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
            }
        }
    }

    /**
     * 说明: 设置Preference view中summary的监听器
     */
    private inner class SummaryListener(key: String) : OnPreferenceChangeListener {
        /**
         * Holds the summary text from the XML as a template whose "{v}" is replaced on each
         * accepted change. It stays null when the key is not found.
         */
        private var format: String? = null

        init {
            val p = findPreference<Preference>(key)
            if (p != null) {
                format = p.summary.toString()

                if (p is EditTextPreference) {
                    // Goes through the same checks as a user edit so the stored value shows at
                    // once. If that value fails a check, a toast appears and the summary keeps the
                    // raw template.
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
                    // values is a Set, so the summary shows its toString form, such as [a, b].
                    onPreferenceChange(p, p.values)
                } else {
                    ZLogger.e("不支持的Preference类型")
                }
                // From here on, androidx calls onPreferenceChange before it persists a user edit.
                p.setOnPreferenceChangeListener(this)
            }
        }

        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            val key = preference.key
            ZLogger.v(String.format(">> %s: %s", key, newValue.toString()))
            if (preference is EditTextPreference) {
                // Returning false makes androidx discard the new value, so a rejected UUID or key
                // is not saved and the summary keeps its previous text.
                if (SettingsHelper.KEY_DFU_OTA_SERVICE_UUID == key) {
                    val uuid = newValue as String?
                    if (!SettingsHelper.checkUuid(uuid!!)) {
                        showShortToast("非法的uuid")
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
            // For example, the template "Timeout: {v} ms" with the value "100" gives "Timeout: 100
            // ms". A null value puts an empty string in place of {v}.
            preference.summary = format!!.replace("{v}", newValue?.toString() ?: "")
            return true
        }
    }

    companion object {
        val TAG = "DfuConfigureAdvSettingsFragment"
        /**
         * The arguments are an empty Bundle; nothing in this class reads them.
         */
        fun newInstance(): DfuConfigureAdvSettingsFragment {
            val fragment = DfuConfigureAdvSettingsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
