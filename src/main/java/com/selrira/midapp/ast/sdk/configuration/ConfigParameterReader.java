/*
 * Each lookup asks the listener for the raw value first and builds the key's ParamRule only on a
 * failure path, creating a fresh rule for each check. A missing value is an error only for
 * required keys; optional keys such as CONFIG_BUNDLE, WHITELIST and WEB_VIEW_ERROR_PAGE return
 * null. A key without a rule reaches the RuntimeException in ruleFor only when its value is
 * missing or of the wrong type.
 */
package com.selrira.midapp.ast.sdk.configuration;

import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.util.ComponentId;

import java.util.List;

import browser.listeners.AstSdkListener;
import app.dispatch2.TransportException;
import app.model.ConfigKey;

/**
 * Reads configuration values from the AstSdkListener and checks each against a per-key rule. Every
 * failure becomes a TransportException with source ROUTER and the error code from that key's rule.
 */
public class ConfigParameterReader {

	private static final ComponentId errorSource = ComponentId.ROUTER;
	private final AstSdkListener configSource;

	public ConfigParameterReader (AstSdkListener listener) {
		configSource = listener;
	}

	/**
	 * Pairs the error code for a missing value with the one for a wrong type; nullMessage is read
	 * only when required is true, so optional keys leave it null.
	 */
	private class ParamRule {

		SdkErrorCode nullMessage;
		SdkErrorCode typeMessage;
		boolean required;

		public ParamRule(SdkErrorCode nullMessage, SdkErrorCode typeMessage, boolean required) {
			this.nullMessage = nullMessage;
			this.typeMessage = typeMessage;
			this.required = required;
		}
	}

	private ParamRule ruleFor (ConfigKey key) {
		switch (key) {
			case USE_DEVICE_NAME_SOFTWARE: {
				return new ParamRule(SdkErrorCode.PARAM_USE_DEVICE_NAME_SOFTWARE_IS_NULL, SdkErrorCode.PARAM_USE_DEVICE_NAME_SOFTWARE_TYPE, true);
			}
			case USE_DEVICE_NAME_HARDWARE: {
				return new ParamRule(SdkErrorCode.PARAM_USE_DEVICE_NAME_HARDWARE_IS_NULL, SdkErrorCode.PARAM_USE_DEVICE_NAME_HARDWARE_TYPE, true);
			}
			case ALLOWED_HOST_DEVICES: {
				return new ParamRule(SdkErrorCode.PARAM_ALLOWED_HOST_DEVICES_IS_NULL, SdkErrorCode.PARAM_ALLOWED_HOST_DEVICES_TYPE, true);
			}
			case CERTIFICATE_POLICY: {
				return new ParamRule(SdkErrorCode.PARAM_CERTIFICATE_POLICY_IS_NULL, SdkErrorCode.PARAM_CERTIFICATE_POLICY_TYPE, true);
			}
			case CONNECTION_RETRY_INTERVAL: {
				return new ParamRule(SdkErrorCode.PARAM_CONNECTION_RETRY_INTERVAL_IS_NULL, SdkErrorCode.PARAM_CONNECTION_RETRY_INTERVAL_TYPE, true);
			}
			case CONNECTION_RETRY_COUNTER: {
				return new ParamRule (SdkErrorCode.PARAM_CONNECTION_RETRY_COUNTER_IS_NULL, SdkErrorCode.PARAM_CONNECTION_RETRY_COUNTER_TYPE, true);
			}
			case SERVER_BUSY_TIMEOUT: {
				return new ParamRule (SdkErrorCode.PARAM_SERVER_BUSY_TIMEOUT_IS_NULL, SdkErrorCode.PARAM_SERVER_BUSY_TIMEOUT_TYPE, true);
			}
			case CONFIG_BUNDLE: {
				return new ParamRule(null, SdkErrorCode.PARAM_CONFIG_BUNDLE_TYPE, false);
			}
			case WHITELIST: {
				return new ParamRule(null, SdkErrorCode.PARAM_INVALID_WHITELIST_TYPE, false);
			}
			case WEB_VIEW_ERROR_PAGE: {
				return new ParamRule(null, SdkErrorCode.PARAM_WEBVIEW_ERROR_PAGE_TYPE, false);
			}
			case ALLOW_OFFLINE_PIN_VERIFICATION: {
				return new ParamRule(SdkErrorCode.PARAM_ALLOW_OFFLINE_PIN_VERIFICATION_NULL, SdkErrorCode.PARAM_ALLOW_OFFLINE_PIN_VERIFICATION_TYPE, true);
			}
			case BLUETOOTH_DISABLE_TIMEOUT: {
				return new ParamRule(SdkErrorCode.PARAM_BLUETOOTH_DISABLE_TIMEOUT_NULL, SdkErrorCode.PARAM_BLUETOOTH_DISABLE_TIMEOUT_TYPE, true);
			}
			case LANGUAGE:
			case BROWSER_ERROR_CODES:
			case USER_CREDENTIALS_PATH:
			case WEB_VIEW_BASIC_AUTH: {
				// Unexpected configuration keys!
				break;
			}
		}

		// Reached by LANGUAGE, BROWSER_ERROR_CODES, USER_CREDENTIALS_PATH and WEB_VIEW_BASIC_AUTH,
		// and by any key not listed in the switch, since there is no default case.
		throw new RuntimeException("ConfigParameter not supported");
	}

	public <T> T getParameter(Class<T> requiredClass, ConfigKey key) throws TransportException {
		Object value = configSource.getConfigValue(key);
		// Short-circuit evaluation means ruleFor runs only when the value is null.
		if (value == null && ruleFor(key).required) {
			throw new TransportException(errorSource, ruleFor(key).nullMessage.getCode());
		}
		if (value != null && !requiredClass.isInstance(value)) {
			throw new TransportException(errorSource, ruleFor(key).typeMessage.getCode());
		}
		// Class.cast passes null through, so an unset optional key returns null. A stored value of
		// another class, such as a Long asked for as Integer, has already thrown the key's type
		// error above.
		return requiredClass.cast(value);
	}

	@SuppressWarnings("unchecked")
	public List<String> getParameterList(ConfigKey key) throws TransportException {
		Object value = configSource.getConfigValue(key);
		if (value == null && ruleFor(key).required) {
			throw new TransportException(errorSource, ruleFor(key).nullMessage.getCode());
		}
		List<String> result;
		try {
			// The cast only checks that the value is a List, and the elements are not checked, so
			// a list holding non-String items is returned without error; a null from an optional
			// key passes through as null.
			result = (List<String>)value;
		}catch (ClassCastException cce){
			throw new TransportException(errorSource, ruleFor(key).typeMessage.getCode());
		}
		return result;
	}
}
