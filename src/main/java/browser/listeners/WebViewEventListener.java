package browser.listeners;

/** Listener the app hands to a secure web view; the SDK calls none of its members. */
public interface WebViewEventListener {
}
