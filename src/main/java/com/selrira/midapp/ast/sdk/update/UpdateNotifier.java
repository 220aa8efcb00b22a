/*
 * Passes update events that arrive as static callbacks to one UpdateListener held in static state.
 * Status notices (onUpdateStatus) and information events (UpdateInformationCallback) are paired
 * per product: whichever comes first leaves a pending UpdateInformation, and the second one
 * completes it, delivers it and clears the slot. Begin and open-info-URL-end events go straight to
 * the listener. registerCallbacks pulls one set of values from SdkInterface and feeds it to all
 * three callbacks, and any Throwable inside a callback is logged and turned into an alert carrying
 * an UpdateErrorCode.
 */
package com.selrira.midapp.ast.sdk.update;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.util.ComponentId;

import java.util.ArrayList;

import app.dispatch2.LogHelper;
import app.dispatch2.NativeLoader;
import app.dispatch2.SdkLogger;

import browser.listeners.UpdateListener;

import app.model.ProductType;
import app.model.StatusCode;
import app.model.UpdateResult;
import app.model.UpdateTarget;

public class UpdateNotifier{

    private static final String LOG_TAG = SdkLogger.classTag(UpdateNotifier.class);
    
    /**
     * One pending slot per product: MIDENTITY uses the first, and every other product type shares
     * the virtual-device slot. Null means neither event of the pair has arrived yet.
     */
    static UpdateInformation pendingMidentityUpdate = null;
    static UpdateInformation pendingVirtualDeviceUpdate = null;
        
    /**
     * Shared by all instances and by the static callbacks; each constructor call replaces it.
     */
    static UpdateListener listener = null;
        
    public UpdateNotifier(UpdateListener l) {
        listener = l;
    }
    
    /*
     * The first notification for a product leaves a pending entry, the second one
     * delivers the pending update information to the listener.
     */
    static public void onUpdateStatus( ProductType type ) {
        SdkLogger.LOG.begin(LOG_TAG).writeString("updateStatusReceived() for ").writeEnum(type).end();
        // Example for MIDENTITY: if information came first, this call delivers the stored entry
        // and clears the slot; otherwise it stores an empty entry that the later information event
        // fills.
        if (type == ProductType.MIDENTITY) {
            if (pendingMidentityUpdate != null) {
                notifyUpdateInformation(pendingMidentityUpdate);
                pendingMidentityUpdate = null;
            } else {
                pendingMidentityUpdate = new UpdateInformation();
            }
        } else {
            if (pendingVirtualDeviceUpdate != null) {
                notifyUpdateInformation(pendingVirtualDeviceUpdate);
                pendingVirtualDeviceUpdate = null;
            } else {
                pendingVirtualDeviceUpdate = new UpdateInformation();
            }
        }
    }
    
    private static void showAlert(int errorCode){
		 // The alert always names VIRTUALDEVICE and JNI_UPDATE_LISTENER, whatever product the
		 // failing event was for.
		 new SdkInterface().doAlert(ProductType.VIRTUALDEVICE.getCode(), 
				    ComponentId.JNI_UPDATE_LISTENER.getValue(), 
				    errorCode);
	}
    
    private static void notifyUpdateInformation(UpdateInformation info) {
        // Without a listener the information is only logged, and callers still clear the pending
        // slot, so that notice is dropped.
        if (listener != null) {
            SdkLogger.LOG.begin(LOG_TAG).writeString("onUpdateInformationAvailable(").writeText(info.toString()).writeString(")").end();
            listener.onUpdateInformationAvailable(
                    info.productType,
                    info.statusCode,
                    info.url, 
                    info.newVersion, 
                    info.target, 
                    info.features
            );
        } else {
            LogHelper.logMessage(SdkLogger.LOG, LOG_TAG, "astSdkUpdateListener NOT available");
        }
    }
    
    public static void registerCallbacks() {

	SdkInterface sdkInterface = new SdkInterface();
	// Values are pulled only when nb_15 returns -1; any other result leaves the callbacks
	// uncalled.
	if (sdkInterface.nb_15() != -1) {
	    return;
	}

	Object[] updateCallback;
	// Elements are read by position: 0 is the product type code, 1 is the result or status code, 2
	// the URL, 3 the new version, 4 the target code and 5 the features. The int casts run outside
	// the callbacks' try blocks, so a wrong element type or a short array throws out of this
	// method.
	updateCallback = sdkInterface.nb_12(0L);
	UpdateBeginCallback.onUpdateBegin2((int) updateCallback[0], (int) updateCallback[1]);
	OpenInfoUrlEndCallback.onOpenInfoUrlEnd2((int) updateCallback[0], (int) updateCallback[1]);
	// This goes through the same pairing, so it either completes a pending status notice or leaves
	// a new pending entry.
	UpdateInformationCallback.onUpdateInformationAvailable2((int) updateCallback[0],
		(int) updateCallback[1], (String) updateCallback[2], (String) updateCallback[3],
		(int) updateCallback[4], (int) updateCallback[5]);
    }
    
    public Object[][] getNativeClasses() {
	ArrayList<Object> result = new ArrayList<Object>();
	result.add(NativeLoader.describeDeclaredMethods(UpdateBeginCallback.class));
	result.add(NativeLoader.describeDeclaredMethods(OpenInfoUrlEndCallback.class));
	result.add(NativeLoader.describeDeclaredMethods(UpdateInformationCallback.class));
	// Sized to the list, so toArray fills this array rather than allocating another.
	Object[][] nativeClasses = new Object[result.size()][];
	result.toArray(nativeClasses);
	return nativeClasses;
    }
    
    public static class UpdateInformationCallback {
        public static void onUpdateInformationAvailable2(int productType, int statusCode, String url, String newVersion, int target, int features) {
            try {
                ProductType ptype = ProductType.fromCode(productType);
                SdkLogger.LOG.begin(LOG_TAG).writeString("onUpdateInformationAvailable() for ").writeEnum(ptype).end();
                // The pairing is the same as in onUpdateStatus, but this event carries the data: a
                // pending entry left by a status notice is filled in place before delivery.
                if(ptype == ProductType.MIDENTITY) {
                    if (pendingMidentityUpdate != null) {
                        pendingMidentityUpdate.update(ProductType.fromCode(productType),StatusCode.fromCode(statusCode),UpdateTarget.fromCode(target),url,newVersion,features);
                        notifyUpdateInformation(pendingMidentityUpdate);
                        pendingMidentityUpdate = null;
                    } else {
                        pendingMidentityUpdate = new UpdateInformation(ProductType.fromCode(productType),StatusCode.fromCode(statusCode),UpdateTarget.fromCode(target),url,newVersion,features);
                    }
                } else {
                    if (pendingVirtualDeviceUpdate != null) {
                        pendingVirtualDeviceUpdate.update(ProductType.fromCode(productType),StatusCode.fromCode(statusCode),UpdateTarget.fromCode(target),url,newVersion,features);
                        notifyUpdateInformation(pendingVirtualDeviceUpdate);
                        pendingVirtualDeviceUpdate = null;
                    } else {
                        pendingVirtualDeviceUpdate = new UpdateInformation(ProductType.fromCode(productType),StatusCode.fromCode(statusCode),UpdateTarget.fromCode(target),url,newVersion,features);
                    }
                }
                
            } catch (Throwable ex) {
                // Nothing is rethrown. A failure in code decoding or in the listener is reported
                // as an alert with error code 3.
                SdkLogger.LOG.begin(LOG_TAG).writeString("onUpdateInformationAvailable() throws exception (").writeThrowable(ex).writeString(")").end();
                showAlert(UpdateErrorCode.UNCHECKED_EXCEPTION_ON_UPDATE_INFORMATION_AVAILABLE.getCode());
            }
        }
    }
    
    public static class OpenInfoUrlEndCallback {
        public static void onOpenInfoUrlEnd2(int productType, int result) {
            try {
                ProductType ptype = ProductType.fromCode(productType);
                UpdateResult updateResult = UpdateResult.fromCode(result);
                SdkLogger.LOG.begin(LOG_TAG).writeString("onOpenInfoUrlEnd(").writeEnum(ptype).writeString(", ").writeEnum(updateResult).writeString(")").end();
                // A listener must be set before this event; otherwise the NullPointerException
                // lands in the catch block and raises an alert with code 2.
                listener.onOpenInfoUrlEnd(ptype,updateResult);
                
            } catch (Throwable ex) {
                SdkLogger.LOG.begin(LOG_TAG).writeString("onOpenInfoUrlEnd() throws exception (").writeThrowable(ex).writeString(")").end();
                showAlert(UpdateErrorCode.UNCHECKED_EXCEPTION_ON_OPEN_INFO_URL_END.getCode());
            }
        }
    }
    
    public static class UpdateBeginCallback {
        public static void onUpdateBegin2(int productType, int result) {
            try {
                ProductType ptype = ProductType.fromCode(productType);
                UpdateResult updateResult = UpdateResult.fromCode(result);
                SdkLogger.LOG.begin(LOG_TAG).writeString("onUpdateBegin(").writeEnum(ptype).writeString(", ").writeEnum(updateResult).writeString(")").end();
                // The same precondition applies here: with no listener, the call falls into the
                // catch block and raises an alert with code 1.
                listener.onUpdateBegin(ptype,updateResult);
                
            } catch (Throwable ex) {
                SdkLogger.LOG.begin(LOG_TAG).writeString("onUpdateBegin() throws exception (").writeThrowable(ex).writeString(")").end();
                showAlert(UpdateErrorCode.UNCHECKED_EXCEPTION_ON_UPDATE_BEGIN.getCode());
            }
        }
    }
    

    /**
     * One pending update notice of a product. Made empty when the status arrives first; filled by
     * the information event.
     */
    static class UpdateInformation {
        ProductType productType;
        StatusCode statusCode;
        UpdateTarget target;
        String url;
        String newVersion;
        int features;

        /**
         * Used when the status arrives first; the fields stay null or zero until update fills
         * them.
         */
        UpdateInformation() {
        }

        UpdateInformation(ProductType productType, StatusCode statusCode, UpdateTarget target, String url, String newVersion, int features) {
            update(productType, statusCode, target, url, newVersion, features);
        }

        /**
         * Overwrites every field, so a pending entry takes all its values from the information
         * event.
         */
        void update(ProductType productType, StatusCode statusCode, UpdateTarget target, String url, String newVersion, int features) {
            this.productType = productType;
            this.statusCode = statusCode;
            this.target = target;
            this.url = url;
            this.newVersion = newVersion;
            this.features = features;
        }

        @Override
        public String toString() {
            return productType + ", " + statusCode + ", " + url + ", " + newVersion + ", " + target + ", " + features;
        }
    }
}
