/*
 * Binds ImageVersionInfo entries to list rows showing the bit number, indicator, flash layout
 * name, version and section size. For each row, onBindViewHolder builds a SocImageWrapper from the
 * entry plus the adapter's protocolType, specVersion and icType, and takes the layout name and
 * formatted version from it. updateConfig changes those three values without notifying the list,
 * so only rows bound afterwards use them.
 */
package com.realsil.sdk.dfu.support.device

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.realsil.sdk.dfu.image.wrapper.SocImageWrapper
import com.realsil.sdk.dfu.model.ImageVersionInfo
import com.realsil.sdk.dfu.support.DfuHelperImpl
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter

import java.util.Locale

class ImageVersionAdapter(context: Context, list: ArrayList<ImageVersionInfo>?) :
    BaseRecyclerViewAdapter<ImageVersionInfo, ImageVersionAdapter.SubFileViewHolder>(
        context, list
    ) {

    /**
     * Defaults 0, 0 and 3 apply to every row until updateConfig is called.
     */
    private var protocolType: Int = 0
    private var specVersion: Int = 0
    private var icType: Int = 3

    override fun onViewRecycled(holder: SubFileViewHolder) {
        super.onViewRecycled(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubFileViewHolder {
        val view: View =
            layoutInflater.inflate(R.layout.rtk_dfu_itemview_image_version, parent, false)
        return SubFileViewHolder(view)
    }

    override fun onBindViewHolder(holder: SubFileViewHolder, position: Int) {
        // Assumes every bound position has an entity; the !! throws if getEntity returns null.
        val entity = getEntity(position)

        holder.tvBitNumber.text = entity!!.bitNumber.toString()
        holder.tvIndicator.text = DfuHelperImpl.parseImageVersionIndicator(entity.indication)


        // A new wrapper is built on each bind, so rebinding after updateConfig picks up the new
        // config.
        val imageWrapper = SocImageWrapper.Builder()
            .setProtocolType(protocolType)
            .setSpecVersion(specVersion)
            .setIcType(icType)
            .setImageId(entity.imageId)
            .setImageVersion(entity.version)
            .setBitNumber(entity.bitNumber)
            .build()

        holder.tvName.text = imageWrapper.flashLayoutName

        // 0xFFFFFFFF marks a missing version
        if (imageWrapper.imageVersion == 0xFFFFFFFFL.toInt()) {
            holder.tvVersion.text = "--"
        } else {
            // The hex value is padded to eight digits and followed by the wrapper's formatted
            // form, e.g. 258 gives "0x00000102 (...)".
            holder.tvVersion.text =
                String.format(
                    "0x%08X (${imageWrapper.formatedVersion})",
                    imageWrapper.imageVersion
                )
        }

        // Locale.US keeps the digits ASCII whatever the device locale is.
        holder.tvSectionSize.text = String.format(Locale.US, "%d bytes", entity.sectionSize)
    }

    /**
     * The new values take effect only on later binds; callers must refresh the list for them to
     * show in rows already on screen.
     */
    fun updateConfig(protocolType: Int, specVersion: Int, icType: Int) {
        this.protocolType = protocolType
        this.specVersion = specVersion
        this.icType = icType
    }

    /**
     * The row's views are looked up once here and reused on every bind.
     */
    inner class SubFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvBitNumber: TextView = itemView.findViewById(R.id.tv_bitnumber)
        val tvName: TextView = itemView.findViewById(R.id.tvFlashLayoutName)
        val tvIndicator: TextView = itemView.findViewById(R.id.tv_indicator)
        val tvVersion: TextView = itemView.findViewById(R.id.tv_version)
        val tvSectionSize: TextView = itemView.findViewById(R.id.tv_section_size)
    }
}
