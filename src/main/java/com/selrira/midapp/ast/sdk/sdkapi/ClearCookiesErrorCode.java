/*
 * Numeric codes reported when clearing shared cookies fails; getCode returns the int given to each
 * constant.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

public enum ClearCookiesErrorCode {
    UNCHECKED_EXCEPTION_ON_CLEAR_SHARED_COOKIES(1);

    int code;

    ClearCookiesErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
