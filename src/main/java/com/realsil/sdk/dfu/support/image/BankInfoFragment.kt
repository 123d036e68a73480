/*
 * Shows the images of one bank of a firmware file. onCreate reads the bank number from the
 * arguments, and the factory method stores the BinInfo in a field. onViewCreated builds the list
 * and then calls refresh. For a pack file, the list gets that bank's sub-file infos and the
 * single-image panel is hidden. For any other file, only the first input stream is shown in the
 * panel, with its type, version and size. reload only stores new info, so a later refresh call is
 * needed to show it.
 */
package com.realsil.sdk.dfu.support.image

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.image.BinIndicator
import com.realsil.sdk.dfu.image.wrapper.BinImageWrapper
import com.realsil.sdk.dfu.model.BinInfo
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.base.BaseFragment

class BankInfoFragment : BaseFragment() {
    companion object {
        const val TAG = "BankInfoFragment"

        /**
         * Key under which the dialog passes 0 for bank 0 or 1 for bank 1.
         */
        val ARGS_BANK_NUMBER = "bankNum"

        @JvmStatic
        fun getInstance(args: Bundle? = null, binInfo: BinInfo): BankInfoFragment {
            val fragment = BankInfoFragment()
            args?.let {
                fragment.arguments = it
            }
            fragment.mBinInfo = binInfo
            return fragment
        }
    }

    /**
     * Stays 0 when there are no arguments or the key is absent, so a missing key means bank 0.
     */
    private var bankNumber: Int = 0

    private var mBinInfo: BinInfo? = null

    private var mRecyclerViewAdapter: SubFileAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            bankNumber = getInt(ARGS_BANK_NUMBER, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rtk_dfu_support_bin_bank_image_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()

        refresh(mBinInfo)
    }

    private fun initRecyclerView() {
        //init mRecyclerView
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)

        // Null when there is no context. In that case refresh throws at the adapter call inside
        // its try, and the error is only logged.
        mRecyclerViewAdapter = context?.let { SubFileAdapter(it, null) }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mRecyclerViewAdapter
    }

    /**
     * Stores the info without touching any view.
     */
    fun reload(binInfo: BinInfo) {
        ZLogger.v("binInfo=$binInfo")
        this.mBinInfo = binInfo
    }

    /**
     * A null info returns at once, so whatever the views showed before stays on screen.
     */
    fun refresh(binInfo: BinInfo?) {
        if (binInfo == null) {
            return
        }

        // Any exception is logged and swallowed. This includes requireView failing when the view
        // is gone or a null adapter. The views may be left partly updated.
        try {
            ZLogger.v("binInfo=${binInfo}")
            if (binInfo.isPackFile) {
                requireView().findViewById<LinearLayout>(R.id.tlSingleImage).visibility = View.GONE

                mRecyclerViewAdapter!!.setEntityList(binInfo.getSubFileInfos(bankNumber))
            } else {
                // Only the first stream is used. A null or empty stream list falls through to
                // hiding the panel.
                val inputStream =
                    if (binInfo.mBinInputStreams != null && binInfo.mBinInputStreams.size > 0)
                        binInfo.mBinInputStreams[0]
                    else
                        null

                if (inputStream != null) {
                    requireView().findViewById<LinearLayout>(R.id.tlSingleImage).visibility =
                        View.VISIBLE
                    // Used only for logging. For example, binId 26 gives "binId=0x001A".
                    val info = String.format(
                        "binId=0x%04X\n",
                        inputStream.binId
                    )
                    ZLogger.v(info)
                    // The image type text is looked up from the file's IC type together with the
                    // stream's bin id.
                    val imageName =
                        BinIndicator.parseSubBinId(binInfo.icType, inputStream.binId)
                    requireView().findViewById<TextView>(R.id.tvImageType).text = imageName

                    // The version text combines the stream's OTA version and the file's image
                    // version, with a format chosen from the IC type and bin id.
                    val imageWrapper = BinImageWrapper.Builder()
                        .setOtaVersion(inputStream.otaVersion)
                        .setImageVersion(binInfo.version)
                        .setFormatWithBinId(
                            binInfo.icType,
                            inputStream.binId
                        )
                        .build()
                    ZLogger.v(imageWrapper.toString())
                    requireView().findViewById<TextView>(R.id.tvImageVersion).text =
                        imageWrapper.formatedVersion
                    // The size goes into a string resource as a format argument, so that resource
                    // decides how the size is written.
                    requireView().findViewById<TextView>(R.id.tvImageSize).text =
                        getString(R.string.rtk_dfu_file_size, inputStream.imageSize)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.tlSingleImage).visibility =
                        View.GONE
                }
            }
        } catch (e: Exception) {
            ZLogger.e(e.toString())
        }
    }
}
