/*
 * Edits a 32-byte key in a settings dialog and saves it as one string through the preference
 * framework. When the dialog view is built, 32 text fields are found in the inflated layout and
 * filled with two-hex-digit forms of the stored bytes. On a positive close, the field texts are
 * joined in order, offered to the change listener, and saved if accepted. The first call to
 * saveNewKey always writes the value; later calls write and notify only when the string differs.
 * The field references exist only after the dialog view has been created, so reading the joined
 * input before then throws.
 */
package com.realsil.sdk.dfu.support.settings

import android.annotation.SuppressLint
import android.content.Context
import android.preference.DialogPreference
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.core.utility.DataConverter
import com.realsil.sdk.dfu.support.R

/**
 * con is kept because the dialog layout is inflated from it later; the superclass gets the same
 * context and attributes.
 */
class EncryptPreference(private val con: Context, attrs: AttributeSet) : DialogPreference(con, attrs) {
    /**
     * False until saveNewKey has stored a value once, so that first call writes the value even
     * when it equals the current one, for example null.
     */
    private var mValueSet = false
    /**
     * The key as a hex string, or null before an initial value is set; only saveNewKey writes it.
     */
    var value: String? = null
        private set

    init {
        // Runs after the property initializers above, so this logs null.
        ZLogger.v("mValue:$value")
    }

    /**
     * Field N shows byte N of the key; all of them stay null until onCreateDialogView assigns
     * them.
     */
    private var etKey0: EditText? = null
    private var etKey1: EditText? = null
    private var etKey2: EditText? = null
    private var etKey3: EditText? = null
    private var etKey4: EditText? = null
    private var etKey5: EditText? = null
    private var etKey6: EditText? = null
    private var etKey7: EditText? = null
    private var etKey8: EditText? = null
    private var etKey9: EditText? = null
    private var etKey10: EditText? = null
    private var etKey11: EditText? = null
    private var etKey12: EditText? = null
    private var etKey13: EditText? = null
    private var etKey14: EditText? = null
    private var etKey15: EditText? = null
    private var etKey16: EditText? = null
    private var etKey17: EditText? = null
    private var etKey18: EditText? = null
    private var etKey19: EditText? = null
    private var etKey20: EditText? = null
    private var etKey21: EditText? = null
    private var etKey22: EditText? = null
    private var etKey23: EditText? = null
    private var etKey24: EditText? = null
    private var etKey25: EditText? = null
    private var etKey26: EditText? = null
    private var etKey27: EditText? = null
    private var etKey28: EditText? = null
    private var etKey29: EditText? = null
    private var etKey30: EditText? = null
    private var etKey31: EditText? = null

    /**
     * Joins the field texts from 0 to 31 with no separator and no validation, so the result is
     * whatever was typed. Two digits per field give a 64-character string, while an empty field
     * just shortens it.
     */
    val inputString: String
        get() {
            // These !! dereferences throw if the dialog view was never created.
            val key0 = etKey0!!.text.toString()
            val key1 = etKey1!!.text.toString()
            val key2 = etKey2!!.text.toString()
            val key3 = etKey3!!.text.toString()
            val key4 = etKey4!!.text.toString()
            val key5 = etKey5!!.text.toString()
            val key6 = etKey6!!.text.toString()
            val key7 = etKey7!!.text.toString()
            val key8 = etKey8!!.text.toString()
            val key9 = etKey9!!.text.toString()
            val key10 = etKey10!!.text.toString()
            val key11 = etKey11!!.text.toString()
            val key12 = etKey12!!.text.toString()
            val key13 = etKey13!!.text.toString()
            val key14 = etKey14!!.text.toString()
            val key15 = etKey15!!.text.toString()
            val key16 = etKey16!!.text.toString()
            val key17 = etKey17!!.text.toString()
            val key18 = etKey18!!.text.toString()
            val key19 = etKey19!!.text.toString()
            val key20 = etKey20!!.text.toString()
            val key21 = etKey21!!.text.toString()
            val key22 = etKey22!!.text.toString()
            val key23 = etKey23!!.text.toString()
            val key24 = etKey24!!.text.toString()
            val key25 = etKey25!!.text.toString()
            val key26 = etKey26!!.text.toString()
            val key27 = etKey27!!.text.toString()
            val key28 = etKey28!!.text.toString()
            val key29 = etKey29!!.text.toString()
            val key30 = etKey30!!.text.toString()
            val key31 = etKey31!!.text.toString()
            // Field 0 comes first, which matches the byte order updateParams uses to fill the
            // fields.
            return key0 + key1 + key2 + key3 +
                    key4 + key5 + key6 + key7 +
                    key8 + key9 + key10 + key11 +
                    key12 + key13 + key14 + key15 +
                    key16 + key17 + key18 + key19 +
                    key20 + key21 + key22 + key23 +
                    key24 + key25 + key26 + key27 +
                    key28 + key29 + key30 + key31
        }

    /**
     * Called each time the dialog opens, so the fields are rebuilt and refilled from the saved
     * value, and edits from a cancelled dialog are dropped.
     */
    override fun onCreateDialogView(): View {
        // No parent is passed because the dialog attaches the returned view itself; the annotation
        // silences the lint warning about the null root.
        @SuppressLint("InflateParams") val layout = LayoutInflater.from(con).inflate(R.layout.settings_aes_key, null)
        etKey0 = layout.findViewById<EditText>(R.id.key0)
        etKey1 = layout.findViewById<EditText>(R.id.key1)
        etKey2 = layout.findViewById<EditText>(R.id.key2)
        etKey3 = layout.findViewById<EditText>(R.id.key3)
        etKey4 = layout.findViewById<EditText>(R.id.key4)
        etKey5 = layout.findViewById<EditText>(R.id.key5)
        etKey6 = layout.findViewById<EditText>(R.id.key6)
        etKey7 = layout.findViewById<EditText>(R.id.key7)
        etKey8 = layout.findViewById<EditText>(R.id.key8)
        etKey9 = layout.findViewById<EditText>(R.id.key9)
        etKey10 = layout.findViewById<EditText>(R.id.key10)
        etKey11 = layout.findViewById<EditText>(R.id.key11)
        etKey12 = layout.findViewById<EditText>(R.id.key12)
        etKey13 = layout.findViewById<EditText>(R.id.key13)
        etKey14 = layout.findViewById<EditText>(R.id.key14)
        etKey15 = layout.findViewById<EditText>(R.id.key15)
        etKey16 = layout.findViewById<EditText>(R.id.key16)
        etKey17 = layout.findViewById<EditText>(R.id.key17)
        etKey18 = layout.findViewById<EditText>(R.id.key18)
        etKey19 = layout.findViewById<EditText>(R.id.key19)
        etKey20 = layout.findViewById<EditText>(R.id.key20)
        etKey21 = layout.findViewById<EditText>(R.id.key21)
        etKey22 = layout.findViewById<EditText>(R.id.key22)
        etKey23 = layout.findViewById<EditText>(R.id.key23)
        etKey24 = layout.findViewById<EditText>(R.id.key24)
        etKey25 = layout.findViewById<EditText>(R.id.key25)
        etKey26 = layout.findViewById<EditText>(R.id.key26)
        etKey27 = layout.findViewById<EditText>(R.id.key27)
        etKey28 = layout.findViewById<EditText>(R.id.key28)
        etKey29 = layout.findViewById<EditText>(R.id.key29)
        etKey30 = layout.findViewById<EditText>(R.id.key30)
        etKey31 = layout.findViewById<EditText>(R.id.key31)
        // Must follow all 32 lookups, because updateParams dereferences every field with !!.
        updateParams()
        // Focus goes to the first byte with the caret after its text, ready for editing.
        etKey0!!.requestFocus()
        etKey0!!.setSelection(etKey0!!.text.length)
        return layout
    }

    // Splits the stored hex key into one byte per input field.
    private fun updateParams() {
        // A null value is passed straight to hex2Bytes; a null result or fewer than 32 bytes leads
        // to the warning branch.
        val encryptsKeys = DataConverter.hex2Bytes(value)
        // Only the first 32 bytes are shown, and any extra bytes are ignored.
        if (encryptsKeys != null && encryptsKeys.size >= 32) {
            ZLogger.v("getDfuAesKey")
            // %02X prints a Byte as unsigned uppercase hex padded to two digits, so the byte -85
            // shows as AB and 5 shows as 05.
            etKey0!!.setText(String.format("%02X", encryptsKeys[0]))
            etKey1!!.setText(String.format("%02X", encryptsKeys[1]))
            etKey2!!.setText(String.format("%02X", encryptsKeys[2]))
            etKey3!!.setText(String.format("%02X", encryptsKeys[3]))
            etKey4!!.setText(String.format("%02X", encryptsKeys[4]))
            etKey5!!.setText(String.format("%02X", encryptsKeys[5]))
            etKey6!!.setText(String.format("%02X", encryptsKeys[6]))
            etKey7!!.setText(String.format("%02X", encryptsKeys[7]))
            etKey8!!.setText(String.format("%02X", encryptsKeys[8]))
            etKey9!!.setText(String.format("%02X", encryptsKeys[9]))
            etKey10!!.setText(String.format("%02X", encryptsKeys[10]))
            etKey11!!.setText(String.format("%02X", encryptsKeys[11]))
            etKey12!!.setText(String.format("%02X", encryptsKeys[12]))
            etKey13!!.setText(String.format("%02X", encryptsKeys[13]))
            etKey14!!.setText(String.format("%02X", encryptsKeys[14]))
            etKey15!!.setText(String.format("%02X", encryptsKeys[15]))
            etKey16!!.setText(String.format("%02X", encryptsKeys[16]))
            etKey17!!.setText(String.format("%02X", encryptsKeys[17]))
            etKey18!!.setText(String.format("%02X", encryptsKeys[18]))
            etKey19!!.setText(String.format("%02X", encryptsKeys[19]))
            etKey20!!.setText(String.format("%02X", encryptsKeys[20]))
            etKey21!!.setText(String.format("%02X", encryptsKeys[21]))
            etKey22!!.setText(String.format("%02X", encryptsKeys[22]))
            etKey23!!.setText(String.format("%02X", encryptsKeys[23]))
            etKey24!!.setText(String.format("%02X", encryptsKeys[24]))
            etKey25!!.setText(String.format("%02X", encryptsKeys[25]))
            etKey26!!.setText(String.format("%02X", encryptsKeys[26]))
            etKey27!!.setText(String.format("%02X", encryptsKeys[27]))
            etKey28!!.setText(String.format("%02X", encryptsKeys[28]))
            etKey29!!.setText(String.format("%02X", encryptsKeys[29]))
            etKey30!!.setText(String.format("%02X", encryptsKeys[30]))
            etKey31!!.setText(String.format("%02X", encryptsKeys[31]))
        } else {
            // On this branch the fields keep the text they were inflated with, so a positive close
            // saves whatever they then contain.
            ZLogger.w("KEY lenght invalid")
        }
    }

    /**
     * When restoring, this takes the stored value. Otherwise the default must be a non-null
     * String, or the cast throws.
     */
    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        ZLogger.v("onSetInitialValue, restoreValue=$restorePersistedValue")

        // getPersistedString returns the stored string, or the current value when nothing is
        // stored yet.
        val value = if (restorePersistedValue) {
            getPersistedString(this.value)
        } else {
            defaultValue as String
        }
        // Goes through saveNewKey so the first value is written and mValueSet is set even when
        // nothing changed.
        saveNewKey(value)
    }

    /**
     * The framework calls this when the dialog is dismissed; positiveResult is true for the
     * positive button.
     */
    override fun onDialogClosed(positiveResult: Boolean) {
        ZLogger.v("onSetInitialValue, positiveResult=$positiveResult")

        if (positiveResult) {
            val value = inputString
            // callChangeListener returns false when a listener vetoes the value; the typed key is
            // then dropped and the old value stays.
            if (callChangeListener(value)) {
                ZLogger.d("callChangeListener success")
                saveNewKey(value)
            } else {
                ZLogger.w("callChangeListener failed")
            }
        }
        super.onDialogClosed(positiveResult)
    }

    private fun saveNewKey(value: String?) {
        // TextUtils.equals treats two nulls as equal and null versus a string as different.
        val changed = !TextUtils.equals(this.value, value)
        // Writes when the value differs or on the first call; after that, a repeated equal value
        // does nothing.
        if (changed || !mValueSet) {
            this.value = value
            persistString(value)
            mValueSet = true
            // Dependents and the shown preference are told only on a real change, not on the first
            // write of an unchanged value.
            if (changed) {
                notifyDependencyChange(shouldDisableDependents())
                notifyChanged()
            }
        }
    }
}
