/*
 * Static helpers that share no mutable state, only constant tables and a log tag. They trim a URL
 * to scheme, host, port and path, turn strings into null-terminated byte arrays, and render bytes
 * as plain hex or as a grouped hex dump. They also format a throwable and its cause chain in the
 * familiar "Caused by ... N more" layout, log the current call stack, and delete files whose names
 * end in vdex anywhere under the app's files directory.
 */
package com.selrira.midapp.ast.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

import app.dispatch2.SdkLogger;

public class ByteUtils {
    public static final boolean DEBUG_ENABLED = false;
    public static final boolean TRACE_ENABLED = false;
    public static final boolean DUMP_ENABLED = false;
    private static final String TAG = SdkLogger.classTag(ByteUtils.class);
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final String HEX_DIGITS_STRING = "0123456789ABCDEF";


    public static String toBaseUrl(String url) {
        String result = url;

        try {
            URL validatedUrl = new URL(url);

            String base = validatedUrl.getProtocol() + "://" + validatedUrl.getHost();

            if (validatedUrl.getPort() != -1) {
                base += ":" + validatedUrl.getPort();
            }

            base += validatedUrl.getPath();

            result = base;
        } catch (MalformedURLException mue) {
            // ignore
        }

        return result;
    }


    /**
     * The result is one byte longer, with the input copied at the same offsets and a 0 last:
     * {0x61, 0x62} becomes {0x61, 0x62, 0}. A null array throws NullPointerException at
     * bytes.length.
     */
    public static byte[] appendNullTerminator(byte[] bytes) {
        byte[] result = new byte[bytes.length + 1];

        System.arraycopy(bytes, 0, result, 0, bytes.length);
        result[result.length - 1] = 0;

        return result;
    }


    /**
     * Encodes with the platform default charset, so non-ASCII text can give different bytes on
     * differently configured devices. A null string yields null, not a lone terminator.
     */
    public static byte[] stringToBytes(String string) {
        if (string == null) return null;

        return appendNullTerminator(string.getBytes(Charset.defaultCharset()));
    }


    public static void logBytes(String prefix, byte[] bytes, int originalSize, int limit) {
        // no-op
    }


    public static String bytesToStringRange(String prefix, byte[] bytes, int originalSize, int limit) {
        // always returns an empty string
        Math.min(bytes.length, limit);
        return "";
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null)
            return "";

        return bytesToHex(bytes, bytes.length);
    }

    /**
     * Emits two uppercase digits per byte, with no separators, for at most limit bytes: {0x0A,
     * (byte) 0xFF} with limit 1 gives "0A". A negative limit gives a negative buffer capacity,
     * which throws.
     */
    public static String bytesToHex(byte[] bytes, int limit) {
        if (bytes == null)
            return "";

        int bytesUsed = Math.min(bytes.length, limit);

        StringBuffer hex = new StringBuffer(2 * bytesUsed);

        for (int i = 0; i < bytesUsed; i++) {
            appendHexByte(hex, bytes[i]);
        }

        return hex.toString();
    }

    /**
     * Shifting a byte sign-extends it, so (byte) 0xF3 >> 4 is -1. Masking with 0xf keeps only the
     * nibble, giving 15 ('F'), and the low nibble gives 3, so the pair is "F3".
     */
    private static void appendHexByte(StringBuffer hex, byte b) {
        hex.append(HEX_DIGITS_STRING.charAt((b >> 4) & 0xf));
        hex.append(HEX_DIGITS_STRING.charAt(b & 0xf));
    }


    /**
     * Writes toString, then one "\n\tat " line per frame, then hands the cause chain to
     * appendCause together with this trace for frame sharing. The throwable's monitor is held
     * while its trace and cause are read.
     */
    public static String stackTraceToString(Throwable throwable) {
        StringBuilder result = new StringBuilder();

        synchronized (throwable) {
            result.append(throwable.toString());

            StackTraceElement[] trace = throwable.getStackTrace();
            for (StackTraceElement stackTraceElement : trace) {
                result.append("\n\tat ").append(stackTraceElement);
            }

            Throwable ourCause = throwable.getCause();
            if (ourCause != null) {
                appendCause(result, ourCause, trace);
            }
        }

        return result.toString();
    }

    /**
     * Walks both traces from their last frames while they match, so m ends at the cause's lowest
     * unshared frame. Example: a 5-frame cause whose last 3 frames equal the last 3 of the
     * previous trace gives m = 1, so frames 0 and 1 are printed, then "... 3 more". Each level
     * compares against its own parent's full trace.
     */
    private static void appendCause(StringBuilder result, Throwable cause, StackTraceElement[] previousTrace) {
        StackTraceElement[] trace = cause.getStackTrace();

        int m = trace.length - 1;
        int n = previousTrace.length - 1;
        while (m >= 0 && n >= 0 && trace[m].equals(previousTrace[n])) {
            m--;
            n--;
        }
        int framesInCommon = trace.length - 1 - m;

        result.append("\nCaused by: ").append(cause);
        for (int i = 0; i <= m; i++) {
            result.append("\n\tat ").append(trace[i]);
        }

        if (framesInCommon != 0) {
            result.append("\n\t... ").append(framesInCommon).append(" more");
        }

        Throwable ourCause = cause.getCause();
        if (ourCause != null) {
            appendCause(result, ourCause, trace);
        }
    }

    public static String toHexDump(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        // Dumps are capped at the first 1024 bytes.
        return bytesToHexDump(bytes, 1024);
    }

    /**
     * Output starts with a newline, and each byte becomes two uppercase digits plus a space. A
     * line break follows every 16th byte, and "| " follows the 8th byte of each 16. size is only
     * the builder's starting capacity.
     */
    public static String bytesToHexDump(byte[] array, int length) {
        int bytesUsed = Math.min(array.length, length);
        int size = (2 * bytesUsed) + (bytesUsed / 8) + (bytesUsed / 16);

        StringBuilder buffer = new StringBuilder(size);

        buffer.append("\n"); // initial line break

        for (int index = 0; index < bytesUsed; index++) {
            // compute a two char hex rep
            // that's easier to read than the toHexString() call
            int b = (array[index] & 0xFF) + 0x100;
            // Example: 0x05 plus 0x100 is 0x105, printed "105", and substring(1) keeps "05" with
            // its leading zero.
            buffer.append(Integer.toString(b, 16).substring(1).toUpperCase(Locale.ENGLISH)).append(" ");
            if (index % 16 == 15) {
                buffer.append("\n");
            } else if (index % 8 == 7) {
                buffer.append("| ");
            }
        }

        return buffer.toString();
    }

    /**
     * Index 0 is this method's own frame, where the Exception was created, so logging starts with
     * its caller.
     */
    public static void logStackTrace() {
        StackTraceElement[] elements = new Exception().getStackTrace();
        for (int i = 1; i < elements.length; i++) {
            SdkLogger.LOG.writeString("Stack ").writeText(elements[i].toString()).end();
        }
    }


    /**
     * Starts the recursive sweep at the app's private files directory. Only files are deleted;
     * directories stay.
     */
    public static void cleanArtifacts(Context context) {
        SdkLogger.LOG.begin(TAG).writeString("Begin to clean artifacts.").end();
        String path = context.getFilesDir().getAbsolutePath();
        File filesDir = new File(path);
        traverseForVdex(filesDir);
    }

    /**
     * Each subdirectory first has its own vdex files removed and is then descended into. Each
     * plain file triggers a pass over the current folder, so one folder can be scanned once per
     * file it holds.
     */
    private static void traverseForVdex(File folders) {
        SdkLogger.LOG.begin(TAG).writeString("Begin to traverse folders for vdex.").end();
        File[] fList = folders.listFiles();

        for (File file : fList) {
            if (file.isDirectory()) {
                deleteVdexFiles(file);
                traverseForVdex(file);
            } else {
                deleteVdexFiles(folders);
            }
        }
    }

    /**
     * String.matches needs the whole name to match, so a name must end in vdex with at least one
     * character before it, such as "base.vdex". When listFiles returns null, only "No such file."
     * is logged.
     */
    private static void deleteVdexFiles(File dir) {
        File[] matchingFiles = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.matches(".*.vdex");
            }
        });
        if (matchingFiles != null) {
            for (File file : matchingFiles) {
                SdkLogger.LOG.begin(TAG).writeString("Vdex found: ").writeText(file.getAbsolutePath()).end();
                file.delete();
            }
        } else {
            SdkLogger.LOG.begin(TAG).writeString("No such file.").end();
        }
    }
}
