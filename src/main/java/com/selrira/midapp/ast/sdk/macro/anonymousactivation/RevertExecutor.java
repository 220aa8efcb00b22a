/*
 * Reverts an activation for one userId. execute attaches this object as delegate of the
 * LoggingListener, POSTs the userId to the handler's revert URL with retries, then puts the device
 * back in mode 0 with the identity stored in its settings. execute returns OK whatever the request
 * outcome. While attached, device connection, information and server connection callbacks are only
 * logged. onLoginBegin and onTransactionBlockEnd detach and then forward to delegate, and
 * everything else forwards through the base class.
 */
package com.selrira.midapp.ast.sdk.macro.anonymousactivation;

import static app.dispatch2.SdkLogger.LOG;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Objects;

import app.dispatch2.LogHelper;
import app.dispatch2.LoggingListener;
import app.dispatch2.SdkLogger;
import app.dispatch2.SdkInformation;

import browser.listeners.SdkClient;

import app.model.ConnectionEvent;
import app.model.DeviceInfoKey;
import app.model.DeviceType;
import app.model.ProductType;
import app.model.StatusCode;

import com.selrira.midapp.ast.sdk.macro.DelegatingCallbacks;

import activation.ActivationHandler;

public class RevertExecutor extends DelegatingCallbacks {

    private final String TAG = SdkLogger.classTag(RevertExecutor.class);
    private final SdkClient device;
    private final LoggingListener config;
    private String userId;
    private ActivationHandler activationHandler;

    public RevertExecutor(ActivationHandler activationHandler, String userId, SdkClient device, LoggingListener listener){
        // Uses the one-argument base constructor, so the base fallback stays null.
        super(listener.getDefaultListener());
        this.device = device;
        config = listener;
        this.userId = userId;
        this.activationHandler = activationHandler;
    }

    @Override
    public void onDeviceConnection(ProductType product, ConnectionEvent event) {
        LOG.begin(TAG).writeString("RevertExecutor suppressed onDeviceConnection callback:").writeEnum(event).end();
    }

    class RevertRequest{
        final byte[] body;

        RevertRequest(String userId){
            // The JSON body is built once from userId, encoded in the default charset, and reused
            // for every retry.
            final StringBuilder bodyBuilder = new StringBuilder();
            bodyBuilder.append("{")
                    .append("    \"userId\": \"")
                    .append(userId)
                    .append("\"}");

            body = bodyBuilder.toString().getBytes();
        }

        private int getMaxRetries(){
            // Determine the maximum retries for the connection. Default is 10 unless
            // the configuration says otherwise.
            int maxRetries = SdkInformation.INSTANCE.getClientInformation().getConnectionRetries();
            // -1 means unset and becomes 10. Zero, or any negative count other than -1, skips the
            // loop, so no request is sent.
            return maxRetries == -1 ? 10 : maxRetries;
        }

        public void send(){
            // A null handler throws NullPointerException here, after execute has already attached
            // this object.
            Objects.requireNonNull(activationHandler);
            // Each try opens a fresh connection. A 200 response ends the loop, and any other code
            // or an IOException moves on to the next try. After the last try, send returns without
            // signalling failure.
            for (int tries = getMaxRetries(); tries > 0; tries--) {
                try {
                    final HttpURLConnection connection = (HttpURLConnection) activationHandler.getRevertUrl().openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                        return;
                } catch (IOException e) {
                    LOG.begin(TAG).writeString("RevertRequest failed").writeThrowable(e).end();
                }
            }
        }
    }

    public StatusCode execute(){
        LogHelper.logMessage(LOG, TAG, "RevertExecutor starts");

        // Attached before the request is sent. execute itself never detaches; onLoginBegin and
        // onTransactionBlockEnd do.
        config.setDelegate(this);

        // send does not report failure, so the device reset below runs even when every try failed.
        new RevertRequest(userId).send();

        final String serial = device.getSettings().getIdentity().getSerial();
        final byte[] fingerPrint = device.getSettings().getIdentity().getFingerPrint();
        final String certificate = device.getSettings().getIdentity().getCertificate();

        // Mode 0 plus the identity read just above; this is the same reset that
        // AnonymousActivationTask applies for alert 500/25.
        device.setMode(0);
        device.setIdentity(serial, fingerPrint, certificate);

        return StatusCode.OK;
    }

    @Override
    public void onInformationAvailable(DeviceType deviceType, DeviceInfoKey key, Object value){
        LOG.begin(TAG).writeString("RevertExecutor suppressed onInformationAvailable callback:").writeEnum(key).end();
    }

    @Override
    public void onServerConnection(ProductType product, ConnectionEvent event){
        LOG.begin(TAG).writeString("RevertExecutor suppressed onServerConnection callback:").writeEnum(event).end();
    }

    @Override
    public void onLoginBegin(ProductType product, List<String> authenticators){
        // Detaches before forwarding, so the base delegate still receives the event.
        config.setDelegate(null);
        super.onLoginBegin(product, authenticators);
    }

    @Override
    public void onTransactionBlockEnd(ProductType product) {
        config.setDelegate(null);
        super.onTransactionBlockEnd(product);
    }


}
