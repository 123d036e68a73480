/*
 * Shows the file name of a BinInfo and whether it is a pack file or a single image, in two
 * SettingsItem rows. getInstance stores the BinInfo on the new fragment, and onViewCreated draws
 * it once the layout exists. reload only swaps the stored value, so a caller that wants the screen
 * updated must also call refresh after the view has been created.
 */
package com.realsil.sdk.dfu.support.image

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.model.BinInfo
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.base.BaseFragment
import com.realsil.sdk.support.view.SettingsItem
import kotlin.jvm.JvmStatic

/**
 * A simple {@link Fragment} subclass.
 */
class GeneralInfoFragment : BaseFragment() {

    /**
     * Set by getInstance or reload and read once in onViewCreated; it is not written into the
     * arguments Bundle, so a fragment built any other way starts with null and its rows stay
     * blank.
     */
    private var mBinInfo: BinInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rtk_dfu_support_bin_general_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because refresh needs the inflated view; calling it earlier has no view to
        // find rows in.
        refresh(mBinInfo)
    }

    /**
     * Does not touch the view; pair it with refresh(binInfo) to update what is displayed.
     */
    fun reload(binInfo: BinInfo) {
        ZLogger.v("binInfo=$binInfo")
        mBinInfo = binInfo
    }

    /**
     * A null argument leaves the current text as it is; if the view is gone, view!! throws and the
     * catch below only logs it.
     */
    fun refresh(binInfo: BinInfo?) {
        if (binInfo == null) {
            return
        }
        try {
            ZLogger.v("binInfo=$binInfo")
            val itemFileName =
                view!!.findViewById<SettingsItem>(R.id.itemFileName)
            itemFileName.setTitle(binInfo.fileName)
            // Pack files are labelled "PACK" and every other file "SINGLE" in the same
            // itemFileType row.
            if (binInfo.isPackFile) {
                val itemFileType =
                    view!!.findViewById<SettingsItem>(R.id.itemFileType)
                itemFileType.setTitle("PACK")
            } else {
                val itemFileType =
                    view!!.findViewById<SettingsItem>(R.id.itemFileType)
                itemFileType.setTitle("SINGLE")
            }
        } catch (e: Exception) {
            ZLogger.e(e.toString())
        }
    }

    companion object {
        const val TAG = "FileInfoDialogFragment"

        @JvmStatic
        fun getInstance(
            args: Bundle?,
            binInfo: BinInfo
        ): GeneralInfoFragment {
            val fragment = GeneralInfoFragment()
            if (args != null) {
                fragment.arguments = args
            }
            // Kept as a field rather than in args, so the caller's Bundle is attached unchanged,
            // or not attached at all when null.
            fragment.mBinInfo = binInfo
            return fragment
        }
    }
}
