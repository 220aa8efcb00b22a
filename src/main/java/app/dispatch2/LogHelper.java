/*
 * Writes one whole log entry: the tag header, the message, then the line end.
 */
package app.dispatch2;

public final class LogHelper {
    public static void logMessage(SdkLogger sdkLogger, String tag, String message) {
        sdkLogger.begin(tag).writeString(message).end();
    }
}
