/*
 * Forwards two device commands, opening an info URL and starting an update, to an SdkInterface
 * that each handler creates for itself. Both commands check the SDK state first and the device
 * argument second. If the state provider reports UNINITIALIZED, the update listener gets
 * INVALID_STATE and the uninitialized-state code is reported. Otherwise a non-null device has its
 * code passed to the SDK interface. A null device gets INVALID_DEVICE and the invalid-device-type
 * code. Each path logs entry and exit through the shared LOG. createViewIntent separately builds a
 * view intent that can be started outside an activity.
 */
package app.dispatch2;

import static app.dispatch2.LogHelper.logMessage;
import static app.dispatch2.SdkLogger.LOG;

import android.content.Intent;

import app.model.ProductType;
import app.model.UpdateResult;

import api.UpdateRegistration;
import browser.listeners.AstSdkListener;
import browser.listeners.UpdateListener;

import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

public class ApiCommandHandler implements UpdateRegistration {
	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------
	private static final String TAG = "API";

	// -------------------------------------------------------------------------
	// Attributes
	// -------------------------------------------------------------------------
	// Private Attributes
	// -------------------------------------------------------------------------
	private final AstSdkListener errorReporter;

	/**
	 * Created in the constructor rather than passed in, so each handler owns its own interface.
	 */
	private final SdkInterface sdkInterface;

	private final UpdateListener updateListener;

	/**
	 * Queried on every command; only UNINITIALIZED blocks a command.
	 */
	private final AstSdk stateProvider;

	// -------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------
	public ApiCommandHandler(AstSdk stateProvider, UpdateListener updateListener, AstSdkListener reporter) {
		this.sdkInterface = new SdkInterface();
		this.stateProvider = stateProvider;
		this.updateListener = updateListener;
		this.errorReporter = reporter;
	}

	// -------------------------------------------------------------------------
	// Public Methods
	// -------------------------------------------------------------------------
	public static Intent createViewIntent() {
		Intent startIntent = new Intent(Intent.ACTION_VIEW);

		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an activity.
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return startIntent;
	}

	/**
	 * Open the info URL for the given device
	 * 
	 * @param device
	 */
	public void openInfoUrl(ProductType device) {
		SdkLogger logger = LOG;

		logMessage(logger, TAG, "-> doOpenInfoUrl()");

		// The state check comes before the null check, so an uninitialized SDK reports
		// INVALID_STATE even when the device is null.
		if (this.stateProvider.getState() == SdkState.UNINITIALIZED) {
			this.updateListener.onOpenInfoUrlEnd(device, UpdateResult.INVALID_STATE);
			errorReporter.reportError(device, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			logger.begin(TAG).writeString("<- onOpenInfoUrlEnd(").writeEnum(UpdateResult.INVALID_STATE).writeString(")")
					.end();
		} else if (device != null) {
			// On this path the listener is not called here; in this method onOpenInfoUrlEnd is
			// called only for the two failures.
			this.sdkInterface.doOpenInfoUrl(device.getCode());
			logger.begin(TAG).writeString("<- doOpenInfoUrl()").end();
		} else {
			// The device is null on this branch, so both the listener and the error reporter
			// receive null as the device.
			this.updateListener.onOpenInfoUrlEnd(device, UpdateResult.INVALID_DEVICE);
			errorReporter.reportError(device, SdkErrorCode.INVALID_DEVICE_TYPE.getCode());
			logger.begin(TAG).writeString("<- onOpenInfoUrlEnd(").writeEnum(UpdateResult.INVALID_DEVICE).writeString(")")
					.end();
		}
	}

	/**
	 * Start the update for the given device
	 * 
	 * @param device
	 */
	public void startUpdate(ProductType device) {
		SdkLogger logger = LOG;
		logger.begin(TAG).writeString("-> doStartUpdate(").writeEnum(device).writeString(")").end();

		if (this.stateProvider.getState() == SdkState.UNINITIALIZED) {
			this.updateListener.onUpdateBegin(device, UpdateResult.INVALID_STATE);
			errorReporter.reportError(device, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			logger.begin(TAG).writeString("<- onUpdateBegin(").writeEnum(UpdateResult.INVALID_STATE).writeString(")")
					.end();
		} else if (device != null) {
			// As in openInfoUrl, this method calls onUpdateBegin only for failures; this
			// successful branch does not call it.
			this.sdkInterface.doStartUpdate(device.getCode());
			logger.begin(TAG).writeString("<- doStartUpdate()").end();
		} else {
			this.updateListener.onUpdateBegin(device, UpdateResult.INVALID_DEVICE);
			errorReporter.reportError(device, SdkErrorCode.INVALID_DEVICE_TYPE.getCode());
			logger.begin(TAG).writeString("<- doStartUpdate(").writeEnum(UpdateResult.INVALID_DEVICE).writeString(")")
					.end();
		}

	}
}
