package com.selrira.midapp.ast.sdk.messaging;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.util.ArrayList;
import java.util.List;

import app.dispatch2.LogHelper;
import app.dispatch2.NativeLoader;
import app.dispatch2.SdkLogger;

import app.model.ProductType;
import app.model.StatusCode;

import com.selrira.midapp.ast.sdk.util.ComponentId;

import messaging.ResultCallback;

/**
 * Routes native messaging events to one user listener. The listener is kept in a static field
 * shared by all nested callback classes.
 */
public class MessagingCallbacks {

    private static final String TAG = SdkLogger.classTag(MessagingCallbacks.class);
    /**
     * Static and shared: building another MessagingCallbacks replaces the listener for every
     * callback. While it is null, a callback throws inside its try, and that is logged and raised
     * as an alert.
     */
    static ResultCallback listener;

    /**
     * @param callback user listener for messaging callback events
     */
    public MessagingCallbacks(ResultCallback callback) {
        listener = callback;
    }

    /**
     * Raises an alert through the SDK interface
     *
     * @param alertType alert code
     */
    private static void sendAlert(int alertType) {
        // A fresh SdkInterface is made for each alert. Product type and component id are fixed, so
        // only alertType varies.
        SdkInterface sdk = new SdkInterface();
        sdk.doAlert(
                ProductType.VIRTUALDEVICE.getCode(),
                ComponentId.JNI_MESSAGING_LISTENER.getValue(),
                alertType
        );
    }

    /**
     * Reads pending callback data from the native layer and forwards it to every callback
     */
    public static void dispatchCallbacks() {
        SdkInterface sdk = new SdkInterface();
        // Data is read and forwarded only when nb_15 returns -1. For any other value this method
        // does nothing.
        if (sdk.nb_15() == -1) {
            String[] data = sdk.nb_12(0L);

            // All five callbacks are fed from the same data array. GetCertificatesEnd reads
            // indices 0 to 3, so the array must hold at least four entries. Indexing runs outside
            // the callbacks' try blocks.
            CreateIdentityEndCallback.onCreateIdentityEnd2((Integer) (Object) data[0], (byte[]) (Object) data[1], (byte[]) (Object) data[2]);
            ExportIdentityEndCallback.onExportIdentityEnd2((Integer) (Object) data[0], (byte[]) (Object) data[1]);
            GetCertificatesEndCallback.onGetCertificatesEnd2((Integer) (Object) data[0], (byte[]) (Object) data[1], (byte[]) (Object) data[2], (byte[]) (Object) data[3]);
            ImportEndCallback.onImportEnd2((Integer) (Object) data[0]);
            DeleteIdentityEndCallback.onDeleteIdentityEnd2((Integer) (Object) data[0]);
        }
    }

    /**
     * Method to provide a list of native callback interfaces.
     *
     * @return Array of callback interfaces
     */
    public Object[][] getCallbackClasses() {
        // Holds one description per nested callback class, built by NativeLoader, in the order
        // they are added below.
        final List<Object[]> callbackClasses = new ArrayList<Object[]>();

        // Add all native callbacks to list
        callbackClasses.add(NativeLoader.describeDeclaredMethods(CreateIdentityEndCallback.class));
        callbackClasses.add(NativeLoader.describeDeclaredMethods(ExportIdentityEndCallback.class));
        callbackClasses.add(NativeLoader.describeDeclaredMethods(GetCertificatesEndCallback.class));
        callbackClasses.add(NativeLoader.describeDeclaredMethods(ImportEndCallback.class));
        callbackClasses.add(NativeLoader.describeDeclaredMethods(DeleteIdentityEndCallback.class));

        // The array is sized to the list, so toArray fills it in place rather than allocating a
        // new one.
        final Object[][] ret = new Object[callbackClasses.size()][];

        callbackClasses.toArray(ret);
        return ret;
    }

    public static class CreateIdentityEndCallback {

        /**
         * Method to forward the received callback method to the listener
         *
         * @param returnCode        status code
         * @param mbsRequest        response data
         * @param protectedUserData user protected data
         */
        public static void onCreateIdentityEnd2(int returnCode, byte[] mbsRequest, byte[] protectedUserData) {
            LogHelper.logMessage(SdkLogger.LOG, TAG, "onCreateIdentityEnd()");

            // Any Throwable from the listener, errors included, is caught here so it does not
            // propagate. It is logged and raised as an alert with this callback's own code.
            try {
                listener.onCreateIdentityResult(StatusCode.requireFromCode(returnCode), mbsRequest, protectedUserData);
            } catch (Throwable exception) {
                SdkLogger.LOG.begin(TAG).writeString("onCreateIdentityEnd() throws exception (").writeThrowable(exception).writeString(")").end();
                sendAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_ON_CREATE_IDENTITY_END.getCode());
            }
        }
    }

    public static class ExportIdentityEndCallback {

        /**
         * Method to forward the received callback method to the listener
         *
         * @param returnCode      status code
         * @param protectedIdent identity data
         */
        public static void onExportIdentityEnd2(int returnCode, byte[] protectedIdent) {

            // fromCode is used only for this log line. requireFromCode is called inside the try
            // below, so anything it throws is also caught and alerted.
            SdkLogger.LOG.begin(TAG).writeString("onExportIdentityEnd(").writeEnum(StatusCode.fromCode(returnCode)).writeString(")").end();
            try {
                listener.onExportIdentityResult(StatusCode.requireFromCode(returnCode), protectedIdent);
            } catch (Throwable exception) {
                SdkLogger.LOG.begin(TAG).writeString("onExportIdentityEnd() throws exception (").writeThrowable(exception).writeString(")").end();
                sendAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_ON_EXPORT_IDENTITY_END.getCode());
            }

        }
    }

    public static class GetCertificatesEndCallback {

        /**
         * Method to forward the received callback method to the listener
         *
         * @param returnCode     status code
         * @param clientCert     client certificate
         * @param clientChain    client certificate chain
         * @param clientRootCert client root certificate
         */
        public static void onGetCertificatesEnd2(int returnCode, byte[] clientCert, byte[] clientChain, byte[] clientRootCert) {

            LogHelper.logMessage(SdkLogger.LOG, TAG, "onGetCertificatesEnd()");

            try {

                // Certificate, chain and root certificate are passed through unchanged, in the
                // order received.
                listener.onGetCertificatesResult(StatusCode.requireFromCode(returnCode), clientCert, clientChain, clientRootCert);
            } catch (Throwable exception) {
                SdkLogger.LOG.begin(TAG).writeString("onGetCertificatesEnd() throws exception (").writeThrowable(exception).writeString(")").end();
                sendAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_ON_GET_CERTIFICATES_END.getCode());
            }

        }
    }

    public static class ImportEndCallback {

        /**
         * Method to forward the received callback method to the listener
         *
         * @param returnCode status code
         */
        public static void onImportEnd2(int returnCode) {
            LogHelper.logMessage(SdkLogger.LOG, TAG, "onImportEnd()");
            try {
                // Only a status is forwarded. The import event carries no payload.
                listener.onImportResult(StatusCode.requireFromCode(returnCode));
            } catch (Throwable exception) {
                SdkLogger.LOG.begin(TAG).writeString("onImportEnd() throws exception (").writeThrowable(exception).writeString(")").end();
                sendAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_ON_IMPORT_END.getCode());
            }
        }
    }

    public static class DeleteIdentityEndCallback {
        /**
         * Method to forward the received callback method to the listener
         *
         * @param returnCode status code
         */
        public static void onDeleteIdentityEnd2(int returnCode) {
            LogHelper.logMessage(SdkLogger.LOG, TAG, "onDeleteIdentityEnd()");
            try {
                listener.onDeleteIdentityResult(StatusCode.requireFromCode(returnCode));
            } catch (Throwable exception) {
                SdkLogger.LOG.begin(TAG).writeString("onDeleteIdentityEnd() throws exception (").writeThrowable(exception).writeString(")").end();
                sendAlert(UncheckedExceptionCode.UNCHECKED_EXCEPTION_ON_DELETE_IDENTITY_END.getCode());
            }
        }
    }

}
