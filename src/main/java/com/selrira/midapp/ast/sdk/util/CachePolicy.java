/*
 * Maps cache policy flags to their int codes, with a reverse lookup.
 */
package com.selrira.midapp.ast.sdk.util;

public enum CachePolicy {

    NONE(0x0),
    VALUE_ENCRYPTED(0x2),
    CONFIDENTIAL(0x4),
    UNIQUE_TO_USER(0x8),
    READ_ONLY(0x20),
    SDK_CACHE_ONLY(0x100),
    SYNCHRONIZE_FROM_SDK(0x200),
    SYNCHRONIZE_FROM_SSMS(0x300),
    CACHE_POLICY_CACHE(0x300);

    int value;


    CachePolicy(int value) {
	this.value = value;
    }
    
    /**
     * Searches in declaration order and returns the first match, or null. 0x300 therefore yields
     * SYNCHRONIZE_FROM_SSMS, never CACHE_POLICY_CACHE.
     */
    public static CachePolicy fromValue(int value) {
	for (CachePolicy cachePolicy : CachePolicy.values()) {
	    if (cachePolicy.getValue() == value) {
		return cachePolicy;
	    }
	}
	return null;
    }
    
    public int getValue() {
	return value;
    }
}
