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
import browser.listeners.ErrorReporter;

import java.util.List;

/**
 * Provides a logging servant while it keeps a listener delegate that is called after this
 * servant has performed its logging actions.
 */
public class LoggingListener implements ErrorReporter {

  private static final String TAG = SdkLogger.classTag(LoggingListener.class);

  /**
   * Each callback logs first and then forwards the same arguments to the delegate. If logging
   * throws, the delegate is not called.
   */
  private final ErrorReporter defaultListener;
  /**
   * Null only if the constructor was given null; setDelegate maps null back to the default.
   */
  private ErrorReporter delegate;

  public LoggingListener(ErrorReporter defaultListener) {
    this.defaultListener = defaultListener;
    this.delegate = defaultListener;
  }

  @Override
  public void S() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onBusyEnd");
    delegate.S();
  }

  @Override
  public void n() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onBusyBegin");
    delegate.n();
  }

  @Override
  public void v(ProductType productType) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onActivationBegin(")
        .writeEnum(productType)
        .writeString(")")
        .end();
    delegate.v(productType);
  }

  @Override
  public void V(ProductType productType, StatusCode status) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onActivationEnd(", productType, ", ")
        .writeEnum(status)
        .writeString(")").end();
    delegate.V(productType, status);
  }

  @Override
  public void G(ProductType product, StatusCode result, byte[] data, AsnType asnType, int smartCardStatus, int hardwareStatus) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onGetPropertyEnd(", product, ", ")
        .writeEnum(result)
        .writeString(", ...)").end();
    delegate.G(product, result, data, asnType, smartCardStatus, hardwareStatus);
  }

  @Override
  public void K(ProductType product, StatusCode result) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onSetPropertyBegin(", product, ", ")
        .writeEnum(result)
        .writeString(")").end();
    delegate.K(product, result);
  }

  @Override
  public void a(ProductType product, StatusCode result, int smartCardStatus, int hardwareStatus) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onSetPropertyEnd(", product, ", ")
        .writeEnum(result)
        .writeString(", ")
        .writeInt(smartCardStatus)
        .writeString(", ")
        .writeInt(hardwareStatus)
        .writeString(")").end();
    delegate.a(product, result, smartCardStatus, hardwareStatus);
  }

  @Override
  public void w(ProductType product, StatusCode result) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onPinChangeBegin(", product, ", ")
        .writeEnum(result)
        .writeString(")").end();
    delegate.w(product, result);
  }

  @Override
  public void y(ProductType product, StatusCode result, int retry) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onPinChangeEnd(", product, ", ")
        .writeEnum(result)
        .writeString(", ")
        .writeInt(retry)
        .writeString(")").end();
    delegate.y(product, result, retry);
  }

  @Override
  public void f() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onPinUnblockBegin()");
    delegate.f();
  }

  @Override
  public void d(StatusCode result, int retry) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onPinUnblockEnd(")
        .writeEnum(result)
        .writeString(", ")
        .writeInt(retry)
        .writeString(")")
        .end();
    delegate.d(result, retry);
  }

  @Override
  public void b(ProductType product, String message, ConfirmationType type) {
    // Logs the byte count of the message rather than its text, so transaction content stays out of
    // the log. A null message counts as 0. The count can differ from length(): "é" is one char but
    // two bytes under UTF-8, the platform default.
    int messageLength = message != null && message.getBytes() != null ? message.getBytes().length : 0;
    LogChain.logCommand(SdkLogger.LOG, TAG, "onTransactionBegin(", product, ", <")
        .writeInt(messageLength)
        .writeString(" bytes>, ")
        .writeEnum(type)
        .writeString(")").end();
    delegate.b(product, message, type);
  }

  @Override
  public void R(ProductType product, StatusCode result) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onTransactionEnd(", product, ", ")
        .writeEnum(result)
        .writeString(")").end();
    delegate.R(product, result);
  }

  @Override
  public void e(ProductType product) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onTransactionBlockEnd(")
        .writeEnum(product)
        .writeString(")")
        .end();
    delegate.e(product);
  }

  @Override
  public void z(ProductType product, int retry) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onTransactionBlockBegin(", product, ", ")
        .writeInt(retry)
        .writeString(")").end();
    delegate.z(product, retry);
  }

  @Override
  public void T(ProductType productType, ConnectionEvent event) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onDeviceConnection(", productType, ", ")
        .writeEnum(event)
        .writeString(")").end();
    delegate.T(productType, event);
  }

  @Override
  public void k(ProductType productType, ConnectionEvent event) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onServerConnection(", productType, ", ")
        .writeEnum(event)
        .writeString(")").end();
    delegate.k(productType, event);
  }

  @Override
  public void U(ProductType productType, String message, Severity severity) {
    // Same byte count rule as onTransactionBegin. The severity is forwarded but not logged.
    int messageLength = message != null && message.getBytes() != null ? message.getBytes().length : 0;
    LogChain.logCommand(SdkLogger.LOG, TAG, "onDisplayMessage(", productType, ", <")
        .writeInt(messageLength)
        .writeString(" bytes>)").end();
    delegate.U(productType, message, severity);
  }

  @Override
  public void C(ProductType productType, StatusCode propertyId) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onGetPropertyBegin(", productType, ", ")
        .writeEnum(propertyId)
        .writeString(")").end();
    delegate.C(productType, propertyId);
  }

  @Override
  public void i(ProductType product, int smartCardStatus, int hardwareStatus) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onAlert(", product, ", ")
        .writeInt(smartCardStatus)
        .writeString(", ")
        .writeInt(hardwareStatus)
        .writeString(")").end();
    delegate.i(product, smartCardStatus, hardwareStatus);
  }

  @Override
  public void L() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onInfoHardwareDisplayMessageEnd()");
    delegate.L();
  }

  @Override
  public void B() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onInfoHardwareDisplayMessageBegin()");
    delegate.B();
  }

  @Override
  public void o() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onInfoHardwareTransactionBegin()");
    delegate.o();
  }

  @Override
  public void A() {
    LogHelper.logMessage(SdkLogger.LOG, TAG, "onInfoHardwareTransactionEnd()");
    delegate.A();
  }

  @Override
  public void Q(SmartCardStatus smartCardStatus) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onTransportPinBegin(")
        .writeEnum(smartCardStatus)
        .writeString(")")
        .end();
    delegate.Q(smartCardStatus);
  }

  @Override
  public void H(StatusCode status) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onTransportPinEnd(")
        .writeEnum(status)
        .writeString(")")
        .end();
    delegate.H(status);
  }

  @Override
  public Object s(ConfigKey configKey) {
    SdkLogger.LOG.begin(TAG)
        .writeString("getAppConfigParameter(")
        .writeEnum(configKey)
        .writeString(")")
        .end();
    return delegate.s(configKey);
  }

  @Override
  public void m(StatusCode result) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onDisconnectHwDeviceEnd(")
        .writeEnum(result)
        .writeString(")")
        .end();
    delegate.m(result);
  }

  @Override
  public void x(StatusCode result) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onConnectHwDeviceEnd(")
        .writeEnum(result)
        .writeString(")")
        .end();
    delegate.x(result);
  }

  @Override
  public void O(StatusCode result, List<String> appIds) {
    StringBuilder ids = new StringBuilder();
    // appIds must not be null. Each id gets a leading ", ", so ids a and b append ", a, b" after
    // the status.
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
    delegate.O(result, appIds);
  }

  @Override
  public void h(int exitCode) {
    // Logged before forwarding, so the exit code is recorded even if the delegate ends the
    // process.
    SdkLogger.LOG.begin(TAG)
        .writeString("appExit(")
        .writeInt(exitCode)
        .writeString(")")
        .end();
    delegate.h(exitCode);
  }

  @Override
  public void I(String peerHost, ErrorType errorType) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onUrlBlocked(")
        .writeEncoded(peerHost)
        .writeString(", ")
        .writeEnum(errorType)
        .writeString(")")
        .end();
    delegate.I(peerHost, errorType);
  }

  @Override
  public void r(ProductType product, int progress) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onReport(", product, ", ")
        .writeInt(progress)
        .writeString(")").end();
    delegate.r(product, progress);
  }

  @Override
  public void F(ProductType product, StatusCode status, String major, String minor, int smartCardStatus, int hardwareStatus) {
    // The major and minor strings and both status values are forwarded but not logged.
    LogChain.logCommand(SdkLogger.LOG, TAG, "onLoginEnd(", product, ", ")
        .writeEnum(status)
        .writeString(", ...)").end();
    delegate.F(product, status, major, minor, smartCardStatus, hardwareStatus);
  }

  @Override
  public void c(String propertyId, OwnerType ownerType, DataSource dataSource, StatusCode result) {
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
    delegate.c(propertyId, ownerType, dataSource, result);
  }

  @Override
  public void P(ProductType product, byte[] value) {
    // The certificate bytes are forwarded but never written to the log.
    SdkLogger.LOG.begin(TAG)
        .writeString("onCertificateDataAvailable(")
        .writeEnum(product)
        .writeString(", ...)")
        .end();
    delegate.P(product, value);
  }

  @Override
  public void g(StatusCode status) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onRegisterMessagingEnd(")
        .writeEnum(status)
        .writeString(")")
        .end();
    delegate.g(status);
  }

  @Override
  public void l(StatusCode status) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onReActivationEnd(")
        .writeEnum(status)
        .writeString(")")
        .end();
    delegate.l(status);
  }

  @Override
  public void q(StatusCode status) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onSetUserIdEnd(")
        .writeEnum(status)
        .writeString(")")
        .end();
    delegate.q(status);
  }

  @Override
  public void p(ProductType product, List<String> parameter) {
    StringBuilder ids = new StringBuilder();
    // parameter must not be null. Entries get a leading ", " the same way as in onDeactivateEnd.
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
    delegate.p(product, parameter);
  }

  @Override
  public void M(ProductType product, PinType pin) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onPinRequiredBegin(", product, ", ")
        .writeEnum(pin)
        .writeString(")").end();
    delegate.M(product, pin);
  }

  @Override
  public void D(ProductType product, StatusCode status, int pinUsageAttempts) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onPinRequiredEnd(", product, ", ")
        .writeEnum(status)
        .writeString(", ")
        .writeInt(pinUsageAttempts)
        .writeString(")").end();
    delegate.D(product, status, pinUsageAttempts);
  }

  @Override
  public void j(DeviceType deviceType, DeviceInfoKey key, Object value) {
    // The value itself is forwarded without being logged.
    SdkLogger.LOG.begin(TAG)
        .writeString("onInformationAvailable(")
        .writeEnum(deviceType)
        .writeString(", ")
        .writeEnum(key)
        .writeString(", ...)")
        .end();
    delegate.j(deviceType, key, value);
  }

  @Override
  public void J(StatusCode status, List<String> parameter) {
    // The list is not read here, so a null list reaches the delegate unchanged.
    SdkLogger.LOG.begin(TAG)
        .writeString("onDetectHwDevicesEnd(")
        .writeEnum(status)
        .writeString(", ...)")
        .end();
    delegate.J(status, parameter);
  }

  @Override
  public void E(StatusCode status) {
    SdkLogger.LOG.begin(TAG)
        .writeString("onRegisterOfflineFunctionsEnd(")
        .writeEnum(status)
        .writeString(")")
        .end();
    delegate.E(status);
  }

  public ErrorReporter getDefaultListener() {
    return defaultListener;
  }

  /**
   * Passing null restores the default listener instead of leaving no delegate.
   */
  public void setDelegate(ErrorReporter listener) {
    delegate = listener == null ? defaultListener : listener;
  }

}
