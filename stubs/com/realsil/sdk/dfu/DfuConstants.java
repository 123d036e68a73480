// Stand-in for the vendor SDK's DfuConstants: names the free (update) bank a device reports.
package com.realsil.sdk.dfu;

public final class DfuConstants {
    public static String parseAppBankInfo(int bank) {
        return parseBank(bank);
    }

    public static String parsePatchBankInfo(int bank) {
        return parseBank(bank);
    }

    private static String parseBank(int bank) {
        return bank == 0 || bank == 1 ? "Bank " + bank : String.format("None (0x%02X)", bank);
    }
}
