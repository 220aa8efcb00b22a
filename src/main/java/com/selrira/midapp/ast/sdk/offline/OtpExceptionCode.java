/*
 * Codes 1 to 5, one for each OtpCallbacks listener event, sent with the native alert when that
 * listener callback throws.
 */
package com.selrira.midapp.ast.sdk.offline;

public enum OtpExceptionCode {

    UNCHECKED_EXCEPTION_ON_PROVIDE_PIN_BEGIN(1),

    UNCHECKED_EXCEPTION_ON_PROVIDE_PIN_END(2),

    UNCHECKED_EXCEPTION_ON_GENERATE_OTP_END(3),

    UNCHECKED_EXCEPTION_ON_GENERATE_SECURE_SEQUENCE_END(4),

    UNCHECKED_EXCEPTION_ON_GET_RE_SYNCHRONIZATION_DATA_END(5);

    int code;

    OtpExceptionCode(int i){
        code = i;
    }

    public int getCode(){
        return code;
    }
}
