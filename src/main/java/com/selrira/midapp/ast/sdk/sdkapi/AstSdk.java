/*
 * Bridges an Android app to a native SDK: nearly every public call takes the monitor in lock, logs
 * entry and exit, validates its arguments with ParameterChecks, then forwards to the matching
 * native method on nativeSdk. When a check throws SdkException, the listener gets the operation's
 * matching Begin or End callback with the error code, followed by reportError. A
 * TransportException instead raises a native alert. PIN-bearing calls wrap each char array in a
 * SecureString and wipe it in a finally block. The lifecycle runs in order: the constructor wires
 * up the native SDK, dispatcher, macro SDK, listener and configuration; init moves state to
 * INITIALIZED and registers a connectivity receiver; exitWithCleanup undoes these and returns to
 * UNINITIALIZED.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Debug;
import android.webkit.WebView;
import android.widget.Toast;

import com.selrira.midapp.ast.sdk.astchannel.AstConnection;
import com.selrira.midapp.ast.sdk.bluetooth.BluetoothDeviceConnector;
import com.selrira.midapp.ast.sdk.bluetooth.BtBridge;
import com.selrira.midapp.ast.sdk.configuration.AstConfiguration;
import com.selrira.midapp.ast.sdk.messaging.MessagingCallbacks;
import com.selrira.midapp.ast.sdk.offline.OtpCallbacks;
import com.selrira.midapp.ast.sdk.offline.OtpCommands;
import com.selrira.midapp.ast.sdk.offline.PasswordCallbacks;
import com.selrira.midapp.ast.sdk.offline.PasswordCommands;
import com.selrira.midapp.ast.sdk.parameter.ParameterChecks;
import com.selrira.midapp.ast.sdk.update.UpdateNotifier;
import com.selrira.midapp.ast.sdk.util.ByteUtils;
import com.selrira.midapp.ast.sdk.util.ComponentId;
import com.selrira.midapp.ast.sdk.util.SecureString;
import com.selrira.midapp.ast.sdk.webview.SecureWebView;
import com.selrira.midapp.ast.sdk.webview.UrlDownloader;
import com.selrira.midapp.ast.sdk.webview.WebViewError;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.dispatch2.AppContextHolder;
import app.dispatch2.ApiCommandHandler;
import app.dispatch2.ConfigStorage;
import app.dispatch2.IdentityCommands;
import app.dispatch2.LogHelper;
import app.dispatch2.LoggingListener;
import app.dispatch2.MacroActivator;
import app.dispatch2.NativeLoader;
import app.dispatch2.NetworkChangeReceiver;
import app.dispatch2.ReceiverRegistry;
import app.dispatch2.SdkException;
import app.dispatch2.SdkInformation;
import app.dispatch2.SdkLogger;
import app.dispatch2.SdkState;
import app.dispatch2.TransportException;
import app.dispatch2.UpdateInfoLoggingListener;
import app.dispatch2.VersionInfo;

import app.model.AsnType;
import app.model.ConfigKey;
import app.model.CookieCleaningMode;
import app.model.DialogResult;
import app.model.ErrorType;
import app.model.OwnerType;
import app.model.ProductType;
import app.model.StatusCode;

import api.OtpListener;
import api.OtpRegistration;
import api.PasswordListener;
import api.PasswordRegistration;
import browser.listeners.SdkClient;
import browser.listeners.SdkLogListener;
import browser.listeners.UpdateListener;
import api.UpdateRegistration;
import browser.listeners.WebViewEventListener;

import transfer.Connection;
import app.info.InformationProvider;
import app.macro.ActivationMacro;
import messaging.CommandHandler;
import messaging.ResultCallback;

public class AstSdk implements SdkClient {
    /**
     * Component id given to showErrorAlert and to every TransportException built in createWebView,
     * so those alerts and errors are all reported under this module.
     */
    private static final ComponentId routerModule = ComponentId.ROUTER;
    /**
     * Both tags are computed by the same call on AstSdk.class, so they hold equal values.
     * classLogTag marks the "->"/"<-" call traces, and logTag marks diagnostic and error lines.
     */
    private static final String logTag = SdkLogger.classTag(AstSdk.class);
    private static final String classLogTag = SdkLogger.classTag(AstSdk.class);
    /**
     * Product type used whenever a report or alert has no product of its own: the constructor
     * failure path, reportErrorCode, downloads and alerts for web views.
     */
    private static final ProductType defaultDevice = ProductType.VIRTUALDEVICE;

    /**
     * Monitor that serializes the public native-facing calls. The web view map is closed under
     * this instance's own monitor instead. exitWithCleanup calls closeWebViews while holding lock,
     * so that path takes lock first and then this.
     */
    private final Object lock = new Object();
    private final SdkInterface nativeSdk = new SdkInterface();
    /**
     * UNINITIALIZED until the native init in initWithOptions returns OK; exitWithCleanup sets it
     * back. getAstChannel, registerUpdate and enableAtcResynchronization all branch on it.
     */
    private SdkState state;
    /**
     * Receives error reports and operation results. It is set in the constructor's early-return
     * path or in loadInitParameters, so it is non-null after construction whenever a non-null
     * listener was passed.
     */
    private LoggingListener listener;
    /**
     * Created only by initWithOptions, and only when the certificate policy is not SOFTWARE.
     */
    private BluetoothDeviceConnector bluetoothManager;
    /**
     * Non-null only between a successful init and exitWithCleanup. The null check in
     * exitWithCleanup relies on this so it does not unregister a receiver that was never
     * registered.
     */
    private NetworkChangeReceiver connectionChangeListener;
    /**
     * Built in loadInitParameters. It stays null when the constructor returns early because the
     * native library is missing.
     */
    private AstConfiguration configuration;
    /**
     * Created before native createSdk because that call needs the dispatcher's registered classes.
     */
    private SdkCallbackDispatcher callbackDispatcher;
    /**
     * Set by registerUpdate. If registerUpdate runs before init, initWithOptions replays the
     * native update registration using this cached notifier.
     */
    private UpdateNotifier updateManager;
    private UpdateInfoLoggingListener updateListener;
    /**
     * Created in the constructor and given the listener in loadInitParameters and the update
     * listener in registerUpdate. It stays null if the native library is missing.
     */
    private MacroActivator macroSdk;
    /**
     * One connection per thread id, guarded by the map's own monitor. The map itself is passed to
     * each new AstConnection.
     */
    private HashMap<Long, Connection> astChannels = new HashMap<>();
    private int mode;
    /**
     * Starts with all-null fields and is replaced as a whole by setIdentity. It is never mutated
     * in place.
     */
    private DeviceIdentity identity = new Identity(null, null, null);
    /**
     * At most one SecureWebView per Activity. createWebView reuses an existing entry, and the
     * close methods remove entries.
     */
    private HashMap<Activity, SecureWebView> webViews = new HashMap<>();

    {
        // Runs before any constructor body, so state is UNINITIALIZED even on the constructor's
        // early return.
        state = SdkState.UNINITIALIZED;
    }

    /**
     * If the native library is not loaded, only the listener hears about it. The constructor
     * returns with only the listener set, no configuration, dispatcher or macro SDK, and the state
     * stays UNINITIALIZED.
     */
    public AstSdk(Context appContext, LoggingListener loggingListener) {
        // Without the native library, the constructor returns early: only listener is set, while
        // callbackDispatcher, macroSdk and configuration stay null. Calls that dereference them
        // would then throw.
        if (!NativeLoader.loaded) {
            SdkLogger.LOG.begin(logTag).writeText(SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.toString()).end();
            loggingListener.reportError(defaultDevice, SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.getCode());
            listener = loggingListener;
            return;
        }
        setState(SdkState.UNINITIALIZED);
        // The launch intent of the app's own package is handed to native createSdk with CLEAR_TOP
        // and NEW_TASK set. The package must have a launch activity, because
        // getLaunchIntentForPackage returns null otherwise and addFlags would throw.
        String packageName = appContext.getPackageName();
        Intent returnIntent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        callbackDispatcher = new SdkCallbackDispatcher(loggingListener);
        int createResult = nativeSdk.createSdk(callbackDispatcher.getRegisteredClasses(), appContext, appContext.getAssets(), returnIntent);
        // Created after createSdk. It receives the real listener again later in
        // loadInitParameters.
        macroSdk = new MacroActivator(this, loggingListener);
        nativeSdk.setJavaWrapperCallbacks(SdkCallbacks.getCallbackClasses());
        // Runs the static callback setup only after the native SDK object exists and the wrapper
        // callbacks are set.
        initNativeLibraries();

        SdkLogger.LOG.begin(logTag).writeText("<- create native sdk returned ").writeInt(createResult).end();

        // loadInitParameters must follow the creation of callbackDispatcher and macroSdk, because
        // it passes the listener to both.
        SdkLogger.LOG.rescanLogFiles(appContext);
        loadInitParameters(appContext, loggingListener);
        showDevelopmentWarning(appContext);
        // The debugger check and the build-fingerprint check are independent, so both finish calls
        // can happen in one construction. The constructor still returns normally afterwards.
        if (Debug.waitingForDebugger()) {
            SdkLogger.LOG.begin(logTag).writeString("finish (15)").end();
            loggingListener.finish(15);
        }
        if (Build.FINGERPRINT.startsWith("generic")) {
            SdkLogger.LOG.begin(logTag).writeString("finish (116)").end();
            loggingListener.finish(116);
        }
    }

    /**
     * On reuse, only the url is reloaded with the current locale. The whitelist, error page and
     * event listener passed in are not applied to the existing view.
     */
    private WebView createWebView(Activity activity, String url, List<String> whitelist, String errorPage, WebViewEventListener webViewEventListener) throws TransportException {
        if (webViews.get(activity) != null) {
            LogHelper.logMessage(SdkLogger.LOG, logTag, "reuse existing WebView");
            webViews.get(activity).loadUrlWithLocale(url, getInformation().getClientInformation().getLocale());
            return webViews.get(activity).getWebView();
        }
        // A null whitelist becomes an empty set, and duplicate entries collapse.
        HashSet<String> wl;
        if (whitelist != null) {
            wl = new HashSet<String>(whitelist);
        } else {
            wl = new HashSet<String>();
        }
        SecureWebView webView;
        try {
            webView = new SecureWebView(activity, wl, listener, webViewEventListener);
            webView.setErrorPage(errorPage);
            if (url != null) {
                // Builds a URL only to check its format; a malformed string raises
                // MalformedURLException, which maps to ERROR_INVALID_URL_FORMAT. A null url skips
                // loading, but the view is still stored.
                new URL(url);
                webView.loadUrlWithLocale(url, getInformation().getClientInformation().getLocale());
            }
            // The view is stored only after construction and loading succeed, so any exception
            // above leaves no map entry for the activity.
            webViews.put(activity, webView);
            return webView.getWebView();
        } catch (UnrecoverableKeyException uke) {
            throw new TransportException(routerModule, WebViewError.ERROR_MID_VIEW_UNRECOVERABLE_EXCEPTION.getCode());
        } catch (KeyManagementException kme) {
            throw new TransportException(routerModule, WebViewError.ERROR_MID_VIEW_KEY_MANAGEMENT_EXCEPTION.getCode());
        } catch (KeyStoreException kke) {
            throw new TransportException(routerModule, WebViewError.ERROR_MID_VIEW_KEY_STORE_EXCEPTION.getCode());
        } catch (NoSuchAlgorithmException nsae) {
            throw new TransportException(routerModule, WebViewError.ERROR_MID_VIEW_NO_SUCH_ALGORITHM_EXCEPTION.getCode());
        } catch (IllegalArgumentException iae) {
            throw new TransportException(routerModule, WebViewError.ERROR_MID_VIEW_ILLEGAL_ARGUMENT_EXCEPTION.getCode());
        } catch (ClassNotFoundException cnfe) {
            throw new TransportException(routerModule, WebViewError.ERROR_MID_VIEW_CLASS_NOT_FOUND_EXCEPTION.getCode());
        } catch (IllegalAccessException iae) {
            throw new TransportException(routerModule, WebViewError.ERROR_MID_VIEW_ILLEGAL_ACCESS_EXCEPTION.getCode());
        } catch (MalformedURLException mue) {
            throw new TransportException(routerModule, WebViewError.ERROR_INVALID_URL_FORMAT.getCode());
        }
    }

    /**
     * Reports under defaultDevice. It relies on listener being set, which both constructor paths
     * do.
     */
    private void reportErrorCode(int errorCode) {
        this.listener.reportError(defaultDevice, errorCode);
    }

    private void setState(SdkState newState) {
        this.state = newState;
    }

    /**
     * Example: showErrorAlert(p, s) becomes nativeSdk.doAlert(p.getCode(),
     * ComponentId.ROUTER.getValue(), s).
     */
    private void showErrorAlert(ProductType productType, int subcode) {
        showAlertForModule(productType, routerModule, subcode);
    }

    private void showAlert(ProductType productType, int code, int subcode) {
        this.nativeSdk.doAlert(productType.getCode(), code, subcode);
    }

    private void showAlertForModule(ProductType productType, ComponentId component, int subcode) {
        showAlert(productType, component.getValue(), subcode);
    }

    /**
     * Static setup hooks run in this fixed order, once per construction, after the native SDK is
     * created.
     */
    private void initNativeLibraries() {
        SdkCallbacks.clearSharedCookiesIfNeeded();
        SdkCallbackDispatcher.dispatchPendingEvents();
        SdkInterface.initNative();
        OtpCallbacks.dispatchCallbacks();
        PasswordCallbacks.dispatchCallbacks();
        UpdateNotifier.registerCallbacks();
        BtBridge.initializeDevice();
        MessagingCallbacks.dispatchCallbacks();
    }

    /**
     * The entry is removed under this monitor; the view is destroyed later on the activity's UI
     * thread. Loading about:blank before destroy stops the current page first.
     */
    public void closeWebView(final Activity activity) {
        LogHelper.logMessage(SdkLogger.LOG, classLogTag, "closeWebView(Activity)");
        synchronized (this) {
            // Both branches remove the activity's entry. Only a non-null view is cleared and
            // destroyed.
            if (webViews.get(activity) == null) {
                webViews.remove(activity);
            } else {
                final SecureWebView webView = webViews.remove(activity);
                // WebView methods must run on the UI thread, so the destroy is posted. The removed
                // view is captured because the map no longer holds it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loading about:blank first stops the current page before destroy releases
                        // the view.
                        webView.loadUrl("about:blank");
                        webView.destroy();
                    }
                });
            }
        }
    }

    /**
     * Posts a clear-and-destroy for every stored view on its activity's UI thread, then empties
     * the map at once. When called on the UI thread, runOnUiThread runs each task immediately.
     */
    public void closeWebViews() {
        LogHelper.logMessage(SdkLogger.LOG, classLogTag, "closeWebViews()");
        synchronized (this) {
            for (final Map.Entry<Activity, SecureWebView> entry : webViews.entrySet()) {
                {
                    // Entries with a null activity or null view are skipped.
                    if (entry.getValue() != null && entry.getKey() != null) {
                        entry.getKey().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                entry.getValue().loadUrl("about:blank");
                                entry.getValue().destroy();
                                entry.setValue(null);
                            }
                        });
                    }
                }
            }
            webViews.clear();
        }
    }

    /**
     * Same as doDeactivate but with a null user id, and it is not part of the overridden
     * interface.
     */
    @Deprecated
    public void deactivate() {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> deactivate()").end();
            this.nativeSdk.doDeactivate(null);
            SdkLogger.LOG.begin(classLogTag).writeString("<- deactivate()").end();
        }
    }

    /**
     * Converts the Strings to char arrays for doActivation, the variant without a transport PIN.
     * doActivation wipes those arrays.
     */
    public void activateWithStrings(ProductType productType, String pin, String userId, String newPin) {
        doActivation(productType, SecureString.toChars(pin), userId, SecureString.toChars(newPin));
    }

    /**
     * Only newPin passes through checkPin and getCheckedChars. pin and transportPin go to native
     * unchecked through getChars. Any other exception still propagates, and finally wipes all
     * three.
     */
    public void activate(ProductType productType, char[] pin, String userId, char[] newPin, char[] transportPin) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doActivation(").writeText(userId).writeString(")").end();
            SecureString secNewPin = new SecureString(newPin);
            SecureString secPin = new SecureString(pin);
            SecureString secTransportPin = new SecureString(transportPin);
            try {
                ParameterChecks.checkProductType(productType);
                ParameterChecks.checkPin(secNewPin);
                nativeSdk.doActivation(productType.getCode(), secPin.getChars(), userId, secNewPin.getCheckedChars(), secTransportPin.getChars());
            } catch (SdkException ke) {
                // An SdkException from the checks ends the activation with that error code, then
                // reports the detail code separately.
                listener.onActivationEnd(productType, ke.getErrorCode());
                listener.reportError(productType, ke.getDetail().code);
            } catch (TransportException te) {
                // A TransportException from the PIN wrappers becomes a native alert under
                // routerModule instead of a listener callback.
                showErrorAlert(productType, te.subcode);
            } finally {
                SecureString.wipe(secNewPin);
                SecureString.wipe(secPin);
                SecureString.wipe(secTransportPin);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doActivation()").end();
        }
    }

    /**
     * Pure pass-through with no Java-side checks. Nothing is returned here.
     */
    public void checkServerReachable() {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doCheckServerReachable()").end();
            nativeSdk.doCheckServerReachable();
            SdkLogger.LOG.begin(classLogTag).writeString("<- doCheckServerReachable()").end();
        }
    }

    public void connectHwDevice(String deviceType) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doConnectHwDevice(").writeText(deviceType).writeString(")").end();
            nativeSdk.doConnectHwDevice(deviceType);
            SdkLogger.LOG.begin(classLogTag).writeString("<- doConnectHwDevice()").end();
        }
    }

    public void detectHwDevices() {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doDetectHwDevices()").end();
            nativeSdk.doDetectHwDevices();
            SdkLogger.LOG.begin(classLogTag).writeString("<- doDetectHwDevices()").end();
        }
    }

    /**
     * The session is cleared only when the certificate policy is HARDWARE. If reading the policy
     * throws, the error is reported and the session is cleared anyway. The native disconnect runs
     * in both cases.
     */
    public void disconnectHwDevice() {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doDisconnectHwDevice()").end();

            try {
                if (configuration.getCertificatePolicy() == AstConfiguration.CertificatePolicy.HARDWARE)
                    AstConnection.clearSession();
            } catch (TransportException te) {
                reportErrorCode(te.subcode);
                AstConnection.clearSession();
            }
            nativeSdk.doDisconnectHwDevice();
            SdkLogger.LOG.begin(classLogTag).writeString("<- doDisconnectHwDevice()").end();
        }
    }

    /**
     * Delegates to doLogin, which wipes the converted char array.
     */
    public void login(ProductType productType, String pin, String userId) {
        doLogin(productType, SecureString.toChars(pin), userId);
    }

    public void changePin(ProductType productType, DialogResult dialogResult, String oldPin, String newPin) {
        doPinChange(productType, dialogResult, SecureString.toChars(oldPin), SecureString.toChars(newPin));
    }

    /**
     * Delegates to requirePin.
     */
    public void requirePinWithString(ProductType productType, DialogResult dialogResult, String pin) {
        requirePin(productType, dialogResult, SecureString.toChars(pin));
    }

    /**
     * The PIN is passed unchecked through getChars; only the product type and dialog result are
     * validated. On an SdkException, onPinRequiredEnd gets the error code with 0 as its last
     * argument.
     */
    public void requirePin(ProductType productType, DialogResult dialogResult, char[] pin) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doPinRequired(").writeEnum(dialogResult).writeString(")").end();
            SecureString secPin = new SecureString(pin);
            try {
                ParameterChecks.checkProductType(productType);
                ParameterChecks.checkDialogResult(dialogResult);
                nativeSdk.doPinRequired(productType.getCode(), dialogResult.getCode(), secPin.getChars());
            } catch (SdkException ke) {
                listener.onPinRequiredEnd(productType, ke.getErrorCode(), 0);
                listener.reportError(productType, ke.getDetail().code);
            } catch (TransportException te) {
                showErrorAlert(productType, te.subcode);
            } finally {
                SecureString.wipe(secPin);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doPinRequired()").end();
        }
    }

    public void unblockPinWithStrings(String puk, String newPin) {
        unblockPin(SecureString.toChars(puk), SecureString.toChars(newPin));
    }

    /**
     * Both the PUK and the new PIN pass checkPin and getCheckedChars. Errors are always attributed
     * to MIDENTITY, and an SdkException ends with -1 as the second argument.
     */
    public void unblockPin(char[] puk, char[] newPin) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doPinUnblock()").end();

            SecureString secPuk = new SecureString(puk);
            SecureString secPin = new SecureString(newPin);
            try {
                ParameterChecks.checkPin(secPuk);
                ParameterChecks.checkPin(secPin);
                nativeSdk.doPinUnblock(secPuk.getCheckedChars(), secPin.getCheckedChars());
            } catch (TransportException te) {
                showErrorAlert(ProductType.MIDENTITY, te.subcode);
            } catch (SdkException ke) {
                listener.onPinUnblockEnd(ke.getErrorCode(), -1);
                listener.reportError(ProductType.MIDENTITY, ke.getDetail().code);
            } finally {
                SecureString.wipe(secPuk);
                SecureString.wipe(secPin);
            }

            SdkLogger.LOG.begin(classLogTag).writeString("<- doPinUnblock()").end();
        }
    }

    /**
     * Delegates to doReactivation, which wipes the converted arrays.
     */
    public void reactivateWithStrings(String pin, String userId, String newPin) {
        doReactivation(SecureString.toChars(pin), userId, SecureString.toChars(newPin));
    }

    /**
     * Each call registers a new MessagingCallbacks with native. The returned IdentityCommands is
     * bound to this SDK, the result listener and the SDK listener.
     */
    public CommandHandler registerMessaging(ResultCallback resultListener) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doRegisterMessaging()").end();
            MessagingCallbacks callbacks = new MessagingCallbacks(resultListener);
            nativeSdk.doRegisterMessaging(callbacks.getCallbackClasses());    // register callbacks
            SdkLogger.LOG.begin(classLogTag).writeString("<- doRegisterMessaging()").end();
            return new IdentityCommands(this, resultListener, listener);
        }
    }

    /**
     * Each call registers new OTP callbacks with native and returns OtpCommands bound to this SDK
     * and both listeners.
     */
    public OtpRegistration registerOfflineFunctions(OtpListener otpListener) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doRegisterOfflineFunctions()").end();
            OtpCallbacks callbacks = new OtpCallbacks(otpListener);
            nativeSdk.doRegisterOfflineFunctions(callbacks.getCallbackClasses());
            SdkLogger.LOG.begin(classLogTag).writeString("<- doRegisterOfflineFunctions()").end();

            return new OtpCommands(this, otpListener, listener);
        }
    }

    public void setUserId(String userId) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doSetUserId()").end();
            nativeSdk.doSetUserId(userId);
            SdkLogger.LOG.begin(classLogTag).writeString("<- doSetUserId()").end();
        }
    }

    /**
     * Delegates to transportPin.
     */
    public void transportPinWithStrings(String transportPin, String newPin) {
        transportPin(SecureString.toChars(transportPin), SecureString.toChars(newPin));
    }

    /**
     * Both PINs must pass checkPin. Failures are attributed to MIDENTITY: an SdkException ends
     * through onTransportPinEnd, and a TransportException raises an alert.
     */
    public void transportPin(char[] transportPin, char[] newPin) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doTransportPin()").end();
            SecureString secPin = new SecureString(transportPin);
            SecureString secNewPin = new SecureString(newPin);
            try {
                ParameterChecks.checkPin(secPin);
                ParameterChecks.checkPin(secNewPin);
                nativeSdk.doTransportPin(secPin.getCheckedChars(), secNewPin.getCheckedChars());
            } catch (TransportException te) {
                showErrorAlert(ProductType.MIDENTITY, te.subcode);
            } catch (SdkException ke) {
                listener.onTransportPinEnd(ke.getErrorCode());
                listener.reportError(ProductType.MIDENTITY, ke.getDetail().code);
            } finally {
                SecureString.wipe(secPin);
                SecureString.wipe(secNewPin);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doTransportPin()").end();
        }
    }

    /**
     * Among the forwarding calls, this one refuses to reach native while UNINITIALIZED. In that
     * case it reports UNEXPECTED_COMMAND_STATE_UNINITIALIZED instead.
     */
    public void enableAtcResynchronization() {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> enableAtcResynchronizationDuringNextLogin()").end();
            if (getState() == SdkState.UNINITIALIZED) {
                reportErrorCode(SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
                SdkLogger.LOG.begin(classLogTag).writeString("<- enableAtcResynchronizationDuringNextLogin(AstStatus.INVALID_STATE)").end();
            } else {
                nativeSdk.enableAtcResynchronizationDuringNextLogin();
                SdkLogger.LOG.begin(classLogTag).writeString("<- enableAtcResynchronizationDuringNextLogin()").end();
            }
        }
    }

    /**
     * Sets a static flag on AstConnection, so it affects every connection regardless of SDK state.
     */
    public void enableCookieSharing(boolean isEnable) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> enableCookieSharing(").writeBoolean(isEnable).writeString(")").end();
            AstConnection.setCookieSyncEnabled(isEnable);
            SdkLogger.LOG.begin(classLogTag).writeString("<- enableCookieSharing()").end();
        }
    }

    /**
     * Teardown order: unregister the connectivity receiver, clear client information, release the
     * receiver registry, exit native, reset state, disconnect all per-thread channels, close web
     * views, and optionally clear the session. A second call finds the receiver already null and
     * only logs that.
     */
    public void exitWithCleanup(int exitCode, CookieCleaningMode cleaningMode) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> exit()").end();
            if (connectionChangeListener != null) {
                AppContextHolder.INSTANCE.getContext().unregisterReceiver(connectionChangeListener);
                connectionChangeListener = null;
            } else {
                SdkLogger.LOG.begin(classLogTag).writeString("ConnectionChangeListener not created").end();
            }

            SdkInformation.INSTANCE.getClientInformation().clear();
            ReceiverRegistry.INSTANCE.release();
            nativeSdk.exit(exitCode);
            setState(SdkState.UNINITIALIZED);

            synchronized (astChannels) {
                // The cast holds because getAstChannel stores only AstConnection instances.
                for (Connection channel : astChannels.values()) {
                    ((AstConnection) channel).disconnect();
                }
                astChannels.clear();
            }
            // closeWebViews takes this instance's monitor while lock is held.
            closeWebViews();

            // Comparing against the constant means a null mode performs no session clearing.
            if (CookieCleaningMode.WITH_COOKIE_CLEANING.equals(cleaningMode)) {
                AstConnection.clearSession();
            }

            SdkLogger.LOG.begin(classLogTag).writeString("<- exit()").end();
        }
    }

    /**
     * Runs without lock and points the shared ConfigStorage at the configured bundle path before
     * each read. On failure it reports the error and returns null: READ_APP_CONFIG_FAILED for I/O
     * errors, or the exception's subcode otherwise.
     */
    public byte[] readAppConfig() {
        int errorCode;
        try {
            ConfigStorage configStorage = ConfigStorage.INSTANCE;
            configStorage.setBundlePath(configuration.getBundlePath());
            return configStorage.getAppConfig();
        } catch (IOException ioe) {
            errorCode = SdkErrorCode.READ_APP_CONFIG_FAILED.code;
        } catch (TransportException te) {
            errorCode = te.subcode;
        }

        reportErrorCode(errorCode);
        return null;
    }

    /**
     * Returns null while UNINITIALIZED. Otherwise each thread gets its own connection, which is
     * replaced when it is no longer open. Example: thread 7's first call creates one; if it has
     * closed by a later call, it is removed, closeConnection is called on it, and a new one is
     * stored.
     */
    public Connection getAstChannel() {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> getAstChannel()").end();
            if (state.is(SdkState.UNINITIALIZED)) {
                SdkLogger.LOG.begin(classLogTag).writeString("No AstChannel available: AST SDK is not initialized.").end();
                return null;
            }
            Long threadId = Thread.currentThread().getId();
            synchronized (astChannels) {
                if (astChannels.get(threadId) == null)
                    astChannels.put(threadId, new AstConnection(astChannels));
                else if (!((AstConnection) astChannels.get(threadId)).isOpen()) {
                    astChannels.remove(threadId).closeConnection();
                    astChannels.put(threadId, new AstConnection(astChannels));
                }
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- getAstChannel()").end();
            return astChannels.get(threadId);
        }
    }

    /**
     * Sets the app log listener on the dispatcher, then resets native logging.
     */
    @Override
    public void registerAppLogging(SdkLogListener appLoggingListener) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> registerAppLogging()").end();
            callbackDispatcher.setSdkListener(appLoggingListener);
            nativeSdk.resetLogging();
            SdkLogger.LOG.begin(classLogTag).writeString("<- registerAppLogging()").end();
        }
    }

    /**
     * Runs without lock and returns null on every failure path. A null URL is reported as
     * PARAM_URL_IS_NULL before any download is attempted.
     */
    public InputStream getHardenedDownload(URL sourceUrl) {
        if (sourceUrl == null || (sourceUrl.toExternalForm() == null)) {
            LogHelper.logMessage(SdkLogger.LOG, classLogTag, "getHardenedDownload(null)");
            listener.reportError(defaultDevice, SdkErrorCode.PARAM_URL_IS_NULL.code);
            return null;
        }

        SdkLogger.LOG.begin(classLogTag).writeString("getHardenedDownload(").writeText(sourceUrl.toExternalForm()).writeString(" )").end();
        try {
            // The cast checks only that the config value is a List. A non-List value raises the
            // ClassCastException handled below, which is reported as PARAM_INVALID_WHITELIST_TYPE.
            List<String> whitelist = (List<String>) listener.getConfigValue(ConfigKey.WHITELIST);
            UrlDownloader downloader = new UrlDownloader(whitelist);
            return downloader.download(sourceUrl);
        } catch (TransportException te) {
            // Whitelist and certificate rejections go to onUrlBlocked with the matching ErrorType.
            // Any other transport error raises a native alert carrying the exception's own code
            // and subcode.
            if (te.subcode == WebViewError.DOWNLOADER_URL_BLOCKED.getCode()) {
                listener.onUrlBlocked(sourceUrl.toExternalForm(), ErrorType.WHITE_LIST_ERROR);
            } else if (te.subcode == WebViewError.DOWNLOADER_SSL_UNTRUSTED.getCode()) {
                listener.onUrlBlocked(sourceUrl.toExternalForm(), ErrorType.CERTIFICATE_ERROR);
            } else {
                SdkLogger.LOG.begin(logTag).writeString("Unexpected Kobexception - ").writeThrowable(te).end();
                showAlert(defaultDevice, te.code, te.subcode);
            }
        } catch (ClassCastException cce) {
            SdkLogger.LOG.begin(logTag).writeString("Invalid WhiteList type in AstDownloader - ").writeThrowable(cce).end();
            listener.reportError(defaultDevice, SdkErrorCode.PARAM_INVALID_WHITELIST_TYPE.code);
        } catch (Throwable e) {
            SdkLogger.LOG.begin(logTag).writeString("Unhandled AstDownloader Exception - ").writeThrowable(e).end();
            showAlertForModule(defaultDevice, ComponentId.WEBVIEW_MODEL, WebViewError.DOWNLOADER_UNHANDLED_EXCEPTION.getCode());
        }
        return null;
    }

    /**
     * Same as activate without a transport PIN. Only newPin is checked, and both wrappers are
     * wiped in finally.
     */
    @Override
    public void doActivation(ProductType productType, char[] pin, String userId, char[] newPin) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doActivation(").writeText(userId).writeString(")").end();
            SecureString secNewPin = new SecureString(newPin);
            SecureString secPin = new SecureString(pin);
            try {
                ParameterChecks.checkProductType(productType);
                ParameterChecks.checkPin(secNewPin);
                nativeSdk.doActivation(productType.getCode(), secPin.getChars(), userId, secNewPin.getCheckedChars());
            } catch (SdkException ke) {
                listener.onActivationEnd(productType, ke.getErrorCode());
                listener.reportError(productType, ke.getDetail().code);
            } catch (TransportException te) {
                showErrorAlert(productType, te.subcode);
            } finally {
                SecureString.wipe(secNewPin);
                SecureString.wipe(secPin);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doActivation()").end();
        }
    }

    /**
     * Returns null if the constructor returned early without the native library.
     */
    public ActivationMacro getMacroSdk() {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> getMacroSdk()").end();
            return macroSdk;
        }
    }

    /**
     * Forwards the user id unchanged. The deprecated deactivate sends null here.
     */
    @Override
    public void doDeactivate(String userId) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doDeactivate(").writeText(userId).writeString(")").end();
            nativeSdk.doDeactivate(userId);
            SdkLogger.LOG.begin(classLogTag).writeString("<- doDeactivate()").end();
        }
    }

    /**
     * Returns at the first non-OK status: missing native library, configuration validate,
     * configuration prepare, then native init. On those early returns state is unchanged. Session
     * clearing requested by the mode happens before validation, so it occurs even if init later
     * fails.
     */
    public StatusCode initWithOptions(String configPath, byte[] configNonce, String decryptionKey, CookieCleaningMode cookieCleaningMode) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> init(").writeText(configPath).writeString(", ").writeText(ByteUtils.bytesToHexString(configNonce)).writeString(")").end();
            if (!NativeLoader.loaded) {
                SdkLogger.LOG.begin(logTag).writeText(SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.toString()).end();
                reportErrorCode(SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.getCode());
                SdkLogger.LOG.begin(classLogTag).writeString("<- init(INTERNAL_ERROR)").end();
                return StatusCode.INTERNAL_ERROR;
            } else if (CookieCleaningMode.WITH_COOKIE_CLEANING.equals(cookieCleaningMode)) {
                AstConnection.clearSession();
            }
            StatusCode status;
            if ((status = configuration.validate()) != StatusCode.OK) {
                SdkLogger.LOG.begin(classLogTag).writeString("<- init(").writeEnum(status).writeString(")").end();
                return status;
            }
            if ((status = configuration.prepare()) != StatusCode.OK) {
                SdkLogger.LOG.begin(classLogTag).writeString("<- init(").writeEnum(status).writeString(")").end();
                return status;
            }
            if ((status = StatusCode.fromCode(nativeSdk.init(configPath, configNonce, decryptionKey))) != StatusCode.OK) {
                SdkLogger.LOG.begin(classLogTag).writeString("<- init(").writeEnum(status).writeString(")").end();
                return status;
            }
            // The client information records the config path, hash and key only after native init
            // succeeded.
            SdkInformation.INSTANCE.getClientInformation().setConfigPath(configPath);
            SdkInformation.INSTANCE.getClientInformation().setConfigHash(VersionInfo.fromBytes(configNonce));
            SdkInformation.INSTANCE.getClientInformation().setConfigKey(decryptionKey);
            // State is already INITIALIZED here, so a Bluetooth setup failure returns
            // INVALID_PARAMETER without resetting it.
            setState(SdkState.INITIALIZED);
            try {
                if (configuration.getCertificatePolicy() != AstConfiguration.CertificatePolicy.SOFTWARE) {
                    bluetoothManager = new BluetoothDeviceConnector(configuration);
                    BtBridge btBridge = new BtBridge(bluetoothManager);
                    nativeSdk.setBtDevice(btBridge.getBridgeClasses());
                }
            } catch (TransportException te) {
                reportErrorCode(te.subcode);
                SdkLogger.LOG.begin(classLogTag).writeString("<- init(INVALID_PARAMETER)").end();
                return StatusCode.INVALID_PARAMETER;
            }
            // Replays an update registration that registerUpdate skipped because the SDK was not
            // initialized yet.
            if (updateManager != null) {
                SdkLogger.LOG.begin(classLogTag).writeString("registerUpdate called for cached UpdateListenerInterface").end();
                nativeSdk.registerUpdate(updateManager.getNativeClasses(), ApiCommandHandler.createViewIntent());
            }
            // A new receiver for connectivity changes is registered on the application context.
            // exitWithCleanup unregisters it.
            connectionChangeListener = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            AppContextHolder.INSTANCE.getContext().registerReceiver(connectionChangeListener, filter);
            SdkLogger.LOG.begin(classLogTag).writeString("<- init(").writeEnum(status).writeString(")").end();
            // Only reached when every step succeeded, so status is OK.
            return status;
        }
    }

    /**
     * Neither PIN goes through checkPin; both are passed through getChars. On an SdkException,
     * onPinChangeEnd gets 0 as its last argument.
     */
    @Override
    public void doPinChange(ProductType productType, DialogResult dialogResult, char[] oldPin, char[] newPin) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doPinChange(").writeEnum(dialogResult).writeString(")").end();
            SecureString secOldPin = new SecureString(oldPin);
            SecureString secNewPin = new SecureString(newPin);
            try {
                ParameterChecks.checkProductType(productType);
                ParameterChecks.checkDialogResult(dialogResult);
                nativeSdk.doPinChange(productType.getCode(), dialogResult.getCode(), secOldPin.getChars(), secNewPin.getChars());
            } catch (SdkException ke) {
                listener.onPinChangeEnd(productType, ke.getErrorCode(), 0);
                listener.reportError(productType, ke.getDetail().code);
            } catch (TransportException te) {
                showErrorAlert(productType, te.subcode);
            } finally {
                SecureString.wipe(secOldPin);
                SecureString.wipe(secNewPin);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doPinChange()").end();
        }
    }

    /**
     * Opens a web view without an event listener.
     */
    public WebView openWebView(Activity activity, String url) {
        SdkLogger.LOG.begin(classLogTag).writeString("openWebView(").writeText(url).writeString(" )").end();
        return openWebViewInternal(activity, url, null);
    }

    /**
     * Only the product type is validated. An SdkException ends the login with null and zero
     * placeholders for the other result fields.
     */
    @Override
    public void doLogin(ProductType productType, char[] pin, String userId) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doLogin(").writeEnum(productType).writeString(")").end();
            SecureString secPin = new SecureString(pin);
            try {
                ParameterChecks.checkProductType(productType);
                nativeSdk.doLogin(productType.getCode(), secPin.getChars(), userId);
            } catch (SdkException ke) {
                listener.onLoginEnd(productType, ke.getErrorCode(), null, null, 0, 0);
                listener.reportError(productType, ke.getDetail().code);
            } catch (TransportException te) {
                showErrorAlert(productType, te.subcode);
            } finally {
                SecureString.wipe(secPin);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doLogin()").end();
        }
    }

    /**
     * A null activity throws NullPointerException to the caller instead of being reported.
     * Configuration errors report their own subcode. createWebView errors are logged in full, but
     * the listener receives only WEBVIEW_INITIALIZE_FAILED; both error paths return null.
     */
    public WebView openWebViewInternal(Activity activity, String url, WebViewEventListener webViewEventListener) {
        SdkLogger.LOG.begin(classLogTag).writeString("openWebView(").writeText(url).writeString(" )").end();
        Objects.requireNonNull(activity, "Activity parameter must not be null.");
        List<String> whitelist;
        String errorPage;
        try {
            whitelist = configuration.getWhitelist();
            errorPage = configuration.getErrorPage();
            // When the configuration has no error page, this fixed message is used.
            if (errorPage == null)
                errorPage = "Error - The requested page could not be opened";
        } catch (TransportException te) {
            SdkLogger.LOG.begin(logTag).writeThrowable(te).end();
            reportErrorCode(te.subcode);
            return null;
        }
        try {
            return createWebView(activity, url, whitelist, errorPage, webViewEventListener);
        } catch (TransportException te) {
            SdkLogger.LOG.begin(logTag).writeEnum(SdkErrorCode.WEBVIEW_INITIALIZE_FAILED).writeString("\n").writeThrowable(te).end();
            reportErrorCode(SdkErrorCode.WEBVIEW_INITIALIZE_FAILED.code);
            return null;
        }
    }

    /**
     * Only SdkException is caught here. A failed check is answered through onPinChangeBegin rather
     * than an End callback.
     */
    @Override
    public void doPinChangeRequest(ProductType productType) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doPinChangeRequest(").writeEnum(productType).writeString(")").end();
            try {
                ParameterChecks.checkProductType(productType);
                nativeSdk.doPinChangeRequest(productType.getCode());
            } catch (SdkException ke) {
                listener.onPinChangeBegin(productType, ke.getErrorCode());
                listener.reportError(productType, ke.getDetail().code);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doPinChangeRequest()").end();
        }
    }

    /**
     * Registers new password callbacks with native and returns PasswordCommands bound to this SDK
     * and both listeners.
     */
    public PasswordRegistration registerKeystorage(PasswordListener passwordListener) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> registerKeystorage()").end();
            PasswordCallbacks callbacks = new PasswordCallbacks(passwordListener);
            nativeSdk.registerKeystorage(callbacks.getCallbackClasses());
            SdkLogger.LOG.begin(classLogTag).writeString("<- registerKeystorage()").end();

            return new PasswordCommands(this, passwordListener, listener);
        }
    }

    /**
     * On a failed product check, the listener gets onSetPropertyBegin with the error code.
     */
    @Override
    public void doSetPropertyRequest(ProductType productType) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doSetPropertyRequest()").end();
            try {
                ParameterChecks.checkProductType(productType);
                nativeSdk.doSetPropertyRequest(productType.getCode());
            } catch (SdkException ke) {
                listener.onSetPropertyBegin(productType, ke.getErrorCode());
                listener.reportError(productType, ke.getDetail().code);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doSetPropertyRequest()").end();
        }
    }

    /**
     * Always caches the listener and notifier and gives the listener to the macro SDK. The native
     * registration happens now only if INITIALIZED; otherwise initWithOptions replays it later.
     */
    public UpdateRegistration registerUpdate(UpdateListener updateCallback) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> registerUpdate()").end();
            updateListener = new UpdateInfoLoggingListener(updateCallback);
            updateManager = new UpdateNotifier(updateListener);
            macroSdk.setUpdateListener(updateListener);
            if (state.is(SdkState.INITIALIZED)) {
                nativeSdk.registerUpdate(updateManager.getNativeClasses(), ApiCommandHandler.createViewIntent());
            } else {
                SdkLogger.LOG.begin(classLogTag).writeString(" - registerUpdate skipped because not yet initialized").end();
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- registerUpdate()").end();

            return new ApiCommandHandler(this, updateCallback, listener);
        }
    }

    /**
     * Returns the shared SdkInformation singleton, which init fills and exit clears.
     */
    @Override
    public InformationProvider getInformation() {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> getInformation()").end();
            return SdkInformation.INSTANCE;
        }
    }

    /**
     * Converts the native int result with StatusCode.fromCode.
     */
    public StatusCode resume() {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> resume()").end();
            StatusCode status = StatusCode.fromCode(nativeSdk.resume());
            SdkLogger.LOG.begin(classLogTag).writeString("<- resume(").writeEnum(status).writeString(")").end();
            return status;
        }
    }

    /**
     * Initializes with session clearing enabled.
     */
    @Override
    public StatusCode init(String configFilePath, byte[] configFileHash, String configDecryptionKey) {
        return initWithOptions(configFilePath, configFileHash, configDecryptionKey, CookieCleaningMode.WITH_COOKIE_CLEANING);
    }

    public void suspend() {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> suspend()").end();
            nativeSdk.suspend();
            SdkLogger.LOG.begin(classLogTag).writeString("<- suspend()").end();
        }
    }

    /**
     * Validates product, ASN type, owner type and key, then converts the key for native. value,
     * changes and updPolicy are passed unchecked. A TransportException raises an alert with its
     * own code, not routerModule.
     */
    @Override
    public void doSetProperty(ProductType productType, String key, byte[] value, AsnType asnType, OwnerType ownerType, int changes, int updPolicy) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doSetProperty()").end();
            try {
                ParameterChecks.checkProductType(productType);
                ParameterChecks.checkAsnType(asnType);
                ParameterChecks.checkOwnerType(ownerType);
                ParameterChecks.checkKey(key);
                nativeSdk.doSetProperty(productType.getCode(), ParameterChecks.convertKey(key), value, asnType.getCode(), ownerType.getCode(), changes, updPolicy);
            } catch (SdkException ke) {
                listener.onSetPropertyEnd(productType, ke.getErrorCode(), -1, -1);
                listener.reportError(productType, ke.getDetail().code);
            } catch (TransportException te) {
                showAlert(productType, te.code, te.subcode);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doSetProperty()").end();
        }
    }

    /**
     * Same checks as doSetProperty minus the ASN type. On an SdkException, onGetPropertyEnd gets
     * null and zero placeholders.
     */
    @Override
    public void doGetProperty(ProductType productType, String key, OwnerType ownerType) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doGetProperty()").end();
            try {
                ParameterChecks.checkProductType(productType);
                ParameterChecks.checkOwnerType(ownerType);
                ParameterChecks.checkKey(key);
                nativeSdk.doGetProperty(productType.getCode(), ParameterChecks.convertKey(key), ownerType.getCode());
            } catch (SdkException ke) {
                listener.onGetPropertyEnd(productType, ke.getErrorCode(), null, null, 0, 0);
                listener.reportError(productType, ke.getDetail().code);
            } catch (TransportException te) {
                showAlert(productType, te.code, te.subcode);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doGetProperty()").end();
        }
    }

    /**
     * Only newPin is checked. Errors are always attributed to VIRTUALDEVICE.
     */
    @Override
    public void doReactivation(char[] pin, String userId, char[] newPin) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doReactivation()").end();
            SecureString secPin = new SecureString(pin);
            SecureString secNewPin = new SecureString(newPin);
            try {
                ParameterChecks.checkPin(secNewPin);
                nativeSdk.doReactivation(secPin.getChars(), userId, secNewPin.getCheckedChars());
            } catch (TransportException te) {
                showErrorAlert(ProductType.VIRTUALDEVICE, te.subcode);
            } catch (SdkException ke) {
                listener.onReActivationEnd(ke.getErrorCode());
                listener.reportError(ProductType.VIRTUALDEVICE, ke.getDetail().code);
            } finally {
                SecureString.wipe(secPin);
                SecureString.wipe(secNewPin);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doReactivation()").end();
        }
    }

    /**
     * Exits with session clearing enabled.
     */
    @Override
    public void exit(int exitCode) {
        exitWithCleanup(exitCode, CookieCleaningMode.WITH_COOKIE_CLEANING);
    }

    /**
     * On a failed product check, the listener gets onGetPropertyBegin with the error code.
     */
    @Override
    public void doGetPropertyRequest(ProductType productType) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doGetPropertyRequest()").end();
            try {
                ParameterChecks.checkProductType(productType);
                nativeSdk.doGetPropertyRequest(productType.getCode());
            } catch (SdkException ke) {
                listener.onGetPropertyBegin(productType, ke.getErrorCode());
                listener.reportError(productType, ke.getDetail().code);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doGetPropertyRequest()").end();
        }
    }

    /**
     * transactionData is passed unchecked; only the product type and dialog result are validated.
     */
    @Override
    public void doTransaction(ProductType productType, DialogResult dialogResult, String transactionData) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> doTransaction(").writeEnum(dialogResult).writeString(")").end();
            try {
                ParameterChecks.checkProductType(productType);
                ParameterChecks.checkDialogResult(dialogResult);
                nativeSdk.doTransaction(productType.getCode(), dialogResult.getCode(), transactionData);
            } catch (SdkException ke) {
                listener.onTransactionEnd(productType, ke.getErrorCode());
                listener.reportError(productType, ke.getDetail().code);
            }
            SdkLogger.LOG.begin(classLogTag).writeString("<- doTransaction()").end();
        }
    }

    /**
     * Reads state without taking lock.
     */
    public SdkState getState() {
        return state;
    }

    /**
     * Shows a long Toast whenever the native value is anything other than 1. Toast.makeText needs
     * a thread with a Looper, and the constructor calls this method.
     */
    public void showDevelopmentWarning(Context context) {
        int libraryVersion = nativeSdk.nb_15();
        SdkLogger.LOG.begin(logTag).writeString("Native library ").writeInt(libraryVersion).end();
        if (libraryVersion != 1) {
            Toast.makeText(context, "Development native libraries\nDo not release!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The application context is stored before the null check, so a null listener throws after the
     * context has already been set. Each call replaces the configuration with a new one built on
     * the listener.
     */
    public void loadInitParameters(Context applicationContext, LoggingListener loggingListener) {
        synchronized (lock) {
            SdkLogger.LOG.begin(classLogTag).writeString("-> loadInitParameters()").end();
            AppContextHolder.INSTANCE.setContext(applicationContext);
            if (loggingListener == null)
                throw new NullPointerException("AstSdkListener is null");
            listener = loggingListener;
            callbackDispatcher.setSdkCallback(listener);
            macroSdk.setListener(listener);
            configuration = new AstConfiguration(listener);
            SdkLogger.LOG.begin(classLogTag).writeString("<- loadInitParameters()").end();
        }
    }

    /**
     * The returned settings hold the identity current at call time. A later setIdentity is not
     * reflected in an object already returned.
     */
    @Override
    public DeviceSettings getSettings() {
        synchronized (lock) {
            final DeviceIdentity current = identity;
            return new DeviceSettings() {
                @Override
                public DeviceIdentity getIdentity() {
                    return current;
                }
            };
        }
    }

    @Override
    public void setMode(int mode) {
        synchronized (lock) {
            this.mode = mode;
        }
    }

    /**
     * Swaps in a new Identity under lock, so readers see either the old or the new triple, never a
     * mix.
     */
    @Override
    public void setIdentity(String serial, byte[] fingerPrint, String certificate) {
        synchronized (lock) {
            identity = new Identity(serial, fingerPrint, certificate);
        }
    }

    /** The identity the device presents, as last set. */
    private static final class Identity implements DeviceIdentity {
        /**
         * All three fields may be null, as in the initial identity.
         */
        private final String serial;
        private final byte[] fingerPrint;
        private final String certificate;

        /**
         * The fingerprint array is stored by reference, not copied, so later changes by the caller
         * show through.
         */
        Identity(String serial, byte[] fingerPrint, String certificate) {
            this.serial = serial;
            this.fingerPrint = fingerPrint;
            this.certificate = certificate;
        }

        @Override
        public String getSerial() {
            return serial;
        }

        /**
         * Returns the stored array itself, so callers share it with this identity.
         */
        @Override
        public byte[] getFingerPrint() {
            return fingerPrint;
        }

        @Override
        public String getCertificate() {
            return certificate;
        }
    }
}
