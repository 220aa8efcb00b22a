package com.selrira.midapp.ast.sdk.macro;

import java.util.List;

import app.dispatch2.UpdateInfoLoggingListener;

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
import app.model.Severity;
import app.model.SmartCardStatus;
import app.model.StatusCode;
import app.model.UpdateResult;
import app.model.UpdateTarget;

import browser.listeners.ErrorReporter;
import browser.listeners.UpdateListener;

/**
 * Base for wrappers around an ErrorReporter. Every callback is passed unchanged to delegate, so
 * subclasses override only the ones they intercept. The three update callbacks (information
 * available, result, finished) go to fallback instead of delegate.
 */
public abstract class DelegatingCallbacks implements ErrorReporter, UpdateListener {
    protected final ErrorReporter delegate;
    /**
     * Not final. It is set only by the two-argument constructor and only when callback is
     * non-null. With the one-argument constructor or a null callback it remains null.
     */
    protected UpdateListener fallback;

    /**
     * Leaves fallback null.
     */
    protected DelegatingCallbacks(ErrorReporter delegate) {
        this.delegate = delegate;
    }

    /**
     * Reads the callback's default listener once, here. A default listener assigned to callback
     * later is not picked up by this object.
     */
    protected DelegatingCallbacks(ErrorReporter delegate, UpdateInfoLoggingListener callback) {
        this.delegate = delegate;
        if(callback != null)
            fallback = callback.getDefaultListener();
    }

    @Override
    public void onReady() {
        delegate.onReady();
    }

    @Override
    public void onStopped() {
        delegate.onStopped();
    }

    @Override
    public void onProductStatus(ProductType product, StatusCode status) {
        delegate.onProductStatus(product, status);
    }

    @Override
    public void onProductStatusWithType(ProductType product, StatusCode status, int vgsType) {
        delegate.onProductStatusWithType(product, status, vgsType);
    }

    @Override
    public void onStatus(StatusCode status) {
        delegate.onStatus(status);
    }

    @Override
    public void onLoginEnd(ProductType product, StatusCode status, String device, String serial, int pinRetries,  int errorNo) {
        delegate.onLoginEnd(product, status, device, serial, pinRetries, errorNo);
    }

    @Override
    public void onFingerPrintStatus(ProductType product, StatusCode status, byte[] fingerPrint, AsnType type, int certRetries, int vgsMode) {
        delegate.onFingerPrintStatus(product, status, fingerPrint, type, certRetries, vgsMode);
    }

    @Override
    public void onStatusChanged(StatusCode status) {
        delegate.onStatusChanged(status);
    }

    @Override
    public void onDeviceError(String device, ErrorType error) {
        delegate.onDeviceError(device, error);
    }

    @Override
    public void onCertificatesReceived(StatusCode status, List<String> certificates) {
        delegate.onCertificatesReceived(status, certificates);
    }

    @Override
    public void onProductStatusChanged(ProductType product, StatusCode status){
        delegate.onProductStatusChanged(product, status);
    }

    @Override
    public void onIdle() {
        delegate.onIdle();
    }

    @Override
    public void onPinType(ProductType product, PinType pinType) {
        delegate.onPinType(product, pinType);
    }

    /**
     * Update callbacks are routed to fallback rather than delegate, so the update listener's
     * default receives them.
     */
    @Override
    public void onUpdateInformationAvailable(ProductType product, StatusCode status, String serial, String config, UpdateTarget component, int target){
        fallback.onUpdateInformationAvailable(product, status, serial, config, component, target);
    }

    @Override
    public void onCertificatesChanged(StatusCode status, List<String> certificates) {
        delegate.onCertificatesChanged(status, certificates);
    }

    @Override
    public void onCertificateDataAvailable(ProductType product, byte[] fingerPrint) {
        delegate.onCertificateDataAvailable(product, fingerPrint);
    }

    @Override
    public void onSmartCardStatus(SmartCardStatus status) {
        delegate.onSmartCardStatus(status);
    }

    @Override
    public void onProductStatusReceived(ProductType productType, StatusCode statusCode) {
        delegate.onProductStatusReceived(productType, statusCode);
    }

    @Override
    public void onClosed() {
        delegate.onClosed();
    }

    @Override
    public void onDeviceConnection(ProductType product, ConnectionEvent event) {
        delegate.onDeviceConnection(product, event);
    }

    @Override
    public void onFingerPrintSeverity(ProductType product, String fingerPrint, Severity blockLevel) {
        delegate.onFingerPrintSeverity(product, fingerPrint, blockLevel);
    }

    @Override
    public void onActivationEnd(ProductType productType, StatusCode status) {
        delegate.onActivationEnd(productType, status);
    }

    @Override
    public void onLockStatus(ProductType product, StatusCode status, int lockingId, int pinLiveTime) {
        delegate.onLockStatus(product, status, lockingId, pinLiveTime);
    }

    @Override
    public void onConfirmationRequest(ProductType product, String fingerPrint, ConfirmationType confirmationType) {
        delegate.onConfirmationRequest(product, fingerPrint, confirmationType);
    }

    @Override
    public void onApprovalStatus(String approval, OwnerType owner, DataSource simAlias, StatusCode status) {
        delegate.onApprovalStatus(approval, owner, simAlias, status);
    }

    @Override
    public void onPinRetries(StatusCode status, int pinRetries) {
        delegate.onPinRetries(status, pinRetries);
    }

    @Override
    public void onProductSelected(ProductType productType) {
        delegate.onProductSelected(productType);
    }

    @Override
    public void onReset() { delegate.onReset();}

    @Override
    public void onStatusReceived(StatusCode status) {
        delegate.onStatusReceived(status);
    }

    @Override
    public void onPortChanged(int port) {        delegate.onPortChanged(port);    }

    @Override
    public void onAlert(ProductType product, int vgsMode, int signSerialNr) {
        delegate.onAlert(product, vgsMode, signSerialNr);
    }

    @Override
    public void onInformationAvailable(DeviceType deviceType, DeviceInfoKey certificates, Object data) {
        delegate.onInformationAvailable(deviceType, certificates, data);
    }

    @Override
    public void onServerConnection(ProductType product, ConnectionEvent event) {
        delegate.onServerConnection(product, event);
    }

    @Override
    public void onStatusReport(StatusCode status) {
        delegate.onStatusReport(status);
    }

    @Override
    public void onStatusUpdate(StatusCode status) {
        delegate.onStatusUpdate(status);
    }

    @Override
    public void onResumed() {
        delegate.onResumed();
    }

    @Override
    public void onPaused() {    delegate.onPaused();    }

    @Override
    public void onLoginBegin(ProductType product, List<String> certificates) {
        delegate.onLoginBegin(product, certificates);
    }

    @Override
    public void onStatusResult(StatusCode status) {
        delegate.onStatusResult(status);
    }

    @Override
    public void onSignSerialNumber(ProductType product, int signSerialNr) {
        delegate.onSignSerialNumber(product, signSerialNr);
    }

    /**
     * The only callback with a result. The value comes straight from delegate, unchanged.
     */
    @Override
    public Object getConfigValue(ConfigKey product) {
        return delegate.getConfigValue(product);
    }

    /**
     * Routed to fallback like the other update callbacks.
     */
    @Override
    public void onUpdateResult(ProductType product, UpdateResult signSerialNr) {
        fallback.onUpdateResult(product, signSerialNr);
    }

    /**
     * Routed to fallback like the other update callbacks.
     */
    @Override
    public void onUpdateFinished(ProductType product, UpdateResult updateResult) {
        fallback.onUpdateFinished(product, updateResult);
    }

    @Override
    public void onProductReleased(ProductType product) {
        delegate.onProductReleased(product);
    }

    @Override
    public void onProductStatusReport(ProductType product, StatusCode params){
        delegate.onProductStatusReport(product, params);
    }

    @Override
    public void onStatusNotice(StatusCode status) {
        delegate.onStatusNotice(status);
    }

    @Override
    public void onProductStatusWithValue(ProductType product, StatusCode status, int vgsType) { delegate.onProductStatusWithValue(product, status, vgsType); }

    @Override
    public void onSignSerialNumberChanged(ProductType product, int signserialNr) {
        delegate.onSignSerialNumberChanged(product, signserialNr);
    }

}
