/*
 * Binds the sub-images of a firmware file to list rows, showing bit number, size, type name and
 * image version. The icType of each SubFileInfo picks the display rules: values up to 3 scale the
 * size by four and name the type from the bit number, while higher values use the size as it is
 * and name the type from the binId. The version comes from a BinImageWrapper built from the
 * entry's own version plus the OTA version read from an input stream. That stream is opened from
 * the app assets or from the entry itself, depending on fileLocation.
 */
package com.realsil.sdk.dfu.support.image

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.image.BinIndicator
import com.realsil.sdk.dfu.image.pack.SubFileInfo
import com.realsil.sdk.dfu.image.stream.BaseBinInputStream
import com.realsil.sdk.dfu.image.wrapper.BinImageWrapper
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter

class SubFileAdapter : BaseRecyclerViewAdapter<SubFileInfo, SubFileAdapter.SubFileViewHolder> {
    constructor(context: Context, list: ArrayList<SubFileInfo>?) : super(
        context,
        list
    )

    override fun onViewRecycled(holder: SubFileViewHolder) {
        super.onViewRecycled(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubFileViewHolder {
        val view: View =
            layoutInflater.inflate(R.layout.rtk_dfu_itemview_sub_file_info, parent, false)
        return SubFileViewHolder(view)
    }

    override fun onBindViewHolder(holder: SubFileViewHolder, position: Int) {
        // The !! throws if the base adapter has no entity at this position.
        val entity: SubFileInfo = getEntity(position)!!
        holder.tvBitNumber.setText(entity.bitNumber.toString())
        // For icType 3 or lower the size is shown multiplied by four, e.g. size 256 shows as 1024;
        // above 3 it is shown unchanged.
        if (entity.icType <= 3) {
            holder.tvSize.setText(
                String.format(
                    context.getString(R.string.rtk_dfu_file_size),
                    4 * entity.size
                )
            )
            holder.tvType.setText(
                BinIndicator.parseBitNumber(
                    entity.icType,
                    entity.bitNumber
                )
            )
        } else {
            holder.tvSize.setText(
                String.format(
                    context.getString(R.string.rtk_dfu_file_size),
                    entity.size
                )
            )
            holder.tvType.setText(
                BinIndicator.parseSubBinId(
                    entity.icType,
                    entity.binId
                )
            )
        }
        // The stream is needed only for its otaVersion, which the wrapper uses together with
        // icType and binId to format the version.
        var inputStream: BaseBinInputStream? = null
        // location 1: image bundled in the app assets
        if (entity.fileLocation == 1) {
            inputStream = entity.getAssetsBinInputStream(context, entity.icType)
        } else {
            inputStream = entity.getBinInputStream(entity.icType)
        }
        // When no stream is returned, tvVersion is not written in this call, so it keeps whatever
        // text the row already had.
        if (inputStream != null) {
            val wrapper: BinImageWrapper =
                BinImageWrapper.Builder().setOtaVersion(inputStream.otaVersion).setImageVersion(
                    entity.version
                ).setFormatWithBinId(entity.icType, entity.binId).build()
            ZLogger.v(wrapper.toString())
            // 0xFFFFFFFFL.toInt() is -1, meaning all 32 bits are set; such a version is shown as
            // "--".
            if (wrapper.getImageVersion() == 0xFFFFFFFFL.toInt()) {
                holder.tvVersion.setText("--")
            } else {
                // Shows the raw value as eight hex digits followed by the wrapper's formatted
                // form, e.g. "0x00010203 (…)".
                holder.tvVersion.setText(
                    String.format(
                        "0x%08X (" + wrapper.getFormatedVersion() + ")",
                        wrapper.getImageVersion()
                    )
                )
            }
        }
    }

    /**
     * Looks up the four text views once per inflated row, so binding only sets text.
     */
    inner class SubFileViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvType: TextView
        val tvVersion: TextView
        val tvSize: TextView
        val tvBitNumber: TextView

        init {
            tvType = itemView.findViewById(R.id.file_type)
            tvVersion = itemView.findViewById(R.id.file_version)
            tvSize = itemView.findViewById(R.id.file_size)
            tvBitNumber = itemView.findViewById(R.id.tvBitNumber)
        }
    }
}
