/*
 * Numbers the five callback failures that MessagingCallbacks reports as alerts, one code per
 * callback from 1 to 5. getCode returns the number sent with the alert.
 */
package com.selrira.midapp.ast.sdk.messaging;

public enum UncheckedExceptionCode {
    UNCHECKED_EXCEPTION_ON_CREATE_IDENTITY_END(1),
    UNCHECKED_EXCEPTION_ON_EXPORT_IDENTITY_END(2),
    UNCHECKED_EXCEPTION_ON_GET_CERTIFICATES_END(3),
    UNCHECKED_EXCEPTION_ON_IMPORT_END(4),
    UNCHECKED_EXCEPTION_ON_DELETE_IDENTITY_END(5);

    int code;

    UncheckedExceptionCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
