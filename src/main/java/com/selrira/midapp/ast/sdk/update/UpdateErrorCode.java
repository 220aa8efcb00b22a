/*
 * Error codes for the alert raised when an update callback throws, one per callback kind, numbered
 * 1 to 3.
 */
package com.selrira.midapp.ast.sdk.update;

public enum UpdateErrorCode {
    
    UNCHECKED_EXCEPTION_ON_UPDATE_BEGIN(0x00000001),
    UNCHECKED_EXCEPTION_ON_OPEN_INFO_URL_END(0x00000002),
    UNCHECKED_EXCEPTION_ON_UPDATE_INFORMATION_AVAILABLE(0x00000003);
    
    int code;
    
    UpdateErrorCode(int code) {
        this.code = code;
    }
    
    public int getCode(){
        return code;
    }
    
}
