/*
 * Lists CharacteristicInfo entries as key and value rows: the key is shown as four-digit uppercase
 * hex, and the value as text from DfuUtils.formatLinkKey. A long press on a row copies that
 * entry's raw value bytes as hex to the clipboard and then shows a toast. One Toast is reused
 * across presses, so repeated copies change its text instead of stacking new toasts.
 */
package com.realsil.sdk.dfu.support.device

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.realsil.sdk.core.utility.DataConverter
import com.realsil.sdk.dfu.model.CharacteristicInfo
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.dfu.utils.DfuUtils
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter
import java.util.ArrayList

class DebugInfoAdapter(context: Context, list: ArrayList<CharacteristicInfo>?) :
    BaseRecyclerViewAdapter<CharacteristicInfo, DebugInfoAdapter.SubFileViewHolder>(context, list) {
    /**
     * Created on the first showToast call and reused after that.
     */
    private var mToast: Toast? = null

    inner class SubFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvKey: TextView
        val tvValue: TextView

        init {
            tvKey = itemView.findViewById(R.id.text_key)
            tvValue = itemView.findViewById(R.id.text_value)
            // adds the onLongClickListener
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    // The entity is fetched at press time by the holder's current adapter
                    // position; the null check skips the copy and the toast when no entity comes
                    // back.
                    val pos = adapterPosition
                    val data: CharacteristicInfo? = getEntity(pos)
                    if (data != null) {
                        copyText(v.context, DataConverter.bytes2Hex(data.value))
                        showToast("Copied to Clipboard")
                    }
                    // Returning false leaves the long click unconsumed, so other long-click
                    // handling can still run.
                    return false
                }
            })
        }
    }

    override fun onViewRecycled(holder: SubFileViewHolder) {
        super.onViewRecycled(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubFileViewHolder {
        val view: View = layoutInflater.inflate(R.layout.rtk_dfu_itemview_debug_info, parent, false)
        return SubFileViewHolder(view)
    }

    override fun onBindViewHolder(holder: SubFileViewHolder, position: Int) {
        // Every bound position is assumed to have an entity.
        val info: CharacteristicInfo = getEntity(position)!!
        // Example: key 26 is shown as "0x001A".
        holder.tvKey.text = String.format("0x%04X", info.key)
        holder.tvValue.text = DfuUtils.formatLinkKey(info.value)
    }

    /**
     * Show Toast
     */
    fun showToast(message: String) {
        // Later calls only swap the text of the existing toast and show it again.
        if (mToast == null) {
            mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        } else {
            mToast!!.setText(message)
        }
        mToast!!.show()
    }

    companion object {
        /**
         * Copy text to Clipboard
         */
        fun copyText(context: Context?, text: String) {
            // A null context turns the copy into a no-op.
            if (context == null) {
                return
            }
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("copy text", text)
            clipboard!!.setPrimaryClip(clip)
        }
    }
}
