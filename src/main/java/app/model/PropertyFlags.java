/*
 * Exposes CachePolicy values as plain int constants for property flags.
 */
package app.model;

import com.selrira.midapp.ast.sdk.util.CachePolicy;

public final class PropertyFlags {

    /**
     * Each value comes from a method call at class initialization, so these are not compile-time
     * constants and cannot serve as switch case labels.
     */
    public static final int valueEncrypted = CachePolicy.VALUE_ENCRYPTED.getValue();
    public static final int confidential = CachePolicy.CONFIDENTIAL.getValue();
    public static final int uniqueToUser = CachePolicy.UNIQUE_TO_USER.getValue();
    public static final int readOnly = CachePolicy.READ_ONLY.getValue();
    public static final int sdkCacheOnly = CachePolicy.SDK_CACHE_ONLY.getValue();
    public static final int synchronizeFromSdk = CachePolicy.SYNCHRONIZE_FROM_SDK.getValue();
    public static final int synchronizeFromSsms = CachePolicy.SYNCHRONIZE_FROM_SSMS.getValue();
}
