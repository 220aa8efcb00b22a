package app.dispatch2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;

import com.selrira.midapp.ast.sdk.util.ByteUtils;

import java.io.File;

/**
 * Singleton wrapper class of the SDK logging interface.
 *
 */
public enum SdkLogger {

	LOG;

	private com.selrira.midapp.ast.sdk.sdkapi.SdkInterface sdk = new com.selrira.midapp.ast.sdk.sdkapi.SdkInterface();

	public static String classTag(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	public static String objectTag(Object object) {
		return object.getClass().getSimpleName();
	}

	/**
	 * Asks the media scanner to scan the given log file on external storage,
	 * if it exists.
	 */
	private void notifyMediaScanner(Context context, String fileName) {
		File file = new File(Environment.getExternalStorageDirectory().getPath(), fileName);
		if (file.exists()) {
			Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			in.setData(Uri.fromFile(file));
			context.sendBroadcast(in);
		}
	}

	/**
	 * Recursive inner method for appending the Throwable cause chain into the
	 * dst StringBuilder.
	 */
	private static void appendCauseChain(StringBuilder dst, Throwable cause, StackTraceElement[] causeStack) {
		StackTraceElement[] causeTrace = cause.getStackTrace();
		int commonFrames;
		int i;
		for (i = causeTrace.length - 1, commonFrames = causeStack.length - 1; (i >= 0) && (commonFrames >= 0); --i, --commonFrames) {
			if (!causeTrace[i].equals(causeStack[commonFrames]))
				break;
		}
		commonFrames = causeTrace.length - 1 - i;
		dst.append("\nCaused by: ").append(cause);
		for (int s = 0; s <= i; ++s)
			dst.append("").append(causeTrace[s]);
		if (0 != commonFrames)
			dst.append("").append(commonFrames).append(" more");
		Throwable parentCause = cause.getCause();
		if (null != parentCause) {
			appendCauseChain(dst, parentCause, causeTrace);
		}
	}

	/**
	 * Write a string representing the input to the SDK logging file, which the native library
	 * keeps: without it loaded, nothing is written.
	 */
	private void write(String message) {
		if (NativeLoader.loaded) sdk.nb_16(ByteUtils.stringToBytes(message));
	}

	/**
	 * Write the String representation of a SSL error to the SDK logging file.
	 */
	public synchronized SdkLogger writeSslError(SslError error) {
		StringBuilder writeString = new StringBuilder();
		writeString.append(error.getPrimaryError()).append(": ").append(error.toString());
		write(writeString.toString());
		return this;
	}

	/**
	 * Write all relevant information of throwable and its cause chain into the
	 * SDK logging file.
	 */
	public synchronized SdkLogger writeThrowable(Throwable throwable) {
		if (null == throwable) {
			write(null);
			return this;
		}
		StringBuilder dst = new StringBuilder();
		synchronized (throwable) {
			dst.append(throwable.toString());
			StackTraceElement[] stack = throwable.getStackTrace();
			for (StackTraceElement e : stack) {
				dst.append("").append(e);
			}
			Throwable causeThrowable = throwable.getCause();
			if (null != causeThrowable) {
				appendCauseChain(dst, causeThrowable, stack);
			}
		}
		write(dst.toString());
		return this;
	}

	/**
	 * Write a String to the SDK logging file.
	 */
	public synchronized SdkLogger writeString(String string) {
		write(string);
		return this;
	}

	/**
	 * Write an int value to the SDK logging file.
	 */
	public synchronized SdkLogger writeInt(int i) {
		String writeString = Integer.toString(i);
		write(writeString);
		return this;
	}

	/**
	 * Write a long value to the SDK logging file.
	 */
	public synchronized SdkLogger writeLong(long l) {
		String writeString = Long.toString(l);
		write(writeString);
		return this;
	}

	/**
	 * Write a double value to the SDK logging file.
	 */
	public synchronized SdkLogger writeDouble(double d) {
		String writeString = Double.toString(d);
		write(writeString);
		return this;
	}

	/**
	 * Write an enum value to the SDK logging file.
	 */
	public synchronized <E extends Enum<E>> SdkLogger writeEnum(E e) {
		String writeString = e == null ? "null" : e.toString();
		write(writeString);
		return this;
	}

	/**
	 * Write a boolean value to the SDK logging file.
	 */
	public synchronized SdkLogger writeBoolean(boolean b) {
		write(Boolean.toString(b));
		return this;
	}

	/**
	 * Terminate the current logging expression.
	 */
	public synchronized void end() {
		write("\n");
	}

	@Deprecated
	public synchronized SdkLogger writeEscaped(String text) {
		StringBuilder buf = new StringBuilder();
		buf.append('$').append('$').append(text);
		write(buf.toString());
		return this;
	}

	public synchronized SdkLogger writeIndex(int index) {
		StringBuilder buf = new StringBuilder();
		buf.append('$').append(index);
		write(buf.toString());
		return this;
	}

	public synchronized String formatParam(int index) {
		StringBuilder buf = new StringBuilder();
		buf.append('$').append(index);
		String text = buf.toString();
		return text;
	}

	public SdkLogger writeEncoded(String text) {
		write(ByteUtils.toBaseUrl(text));
		return this;
	}

	public synchronized String passThrough(String text) {
		return text;
	}

	public synchronized SdkLogger writeText(String text) {
		write(text);
		return this;
	}

	public void rescanLogFiles(Context context) {
		try {
			notifyMediaScanner(context, "astSdkLogging.dat");
			notifyMediaScanner(context, "astSdkLogging.dat.1");
			notifyMediaScanner(context, "astSdkLogging.dat.2");
			notifyMediaScanner(context, "astSdkLogging.dat.3");
			notifyMediaScanner(context, "astSdkLogging.dat.4");
		} catch (Throwable e) {
			// rescanning is best effort
		}
	}

	/**
	 * Start a logging expression.
	 */
	public synchronized SdkLogger begin(String tag) {
		write("$$");
		write(tag);
		writeString("/");
		write(Thread.currentThread().getName());
		writeString(" - ");
		return this;
	}
}
