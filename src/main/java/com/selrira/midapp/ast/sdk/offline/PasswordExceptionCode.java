/*
 * Codes 1 to 5, one for each PasswordCallbacks listener event, sent with the keystorage listener
 * component when that callback throws.
 */
package com.selrira.midapp.ast.sdk.offline;

public enum PasswordExceptionCode {














    UNCHECKED_EXCEPTION_ON_PASSWORD_IS_NOT_SET(1),

    UNCHECKED_EXCEPTION_ON_OPEN_KEYSTORAGE_END(2),

    UNCHECKED_EXCEPTION_ON_SET_PASSWORD_END(3),

    UNCHECKED_EXCEPTION_ON_CHANGE_PASSWORD_END(4),

    UNCHECKED_EXCEPTION_ON_RESET_PASSWORD_END(5);







    int code;

    PasswordExceptionCode(int i) {
        code = i;
    }

    public int getCode(){
        return code;
    }

}
