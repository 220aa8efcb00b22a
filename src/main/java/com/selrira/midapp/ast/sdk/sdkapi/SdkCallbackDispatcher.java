/*
 * Carries native SDK events to Java listeners. Each nested callback class has a static entry point
 * that turns raw int codes into enum values, passes them to the shared LoggingListener, and turns
 * any Throwable into a log entry plus an error alert. getRegisteredClasses gives NativeLoader a
 * description of each nested callback class's declared methods. dispatchPendingEvents takes one
 * parameter array from the SdkInterface and passes it to each callback in turn. The listener, the
 * log listener and the SdkInterface sit in static fields, so all dispatcher instances and all
 * callbacks share them, and the listener must be set through the constructor or setSdkCallback
 * before events arrive. Some callbacks also write the certificate, tenant id, device id, SDK
 * version or server busy timeout into SdkInformation's client information, or notify
 * UpdateNotifier on update statuses.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import app.dispatch2.LoggingListener;
import app.dispatch2.NativeLoader;
import app.dispatch2.ResultData;
import app.dispatch2.SdkInformation;
import app.dispatch2.SdkLogger;
import app.dispatch2.TransportException;
import app.model.ConfigKey;
import app.model.ConfirmationType;
import app.model.ConnectionEvent;
import app.model.DataSource;
import app.model.DeviceInfoKey;
import app.model.DeviceType;
import app.model.ErrorType;
import app.model.LogLevel;
import app.model.OwnerType;
import app.model.PinType;
import app.model.ProductType;
import app.model.AsnType;
import app.model.Severity;
import app.model.SmartCardStatus;
import app.model.StatusCode;
import browser.listeners.SdkLogListener;
import com.selrira.midapp.ast.sdk.configuration.ConfigParameterReader;
import com.selrira.midapp.ast.sdk.update.UpdateNotifier;
import com.selrira.midapp.ast.sdk.util.ComponentId;

/**
 * Holds no per-instance state: the constructor and both setters write static fields, so the most
 * recent call wins for every instance and every callback.
 */
public class SdkCallbackDispatcher {

  /**
   * Tag written at the start of every SdkLogger entry from this class, derived from the class by
   * SdkLogger.classTag.
   */
  private static final String logTag = SdkLogger.classTag(SdkCallbackDispatcher.class);
  // Listener for the SDK log messages
  protected static SdkLogListener sdkListener;
  protected static int eventCounter = 0;
  // native sdk java interface
  private static SdkInterface sdkInterface = new SdkInterface();
  // Callback interface receiving the SDK events
  protected static LoggingListener sdkCallback;

  /**
   * Helper method for display error alerts
   */
  private static void showErrorAlert(int eventId) {
    // Always reports under the VIRTUALDEVICE product code and the JNI_SDK_LISTENER component,
    // whatever product the failing callback carried, so only the event id tells the callbacks
    // apart. A fresh SdkInterface is created for each alert instead of reusing the static
    // sdkInterface field.
    new SdkInterface().doAlert(ProductType.VIRTUALDEVICE.getCode(), ComponentId.JNI_SDK_LISTENER.getValue(), eventId);
  }

  /**
   * Stores the listener in the static field, so building a second dispatcher replaces the listener
   * that all callbacks use, including those reached through the first instance.
   */
  public SdkCallbackDispatcher(LoggingListener sdkCallback) {
    SdkCallbackDispatcher.sdkCallback = sdkCallback;
  }

  /**
   * Writes each failure twice: to SdkLogger under logTag, and to the Android log at error level
   * under the fixed tag AstSdk with the stack trace. callbackName is the text used in both, for
   * example onLoginEnd().
   */
  private static void logException(String callbackName, Throwable e) {
    SdkLogger.LOG.begin(logTag).writeText(callbackName).writeString(" throws exception (").writeThrowable(e).writeString(")").end();
    Log.e("AstSdk", "Uncaught exception in " + callbackName, e);
  }

  /**
   * Returns at once unless sdkInterface.nb_15() yields exactly -1; any other value, including 0,
   * leaves every callback uncalled.
   */
  public static void dispatchPendingEvents() {
    if (sdkInterface.nb_15() != -1) {
      return;
    }
    // One parameter array from nb_12(0L) is shared by every call below, and each callback reads
    // its arguments from index 0 upward.
    String[] params = sdkInterface.nb_12(0L);

    // The callbacks run one after another in this order. Each catches exceptions from its own
    // listener, so a throwing listener ends only its own step and the next call still runs.
    ActivationBeginCallback.dispatch((Integer) (Object) params[0]);
    ActivationEndCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1]);
    LoginBeginCallback.dispatch((Integer) (Object) params[0], (List<String>) (Object) params[1]);
    LoginEndCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1], (String) params[2], (String) params[3], (Integer) (Object) params[4], (Integer) (Object) params[5]);
    ReActivationEndCallback.dispatch((Integer) (Object) params[0]);
    PinChangeBeginCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1]);
    PinChangeEndCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1], (Integer) (Object) params[2]);
    ServerConnectionCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1]);
    DeviceConnectionCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1]);
    TransactionBlockBeginCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1]);
    TransactionBlockEndCallback.dispatch((Integer) (Object) params[0]);
    TransactionBeginCallback.dispatch((Integer) (Object) params[0], (String) params[1], (Integer) (Object) params[2]);
    TransactionEndCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1]);
    DisplayMessageCallback.dispatch((Integer) (Object) params[0], (String) params[1], (Integer) (Object) params[2]);
    InfoHardwareDisplayMessageBeginCallback.dispatch();
    InfoHardwareDisplayMessageEndCallback.dispatch();
    InfoHardwareTransactionBeginCallback.dispatch();
    InfoHardwareTransactionEndCallback.dispatch();
    PinRequiredBeginCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1]);
    PinRequiredEndCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1], (Integer) (Object) params[2]);
    AlertCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1], (Integer) (Object) params[2]);
    // The returned configuration array is dropped here. Only side effects of the query remain,
    // such as the server busy timeout stored in client information.
    AppConfigParameterCallback.getAppConfigParameter2((Integer) (Object) params[0]);
    CertificateDataAvailableCallback.dispatch((Integer) (Object) params[0], (byte[]) (Object) params[1]);
    TransportPinBeginCallback.dispatch((Integer) (Object) params[0]);
    TransportPinEndCallback.dispatch((Integer) (Object) params[0]);
    PinUnblockBeginCallback.dispatch();
    PinUnblockEndCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1]);
    SetPropertyBeginCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1]);
    SetPropertyEndCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1], (Integer) (Object) params[2], (Integer) (Object) params[3]);
    GetPropertyBeginCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1]);
    GetPropertyEndCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1], (byte[]) (Object) params[2], (Integer) (Object) params[3], (Integer) (Object) params[4], (Integer) (Object) params[5]);
    // The last three elements go through as plain objects; InformationAvailableCallback casts them
    // to the types its information key expects.
    InformationAvailableCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1], params[2], params[3], params[4]);
    ReportCallback.dispatch((Integer) (Object) params[0], (Integer) (Object) params[1]);
    DeactivateEndCallback.dispatch((Integer) (Object) params[0], (List<String>) (Object) params[1]);
    DetectHwDevicesEndCallback.dispatch((Integer) (Object) params[0], (List<String>) (Object) params[1]);
    ConnectHwDeviceEndCallback.dispatch((Integer) (Object) params[0]);
    DisconnectHwDeviceEndCallback.dispatch((Integer) (Object) params[0]);
    RegisterOfflineFunctionsEndCallback.dispatch((Integer) (Object) params[0]);
    PropertySynchronizationCallback.dispatch((String) params[0], (Integer) (Object) params[1], (Integer) (Object) params[2], (Integer) (Object) params[3]);
    BusyBeginCallback.dispatch();
    BusyEndCallback.dispatch();
    SetUserIdEndCallback.dispatch((Integer) (Object) params[0]);
    UrlBlockedCallback.dispatch((String) params[0], (Integer) (Object) params[1]);
    ReceiveLogMessageCallback.dispatch((String) params[0], (Integer) (Object) params[1]);
    RegisterMessagingEndCallback.dispatch((Integer) (Object) params[0]);
  }

  /**
   * Replaces the static listener for all callbacks. With null, each dispatch that calls the
   * listener directly throws NullPointerException inside its try, which ends in a log entry and an
   * error alert instead of a delivered event.
   */
  public void setSdkCallback(LoggingListener sdkCallback) {
    SdkCallbackDispatcher.sdkCallback = sdkCallback;
  }

  /**
   * Sets the only target of ReceiveLogMessageCallback. null is allowed and makes incoming log
   * messages be dropped without any alert.
   */
  public void setSdkListener(SdkLogListener sdkListener) {
    SdkCallbackDispatcher.sdkListener = sdkListener;
  }


  // Describes the methods of all callback classes for registration at the NativeLoader.
  public Object[][] getRegisteredClasses() {
    // One entry per nested callback class, and this order is also the row order of the returned
    // array. A callback class left out of this list is not described to NativeLoader.
    List<Object[]> methods = new ArrayList<Object[]>();
    methods.add(NativeLoader.describeDeclaredMethods(AppConfigParameterCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(ActivationBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(ActivationEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(AlertCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(CertificateDataAvailableCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(ConnectHwDeviceEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(DeactivateEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(DetectHwDevicesEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(DeviceConnectionCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(DisconnectHwDeviceEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(DisplayMessageCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(GetPropertyBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(GetPropertyEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(InfoHardwareDisplayMessageBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(InfoHardwareDisplayMessageEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(InfoHardwareTransactionBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(InfoHardwareTransactionEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(InformationAvailableCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(LoginBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(LoginEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(PinChangeBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(PinChangeEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(PinRequiredBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(PinRequiredEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(PinUnblockBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(PinUnblockEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(ReActivationEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(ReportCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(ServerConnectionCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(SetPropertyBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(SetPropertyEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(TransactionBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(TransactionBlockBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(TransactionBlockEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(TransactionEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(TransportPinBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(TransportPinEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(RegisterOfflineFunctionsEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(PropertySynchronizationCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(BusyBeginCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(BusyEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(SetUserIdEndCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(UrlBlockedCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(ReceiveLogMessageCallback.class));
    methods.add(NativeLoader.describeDeclaredMethods(RegisterMessagingEndCallback.class));

    // The array is sized to the list, so toArray fills methodArray itself, which is why toArray's
    // return value can be ignored. For example, 45 entries give a 45-row array.
    Object[][] methodArray = new Object[methods.size()][];
    methods.toArray(methodArray);
    return methodArray;
  }

  /* NATIVE CALLBACKS */
  public static class ActivationEndCallback {
    public static void dispatch(int product, int result) {
      // The listener is told first. UpdateNotifier is called only if the listener returns
      // normally, because a listener exception jumps to the catch and skips the update check.
      try {
        sdkCallback.onActivationEnd(ProductType.fromCode(product), StatusCode.fromCode(result));
        // Example: a result that maps to UPDATE_NECESSARY gives onActivationEnd and then
        // onUpdateStatus for the same product, while OK gives only onActivationEnd.
        if (StatusCode.fromCode(result).equals(StatusCode.UPDATE_AVAILABLE) || StatusCode.fromCode(result).equals(StatusCode.UPDATE_NECESSARY)) {
          UpdateNotifier.onUpdateStatus(ProductType.fromCode(product));
        }
      } catch (Throwable exception) {
        logException("onActivationEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_ACTIVATION_END.getCode());
      }
    }
  }

  /**
   * Any exception from ProductType.fromCode falls into the same catch as a listener exception,
   * because the conversion runs inside the try.
   */
  public static class ActivationBeginCallback {
    public static void dispatch(int product) {
      try {
        sdkCallback.onActivationBegin(ProductType.fromCode(product));
      } catch (Throwable exception) {
        // Catching Throwable stops Errors as well as exceptions from leaving dispatch. The event
        // id in the alert names the callback that failed.
        logException("onActivationBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_ACTIVATION_BEGIN.getCode());
      }
    }
  }

  public static class LoginBeginCallback {
    public static void dispatch(int product, List<String> authenticators) {
      try {
        // The authenticators list is passed on as the same reference, without copying or
        // conversion.
        sdkCallback.onLoginBegin(ProductType.fromCode(product), authenticators);
      } catch (Throwable exception) {
        logException("onLoginBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_LOGIN_BEGIN.getCode());
      }
    }
  }

  public static class LoginEndCallback {
    public static void dispatch(int product, int result, String slot, String label, int attributes, int remainingAttempts) {
      try {
        // slot, label, attributes and remainingAttempts pass through unconverted; only product and
        // result become enums. The listener runs before the client information is changed, so
        // during the call the previous certificate and tenant id are still stored.
        sdkCallback.onLoginEnd(ProductType.fromCode(product), StatusCode.fromCode(result), slot, label, attributes, remainingAttempts);
        // The certificate and tenant id are cleared for every result except OK and
        // UPDATE_AVAILABLE. Example: UPDATE_NECESSARY clears both and then also triggers the
        // update notification below; UPDATE_AVAILABLE keeps them and notifies; OK keeps them and
        // does not notify.
        if (!StatusCode.fromCode(result).equals(StatusCode.UPDATE_AVAILABLE) && !StatusCode.fromCode(result).equals(StatusCode.OK)) {
          SdkInformation.INSTANCE.getClientInformation().setCertificate(null);
          SdkInformation.INSTANCE.getClientInformation().setTenantId(null);
        }
        if (StatusCode.fromCode(result).equals(StatusCode.UPDATE_AVAILABLE) || StatusCode.fromCode(result).equals(StatusCode.UPDATE_NECESSARY)) {
          UpdateNotifier.onUpdateStatus(ProductType.fromCode(product));
        }
      } catch (Throwable exception) {
        logException("onLoginEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_LOGIN_END.getCode());
      }
    }
  }

  public static class ReActivationEndCallback {
    public static void dispatch(int result) {
      try {
        // No product code arrives with this event, so the update notification below is always
        // raised for VIRTUALDEVICE.
        sdkCallback.onReActivationEnd(StatusCode.fromCode(result));
        if (StatusCode.fromCode(result).equals(StatusCode.UPDATE_AVAILABLE) || StatusCode.fromCode(result).equals(StatusCode.UPDATE_NECESSARY)) {
          UpdateNotifier.onUpdateStatus(ProductType.VIRTUALDEVICE);
        }
      } catch (Throwable exception) {
        logException("onReActivationEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_RE_ACTIVATION_END.getCode());
      }
    }
  }

  public static class PinChangeBeginCallback {
    public static void dispatch(int product, int result) {
      try {
        // result reaches the listener converted to a StatusCode.
        sdkCallback.onPinChangeBegin(ProductType.fromCode(product), StatusCode.fromCode(result));
      } catch (Throwable exception) {
        logException("onPinChangeBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_PIN_CHANGE_BEGIN.getCode());
      }
    }
  }

  public static class PinChangeEndCallback {
    public static void dispatch(int product, int result, int remainingAttempts) {
      try {
        // remainingAttempts is forwarded as the raw int received, with no range check.
        sdkCallback.onPinChangeEnd(ProductType.fromCode(product), StatusCode.fromCode(result), remainingAttempts);
      } catch (Throwable exception) {
        logException("onPinChangeEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_PIN_CHANGE_END.getCode());
      }
    }
  }

  public static class ServerConnectionCallback {
    public static void dispatch(int product, int connectionEvent) {
      try {
        // connectionEvent is converted with ConnectionEvent.fromCode, the same conversion
        // DeviceConnectionCallback applies to device events.
        sdkCallback.onServerConnection(ProductType.fromCode(product), ConnectionEvent.fromCode(connectionEvent));
      } catch (Throwable exception) {
        logException("onServerConnection()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_SERVER_CONNECTION.getCode());
      }
    }
  }

  public static class DeviceConnectionCallback {
    public static void dispatch(int product, int connectionEvent) {
      try {
        sdkCallback.onDeviceConnection(ProductType.fromCode(product), ConnectionEvent.fromCode(connectionEvent));
      } catch (Throwable exception) {
        logException("onDeviceConnection()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_DEVICE_CONNECTION.getCode());
      }
    }
  }

  public static class TransactionBlockBeginCallback {
    public static void dispatch(int product, int blockLength) {
      try {
        // blockLength is forwarded as a raw count with no check of its range or sign.
        sdkCallback.onTransactionBlockBegin(ProductType.fromCode(product), blockLength);
      } catch (Throwable exception) {
        logException("onTransactionBlockBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_TRANSACTION_BLOCK_BEGIN.getCode());
      }
    }
  }

  public static class TransactionBlockEndCallback {
    public static void dispatch(int product) {
      try {
        sdkCallback.onTransactionBlockEnd(ProductType.fromCode(product));
      } catch (Throwable exception) {
        logException("onTransactionBlockEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_TRANSACTION_BLOCK_END.getCode());
      }
    }
  }

  public static class TransactionBeginCallback {
    public static void dispatch(int product, String transactionText, int type) {
      try {
        // type becomes a ConfirmationType, and transactionText is forwarded exactly as received.
        sdkCallback.onTransactionBegin(ProductType.fromCode(product), transactionText, ConfirmationType.fromCode(type));
      } catch (Throwable exception) {
        logException("onTransactionBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_TRANSACTION_BEGIN.getCode());
      }
    }
  }

  public static class TransactionEndCallback {
    public static void dispatch(int product, int result) {
      try {
        sdkCallback.onTransactionEnd(ProductType.fromCode(product), StatusCode.fromCode(result));
      } catch (Throwable exception) {
        logException("onTransactionEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_TRANSACTION_END.getCode());
      }
    }
  }

  public static class DisplayMessageCallback {
    public static void dispatch(int product, String message, int errorLevel) {
      try {
        // errorLevel is mapped through Severity.fromCode before it reaches the listener.
        sdkCallback.onDisplayMessage(ProductType.fromCode(product), message, Severity.fromCode(errorLevel));
      } catch (Throwable exception) {
        logException("onDisplayMessage()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_DISPLAY_MESSAGE.getCode());
      }
    }
  }

  public static class InfoHardwareDisplayMessageBeginCallback {
    public static void dispatch() {
      try {
        // There are no arguments to convert, so only a listener failure, including an unset
        // listener, can reach the catch.
        sdkCallback.onInfoHardwareDisplayMessageBegin();
      } catch (Throwable exception) {
        logException("onInfoHardwareDisplayMessageBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_INFO_HARDWARE_DISPLAY_MESSAGE_BEGIN.getCode());
      }
    }
  }

  public static class InfoHardwareDisplayMessageEndCallback {
    public static void dispatch() {
      try {
        sdkCallback.onInfoHardwareDisplayMessageEnd();
      } catch (Throwable exception) {
        logException("onInfoHardwareDisplayMessageEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_INFO_HARDWARE_DISPLAY_MESSAGE_END.getCode());
      }
    }
  }

  public static class InfoHardwareTransactionBeginCallback {
    public static void dispatch() {
      try {
        sdkCallback.onInfoHardwareTransactionBegin();
      } catch (Throwable exception) {
        logException("onInfoHardwareTransactionBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_INFO_HARDWARE_TRANSACTION_BEGIN.getCode());
      }
    }
  }

  public static class InfoHardwareTransactionEndCallback {
    public static void dispatch() {
      try {
        sdkCallback.onInfoHardwareTransactionEnd();
      } catch (Throwable exception) {
        logException("onInfoHardwareTransactionEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_INFO_HARDWARE_TRANSACTION_END.getCode());
      }
    }
  }

  public static class PinRequiredBeginCallback {
    public static void dispatch(int product, int pinType) {
      try {
        // pinType is converted with PinType.fromCode, and product with ProductType.fromCode.
        sdkCallback.onPinRequiredBegin(ProductType.fromCode(product), PinType.fromCode(pinType));
      } catch (Throwable exception) {
        logException("onPinRequiredBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_PIN_REQUIRED_BEGIN.getCode());
      }
    }
  }

  public static class PinRequiredEndCallback {
    public static void dispatch(int product, int result, int remainingAttempts) {
      try {
        sdkCallback.onPinRequiredEnd(ProductType.fromCode(product), StatusCode.fromCode(result), remainingAttempts);
      } catch (Throwable exception) {
        logException("onPinRequiredEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_PIN_REQUIRED_END.getCode());
      }
    }
  }

  public static class AlertCallback {
    public static void dispatch(int product, int event, int extraCode) {
      try {
        // event and extraCode stay raw ints; unlike most callbacks, no enum conversion is applied
        // to them.
        sdkCallback.onAlert(ProductType.fromCode(product), event, extraCode);
      } catch (Throwable exception) {
        logException("onAlert()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_ALERT.getCode());
      }
    }
  }

  public static class CertificateDataAvailableCallback {
    public static void dispatch(int product, byte[] certificateBlob) {
      try {
        // Parses the blob as one X.509 certificate. A null, empty or malformed blob makes stream
        // construction or generateCertificate throw, which the catch below handles.
        BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(certificateBlob));
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(bis);
        // The parsed certificate is stored before the listener runs, so the listener can read it
        // from client information. If parsing fails, the certificate stored earlier is left
        // unchanged.
        SdkInformation.INSTANCE.getClientInformation().setCertificate(cert);
      } catch (Throwable exception) {
        // No error alert is raised here. Instead the listener is called with a single zero byte in
        // place of the blob.
        logException("onCertificateDataAvailable()", exception);
        certificateBlob = new byte[]{0};
      }
      try {
        // This call sits in its own try so that a parse failure still reaches the listener.
        // Example: a valid blob arrives unchanged, while an unreadable one arrives as the one-byte
        // array {0}.
        sdkCallback.onCertificateDataAvailable(ProductType.fromCode(product), certificateBlob);
      } catch (Throwable exception) {
        logException("onCertificateDataAvailable()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_CERTIFICATE_DATA_AVAILABLE.getCode());
      }
    }
  }

  public static class TransportPinBeginCallback {
    public static void dispatch(int smartCardStatus) {
      try {
        // smartCardStatus is converted with SmartCardStatus.fromCode. No product code comes with
        // this event.
        sdkCallback.onTransportPinBegin(SmartCardStatus.fromCode(smartCardStatus));
      } catch (Throwable exception) {
        logException("onTransportPinBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_TRANSPORT_PIN_BEGIN.getCode());
      }
    }
  }

  public static class TransportPinEndCallback {
    public static void dispatch(int result) {
      try {
        // result is the only argument and becomes a StatusCode before reaching the listener.
        sdkCallback.onTransportPinEnd(StatusCode.fromCode(result));
      } catch (Throwable exception) {
        logException("onTransportPinEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_TRANSPORT_PIN_END.getCode());
      }
    }
  }

  public static class PinUnblockBeginCallback {
    public static void dispatch() {
      try {
        // There are no arguments, so only a listener failure can reach the catch.
        sdkCallback.onPinUnblockBegin();
      } catch (Throwable exception) {
        logException("onPinUnblockBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_PIN_UNBLOCK_BEGIN.getCode());
      }
    }
  }

  public static class PinUnblockEndCallback {
    public static void dispatch(int result, int remainingPuk) {
      try {
        // remainingPuk is forwarded as a raw int; only result is converted.
        sdkCallback.onPinUnblockEnd(StatusCode.fromCode(result), remainingPuk);
      } catch (Throwable exception) {
        logException("onPinUnblockEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_PIN_UNBLOCK_END.getCode());
      }
    }
  }

  public static class GetPropertyEndCallback {
    public static void dispatch(int product, int status, byte[] buffer, int asnType, int done, int bufferType) {
      try {
        // asnType is handed on as an AsnType, while done and bufferType pass through as raw ints.
        sdkCallback.onGetPropertyEnd(ProductType.fromCode(product), StatusCode.fromCode(status), buffer, AsnType.fromCode(asnType), done, bufferType);
      } catch (Throwable exception) {
        logException("onGetPropertyEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_GET_PROPERTY_END.getCode());
      }
    }
  }

  public static class GetPropertyBeginCallback {
    public static void dispatch(int product, int result) {
      try {
        // result reaches the listener converted to a StatusCode.
        sdkCallback.onGetPropertyBegin(ProductType.fromCode(product), StatusCode.fromCode(result));
      } catch (Throwable exception) {
        logException("onGetPropertyBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_GET_PROPERTY_BEGIN.getCode());
      }
    }
  }

  public static class SetPropertyEndCallback {
    public static void dispatch(int product, int result, int property, int type) {
      try {
        // type is forwarded as a raw int next to property; product and result are converted first.
        sdkCallback.onSetPropertyEnd(ProductType.fromCode(product), StatusCode.fromCode(result), property, type);
      } catch (Throwable exception) {
        logException("onSetPropertyEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_SET_PROPERTY_END.getCode());
      }
    }
  }

  public static class SetPropertyBeginCallback {
    public static void dispatch(int product, int result) {
      try {
        // result reaches the listener converted to a StatusCode. In the end callback, property
        // passes through as a raw int.
        sdkCallback.onSetPropertyBegin(ProductType.fromCode(product), StatusCode.fromCode(result));
      } catch (Throwable exception) {
        logException("onSetPropertyBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_SET_PROPERTY_BEGIN.getCode());
      }
    }
  }

  public static class AppConfigParameterCallback {

    /**
     * Answers one configuration query by key index and returns the value as strings. A supported
     * key gives a filled array; a key with no case gives a single empty string; a key rejected
     * with TransportException gives an empty array; any other Throwable gives null and raises an
     * error alert.
     */
    public static String[] getAppConfigParameter2(int parameter) {
      try {
        // A new reader is built on each call around the current static listener, so no reader
        // state carries over between queries.
        ConfigParameterReader configParameters = new ConfigParameterReader(sdkCallback);
        ConfigKey type = ConfigKey.fromIndex(parameter);
        // The default single empty string is returned unchanged for keys that reach the default
        // branch.
        String[] param = new String[1];
        param[0] = "";

        try {
          switch (type) {
            case WHITELIST:
              String[] stringArray = new String[1];
              stringArray[0] = "";
              // stringArray only fixes the component type String. Under the toArray contract, a
              // one-element list is stored into it, and a longer list yields a new array of the
              // list's size.
              param = configParameters.getParameterList(type).toArray(stringArray);
              break;
            case USE_DEVICE_NAME_HARDWARE:
            case USE_DEVICE_NAME_SOFTWARE:
            case ALLOW_OFFLINE_PIN_VERIFICATION:
              // Boolean values are rendered as the text true or false.
              param[0] = Boolean.toString(configParameters.getParameter(Boolean.class, type));
              break;
            case CONNECTION_RETRY_COUNTER:
            case CONNECTION_RETRY_INTERVAL:
              // The Integer value is unboxed before formatting, so a null value throws
              // NullPointerException, which the outer catch turns into a null return and an alert.
              param[0] = Integer.toString(configParameters.getParameter(Integer.class, type));
              break;
            case CONFIG_BUNDLE:
            case CERTIFICATE_POLICY:
            case ALLOWED_HOST_DEVICES:
            case WEB_VIEW_ERROR_PAGE:
              // String values are placed into the result as returned, with no conversion.
              param[0] = configParameters.getParameter(String.class, type);
              break;
            case SERVER_BUSY_TIMEOUT:
              // Besides answering, this key stores the timeout in client information, so each
              // query refreshes the stored value. Assigning to int unboxes the value first.
              int serverBusyTimeout = configParameters.getParameter(Integer.class, type);
              SdkInformation.INSTANCE.getClientInformation().setServerBusyTimeout(serverBusyTimeout);
              param[0] = Integer.toString(serverBusyTimeout);
              break;
            case BROWSER_ERROR_CODES:
            case LANGUAGE:
            case WEB_VIEW_BASIC_AUTH:
            case USER_CREDENTIALS_PATH:
            case BLUETOOTH_DISABLE_TIMEOUT:
              // These keys are known but rejected. The exception goes to the inner catch, which
              // logs the key and yields an empty array.
              throw new TransportException(ComponentId.ROUTER, SdkErrorCode.UNKNOWN_PARAMETER_ERROR.getCode());
            default:
              // Keys with no case get the default single empty string and nothing is logged.
              return param;
          }

          return param;
        } catch (TransportException to) {
          // Logs the key together with the exception, then control falls through to the
          // empty-array return.
          SdkLogger.LOG.begin(logTag).writeString("Invalid parameter ").writeEnum(type).writeThrowable(to).end();
        }
        // Length zero sets rejected keys apart from the one-element default and from the null
        // returned on unexpected failures.
        return new String[0];
      } catch (Throwable exception) {
        // The log entry names getAppConfigParameter() without the 2 suffix.
        logException("getAppConfigParameter()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_GET_APP_CONFIG_PARAMETER.getCode());
        // null marks an unexpected failure, for example a ClassCastException or
        // NullPointerException raised while reading a value.
        return null;
      }
    }
  }

  public static class ReportCallback {
    public static void dispatch(int product, int report) {
      try {
        // Delivers through reportError rather than an on-prefixed listener method, although the
        // log entry calls it onReport(). report stays a raw int.
        sdkCallback.reportError(ProductType.fromCode(product), report);
      } catch (Throwable exception) {
        logException("onReport()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_REPORT.getCode());
      }
    }
  }

  public static class InformationAvailableCallback {
    /**
     * info1 to info3 are untyped. Which of them are read, and the types they must have, depend on
     * the key in what.
     */
    public static void dispatch(int device, int what, Object info1, Object info2, Object info3) {
      try {
        Object returnInfo;
        // Outside DEVICE_INFORMATION, each case casts info1 with Class.cast. A value of the wrong
        // type throws ClassCastException, skips the listener and ends in the outer catch with an
        // error alert.
        switch (DeviceInfoKey.fromCode(what)) {
          case LOCAL_KS_DEVICE_NAME:
            returnInfo = byte[].class.cast(info1);
            break;
          case DEVICE_ID:
            returnInfo = Integer.class.cast(info1);
            // Besides being forwarded, the id is stored in client information; it is cast from
            // info1 a second time for this.
            SdkInformation.INSTANCE.getClientInformation().setDeviceId(Integer.class.cast(info1));
            break;
          case DEVICE_SERIAL_NUMBER:
            returnInfo = byte[].class.cast(info1);
            break;
          case DEVICE_HARDWARE_VERSION:
            returnInfo = byte[].class.cast(info1);
            break;
          case DEVICE_INFORMATION:
            // Packs code, label and data from the three info values into one ResultData. A wrong
            // type in any of them is caught locally, so the listener still runs.
            ResultData result;
            try {
              result = new ResultData();
              int code = Integer.class.cast(info1);
              String label = String.class.cast(info2);
              byte[] data = byte[].class.cast(info3);
              result.setCode(code);
              result.setLabel(label);
              result.setData(data);
              returnInfo = result;
            } catch (Exception e) {
              logException("OnInformationAvailableClass()", e);
              // the raw information is passed on unchanged
              returnInfo = info1;
            }
            break;
          case TENANT_ID:
            // The bytes are decoded with the platform default charset for storage only; the
            // listener still receives the raw bytes.
            String tenantId = new String(byte[].class.cast(info1));
            SdkInformation.INSTANCE.getClientInformation().setTenantId(tenantId);
            returnInfo = byte[].class.cast(info1);
            break;
          case SDK_VERSION:
            // The version is decoded and stored the same way as the tenant id, and the listener
            // gets the raw bytes.
            String sdkVersion = new String(byte[].class.cast(info1));
            SdkInformation.INSTANCE.getClientInformation().setSdkVersion(sdkVersion);
            returnInfo = byte[].class.cast(info1);
            break;
          case OFFLINE_KEYSTORE_PASSWORD_RESET_NECESSARY:
          case MASS_ACTIVATION_NECESSARY:
          case UNSUPPORTED_HOST_DEVICE:
            // These keys carry no payload, so the listener receives null as the information.
            returnInfo = null;
            break;
          default:
            // Keys not listed above return without calling the listener and without logging.
            return;
        }

        // device is converted here only after the payload is ready, so a failure in
        // DeviceType.fromCode also skips the listener. DeviceInfoKey.fromCode is evaluated a
        // second time for this call.
        sdkCallback.onInformationAvailable(DeviceType.fromCode(device), DeviceInfoKey.fromCode(what), returnInfo);
      } catch (Throwable exception) {
        logException("onInformationAvailable()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_INFORMATION_AVAILABLE.getCode());
      }
    }
  }

  public static class PropertySynchronizationCallback {
    public static void dispatch(String property, int owner, int source, int errorCode) {
      try {
        // The property string passes through unchanged; owner, source and errorCode become
        // OwnerType, DataSource and StatusCode.
        sdkCallback.onPropertySynchronization(property, OwnerType.fromCode(owner), DataSource.fromCode(source), StatusCode.fromCode(errorCode));
      } catch (Throwable exception) {
        logException("onPropertySynchronization()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_PROPERTY_SYNCHRONIZATION.getCode());
      }
    }
  }

  public static class RegisterOfflineFunctionsEndCallback {
    public static void dispatch(int result) {
      try {
        // result is the only argument and is converted with StatusCode.fromCode.
        sdkCallback.onRegisterOfflineFunctionsEnd(StatusCode.fromCode(result));
      } catch (Throwable exception) {
        logException("onRegisterOfflineFunctionsEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_REGISTER_OFFLINE_FUNCTIONS_END.getCode());
      }
    }
  }

  public static class ConnectHwDeviceEndCallback {
    public static void dispatch(int result) {
      try {
        // Only the StatusCode of the connect attempt reaches the listener; no device identity is
        // passed.
        sdkCallback.onConnectHwDeviceEnd(StatusCode.fromCode(result));
      } catch (Throwable exception) {
        logException("onConnectHwDeviceEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_CONNECT_HW_DEVICE_END.getCode());
      }
    }
  }

  public static class DisconnectHwDeviceEndCallback {
    public static void dispatch(int result) {
      try {
        // Like the connect callback, only the converted result is forwarded.
        sdkCallback.onDisconnectHwDeviceEnd(StatusCode.fromCode(result));
      } catch (Throwable exception) {
        logException("onDisconnectHwDeviceEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_DISCONNECT_HW_DEVICE_END.getCode());
      }
    }
  }

  public static class DetectHwDevicesEndCallback {
    public static void dispatch(int result, List<String> serialNumbers) {
      try {
        // serialNumbers is forwarded as the same list reference, without copying.
        sdkCallback.onDetectHwDevicesEnd(StatusCode.fromCode(result), serialNumbers);
      } catch (Throwable exception) {
        logException("onDetectHwDevicesEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_DETECT_HW_DEVICES_END.getCode());
      }
    }
  }

  public static class DeactivateEndCallback {
    public static void dispatch(int result, List<String> serialNumbers) {
      try {
        // The list is forwarded unchanged, as in DetectHwDevicesEndCallback.
        sdkCallback.onDeactivateEnd(StatusCode.fromCode(result), serialNumbers);
      } catch (Throwable exception) {
        logException("onDeactivateEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_DEACTIVATE_END.getCode());
      }
    }
  }

  public static class BusyBeginCallback {
    public static void dispatch() {
      try {
        // There are no arguments. Begin and end events are delivered on their own, and nothing
        // here checks that they come in pairs.
        sdkCallback.onBusyBegin();
      } catch (Throwable exception) {
        logException("onBusyBegin()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_BUSY_BEGIN.getCode());
      }
    }
  }

  public static class BusyEndCallback {
    public static void dispatch() {
      try {
        // Each end event is forwarded even if no matching begin event was seen.
        sdkCallback.onBusyEnd();
      } catch (Throwable exception) {
        logException("onBusyEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_BUSY_END.getCode());
      }
    }
  }

  public static class SetUserIdEndCallback {
    public static void dispatch(int result) {
      try {
        // result is the only argument and is converted with StatusCode.fromCode.
        sdkCallback.onSetUserIdEnd(StatusCode.fromCode(result));
      } catch (Throwable exception) {
        logException("onSetUserIdEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_SET_USER_ID_END.getCode());
      }
    }
  }


  public static class UrlBlockedCallback {
    public static void dispatch(String url, int errorType) {
      try {
        // url passes through unchanged; errorType is converted with ErrorType.fromCode.
        sdkCallback.onUrlBlocked(url, ErrorType.fromCode(errorType));
      } catch (Throwable exception) {
        logException("onUrlBlocked()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_URL_BLOCKED.getCode());
      }
    }
  }

  public static class ReceiveLogMessageCallback {
    public static void dispatch(String message, int severity) {
      try {
        // Reads the static field once, so the null check and the call use the same listener even
        // if setSdkListener changes it in between. This is the only callback that uses sdkListener
        // instead of sdkCallback.
        SdkLogListener listener = sdkListener;
        // With no log listener set, the message is dropped with no log entry and no alert.
        if (listener != null) {
          listener.onReceiveLogMessage(message, LogLevel.fromCode(severity));
        }
      } catch (Throwable exception) {
        logException("onReceiveLogMessage()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_RECEIVE_LOG_MESSAGE.getCode());
      }
    }
  }

  public static class RegisterMessagingEndCallback {
    public static void dispatch(int result) {
      try {
        // This is the last callback both in the registration list and in dispatchPendingEvents.
        sdkCallback.onRegisterMessagingEnd(StatusCode.fromCode(result));
      } catch (Throwable exception) {
        logException("onRegisterMessagingEnd()", exception);
        showErrorAlert(SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_REGISTER_MESSAGING_END_MESSAGE.getCode());
      }
    }
  }
}
