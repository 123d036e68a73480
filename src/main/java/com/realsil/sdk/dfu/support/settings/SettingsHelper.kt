package com.realsil.sdk.dfu.support.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The DFU settings: preference keys, the page flags of [SettingsActivity] and the values read back
 * from the default SharedPreferences, which the settings pages write.
 */
class SettingsHelper private constructor(context: Context) {
    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * The default matches pref_dfu.xml.
     */
    val isDfuBatteryCheckEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_DFU_BATTERY_CHECK, true)

    /**
     * The default matches pref_dfu_dev.xml and pref_dfu_gatt.xml.
     */
    val isDfuConnectionParameterLatencyEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_DFU_CONNECTION_PARAMETER_LATENCY, false)

    companion object {
        const val KEY_DFU_FILE_SUFFIX = "dfu_file_suffix"
        const val KEY_DFU_BATTERY_CHECK = "dfu_battery_check"
        const val KEY_DFU_BATTERY_LOW_THRESHOLD = "dfu_battery_low_threshold"
        const val KEY_DFU_OTA_SERVICE_UUID = "dfu_ota_service_uuid"
        const val KEY_DFU_AES_KEY = "dfu_aes_key"
        const val KEY_DFU_MAX_RECONNECT_TIMES = "dfu_max_reconnect_times"
        const val KEY_DFU_CONFIG_RWS_HANDOVER_TIMEOUT = "dfu_rws_handover_timeout"
        const val KEY_DFU_CONNECTION_PARAMETER_LATENCY = "dfu_connection_parameter_latency"
        const val KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT = "dfu_connection_parameter_latency_timeout"

        // One bit per settings page; SettingsActivity shows a page when its bit is set.
        const val PREF_DFU = 0x01
        const val PREF_DFU_DEV = 0x02
        const val PREF_DFU_GATT = 0x04
        const val PREF_DFU_SPP = 0x08
        const val PREF_DFU_USB_GATT = 0x10
        const val PREF_KEY_GENERAL = 0x20
        const val PREF_MASK = PREF_DFU or PREF_DFU_DEV or PREF_DFU_GATT or PREF_DFU_SPP or
                PREF_DFU_USB_GATT or PREF_KEY_GENERAL

        private val UUID_PATTERN =
            Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
        private val AES_KEY_PATTERN = Regex("[0-9a-fA-F]{64}")

        var instance: SettingsHelper? = null
            private set

        fun initialize(context: Context) {
            instance = SettingsHelper(context)
        }

        /**
         * A UUID in its string form, e.g. "0000ffd0-0000-1000-8000-00805f9b34fb".
         */
        fun checkUuid(uuid: String): Boolean = UUID_PATTERN.matches(uuid)

        /**
         * A 32-byte key written as 64 hex digits.
         */
        fun checkAesKey(key: String): Boolean = AES_KEY_PATTERN.matches(key)
    }
}
