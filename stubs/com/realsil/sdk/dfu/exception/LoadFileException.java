// Stand-in for the vendor SDK's LoadFileException: a firmware file that cannot be loaded (error
// numbers in BinFactory).
package com.realsil.sdk.dfu.exception;

public class LoadFileException extends Exception {
    private final int errorNumber;

    public LoadFileException(String message, int errorNumber) {
        super(message);
        this.errorNumber = errorNumber;
    }

    public int getErrorNumber() {
        return errorNumber;
    }
}
