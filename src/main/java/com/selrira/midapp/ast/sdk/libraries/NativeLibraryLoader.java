/*
 * Loads native libraries for the app from a private directory named after the installed version
 * code, copying them out of the app's APK files when the requested file is missing. loadLibrary
 * looks for the mapped file name in that directory, falls back to extractLibraries, then calls
 * System.load on the absolute path. Extraction wipes the directory and scans every file with
 * ".apk" in its name beside the app's source APK. From each, it copies the entries for
 * Constants.LIBRARY_NAMES under the device's ABI. Failures show up as a false return rather than
 * as exceptions.
 */
package com.selrira.midapp.ast.sdk.libraries;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.dispatch2.Constants;
import app.dispatch2.NewStringBuilder;

public class NativeLibraryLoader {

    /**
     * Set by the first extractLibraries call and never cleared, so every later call returns false
     * whether or not the first one succeeded; loadLibrary then fails for any library still
     * missing.
     */
    private static boolean extracting = false;
    private static final String libDirPrefix = "lib";
    private static final String tag = "AstSDK";

    /**
     * Falls back to 0 when the package lookup fails, which names the directory "lib-0".
     */
    private static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // version code stays 0
        }
        return versionCode;
    }

    public static File getLibraryFile(Context context, String libraryName) {
        String fileName = System.mapLibraryName(libraryName);
        return new File(getLibraryDir(context), fileName);
    }

    /**
     * Any ABI containing "armeabi", such as "armeabi-v7a", maps to the armeabi folder, and others
     * are kept as they are; library "foo" on "arm64-v8a" gives "lib/arm64-v8a/libfoo.so".
     */
    private static String getLibraryEntryPath(String libraryName) {
        String abi = Build.CPU_ABI;
        String prefix = "lib";
        abi = abi.contains("armeabi") ? "armeabi" : abi;
        return prefix + "/" + abi + "/" + System.mapLibraryName(libraryName);
    }

    /**
     * Deletes only the direct children and then the directory itself; a non-empty subdirectory
     * makes both of those deletes fail without any error.
     */
    private static void deleteDirectory(File directory) {
        try {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            directory.delete();
        } catch (Exception e) {
            // Ignore any exceptions
        }
    }

    /**
     * Context.getDir creates the directory when it is absent, so calling this after
     * deleteDirectory brings it back; a new version code gives a new directory.
     */
    private static File getLibraryDir(Context context) {
        return context.getDir(NewStringBuilder.newBuilder(libDirPrefix)
                .append('-')
                .append(getVersionCode(context)).toString(), Context.MODE_PRIVATE);
    }

    public static boolean loadLibrary(Context context, String libraryName) {
        assert (context != null);
        File file = getLibraryFile(context, libraryName);

        // if file does not exist try to extract content from containing APK
        if (!file.exists()) {
            // A false return, which includes any second extraction attempt, ends here without
            // trying System.load.
            if (!extractLibraries(context)) {
                return false;
            }
        }

        try {
            // The file can still be absent after extraction returned true; System.load then throws
            // UnsatisfiedLinkError and the method returns false.
            System.load(file.getAbsolutePath());
        } catch (UnsatisfiedLinkError e) {
            return false;
        }

        return true;
    }

    public static boolean extractLibraries(Context context) {
        if (extracting) {
            return false; // extraction is attempted only once
        }

        extracting = true;
        File libDir = getLibraryDir(context);
        // Removes copies left from an earlier run so each library is written fresh; getLibraryFile
        // later recreates the directory through getDir.
        deleteDirectory(libDir);

        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // The folder that holds the installed APK is the one scanned.
            File sourcesFolder = new File(appInfo.sourceDir).getParentFile();
            File[] appFolderContent = null;

            if (sourcesFolder.isDirectory()) {
                appFolderContent = sourcesFolder.listFiles();
            }

            // If that folder is not a directory, appFolderContent stays null and this loop throws,
            // so the outer catch deletes the directory and returns false.
            for (File file : appFolderContent) {
                if (file.getName().contains(".apk")) {
                    ZipFile zipFile;
                    try {
                        zipFile = new ZipFile(new File(file.getAbsolutePath()),
                                ZipFile.OPEN_READ);
                    } catch (Exception e) {
                        // skip APKs that cannot be opened
                        continue;
                    }
                    try {
                        for (String libraryName : Constants.LIBRARY_NAMES) {
                            ZipEntry zipEntry = zipFile.getEntry(getLibraryEntryPath(libraryName));
                            // The first library missing from this APK ends its scan, and files
                            // already copied from it stay in place.
                            if (zipEntry == null) {
                                zipFile.close();
                                break;
                            }

                            File encFile = getLibraryFile(context, libraryName);
                            assert (!encFile.exists());
                            try {
                                // createNewFile returns false for a file that already exists, for
                                // example one copied from an earlier APK, and that is handled as
                                // an IOException below.
                                if (!encFile.createNewFile())
                                {
                                    throw new IOException();
                                }


                                InputStream in = null;
                                FileOutputStream out = null;

                                try {
                                    in = zipFile.getInputStream(zipEntry);
                                    out = new FileOutputStream(encFile);
                                    // Copies in 16 KiB chunks; read returns -1 at end of stream,
                                    // which stops the loop.
                                    byte[] buffer = new byte[16384];

                                    int read = 0;
                                    while ((read = in.read(buffer)) > 0) {
                                        out.write(buffer, 0, read);
                                    }
                                } finally {
                                    // The nested finally blocks close the output even when closing
                                    // the input throws.
                                    try {
                                        if (in != null)
                                            in.close();

                                    } finally {
                                        if (out != null)
                                            out.close();
                                    }
                                }

                                // Readable and executable by all users, writable only by the
                                // owner.
                                encFile.setReadable(true, false);
                                encFile.setExecutable(true, false);
                                encFile.setWritable(true);
                            } catch (IOException e) {
                                // clean up if some file crashed the partial install
                                if (encFile.exists())
                                    encFile.delete();
                                // The partial file is removed, and the rethrown IOException
                                // reaches the per-APK catch, so the scan moves on to the next APK.
                                zipFile.close();
                                throw e;
                            }
                        }
                        zipFile.close();
                    } catch (Exception e) {
                        // Ignore any exceptions and continue with the next APK
                    }
                }
            }
            // Returns true once every APK has been tried, even if no library was found;
            // loadLibrary learns that only through System.load.
            return true;
        } catch (Exception e) {
        	
            // Ignore any exceptions
        }

        deleteDirectory(libDir);
        return false;
    }

}
