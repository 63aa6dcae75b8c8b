// Stand-in for Facebook Audience Network's AdError: the code of a failed load (1001: no fill).
package com.facebook.ads;

public class AdError {

    private final int errorCode;

    /**
     * Takes only a code, while Audience Network's AdError also carries a message that
     * getErrorMessage returns.
     */
    AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
