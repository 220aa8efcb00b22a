/*
 * Guards identity requests before handing them to an SdkInterface instance. Each public method
 * first reads the supplied AstSdk's state. When that state is UNINITIALIZED, the method answers
 * through the ResultCallback with INVALID_STATE and null payloads, reports
 * UNEXPECTED_COMMAND_STATE_UNINITIALIZED under ProductType.VIRTUALDEVICE, and skips the SDK call.
 * Export and import also validate the location and the password. They then convert the password to
 * UTF-8 through a SecureString, which a finally block wipes however the call ends.
 */
package app.dispatch2;

import messaging.CommandHandler;
import messaging.ResultCallback;
import app.model.ProductType;
import app.model.StatusCode;
import app.model.StorageLocation;
import browser.listeners.AstSdkListener;
import com.selrira.midapp.ast.sdk.parameter.ParameterChecks;
import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.util.SecureString;

public class IdentityCommands implements CommandHandler {

	/**
	 * The tag is derived from AstSdk, not from this class, so these log entries share the SDK's
	 * tag.
	 */
	private static final String TAG = SdkLogger.classTag(AstSdk.class);
	/**
	 * Read only for its state; every command itself goes through sdk.
	 */
	private final AstSdk sdkApi;
	private final ResultCallback callback;
	private final AstSdkListener reporter;
	private final SdkInterface sdk;

	public IdentityCommands(final AstSdk sdkApi, final ResultCallback callback, final AstSdkListener reporter) {
		// A new SdkInterface is built for each handler rather than being taken from the caller.
		this.sdk = new SdkInterface();
		this.sdkApi = sdkApi;
		this.callback = callback;
		this.reporter = reporter;
	}

	/**
	 * When the SDK is initialized, this method hands off to doCreateIdentity and invokes no
	 * callback itself.
	 */
	public void createIdentity() {

		if (this.sdkApi.getState() == SdkState.UNINITIALIZED) {
			LogHelper.logMessage(SdkLogger.LOG, TAG, "-> doCreateIdentity()");
			this.callback.onCreateIdentityResult(StatusCode.INVALID_STATE, null, null);
			this.reporter.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			SdkLogger.LOG.begin(TAG).writeString("<- doCreateIdentity()").end();
		} else {
			this.sdk.doCreateIdentity();
		}
	}

	public void deleteIdentity() {

		if (this.sdkApi.getState() == SdkState.UNINITIALIZED) {
			LogHelper.logMessage(SdkLogger.LOG, TAG, "-> doDeleteIdentity()");
			this.callback.onDeleteIdentityResult(StatusCode.INVALID_STATE);
			this.reporter.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			SdkLogger.LOG.begin(TAG).writeString("<- doDeleteIdentity()").end();
		} else {
			this.sdk.doDeleteIdentity();
		}
	}

	/**
	 * Checks run in a fixed order: state, then a non-null location, then an ASCII-only password.
	 * The first failure answers onExportIdentityResult with the exception's status, reports its
	 * detail code and returns, so no later step runs.
	 */
	public void exportIdentity(final StorageLocation location, final char[] password) {

		if (this.sdkApi.getState() == SdkState.UNINITIALIZED) {
			LogHelper.logMessage(SdkLogger.LOG, TAG, "-> doExportIdentity()");
			this.callback.onExportIdentityResult(StatusCode.INVALID_STATE, null);
			this.reporter.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			SdkLogger.LOG.begin(TAG).writeString("<- doExportIdentity()").end();
		} else {
			byte[] passwordUtf8;
			try {
				// Rejecting a null location here matters because location.getCode() below would
				// otherwise throw NullPointerException.
				ParameterChecks.checkKeyModeNotNull(location);
			} catch (final SdkException e) {
				LogHelper.logMessage(SdkLogger.LOG, TAG, "-> doExportIdentity()");
				this.callback.onExportIdentityResult(e.getErrorCode(), null);
				this.reporter.reportError(ProductType.VIRTUALDEVICE, e.getDetail().getCode());
				LogHelper.logMessage(SdkLogger.LOG, TAG, "<- doExportIdentity()");
				return;
			}
			try {
				ParameterChecks.checkAsciiChars(password);
			} catch (final SdkException e) {
				LogHelper.logMessage(SdkLogger.LOG, TAG, "-> doExportIdentity()");
				this.callback.onExportIdentityResult(e.getErrorCode(), null);
				this.reporter.reportError(ProductType.VIRTUALDEVICE, e.getDetail().getCode());
				LogHelper.logMessage(SdkLogger.LOG, TAG, "<- doExportIdentity()");
				return;
			}

			// The password is wrapped before conversion so the finally block can wipe it whether
			// encoding and export succeed or throw.
			final SecureString secureString = new SecureString(password);
			try {
				SdkLogger.LOG.begin(TAG).writeString("-> doExportIdentity()").end();
				passwordUtf8 = secureString.getUtf8BytesChecked();
				this.sdk.doExportIdentity(location.getCode(), passwordUtf8);
				SdkLogger.LOG.begin(TAG).writeString("<- doExportIdentity()").end();
			} catch (final TransportException e) {
				this.callback.onExportIdentityResult(StatusCode.INVALID_PARAMETER, null);
				this.reporter.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
			} finally {
				SecureString.wipe(secureString);
			}
		}
	}

	/**
	 * The uninitialized answer carries three null payloads; otherwise the request goes straight to
	 * the SDK with no parameters to check.
	 */
	public void getCertificates() {

		if (this.sdkApi.getState() == SdkState.UNINITIALIZED) {
			LogHelper.logMessage(SdkLogger.LOG, TAG, "-> doGetCertificates()");
			this.callback.onGetCertificatesResult(StatusCode.INVALID_STATE, null, null, null);
			this.reporter.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			SdkLogger.LOG.begin(TAG).writeString("<- doGetCertificates()").end();
		} else {
			this.sdk.doGetCertificates();
		}
	}

	/**
	 * Follows the same validate, convert and wipe sequence as exportIdentity. The identity bytes
	 * get no check in this method and are passed to doImport as given.
	 */
	public void importIdentity(final StorageLocation location, final byte[] identity, final char[] passwordAscii) {

		if (this.sdkApi.getState() == SdkState.UNINITIALIZED) {
			LogHelper.logMessage(SdkLogger.LOG, TAG, "-> doImport()");
			this.callback.onImportResult(StatusCode.INVALID_STATE);
			this.reporter.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			SdkLogger.LOG.begin(TAG).writeString("<- doImport()").end();
		} else {
			byte[] passwordUtf8;
			try {
				// A null location is refused here because location.getCode() is dereferenced
				// further down.
				ParameterChecks.checkKeyModeNotNull(location);
			} catch (final SdkException e) {
				LogHelper.logMessage(SdkLogger.LOG, TAG, "-> doImport()");
				this.callback.onImportResult(e.getErrorCode());
				this.reporter.reportError(ProductType.VIRTUALDEVICE, e.getDetail().getCode());
				LogHelper.logMessage(SdkLogger.LOG, TAG, "<- doImport()");
				return;
			}
			try {
				ParameterChecks.checkAsciiChars(passwordAscii);
			} catch (final SdkException e) {
				LogHelper.logMessage(SdkLogger.LOG, TAG, "-> doImport()");
				this.callback.onImportResult(e.getErrorCode());
				this.reporter.reportError(ProductType.VIRTUALDEVICE, e.getDetail().getCode());
				LogHelper.logMessage(SdkLogger.LOG, TAG, "<- doImport()");
				return;
			}

			final SecureString secureString = new SecureString(passwordAscii);
			try {
				SdkLogger.LOG.begin(TAG).writeString("-> doImport()").end();
				passwordUtf8 = secureString.getUtf8BytesChecked();
				// Any TransportException thrown from this block leads to INVALID_PARAMETER through
				// onImportResult, never to a status taken from the exception.
				this.sdk.doImport(location.getCode(), identity, passwordUtf8);
				SdkLogger.LOG.begin(TAG).writeString("<- doImport()").end();
			} catch (final TransportException e) {
				this.callback.onImportResult(StatusCode.INVALID_PARAMETER);
				this.reporter.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
			} finally {
				SecureString.wipe(secureString);
			}
		}
	}

}
