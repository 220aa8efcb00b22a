/*
 * Runs an anonymous activation of the virtual device as a chain of SDK callbacks and reports the
 * outcome through an ActivationRequest. run reads the credentials from the ActivationHandler,
 * installs this object as delegate of the LoggingListener and, when present, the
 * UpdateInfoLoggingListener, then calls device.doActivation. onLoginBegin answers with a login
 * using the derived PIN, and onLoginEnd completes the request. onActivationEnd, onAlert and
 * failures in run complete it with error codes. Ending paths detach this object from config with
 * setDelegate(null); the update listener stays attached for some update statuses. Several
 * callbacks are only logged instead of forwarded.
 */
package com.selrira.midapp.ast.sdk.macro.anonymousactivation;

import static com.selrira.midapp.ast.sdk.macro.anonymousactivation.ActivationStatus.ANONYMOUS_ACTIVATION_CONFIG_NULL;
import static com.selrira.midapp.ast.sdk.macro.anonymousactivation.ActivationStatus.ANONYMOUS_ACTIVATION_FAILED;
import static com.selrira.midapp.ast.sdk.macro.anonymousactivation.ActivationStatus.ANONYMOUS_ACTIVATION_LOGIN_FAILED;
import static com.selrira.midapp.ast.sdk.macro.anonymousactivation.ActivationStatus.ANONYMOUS_ACTIVATION_ON_LOGIN_BEGIN_INVALID_PARAMETER;
import static com.selrira.midapp.ast.sdk.macro.anonymousactivation.ActivationStatus.ANONYMOUS_ACTIVATION_RUN_FAILED;
import static com.selrira.midapp.ast.sdk.util.ComponentId.ANONYMOUS_ACTIVATION;
import static app.dispatch2.LogChain.logCommand;
import static app.dispatch2.SdkLogger.LOG;
import static app.model.StatusCode.UPDATE_NECESSARY;

import com.selrira.midapp.ast.sdk.configuration.ConfigParameterReader;
import com.selrira.midapp.ast.sdk.macro.DelegatingCallbacks;

import java.util.List;
import java.util.Map;

import app.dispatch2.ActivationRequest;
import app.dispatch2.LogHelper;
import app.dispatch2.LoggingListener;
import app.dispatch2.SdkLogger;
import app.dispatch2.TransportException;
import app.dispatch2.UpdateInfoLoggingListener;

import browser.listeners.SdkClient;

import app.model.ConfigKey;
import app.model.ConnectionEvent;
import app.model.DeviceInfoKey;
import app.model.DeviceType;
import app.model.ProductType;
import app.model.StatusCode;
import app.model.UpdateTarget;

import activation.ActivationErrorType;
import activation.ActivationHandler;

import app.macro.ActivationMacro;

public class AnonymousActivationTask extends DelegatingCallbacks implements Runnable{

    private static final String USER_ID_KEY = "userId";
    private static final String ACTIVATION_CODE_KEY = "activationCode";
    private static final String TAG = SdkLogger.classTag(AnonymousActivationTask.class);

    /**
     * The SdkClient that receives doActivation, doLogin, setMode and setIdentity.
     */
    private final SdkClient device;
    /**
     * The LoggingListener whose default listener became delegate; this object installs itself as
     * its delegate for the run.
     */
    private final LoggingListener config;
    /**
     * May be null; every use is guarded.
     */
    private final UpdateInfoLoggingListener callback;

    private ActivationHandler activationHandler;
    /**
     * Built in the constructor from the result listener, handler, device and listener; every
     * outcome is reported through it.
     */
    private ActivationRequest statusReporter;

    /**
     * Set in run and read in onLoginBegin. It is null before run, or when requireCredentials
     * failed.
     */
    private PinCredentials credentials;

    public AnonymousActivationTask(ActivationMacro.ResultListener<Object> callbackListener,
                                    ActivationHandler activationHandler,
                                    SdkClient device,
                                    LoggingListener listener,
                                    UpdateInfoLoggingListener callback
                                   ) {
        // listener must be non-null: it is dereferenced here, before any check.
        super(listener.getDefaultListener(), callback);

        this.device = device;
        config = listener;
        this.callback = callback;

        if (activationHandler == null) {
            throw new IllegalArgumentException("AnonymousActivationConfig may not be null.");
        }
        this.activationHandler = activationHandler;
        statusReporter = new ActivationRequest(callbackListener, activationHandler, device, listener);
    }

    @Override
    public void onLoginEnd(ProductType product, StatusCode status, String slot, String label, int attributes, int remainingAttempts) {
        LOG.begin(TAG).writeString("AnonymousActivation finished login with ").writeEnum(status).end();
        config.setDelegate(null);

        // OK and UPDATE_AVAILABLE both count as success and mark the request pending. Only OK
        // detaches the update listener, so UPDATE_AVAILABLE leaves this object attached to it.
        if (status == StatusCode.OK || status == StatusCode.UPDATE_AVAILABLE) {
            statusReporter.setPendingFlag(true);
            if (status == StatusCode.OK) {
                if (callback != null) {
                    callback.setDelegate(null);
                }
            }
            statusReporter.completeWithState(ActivationErrorType.OK);
        } else {
            // UPDATE_NECESSARY also leaves the update listener attached, and every other failure
            // detaches it. The error type comes from mapErrorType, e.g. NOT_REACHABLE becomes
            // SSMS_NOT_REACHABLE, with the login-failed code as minor.
            if (status != UPDATE_NECESSARY) {
                if (callback != null) {
                    callback.setDelegate(null);
                }
            }
            statusReporter.setPendingFlag(false);
            statusReporter.completeWithStateAndCodes(mapErrorType(status), ANONYMOUS_ACTIVATION.getValue(), ANONYMOUS_ACTIVATION_LOGIN_FAILED.getCode());
        }
    }

    @Override
    public void onUpdateInformationAvailable(ProductType product, StatusCode status, String url, String newVersion, UpdateTarget updateTarget, int features) {
        LOG.begin(TAG).writeString("AnonymousActivation suppressed onUpdateInformationAvailable callback:").writeText(status.toString()).end();

        // Without an update listener the event is only logged.
        if (callback == null)
            return;

        // UPDATE_AVAILABLE is dropped after detaching. UPDATE_NECESSARY is detached and then
        // passed to the update listener itself, and any other status is ignored. The base fallback
        // is never used for this callback.
        if (status == StatusCode.UPDATE_AVAILABLE) {
            callback.setDelegate(null);   // reset listener as we cannot accept the update here

        } else if (status == StatusCode.UPDATE_NECESSARY) {
            callback.setDelegate(null);   // reset listener as we cannot accept the update here
            callback.onUpdateInformationAvailable(product, status, url, newVersion, updateTarget, features);
        }
    }

    /**
     * Dropped after logging, so delegate never sees certificate data during activation.
     */
    @Override
    public void onCertificateDataAvailable(ProductType product, byte[] data) {
        LogHelper.logMessage(LOG, TAG, "AnonymousActivation suppressed onCertificateDataAvailable callback");
    }

    @Override
    public void onActivationEnd(ProductType product, StatusCode status) {
        LOG.begin(TAG).writeString("AnonymousActivation finished activation with ").writeEnum(status).end();
        // Success statuses leave the request open here. Failures finish it with the mapped type
        // and the activation-failed code, and the update listener stays attached only for
        // UPDATE_NECESSARY.
        if (status != StatusCode.OK && status != StatusCode.UPDATE_AVAILABLE) {
            LOG.begin(TAG).writeString("AnonymousActivation failed in onActivationEnd() with ").writeEnum(status).end();
            config.setDelegate(null);
            if (status != UPDATE_NECESSARY) {
                if (callback != null) {
                    callback.setDelegate(null);
                }
            }
            statusReporter.completeWithStateAndCodes(mapErrorType(status), ANONYMOUS_ACTIVATION.getValue(), ANONYMOUS_ACTIVATION_FAILED.getCode());
        }

    }

    // called when run started
    PinCredentials requireCredentials(){
        // When the handler has no credentials map, the config-null failure is reported and null is
        // returned. A map without activationCode throws NullPointerException from toCharArray, and
        // run catches that as run-failed. The activation code becomes the pin and the userId
        // becomes the pin source.
        final Map<String, String> activationConfig = activationHandler.getActivationCredentials();
        if (activationConfig != null) {
            return new PinCredentials(activationConfig.get(ACTIVATION_CODE_KEY).toCharArray(), activationConfig.get(USER_ID_KEY));
        }
        LogHelper.logMessage(LOG, TAG, "getActivationCredentials failed, config is null");
        statusReporter.failWithCodes(ANONYMOUS_ACTIVATION.getValue(), ANONYMOUS_ACTIVATION_CONFIG_NULL.getCode());
        return null;
    }

    protected ActivationErrorType mapErrorType(StatusCode error) {
        // REGISTER_APP and UNKNOWN_VERSION both map to REGISTER_APP. Every status not listed, OK
        // included, maps to INTERNAL_ERROR; the callers here only pass failing statuses.
        switch (error) {
            case UPDATE_NECESSARY:
                return ActivationErrorType.UPDATE_NECESSARY;
            case REGISTER_APP:
                return ActivationErrorType.REGISTER_APP;
            case UNKNOWN_VERSION:
                return ActivationErrorType.REGISTER_APP;
            case NOT_REACHABLE:
                return ActivationErrorType.SSMS_NOT_REACHABLE;
            default:
                return ActivationErrorType.INTERNAL_ERROR;
        }
    }

    protected int getServerBusyTimeout() throws TransportException {
        // Reads SERVER_BUSY_TIMEOUT as an Integer through a reader over delegate rather than this
        // object; a TransportException from the reader propagates to the caller.
        return new ConfigParameterReader(delegate)
                .getParameter(Integer.class, ConfigKey.SERVER_BUSY_TIMEOUT);
    }

    @Override
    public void onAlert(ProductType product, int subid, int errorid) {
        // Detaches from both listeners first, whatever the alert.
        logCommand(LOG, TAG, "AnonymousActivation suppressed onAlert callback: ", product, ", ").writeInt(subid).writeString(", ").writeInt(errorid).end();
        config.setDelegate(null);
        if (callback != null) {
            callback.setDelegate(null);
        }

        // alert 500/25: restore the stored device identity and report that the app has to be registered
        if(subid  == 500 && errorid == 25){

            final String serial = device.getSettings().getIdentity().getSerial();
            final byte[] fingerPrint = device.getSettings().getIdentity().getFingerPrint();
            final String certificate = device.getSettings().getIdentity().getCertificate();

            device.setMode(0);
            device.setIdentity(serial, fingerPrint, certificate);

            // Completes as REGISTER_APP without marking it pending; this alert is not forwarded to
            // config.
            statusReporter.setPendingFlag(false);
            statusReporter.completeWithState(ActivationErrorType.REGISTER_APP);
            return;
        }
        // Every other alert goes to config itself, not to delegate, after the detach.
        config.onAlert(product, subid, errorid);
    }

    @Override
    public void onInformationAvailable(DeviceType deviceType, DeviceInfoKey key, Object value) {
        LOG.begin(TAG).writeString("AnonymousActivation suppressed onInformationAvailable callback:").writeText(key.toString()).end();
    }

    @Override
    public void onServerConnection(ProductType product, ConnectionEvent event) {
        LOG.begin(TAG).writeString("AnonymousActivation suppressed onServerConnection callback:").writeText(event.toString()).end();
    }

    @Override
    public void onLoginBegin(ProductType product, List<String> authenticators) {
        LogHelper.logMessage(LOG, TAG, "AnonymousActivation starts login ");

        // credentials is null when run never set them or requireCredentials returned null; the
        // request then fails with the invalid-parameter code.
        if(credentials == null) {
            LogHelper.logMessage(LOG, TAG, "AnonymousActivation failed because mUserId is null");
            config.setDelegate(null);
            if (callback != null) {
                callback.setDelegate(null);
            }

            statusReporter.completeWithStateAndCodes(
                    ActivationErrorType.INTERNAL_ERROR,
                    ANONYMOUS_ACTIVATION.getValue(),
                    ANONYMOUS_ACTIVATION_ON_LOGIN_BEGIN_INVALID_PARAMETER.getCode()
            );
            return;
        }
        // Attaches this object to the update listener again before the login is started.
        if (callback != null) {
            callback.setDelegate(this);
        }

        // The login uses the derived PIN, which is the hex of the userId's hash, together with the
        // userId as pin source.
        device.doLogin(product, credentials.getDerivedPin(), credentials.getPinSource());
    }

    @Override
    public void onTransactionBlockEnd(ProductType product) {
        // Detaches and passes the event to config rather than delegate, bypassing the base
        // forwarding.
        config.setDelegate(null);
        if (callback != null) {
            callback.setDelegate(null);
        }

        config.onTransactionBlockEnd(product);
    }


    @Override
    public void run(){

        LogHelper.logMessage(LOG, TAG, "AnonymousActivation starts");

        try {
            // requireCredentials has already reported the failure when it returns null, so run
            // stops without attaching anything.
            credentials = requireCredentials();
            if(credentials == null)
                return;
            // The request records the pin source, which is the userId value, as its activation
            // code.
            statusReporter.setActivationCode(credentials.getPinSource());

            // Attaching happens before doActivation so this object is in place when callbacks
            // start.
            config.setDelegate(this);
            if(callback != null)
                callback.setDelegate(this);

            // Activation passes the derived PIN, the pin source and the raw activation code.
            device.doActivation(ProductType.VIRTUALDEVICE, credentials.getDerivedPin(), credentials.getPinSource(),  credentials.getPin());

        } catch (Throwable t) {
            LOG.begin(TAG).writeString("AnonymousActivation failed in run() with exception ").writeThrowable(t).end();
            config.setDelegate(null);
            if (callback != null) {
                callback.setDelegate(null);
            }

            statusReporter.failWithCodes(ANONYMOUS_ACTIVATION.getValue(), ANONYMOUS_ACTIVATION_RUN_FAILED.getCode());
        }

    }
}
