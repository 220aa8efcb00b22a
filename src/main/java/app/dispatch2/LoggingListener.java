/*
 * Wraps an AstSdkListener so that each callback is first written to SdkLogger.LOG under this
 * class's tag and then forwarded with the same arguments to the current delegate. The delegate
 * starts as the listener given to the constructor. setDelegate can replace it, and passing null to
 * setDelegate falls back to that constructor listener. Each log line is built in one of three
 * ways: LogHelper.logMessage for callbacks without arguments, LogChain.logCommand for most
 * callbacks whose first argument is a product, and a hand-built SdkLogger.LOG.begin chain for the
 * rest. Payloads such as byte arrays, message texts and most list contents are kept out of the log
 * and replaced by "..." or a byte count. getConfigValue is the one callback that returns a value,
 * and it passes back whatever the delegate returns.
 */
package app.dispatch2;

import app.model.AsnType;
import app.model.ConfigKey;
import app.model.ConfirmationType;
import app.model.ConnectionEvent;
import app.model.DataSource;
import app.model.DeviceInfoKey;
import app.model.DeviceType;
import app.model.ErrorType;
import app.model.OwnerType;
import app.model.PinType;
import app.model.ProductType;
import app.model.SmartCardStatus;
import app.model.Severity;
import app.model.StatusCode;
import browser.listeners.AstSdkListener;

import java.util.List;

/**
 * Provides a logging servant while it keeps a listener delegate that is called after this
 * servant has performed its logging actions.
 */
public class LoggingListener implements AstSdkListener {

  /**
   * Tag derived from the class by SdkLogger.classTag and shared by every log line this listener
   * writes.
   */
  private static final String TAG = SdkLogger.classTag(LoggingListener.class);

  /**
   * Fallback listener fixed at construction; setDelegate reverts to it when handed null.
   */
  private final AstSdkListener defaultListener;
  /**
   * Receives every callback after it has been logged; replaced only through setDelegate.
   */
  private AstSdkListener delegate;

  /**
   * Both fields start as the same listener, so callbacks reach defaultListener until setDelegate
   * is called. A null argument is stored as given.
   */
  public LoggingListener(AstSdkListener defaultListener) {
    this.defaultListener = defaultListener;
    this.delegate = defaultListener;
  }

  /**
   * Every callback logs before it forwards, so the log line is already written even if the
   * delegate then throws.
   */
  @Override
  public void onBusyEnd() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onBusyEnd");
    delegate.onBusyEnd();
  }

  @Override
  public void onBusyBegin() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onBusyBegin");
    delegate.onBusyBegin();
  }

  @Override
  public void onActivationBegin(ProductType productType) {
    // Built by hand because the only argument is the product, written with writeEnum between the
    // method name and the closing parenthesis.
    SdkLogger.LOG.begin(TAG)
        .writeString("onActivationBegin(")
        .writeEnum(productType)
        .writeString(")")
        .end();
    delegate.onActivationBegin(productType);
  }

  @Override
  public void onActivationEnd(ProductType productType, StatusCode status) {
    // logCommand takes the opening text, the product and a separator, and the chain it returns is
    // extended with the status and the closing parenthesis; end() finishes the line.
    LogChain.logCommand(SdkLogger.LOG, TAG, "onActivationEnd(", productType, ", ")
        .writeEnum(status)
        .writeString(")").end();
    delegate.onActivationEnd(productType, status);
  }

  @Override
  public void onGetPropertyEnd(ProductType product, StatusCode result, byte[] data, AsnType asnType, int smartCardStatus, int hardwareStatus) {
    // Only the product and the result are logged. The data bytes, the ASN type and both status
    // ints go to the delegate but appear as "..." in the log.
    LogChain.logCommand(SdkLogger.LOG, TAG, "onGetPropertyEnd(", product, ", ")
        .writeEnum(result)
        .writeString(", ...)").end();
    delegate.onGetPropertyEnd(product, result, data, asnType, smartCardStatus, hardwareStatus);
  }

  @Override
  public void onSetPropertyBegin(ProductType product, StatusCode result) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onSetPropertyBegin(", product, ", ")
        .writeEnum(result)
        .writeString(")").end();
    delegate.onSetPropertyBegin(product, result);
  }

  @Override
  public void onSetPropertyEnd(ProductType product, StatusCode result, int smartCardStatus, int hardwareStatus) {
    // Unlike the property read, the set-end line includes the smart card and hardware status ints
    // in the order they are passed.
    LogChain.logCommand(SdkLogger.LOG, TAG, "onSetPropertyEnd(", product, ", ")
        .writeEnum(result)
        .writeString(", ")
        .writeInt(smartCardStatus)
        .writeString(", ")
        .writeInt(hardwareStatus)
        .writeString(")").end();
    delegate.onSetPropertyEnd(product, result, smartCardStatus, hardwareStatus);
  }

  @Override
  public void onPinChangeBegin(ProductType product, StatusCode result) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onPinChangeBegin(", product, ", ")
        .writeEnum(result)
        .writeString(")").end();
    delegate.onPinChangeBegin(product, result);
  }

  @Override
  public void onPinChangeEnd(ProductType product, StatusCode result, int retry) {
    // The retry count is written as a plain int after the status.
    LogChain.logCommand(SdkLogger.LOG, TAG, "onPinChangeEnd(", product, ", ")
        .writeEnum(result)
        .writeString(", ")
        .writeInt(retry)
        .writeString(")").end();
    delegate.onPinChangeEnd(product, result, retry);
  }

  @Override
  public void onPinUnblockBegin() {
    // Takes no arguments, so the fixed text is logged through LogHelper.
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onPinUnblockBegin()");
    delegate.onPinUnblockBegin();
  }

  @Override
  public void onPinUnblockEnd(StatusCode result, int retry) {
    // Has no product argument, so the chain starts directly from SdkLogger.LOG.begin.
    SdkLogger.LOG.begin(TAG)
        .writeString("onPinUnblockEnd(")
        .writeEnum(result)
        .writeString(", ")
        .writeInt(retry)
        .writeString(")")
        .end();
    delegate.onPinUnblockEnd(result, retry);
  }

  @Override
  public void onTransactionBegin(ProductType product, String message, ConfirmationType type) {
    // Counts the bytes of message.getBytes() in the platform default charset, not its characters;
    // for example "é" under UTF-8 gives 2. A null message logs 0. The text itself never reaches
    // the log, only its size.
    int messageLength = message != null && message.getBytes() != null ? message.getBytes().length : 0;
    LogChain.logCommand(SdkLogger.LOG, TAG, "onTransactionBegin(", product, ", <")
        .writeInt(messageLength)
        .writeString(" bytes>, ")
        .writeEnum(type)
        .writeString(")").end();
    delegate.onTransactionBegin(product, message, type);
  }

  @Override
  public void onTransactionEnd(ProductType product, StatusCode result) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onTransactionEnd(", product, ", ")
        .writeEnum(result)
        .writeString(")").end();
    delegate.onTransactionEnd(product, result);
  }

  @Override
  public void onTransactionBlockEnd(ProductType product) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onTransactionBlockEnd(")
        .writeEnum(product)
        .writeString(")")
        .end();
    delegate.onTransactionBlockEnd(product);
  }

  @Override
  public void onTransactionBlockBegin(ProductType product, int retry) {
    // The retry value is logged as an int; no status is passed for this callback.
    LogChain.logCommand(SdkLogger.LOG, TAG, "onTransactionBlockBegin(", product, ", ")
        .writeInt(retry)
        .writeString(")").end();
    delegate.onTransactionBlockBegin(product, retry);
  }

  @Override
  public void onDeviceConnection(ProductType productType, ConnectionEvent event) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onDeviceConnection(", productType, ", ")
        .writeEnum(event)
        .writeString(")").end();
    delegate.onDeviceConnection(productType, event);
  }

  @Override
  public void onServerConnection(ProductType productType, ConnectionEvent event) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onServerConnection(", productType, ", ")
        .writeEnum(event)
        .writeString(")").end();
    delegate.onServerConnection(productType, event);
  }

  @Override
  public void onDisplayMessage(ProductType productType, String message, Severity severity) {
    // Uses the same byte count as onTransactionBegin. Severity is forwarded but not logged.
    int messageLength = message != null && message.getBytes() != null ? message.getBytes().length : 0;
    LogChain.logCommand(SdkLogger.LOG, TAG, "onDisplayMessage(", productType, ", <")
        .writeInt(messageLength)
        .writeString(" bytes>)").end();
    delegate.onDisplayMessage(productType, message, severity);
  }

  @Override
  public void onGetPropertyBegin(ProductType productType, StatusCode status) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onGetPropertyBegin(", productType, ", ")
        .writeEnum(status)
        .writeString(")").end();
    delegate.onGetPropertyBegin(productType, status);
  }

  @Override
  public void onAlert(ProductType product, int smartCardStatus, int hardwareStatus) {
    // Both status ints are logged in the order they are passed.
    LogChain.logCommand(SdkLogger.LOG, TAG, "onAlert(", product, ", ")
        .writeInt(smartCardStatus)
        .writeString(", ")
        .writeInt(hardwareStatus)
        .writeString(")").end();
    delegate.onAlert(product, smartCardStatus, hardwareStatus);
  }

  @Override
  public void onInfoHardwareDisplayMessageEnd() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onInfoHardwareDisplayMessageEnd()");
    delegate.onInfoHardwareDisplayMessageEnd();
  }

  @Override
  public void onInfoHardwareDisplayMessageBegin() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onInfoHardwareDisplayMessageBegin()");
    delegate.onInfoHardwareDisplayMessageBegin();
  }

  @Override
  public void onInfoHardwareTransactionBegin() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onInfoHardwareTransactionBegin()");
    delegate.onInfoHardwareTransactionBegin();
  }

  @Override
  public void onInfoHardwareTransactionEnd() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onInfoHardwareTransactionEnd()");
    delegate.onInfoHardwareTransactionEnd();
  }

  @Override
  public void onTransportPinBegin(SmartCardStatus smartCardStatus) {
    // Logs the smart card status enum, not a product.
    SdkLogger.LOG.begin(TAG)
        .writeString("onTransportPinBegin(")
        .writeEnum(smartCardStatus)
        .writeString(")")
        .end();
    delegate.onTransportPinBegin(smartCardStatus);
  }

  @Override
  public void onTransportPinEnd(StatusCode status) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onTransportPinEnd(")
        .writeEnum(status)
        .writeString(")")
        .end();
    delegate.onTransportPinEnd(status);
  }

  @Override
  public Object getConfigValue(ConfigKey configKey) {
    // The log text uses the name getAppConfigParameter, so log searches for this callback must use
    // that text.
    SdkLogger.LOG.begin(TAG)
        .writeString("getAppConfigParameter(")
        .writeEnum(configKey)
        .writeString(")")
        .end();
    // The delegate's value is returned unchanged; this wrapper adds nothing to it.
    return delegate.getConfigValue(configKey);
  }

  @Override
  public void onDisconnectHwDeviceEnd(StatusCode result) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onDisconnectHwDeviceEnd(")
        .writeEnum(result)
        .writeString(")")
        .end();
    delegate.onDisconnectHwDeviceEnd(result);
  }

  @Override
  public void onConnectHwDeviceEnd(StatusCode result) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onConnectHwDeviceEnd(")
        .writeEnum(result)
        .writeString(")")
        .end();
    delegate.onConnectHwDeviceEnd(result);
  }

  @Override
  public void onDeactivateEnd(StatusCode result, List<String> appIds) {
    // Joins the ids with a separator before each one, so the list follows the status directly. For
    // example ["a", "b"] gives ", a, b", and an empty list adds nothing. A null list throws
    // NullPointerException before anything is logged or forwarded.
    StringBuilder ids = new StringBuilder();
    for (String id : appIds) {
      ids.append(", ");
      ids.append(id);
    }

    SdkLogger.LOG.begin(TAG)
        .writeString("onDeactivateEnd(")
        .writeEnum(result)
        .writeString(ids.toString())
        .writeString(")")
        .end();
    delegate.onDeactivateEnd(result, appIds);
  }

  @Override
  public void finish(int exitCode) {
    // Logged under the name appExit with the exit code.
    SdkLogger.LOG.begin(TAG)
        .writeString("appExit(")
        .writeInt(exitCode)
        .writeString(")")
        .end();
    delegate.finish(exitCode);
  }

  @Override
  public void onUrlBlocked(String peerHost, ErrorType errorType) {
    // The host goes through writeEncoded, while the error type is written as an enum.
    SdkLogger.LOG.begin(TAG)
        .writeString("onUrlBlocked(")
        .writeEncoded(peerHost)
        .writeString(", ")
        .writeEnum(errorType)
        .writeString(")")
        .end();
    delegate.onUrlBlocked(peerHost, errorType);
  }

  @Override
  public void reportError(ProductType product, int errorCode) {
    // Logged under the name onReport.
    LogChain.logCommand(SdkLogger.LOG, TAG, "onReport(", product, ", ")
        .writeInt(errorCode)
        .writeString(")").end();
    delegate.reportError(product, errorCode);
  }

  @Override
  public void onLoginEnd(ProductType product, StatusCode status, String major, String minor, int smartCardStatus, int hardwareStatus) {
    // The major and minor strings and both status ints are left out of the log.
    LogChain.logCommand(SdkLogger.LOG, TAG, "onLoginEnd(", product, ", ")
        .writeEnum(status)
        .writeString(", ...)").end();
    delegate.onLoginEnd(product, status, major, minor, smartCardStatus, hardwareStatus);
  }

  @Override
  public void onPropertySynchronization(String propertyId, OwnerType ownerType, DataSource dataSource, StatusCode result) {
    // propertyId is written with writeText, followed by the owner type, the data source and the
    // result, separated by commas.
    SdkLogger.LOG.begin(TAG)
        .writeString("onPropertySynchronization(")
        .writeText(propertyId)
        .writeString(", ")
        .writeEnum(ownerType)
        .writeString(", ")
        .writeEnum(dataSource)
        .writeString(", ")
        .writeEnum(result)
        .writeString(")")
        .end();
    delegate.onPropertySynchronization(propertyId, ownerType, dataSource, result);
  }

  @Override
  public void onCertificateDataAvailable(ProductType product, byte[] value) {
    // The certificate bytes are never logged, only the product.
    SdkLogger.LOG.begin(TAG)
        .writeString("onCertificateDataAvailable(")
        .writeEnum(product)
        .writeString(", ...)")
        .end();
    delegate.onCertificateDataAvailable(product, value);
  }

  @Override
  public void onRegisterMessagingEnd(StatusCode status) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onRegisterMessagingEnd(")
        .writeEnum(status)
        .writeString(")")
        .end();
    delegate.onRegisterMessagingEnd(status);
  }

  @Override
  public void onReActivationEnd(StatusCode status) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onReActivationEnd(")
        .writeEnum(status)
        .writeString(")")
        .end();
    delegate.onReActivationEnd(status);
  }

  @Override
  public void onSetUserIdEnd(StatusCode status) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onSetUserIdEnd(")
        .writeEnum(status)
        .writeString(")")
        .end();
    delegate.onSetUserIdEnd(status);
  }

  @Override
  public void onLoginBegin(ProductType product, List<String> parameter) {
    // Uses the same leading-separator join as onDeactivateEnd but writes it with writeText. A null
    // parameter list throws before the delegate is called.
    StringBuilder ids = new StringBuilder();
    for (String id : parameter) {
      ids.append(", ");
      ids.append(id);
    }
    SdkLogger.LOG.begin(TAG)
        .writeString("onLoginBegin(")
        .writeEnum(product)
        .writeText(ids.toString())
        .writeString(")")
        .end();
    delegate.onLoginBegin(product, parameter);
  }

  @Override
  public void onPinRequiredBegin(ProductType product, PinType pin) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onPinRequiredBegin(", product, ", ")
        .writeEnum(pin)
        .writeString(")").end();
    delegate.onPinRequiredBegin(product, pin);
  }

  @Override
  public void onPinRequiredEnd(ProductType product, StatusCode status, int pinUsageAttempts) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onPinRequiredEnd(", product, ", ")
        .writeEnum(status)
        .writeString(", ")
        .writeInt(pinUsageAttempts)
        .writeString(")").end();
    delegate.onPinRequiredEnd(product, status, pinUsageAttempts);
  }

  @Override
  public void onInformationAvailable(DeviceType deviceType, DeviceInfoKey key, Object value) {
    // The device type and key are logged, and the value appears only as "...".
    SdkLogger.LOG.begin(TAG)
        .writeString("onInformationAvailable(")
        .writeEnum(deviceType)
        .writeString(", ")
        .writeEnum(key)
        .writeString(", ...)")
        .end();
    delegate.onInformationAvailable(deviceType, key, value);
  }

  @Override
  public void onDetectHwDevicesEnd(StatusCode status, List<String> parameter) {
    // The detected device list is forwarded but summarised as "...".
    SdkLogger.LOG.begin(TAG)
        .writeString("onDetectHwDevicesEnd(")
        .writeEnum(status)
        .writeString(", ...)")
        .end();
    delegate.onDetectHwDevicesEnd(status, parameter);
  }

  @Override
  public void onRegisterOfflineFunctionsEnd(StatusCode status) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onRegisterOfflineFunctionsEnd(")
        .writeEnum(status)
        .writeString(")")
        .end();
    delegate.onRegisterOfflineFunctionsEnd(status);
  }

  /**
   * Returns the constructor's listener, whichever delegate is currently active.
   */
  public AstSdkListener getDefaultListener() {
    return defaultListener;
  }

  /**
   * Null restores the default, so a caller can detach its own listener without leaving callbacks
   * without a receiver.
   */
  public void setDelegate(AstSdkListener listener) {
    delegate = listener == null ? defaultListener : listener;
  }

}
