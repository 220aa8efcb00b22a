/*
 * Reads the SDK's configuration through a ConfigParameterReader built on the listener passed in,
 * and turns selected values into typed results: a certificate policy, the bundle path, an error
 * page, a whitelist and a Bluetooth timeout. The constructor reads the config bundle once, caches
 * it and hands it to ConfigStorage. It throws InvalidParameterException when that value has the
 * wrong type. validate() checks the device's smallest screen width against the
 * allowed-host-devices rule, and prepare() checks a phone-state permission on some API levels.
 * Both report failures to the listener on a separate thread and return a StatusCode instead of
 * throwing.
 */
package com.selrira.midapp.ast.sdk.configuration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;

import java.security.InvalidParameterException;
import java.util.List;

import app.dispatch2.AppContextHolder;
import app.dispatch2.TransportException;
import app.dispatch2.LoggingListener;
import app.dispatch2.ConfigStorage;
import app.dispatch2.SdkLogger;
import app.dispatch2.LogHelper;

import browser.listeners.AstSdkListener;

import app.model.DeviceType;
import app.model.ProductType;
import app.model.DeviceInfoKey;
import app.model.StatusCode;
import app.model.ConfigKey;

/**
 * Centralized access to configuration parameters
 * 
 */
public class AstConfiguration {

    private static final String logTag = SdkLogger.classTag(AstConfiguration.class);
    private static final ProductType errorCategory = ProductType.VIRTUALDEVICE;
    private final ConfigParameterReader parameters;
    /**
     * Receives errors directly from the constructor and through ErrorReportThread elsewhere, and
     * also gets the UNSUPPORTED_HOST_DEVICE notice from validate().
     */
    private AstSdkListener errorHandler;
    /**
     * Read once in the constructor; it is null when the bundle key is unset, because its rule does
     * not require a value.
     */
    private final String configBundle;
    
    public enum CertificatePolicy {
        SOFTWARE,
        HARDWARE,
        BOTH,
    };
    
    public AstConfiguration(LoggingListener errorHandler) {
        this.parameters = new ConfigParameterReader(errorHandler);
        this.errorHandler = errorHandler;
        // CONFIG_BUNDLE is optional, so only a value of the wrong type reaches the catch; a
        // missing value stores null here and in ConfigStorage.
        try {
            configBundle = this.parameters.getParameter(String.class, ConfigKey.CONFIG_BUNDLE);
            ConfigStorage.INSTANCE.getInstance().setBundlePath(configBundle);
        } catch (TransportException e) {
            // Reported synchronously on the calling thread before the constructor fails, unlike
            // reportError, which uses a new thread.
            this.errorHandler.reportError(ProductType.VIRTUALDEVICE, e.subcode);
            throw new InvalidParameterException("Invalid AstConfigParameter.CONFIG_BUNDLE: " + e.subcode);
        }
    }

    /**
     * Hands the code to a fresh ErrorReportThread so the caller returns without waiting for the
     * listener; each call starts its own thread.
     */
    private void reportError(int errorCode) {
        new ErrorReportThread (errorCode, errorHandler).start();
    }

    private String getAllowedHostDevices() throws TransportException {
        return this.parameters.getParameter(String.class, ConfigKey.ALLOWED_HOST_DEVICES);
    }
    
    /**
     * The key is required, so a missing value throws TransportException before the comparisons.
     * Matching is exact and case-sensitive: "software" and "hardware" select those policies, and
     * any other string, such as "Software", falls back to BOTH.
     */
    public CertificatePolicy getCertificatePolicy() throws TransportException {
    	final String certPolicyStr = this.parameters.getParameter(String.class, ConfigKey.CERTIFICATE_POLICY);
    	CertificatePolicy certPolicy = CertificatePolicy.BOTH;
    	if( certPolicyStr.equals("software") ) {
    		certPolicy = CertificatePolicy.SOFTWARE;
    	}
    	else if( certPolicyStr.equals("hardware")) {
    		certPolicy = CertificatePolicy.HARDWARE;
    	}
    	return certPolicy;
    }
    
    /**
     * Returns the value cached by the constructor without asking the listener again, so it may be
     * null.
     */
    public String getBundlePath() throws TransportException {
        return configBundle;
    }   
    
    /**
     * Optional key: returns null when unset, and a non-String value throws TransportException.
     */
    public String getErrorPage() throws TransportException {
    	return this.parameters.getParameter(String.class, ConfigKey.WEB_VIEW_ERROR_PAGE);
    }
    
    /**
     * Optional key, so the result may be null; ConfigParameterReader.getParameterList decides
     * which type checks apply.
     */
    public List<String> getWhitelist() throws TransportException {
        return this.parameters.getParameterList(ConfigKey.WHITELIST);
    }

    /**
     * Required key: a missing value throws TransportException before the Integer is unboxed.
     */
    public int getBluetoothDisableTimeout() throws TransportException {
        return this.parameters.getParameter(Integer.class, ConfigKey.BLUETOOTH_DISABLE_TIMEOUT);
    }


    /**
     * Can be used for checking if the host device is allowed.
     * 
     * @return the check result
     */
    public StatusCode validate() {
        boolean result = false;
        Configuration config;
        // Read up front because the reflective smallestScreenWidthDp lookup below reads its field.
        config = AppContextHolder.INSTANCE.getContext().getResources().getConfiguration();

        String devices = null;
        try {
            // ALLOWED_HOST_DEVICES is required, so after this call devices is non-null.
            devices = getAllowedHostDevices();
        } catch (TransportException e) {
        	// Reported on a separate thread; the caller gets INVALID_PARAMETER at once.
        	reportError(e.subcode);
            return StatusCode.INVALID_PARAMETER;
        }
        // Taken before the format check; any value that passes the pattern and is not ".*"
        // contains exactly one ';', so this index is valid where it is used.
        int semicolonIndex = devices.indexOf(';');
        String relation = null;
        String limitText = null;
        boolean allowHigher = false;
        final SdkLogger log = SdkLogger.LOG;
        final String tag = logTag;

        log.begin(tag)
                .writeString("-> isHostDeviceAllowed()")
                .end();

        // either ".*" or a size class and a smallest width limit, e.g. "<=normal;>=600"
        if (!devices.matches("^(\\.\\*|[<>][=](small|normal|large|xlarge)[;][<>][=][0-9]{3})")) {
        	// matches() requires the whole string to fit the pattern, so the limit must be exactly
        	// three digits: ">=600" passes, while ">=60", ">=1000" or trailing text fail.
        	log.begin(tag)
        	.writeString("<- isHostDeviceAllowed() regular expression not met: ")
        	.writeText(devices)
        	.end();
        	
        	errorHandler.onInformationAvailable(DeviceType.SYSTEM, DeviceInfoKey.UNSUPPORTED_HOST_DEVICE, null);
        	return StatusCode.INVALID_STATE;
        }

        if (devices.equals(".*")) {
            LogHelper.logMessage(log, tag, "<- isHostDeviceAllowed() all devices allowed");
            return StatusCode.OK;
        }

        // Only written to the log; the decision rests on the screen width alone.
        int buildVersion = Build.VERSION.SDK_INT;

        // Only the part after ';' is compared; the size class before it is checked for format
        // only. For "<=normal;>=600", relation is ";>=600", allowHigher is true, limitText is
        // "600" and limit is 600.
        relation = devices.substring(semicolonIndex);
        relation = relation.trim();
        if (relation.contains(">=")) {
            allowHigher = true;
        }

        limitText = relation.replaceAll("[><=;]", "");
        log.begin(tag)
                .writeString("-> isHostDeviceAllowed(")
                .writeText(limitText)
                .writeString(") BuildVersion: ")
                .writeInt(buildVersion)
                .end();

        // Cannot fail to parse here, because stripping the relation symbols and ';' from a value
        // that passed the pattern leaves exactly three digits.
        int limit = Integer.valueOf(limitText);
        try {
            // Read by reflection, so any failure, such as a missing field, lands in the catch
            // below and yields INVALID_STATE.
            int smallestScreenWidthDp = config.getClass().getDeclaredField("smallestScreenWidthDp").getInt(config);
            log.begin(tag)
                    .writeString("Devices API level is > 13 and devices smallestScreenWidthDp is ")
                    .writeInt(smallestScreenWidthDp)
                    .end();

            // A "<=" rule accepts widths up to the limit, and ">=" accepts widths from it on. With
            // limit 600, width 411 passes "<=600" and fails ">=600", and a width of exactly 600
            // passes both.
            if (smallestScreenWidthDp <= limit && !allowHigher) {
                result = true;
            } else if (smallestScreenWidthDp >= limit && allowHigher) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception ex) {
            reportError(SdkErrorCode.ERROR_ALLOWED_HOST_DEVICES_ACCESSING_DEVICE_CONFIG.getCode());
            LogHelper.logMessage(SdkLogger.LOG, logTag, "<- isHostDeviceAllowed() exception while reading smallestScreenWidthDp");
            return StatusCode.INVALID_STATE;
        }


        /* Return according to result value */
        if (result) {
            log.begin(tag)
                    .writeString("<- isHostDeviceAllowed() true")
                    .end();
            return StatusCode.OK;
        } else {
            LogHelper.logMessage(log, tag, "<- isHostDeviceAllowed() false");
            // Besides returning INVALID_STATE, the listener is told the host is unsupported, as on
            // the format-failure path above.
            errorHandler.onInformationAvailable(DeviceType.SYSTEM, DeviceInfoKey.UNSUPPORTED_HOST_DEVICE, null);
            return StatusCode.INVALID_STATE;
        }
    }

    public StatusCode prepare()
    {
    	/*
    	 *  For API levels 26 to 28, if the permission "android.permission.READ_PHONE_STATE" is missing
    	 *  then return an error
    	 */
        Context context = AppContextHolder.INSTANCE.getContext();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        
        int androidApiLevel = Build.VERSION.SDK_INT;
        
        // Only API levels 26 through 28 (O and P inclusive) are checked; all others pass without a
        // permission lookup.
        if( androidApiLevel < Build.VERSION_CODES.O || androidApiLevel > Build.VERSION_CODES.P ) {
        	return StatusCode.OK;
        }
        
        int permissionCheck = packageManager.checkPermission("android.permission.READ_PHONE_STATE", packageName);
        if( permissionCheck == PackageManager.PERMISSION_DENIED ) {
        	// The error goes to the listener asynchronously, and the caller sees INTERNAL_ERROR.
        	reportError(SdkErrorCode.ERROR_MISSING_READ_PHONE_STATE_PERMISSION.getCode());
        	return StatusCode.INTERNAL_ERROR;
        }
         return StatusCode.OK;
    }
    
    /**
     * Inner thread that carries one code to the listener under the fixed category held in
     * errorCategory.
     */
    private class ErrorReportThread extends Thread {
        int errorCode;
        AstSdkListener errorHandler;

        public ErrorReportThread(int errorCode,AstSdkListener errorHandler) {
            this.errorCode = errorCode;
            this.errorHandler = errorHandler;
        }
        
        @Override
        public void run() {
            this.errorHandler.reportError(errorCategory, this.errorCode);
        }
    }
}
