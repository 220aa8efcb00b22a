/*
 * Logs each UpdateListener callback to SdkLogger.LOG under this class's tag and then forwards it
 * to a delegate. The delegate starts as the constructor's listener and returns to it whenever
 * setDelegate is handed null.
 */
package app.dispatch2;

import app.model.ProductType;
import app.model.StatusCode;
import app.model.UpdateResult;
import app.model.UpdateTarget;
import browser.listeners.UpdateListener;

/**
 * Follows the same log-then-forward order as the SDK listener wrapper, for the three update
 * callbacks.
 */
public class UpdateInfoLoggingListener implements UpdateListener {

  private static final String TAG = SdkLogger.classTag(UpdateInfoLoggingListener.class);

  private final UpdateListener defaultListener;
  private UpdateListener delegate;

  public UpdateInfoLoggingListener(UpdateListener defaultListener) {
    this.defaultListener = defaultListener;
    // The delegate starts as the default, so callbacks reach it until setDelegate is called.
    this.delegate = this.defaultListener;
  }

  @Override
  public void onUpdateBegin(ProductType product, UpdateResult result) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onUpdateBegin(", product, ", ")
        .writeEnum(result)
        .writeString(")").end();
    delegate.onUpdateBegin(product, result);
  }

  @Override
  public void onUpdateInformationAvailable(ProductType product, StatusCode status, String url, String newVersion, UpdateTarget updateTarget, int features) {
    // The url, new version, update target and features are forwarded but not logged.
    LogChain.logCommand(SdkLogger.LOG, TAG, "onUpdateInformationAvailable(", product, ", ")
        .writeEnum(status)
        .writeString(")").end();
    delegate.onUpdateInformationAvailable(product, status, url, newVersion, updateTarget, features);
  }

  @Override
  public void onOpenInfoUrlEnd(ProductType product, UpdateResult result) {
    LogChain.logCommand(SdkLogger.LOG, TAG, "onOpenInfoUrlEnd(", product, ", ")
        .writeEnum(result)
        .writeString(")").end();
    delegate.onOpenInfoUrlEnd(product, result);
  }

  /**
   * Returns the constructor's listener, whichever delegate is currently active.
   */
  public UpdateListener getDefaultListener() {
    return defaultListener;
  }

  public void setDelegate(UpdateListener listener) {
    // Null restores the default listener, so callbacks always have a receiver after this call.
    delegate = listener == null ? defaultListener : listener;
  }
}
