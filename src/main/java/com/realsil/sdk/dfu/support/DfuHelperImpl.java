package com.realsil.sdk.dfu.support;

import android.content.Context;

import java.util.Locale;

/**
 * Turns the numbers the DFU library reports (SppDfuAdapter, BinFactory, OtaDeviceInfo) into text.
 */
public final class DfuHelperImpl {

    /**
     * Error types: 0 connection (code 1: no answer), 1 image (code: a BinFactory error number),
     * 2 transfer (code 1: link lost). Anything else is shown by its numbers.
     */
    public static String parseError(Context context, int type, int code) {
        if (type == 0 && code == 1) {
            return context.getString(R.string.dfu_helper_error_no_answer);
        }
        if (type == 1) {
            return context.getString(R.string.dfu_helper_error_image, parseBinInfoError(context, code));
        }
        if (type == 2 && code == 1) {
            return context.getString(R.string.dfu_helper_error_link_lost);
        }
        return context.getString(R.string.dfu_helper_error_other, type, code);
    }

    /**
     * Process states: 513 started, 521 sending, 524 activating, 258 activated, 259 aborted.
     */
    public static int getProgressStateResId(int state) {
        switch (state) {
            case 513:
                return R.string.dfu_helper_state_started;
            case 521:
                return R.string.dfu_helper_state_sending;
            case 524:
                return R.string.dfu_helper_state_activating;
            case 258:
                return R.string.dfu_helper_state_activated;
            case 259:
                return R.string.dfu_helper_state_aborted;
            default:
                return R.string.dfu_helper_state_processing;
        }
    }

    /**
     * Where a device keeps an image: 1 active bank, 2 inactive bank.
     */
    public static String parseImageVersionIndicator(int indication) {
        switch (indication) {
            case 1:
                return "Active bank";
            case 2:
                return "Inactive bank";
            default:
                return String.format(Locale.US, "Unknown (0x%02X)", indication);
        }
    }

    public static String parseUpdateMechanism(int mechanism) {
        switch (mechanism) {
            case 0:
                return "Single bank";
            case 1:
                return "Dual bank";
            default:
                return String.format(Locale.US, "Unknown (0x%02X)", mechanism);
        }
    }

    /**
     * BinInfo.status or a LoadFileException's error number.
     */
    public static String parseBinInfoError(Context context, int status) {
        switch (status) {
            case 0:
                return context.getString(R.string.dfu_helper_file_ok);
            case 0x1001:
                return context.getString(R.string.dfu_helper_file_not_found);
            case 0x1002:
                return context.getString(R.string.dfu_helper_file_bad_format);
            case 0x1003:
                return context.getString(R.string.dfu_helper_file_ic_type);
            case 0x1008:
                return context.getString(R.string.dfu_helper_file_not_newer);
            default:
                return context.getString(R.string.dfu_helper_file_error, status);
        }
    }
}
