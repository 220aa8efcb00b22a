package app.dispatch2;

import android.content.Context;

import java.util.Objects;

/**
 * A small helper to make sure the right context is available.
 */
public enum AppContextHolder {
  INSTANCE;

  private Context context = null;

  public Context getContext() {
    if (this.context == null) {
      throw new RuntimeException("No context was set.");
    }
    return context;
  }

  public void setContext(Context context) {
    Objects.requireNonNull(context, "Activity is null");
    // Only the application context is kept, so an Activity passed in is not held by this
    // singleton.
    this.context = context.getApplicationContext();
  }
}
