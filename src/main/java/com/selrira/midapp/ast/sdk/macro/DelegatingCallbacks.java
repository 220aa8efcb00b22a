/*
 * Forwards every AstSdkListener and UpdateListener callback, unchanged and synchronously, to one
 * of two listeners. onUpdateInformationAvailable, onUpdateBegin and onOpenInfoUrlEnd go to
 * fallback, and every other callback, including getConfigValue, goes to delegate. Nothing is
 * logged, filtered or buffered here. AnonymousActivationTask and RevertExecutor override the
 * callbacks they handle: some they drop, some they replace, and for others they do their own work
 * before calling super. Both targets are fixed at construction, so the routing never changes
 * during a run.
 */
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

import browser.listeners.AstSdkListener;
import browser.listeners.UpdateListener;

/**
 * Base for wrappers around an AstSdkListener. Every callback is passed unchanged to delegate, so
 * subclasses override only the ones they intercept. The three update callbacks (information
 * available, result, finished) go to fallback instead of delegate.
 */
public abstract class DelegatingCallbacks implements AstSdkListener, UpdateListener {
    /**
     * Receives every callback except the three fallback ones. It is set once and never
     * null-checked here, so a null delegate makes each forward throw NullPointerException.
     */
    protected final AstSdkListener delegate;
    /**
     * Only the two-argument constructor assigns this, and only when its callback is non-null.
     * Otherwise it stays null, and the three fallback-routed methods throw NullPointerException
     * unless a subclass overrides them.
     */
    protected UpdateListener fallback;

    /**
     * Leaves fallback null; RevertExecutor uses this form.
     */
    protected DelegatingCallbacks(AstSdkListener delegate) {
        this.delegate = delegate;
    }

    protected DelegatingCallbacks(AstSdkListener delegate, UpdateInfoLoggingListener callback) {
        this.delegate = delegate;
        // fallback is whatever default listener the callback returns at construction time; a null
        // callback simply leaves it null.
        if(callback != null)
            fallback = callback.getDefaultListener();
    }

    @Override
    public void onBusyBegin() {
        // Busy begin and end are forwarded separately; nothing here pairs them or tracks whether a
        // busy phase is open.
        delegate.onBusyBegin();
    }

    @Override
    public void onBusyEnd() {
        delegate.onBusyEnd();
    }

    @Override
    public void onGetPropertyBegin(ProductType product, StatusCode status) {
        delegate.onGetPropertyBegin(product, status);
    }

    @Override
    public void onPinRequiredEnd(ProductType product, StatusCode status, int remainingAttempts) {
        delegate.onPinRequiredEnd(product, status, remainingAttempts);
    }

    @Override
    public void onConnectHwDeviceEnd(StatusCode status) {
        delegate.onConnectHwDeviceEnd(status);
    }

    /**
     * AnonymousActivationTask replaces this forward with its own handling, which completes the
     * activation request.
     */
    @Override
    public void onLoginEnd(ProductType product, StatusCode status, String slot, String label, int attributes,  int remainingAttempts) {
        delegate.onLoginEnd(product, status, slot, label, attributes, remainingAttempts);
    }

    @Override
    public void onGetPropertyEnd(ProductType product, StatusCode status, byte[] data, AsnType asnType, int valueLength, int flags) {
        delegate.onGetPropertyEnd(product, status, data, asnType, valueLength, flags);
    }

    @Override
    public void onTransportPinEnd(StatusCode status) {
        delegate.onTransportPinEnd(status);
    }

    @Override
    public void onUrlBlocked(String url, ErrorType error) {
        delegate.onUrlBlocked(url, error);
    }

    @Override
    public void onDeactivateEnd(StatusCode status, List<String> userIds) {
        delegate.onDeactivateEnd(status, userIds);
    }

    @Override
    public void onSetPropertyBegin(ProductType product, StatusCode status){
        delegate.onSetPropertyBegin(product, status);
    }

    @Override
    public void onInfoHardwareTransactionBegin() {
        delegate.onInfoHardwareTransactionBegin();
    }

    @Override
    public void onPinRequiredBegin(ProductType product, PinType pinType) {
        delegate.onPinRequiredBegin(product, pinType);
    }

    /**
     * Routed to fallback, not delegate. AnonymousActivationTask overrides it and handles updates
     * through its own update listener instead.
     */
    @Override
    public void onUpdateInformationAvailable(ProductType product, StatusCode status, String url, String newVersion, UpdateTarget updateTarget, int features){
        fallback.onUpdateInformationAvailable(product, status, url, newVersion, updateTarget, features);
    }

    @Override
    public void onDetectHwDevicesEnd(StatusCode status, List<String> serialNumbers) {
        delegate.onDetectHwDevicesEnd(status, serialNumbers);
    }

    /**
     * AnonymousActivationTask overrides this to log only, so the certificate never reaches
     * delegate there.
     */
    @Override
    public void onCertificateDataAvailable(ProductType product, byte[] certificate) {
        delegate.onCertificateDataAvailable(product, certificate);
    }

    @Override
    public void onTransportPinBegin(SmartCardStatus status) {
        delegate.onTransportPinBegin(status);
    }

    @Override
    public void onPinChangeBegin(ProductType productType, StatusCode statusCode) {
        delegate.onPinChangeBegin(productType, statusCode);
    }

    @Override
    public void onInfoHardwareTransactionEnd() {
        delegate.onInfoHardwareTransactionEnd();
    }

    /**
     * RevertExecutor overrides this to log only.
     */
    @Override
    public void onDeviceConnection(ProductType product, ConnectionEvent event) {
        delegate.onDeviceConnection(product, event);
    }

    @Override
    public void onDisplayMessage(ProductType product, String message, Severity severity) {
        delegate.onDisplayMessage(product, message, severity);
    }

    /**
     * AnonymousActivationTask overrides this to report activation failures.
     */
    @Override
    public void onActivationEnd(ProductType productType, StatusCode status) {
        delegate.onActivationEnd(productType, status);
    }

    @Override
    public void onSetPropertyEnd(ProductType product, StatusCode status, int property, int type) {
        delegate.onSetPropertyEnd(product, status, property, type);
    }

    @Override
    public void onTransactionBegin(ProductType product, String transactionText, ConfirmationType confirmationType) {
        delegate.onTransactionBegin(product, transactionText, confirmationType);
    }

    @Override
    public void onPropertySynchronization(String property, OwnerType owner, DataSource source, StatusCode status) {
        delegate.onPropertySynchronization(property, owner, source, status);
    }

    @Override
    public void onPinUnblockEnd(StatusCode status, int pinRetries) {
        delegate.onPinUnblockEnd(status, pinRetries);
    }

    @Override
    public void onActivationBegin(ProductType productType) {
        delegate.onActivationBegin(productType);
    }

    @Override
    public void onPinUnblockBegin() { delegate.onPinUnblockBegin();}

    @Override
    public void onReActivationEnd(StatusCode status) {
        delegate.onReActivationEnd(status);
    }

    /**
     * The exit code is forwarded unchanged; neither AnonymousActivationTask nor RevertExecutor
     * intercepts it.
     */
    @Override
    public void finish(int exitCode) {        delegate.finish(exitCode);    }

    /**
     * AnonymousActivationTask overrides this and sends ordinary alerts to its LoggingListener
     * rather than to delegate.
     */
    @Override
    public void onAlert(ProductType product, int event, int extraCode) {
        delegate.onAlert(product, event, extraCode);
    }

    /**
     * AnonymousActivationTask and RevertExecutor both override this to log only, as they also do
     * with onServerConnection.
     */
    @Override
    public void onInformationAvailable(DeviceType deviceType, DeviceInfoKey key, Object data) {
        delegate.onInformationAvailable(deviceType, key, data);
    }

    @Override
    public void onServerConnection(ProductType product, ConnectionEvent event) {
        delegate.onServerConnection(product, event);
    }

    @Override
    public void onRegisterOfflineFunctionsEnd(StatusCode status) {
        delegate.onRegisterOfflineFunctionsEnd(status);
    }

    @Override
    public void onDisconnectHwDeviceEnd(StatusCode status) {
        delegate.onDisconnectHwDeviceEnd(status);
    }

    @Override
    public void onInfoHardwareDisplayMessageBegin() {
        delegate.onInfoHardwareDisplayMessageBegin();
    }

    @Override
    public void onInfoHardwareDisplayMessageEnd() {    delegate.onInfoHardwareDisplayMessageEnd();    }

    /**
     * RevertExecutor relies on this forward after detaching itself. AnonymousActivationTask
     * replaces it with a login that uses derived credentials.
     */
    @Override
    public void onLoginBegin(ProductType product, List<String> authenticators) {
        delegate.onLoginBegin(product, authenticators);
    }

    @Override
    public void onSetUserIdEnd(StatusCode status) {
        delegate.onSetUserIdEnd(status);
    }

    @Override
    public void onTransactionBlockBegin(ProductType product, int blockLength) {
        delegate.onTransactionBlockBegin(product, blockLength);
    }

    /**
     * This is the only callback that returns a value; the delegate's answer is returned as is,
     * with no default or caching here.
     */
    @Override
    public Object getConfigValue(ConfigKey configKey) {
        return delegate.getConfigValue(configKey);
    }

    /**
     * Goes to fallback, like onUpdateInformationAvailable and onOpenInfoUrlEnd; neither subclass
     * overrides it.
     */
    @Override
    public void onUpdateBegin(ProductType product, UpdateResult result) {
        fallback.onUpdateBegin(product, result);
    }

    @Override
    public void onOpenInfoUrlEnd(ProductType product, UpdateResult updateResult) {
        fallback.onOpenInfoUrlEnd(product, updateResult);
    }

    /**
     * RevertExecutor reaches this through super after detaching. AnonymousActivationTask sends the
     * event to its LoggingListener instead.
     */
    @Override
    public void onTransactionBlockEnd(ProductType product) {
        delegate.onTransactionBlockEnd(product);
    }

    @Override
    public void onTransactionEnd(ProductType product, StatusCode status){
        delegate.onTransactionEnd(product, status);
    }

    @Override
    public void onRegisterMessagingEnd(StatusCode status) {
        delegate.onRegisterMessagingEnd(status);
    }

    @Override
    public void onPinChangeEnd(ProductType product, StatusCode status, int remainingAttempts) { delegate.onPinChangeEnd(product, status, remainingAttempts); }

    /**
     * Error codes are forwarded raw; no mapping happens at this level.
     */
    @Override
    public void reportError(ProductType product, int errorCode) {
        delegate.reportError(product, errorCode);
    }

}
