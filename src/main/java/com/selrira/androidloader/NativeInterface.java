package com.selrira.androidloader;

import android.os.Debug;
import android.util.Log;

import io.sentry.Attachment;
import io.sentry.Scope;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;

import app.dispatch2.CharAccessor;
import app.dispatch2.IntegerUnboxer;
import app.dispatch2.Strings;

public class NativeInterface {

    public static String xorKey;
    public static String primaryLibraryCipher;
    public static String fallbackKey;
    public static String fallbackCipher;
    public static String separatorKey;
    public static String separatorSeed;
    public static String logSeparator;
    public static String fallbackLibraryName;
    public static String primaryLibraryName;

    // Decodes the library names and the log separator, then loads the native library.
    static {
        Class floatType = float.class;
        for (int outer = 0; outer != 5; outer = 5) {
            String fallbackKeyValue = null;
            for (int middle = 0; middle != 4; middle = 4) {
                float[] prbMixed = null;
                for (int inner = 0; inner != 2; inner = 2) {
                    prbMixed = (float[]) Array.newInstance(floatType, new int[]{17});
                    prbMixed[0] = 91.03332F;
                    prbMixed[1] = 65.76204F;
                    prbMixed[2] = 86.309875F;
                    prbMixed[3] = 46.127296F;
                    prbMixed[4] = 55.59845F;
                    prbMixed[5] = 60.094337F;
                    prbMixed[6] = 97.80979F;
                    prbMixed[7] = 20.102505F;
                    prbMixed[8] = 89.54314F;
                    prbMixed[9] = 95.3889F;
                    prbMixed[10] = 96.4179F;
                    prbMixed[11] = 10.984556F;
                    prbMixed[12] = 97.914795F;
                    prbMixed[13] = 80.462006F;
                    prbMixed[14] = 21.158783F;
                    prbMixed[15] = 52.04013F;
                    prbMixed[16] = 75.25725F;
                }
                String xorKeyValue = new String();
                for (int j = 0; j < 17; j++) {
                    xorKeyValue = Strings.append(xorKeyValue, (char) ((int) prbMixed[j] ^ "".charAt(j)));
                }
                NativeInterface.xorKey = xorKeyValue;

                float[] fbrMixed = (float[]) Array.newInstance(floatType, new int[]{6});
                fbrMixed[0] = 67.19686F;
                fbrMixed[1] = 2.8426762F;
                fbrMixed[2] = 74.058136F;
                fbrMixed[3] = 92.96451F;
                fbrMixed[4] = 58.49256F;
                fbrMixed[5] = 60.89635F;
                String primaryCipherValue = new String();
                for (int j = 0; j < 6; j++) {
                    primaryCipherValue = Strings.append(primaryCipherValue, (char) ((int) fbrMixed[j] ^ "".charAt(j)));
                }
                primaryLibraryCipher = primaryCipherValue;

                float[] fallbackKeyMixed = (float[]) Array.newInstance(floatType, new int[]{20});
                fallbackKeyMixed[0] = 81.121414F;
                fallbackKeyMixed[1] = 28.503635F;
                fallbackKeyMixed[2] = 45.918858F;
                fallbackKeyMixed[3] = 39.625095F;
                fallbackKeyMixed[4] = 90.91756F;
                fallbackKeyMixed[5] = 25.816929F;
                fallbackKeyMixed[6] = 86.2088F;
                fallbackKeyMixed[7] = 27.432875F;
                fallbackKeyMixed[8] = 60.995018F;
                fallbackKeyMixed[9] = 34.727932F;
                fallbackKeyMixed[10] = 33.194054F;
                fallbackKeyMixed[11] = 8.643957F;
                fallbackKeyMixed[12] = 63.88488F;
                fallbackKeyMixed[13] = 7.292729F;
                fallbackKeyMixed[14] = 2.1576273F;
                fallbackKeyMixed[15] = 94.124374F;
                fallbackKeyMixed[16] = 90.54143F;
                fallbackKeyMixed[17] = 74.61108F;
                fallbackKeyMixed[18] = 48.2851F;
                fallbackKeyMixed[19] = 98.2944F;
                fallbackKeyValue = new String();
                for (int j = 0; j < 20; j++) {
                    fallbackKeyValue = Strings.append(fallbackKeyValue, (char) ((int) fallbackKeyMixed[j] ^ "".charAt(j)));
                }
            }
            fallbackKey = fallbackKeyValue;
            String fbcBytes = new String();
            for (int i = 0; i < 7; i++) {
                fbcBytes = Strings.append(fbcBytes, (char) ("".charAt(i) ^ "".charAt(i)));
            }
            fallbackCipher = fbcBytes;
            String keyBytes = new String();
            for (int i = 0; i < 3; i++) {
                keyBytes = Strings.append(keyBytes, (char) ("".charAt(i) + (2 << i) ^ "".charAt(i)));
            }
            separatorKey = keyBytes;
            String seedBytes = new String();
            for (int i = 0; i < 1; i++) {
                seedBytes = Strings.append(seedBytes, (char) ("".charAt(i) + (2 << i) ^ "".charAt(i)));
            }
            separatorSeed = seedBytes;
            String key = separatorKey;
            String seed = seedBytes;
            String lgSeparator = new String();
            for (int i = 0; i < seed.length(); i++) {
                lgSeparator = Strings.append(lgSeparator, (char) (seed.charAt(i) ^ key.charAt(i)));
            }
            logSeparator = lgSeparator;

            String fbc = fallbackCipher;
            String fbk = fallbackKey;
            String fbLibName = new String();
            for (int i = 0; i < fbc.length(); i++) {
                fbLibName = Strings.append(fbLibName, (char) (fbc.charAt(i) ^ fbk.charAt(i)));
            }
            fallbackLibraryName = fbLibName;

            String prb_cipher = primaryLibraryCipher;
            String prb_key = NativeInterface.xorKey;
            String prb_lib_name = new String();
            for (int i = 0; i < prb_cipher.length(); i++) {
                prb_lib_name = Strings.append(prb_lib_name, (char) (prb_cipher.charAt(i) ^ prb_key.charAt(i)));
            }
            primaryLibraryName = prb_lib_name;

            if (!Debug.isDebuggerConnected()) {
                break;
            }
            System.exit(-1);
        }
        dispatchInit((Object[]) Array.newInstance(Object.class, new int[]{0}), 1);
    }

    public NativeInterface() {
        if (Debug.isDebuggerConnected()) {
            System.exit(-1);
        }
    }

    private static void loadNativeLibrary() {
        if (Debug.isDebuggerConnected()) {
            System.exit(-1);
        }
        try {
            System.loadLibrary(primaryLibraryName);
        } catch (UnsatisfiedLinkError primaryError) {
            try {
                System.loadLibrary(fallbackLibraryName);
            } catch (UnsatisfiedLinkError fallbackError) {
            }
        }
    }

    public static native String getVersion();

    public static void log(int level, String message, Throwable throwable) {
        StringWriter writer = null;
        for (int pass = 0; pass != 2; pass = 2) {
            if (Debug.isDebuggerConnected()) {
                System.exit(-1);
            }
            writer = new StringWriter();
        }

        throwable.printStackTrace(new PrintWriter(writer));
        String extendedMessage = message + logSeparator + writer.toString();
        Object[] args = (Object[]) Array.newInstance(Object.class, new int[]{2});
        args[1] = extendedMessage;
        args[0] = level;
        dispatchInit(args, 0);
    }

    public static native void log(int level, String message);

    public static native int init(String appName, boolean enableLogForwarding);

    public static native int load(String loaderPath);

    // Call dispatchers: the op code selects which operation runs.
    public static Object dispatchInit(Object[] args, int op) {
        if (1 == op) {
            loadNativeLibrary();
            return null;
        }
        if (op == 0) {
            log(((Integer) args[0]).intValue(), (String) args[1]);
        }
        return null;
    }

    public static Object dispatchToString(Object[] args, int op) {
        if (5 == op) {
            return ((StringBuilder) args[0]).toString();
        }
        return null;
    }

    public static Object dispatchScopeAttachment(Object[] args, int op) {
        if (9 == op) {
            System.exit((Integer) args[0]);
            return null;
        }
        if (8 == op) {
            return Debug.isDebuggerConnected();
        }
        if (7 == op) {
            Scope scope = (Scope) args[0];
            Attachment attachment = (Attachment) args[1];
            scope.addAttachment(attachment);
            return null;
        }
        if (6 == op) {
            System.exit((Integer) args[0]);
        }
        return null;
    }

    public static Object dispatchSubstring(Object[] args, int op) {
        if (51 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        return null;
    }

    public static Object dispatchSubstringLength(Object[] args, int op) {
        if (44 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        if (43 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        if (42 == op) {
            return ((String) args[0]).length();
        }
        return null;
    }

    public static Object dispatchStringLength(Object[] args, int op) {
        for (int pass = 0; pass != 2; pass = 2) {
            if (73 == op) {
                return ((String) args[0]).length();
            }
        }
        if (72 == op) {
            return ((StringBuilder) args[0]).toString();
        }
        return null;
    }

    public static Object dispatchConfigureScope(Object[] args, int op) {
        int state = 0;
        while (true) {
            if (state != 3) {
                for (int pass = 0; pass != 2; pass = 2) {
                    if (4 == op) {
                        Sentry.configureScope((ScopeCallback) args[0]);
                        return null;
                    }
                }
                if (3 == op) {
                    System.exit((Integer) args[0]);
                    return null;
                }
                if (2 != op) {
                    state = 3;
                    continue;
                }
            } else {
                if (1 == op) {
                    System.exit((Integer) args[0]);
                    return null;
                }
                if (op != 0) {
                    return null;
                }
            }
            return Debug.isDebuggerConnected();
        }
    }

    public static Object dispatchDebuggerCheck(Object[] args, int op) {
        if (5 == op) {
            return Debug.isDebuggerConnected();
        }
        return null;
    }

    public static Object dispatchStringOpsA(Object[] args, int op) {
        int state = 0;
        while (state != 3) {
            if (63 == op) {
                String str = (String) args[0];
                return CharAccessor.charAt((Integer) args[1], str);
            }
            if (62 == op) {
                return ((String) args[0]).length();
            }
            if (61 == op) {
                return ((StringBuilder) args[0]).toString();
            }
            if (60 == op) {
                String str = (String) args[0];
                return CharAccessor.charAt((Integer) args[1], str);
            }
            if (59 == op) {
                state = 3;
                continue;
            }
            if (58 == op) {
                return ((String) args[0]).length();
            }
            if (57 == op) {
                return ((StringBuilder) args[0]).toString();
            }
            if (56 == op) {
                String str = (String) args[0];
                return CharAccessor.charAt((Integer) args[1], str);
            }
            if (55 == op) {
                String str = (String) args[0];
                return CharAccessor.charAt((Integer) args[1], str);
            }
            return null;
        }
        String str = (String) args[0];
        return CharAccessor.charAt((Integer) args[1], str);
    }

    public static Object dispatchStringOpsB(Object[] args, int op) {
        int state = 0;
        while (state != 2) {
            if (68 == op) {
                return ((StringBuilder) args[0]).toString();
            }
            if (67 == op) {
                state = 2;
                continue;
            }
            if (66 == op) {
                return ((String) args[0]).length();
            }
            if (65 == op) {
                return ((StringBuilder) args[0]).toString();
            }
            if (64 == op) {
                String str = (String) args[0];
                return CharAccessor.charAt((Integer) args[1], str);
            }
            return null;
        }
        String str = (String) args[0];
        return CharAccessor.charAt((Integer) args[1], str);
    }

    public static Object dispatchStringOpsC(Object[] args, int op) {
        int outerState = 0;
        outer:
        while (outerState != 5) {
            int innerState = 0;
            while (innerState != 2) {
                if (41 == op) {
                    return ((StringBuilder) args[0]).toString();
                }
                if (40 == op) {
                    innerState = 2;
                    continue;
                }
                if (39 == op) {
                    return ((String) args[0]).length();
                }
                if (38 == op) {
                    return ((StringBuilder) args[0]).toString();
                }
                if (37 == op) {
                    String str = (String) args[0];
                    return CharAccessor.charAt((Integer) args[1], str);
                }
                if (36 == op) {
                    String str = (String) args[0];
                    return CharAccessor.charAt((Integer) args[1], str);
                }
                if (35 == op) {
                    return ((String) args[0]).length();
                }
                if (34 == op) {
                    return ((StringBuilder) args[0]).toString();
                }
                if (33 == op) {
                    String str = (String) args[0];
                    return CharAccessor.charAt((Integer) args[1], str);
                }
                if (32 == op) {
                    String str = (String) args[0];
                    return CharAccessor.charAt((Integer) args[1], str);
                }
                if (31 == op) {
                    return ((String) args[0]).length();
                }
                if (30 == op) {
                    return ((StringBuilder) args[0]).toString();
                }
                if (29 == op) {
                    String str = (String) args[0];
                    return CharAccessor.charAt((Integer) args[1], str);
                }
                if (28 == op) {
                    return ((String) args[0]).length();
                }
                outerState = 5;
                continue outer;
            }
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        if (27 == op) {
            return ((StringBuilder) args[0]).toString();
        }
        if (26 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        if (25 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        if (24 == op) {
            return ((String) args[0]).length();
        }
        if (23 == op) {
            return ((StringBuilder) args[0]).toString();
        }
        if (22 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        if (21 == op) {
            return ((String) args[0]).length();
        }
        return null;
    }

    public static Object dispatchExitOrSubstring(Object[] args, int op) {
        if (95 == op) {
            System.exit((Integer) args[0]);
            return null;
        }
        if (94 == op) {
            return Debug.isDebuggerConnected();
        }
        if (93 == op) {
            return ((StringBuilder) args[0]).toString();
        }
        if (92 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        return null;
    }

    public static Object dispatchIntOrStr(Object[] args, int op) {
        int value;
        if (7 == op) {
            value = IntegerUnboxer.intValue((Integer) args[0]);
        } else {
            if (6 != op) {
                return null;
            }
            String tag = (String) args[0];
            String msg = (String) args[1];
            value = Log.d(tag, msg);
        }
        return value;
    }

    public static Object dispatchStringOpsD(Object[] args, int op) {
        for (int pass = 0; pass != 2; pass = 2) {
            if (91 == op) {
                return ((String) args[0]).length();
            }
        }
        if (90 == op) {
            return ((StringBuilder) args[0]).toString();
        }
        if (89 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        if (88 == op) {
            return ((String) args[0]).length();
        }
        if (87 == op) {
            return ((StringBuilder) args[0]).toString();
        }
        if (86 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        if (85 == op) {
            return ((String) args[0]).length();
        }
        return null;
    }

    public static Object dispatchStringOpsE(Object[] args, int op) {
        for (int pass = 0; pass != 2; pass = 2) {
            if (54 == op) {
                return ((String) args[0]).length();
            }
        }
        if (53 == op) {
            return ((StringBuilder) args[0]).toString();
        }
        if (52 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        return null;
    }

    public static Object dispatchStringOpsF(Object[] args, int op) {
        for (int pass = 0; pass != 2; pass = 2) {
            if (80 == op) {
                return ((StringBuilder) args[0]).toString();
            }
            if (79 != op) {
                return null;
            }
        }
        String str = (String) args[0];
        return CharAccessor.charAt((Integer) args[1], str);
    }

    public static Object dispatchStringOpsG(Object[] args, int op) {
        for (int pass = 0; pass != 2; pass = 2) {
            if (50 == op) {
                return ((String) args[0]).length();
            }
        }
        if (49 == op) {
            return ((StringBuilder) args[0]).toString();
        }
        if (48 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        if (47 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        if (46 == op) {
            return ((String) args[0]).length();
        }
        if (45 == op) {
            return ((StringBuilder) args[0]).toString();
        }
        return null;
    }

    public static Object dispatchStringOpsH(Object[] args, int op) {
        int state = 0;
        while (state != 2) {
            if (84 == op) {
                return ((StringBuilder) args[0]).toString();
            }
            if (83 == op) {
                state = 2;
                continue;
            }
            if (82 == op) {
                String str = (String) args[0];
                return CharAccessor.charAt((Integer) args[1], str);
            }
            if (81 == op) {
                return ((String) args[0]).length();
            }
            return null;
        }
        String str = (String) args[0];
        return CharAccessor.charAt((Integer) args[1], str);
    }

    public static Object dispatchStringOpsI(Object[] args, int op) {
        for (int pass = 0; pass != 3; pass = 3) {
            if (78 == op) {
                String str = (String) args[0];
                return CharAccessor.charAt((Integer) args[1], str);
            }
            if (77 == op) {
                return ((String) args[0]).length();
            }
            if (76 == op) {
                return ((StringBuilder) args[0]).toString();
            }
            if (75 == op) {
                String str = (String) args[0];
                return CharAccessor.charAt((Integer) args[1], str);
            }
            if (74 != op) {
                return null;
            }
        }
        String str = (String) args[0];
        return CharAccessor.charAt((Integer) args[1], str);
    }

    public static Object dispatchDebuggerExit(Object[] args, int op) {
        if (4 == op) {
            return IntegerUnboxer.intValue((Integer) args[0]);
        }
        Object exitCode;
        if (3 == op) {
            exitCode = args[0];
        } else {
            if (2 == op) {
                return Debug.isDebuggerConnected();
            }
            if (1 != op) {
                if (op == 0) {
                    return Debug.isDebuggerConnected();
                }
                return null;
            }
            exitCode = args[0];
        }
        System.exit((Integer) exitCode);
        return null;
    }

    public static Object dispatchCharOrLength(Object[] args, int op) {
        if (71 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        if (70 == op) {
            String str = (String) args[0];
            return CharAccessor.charAt((Integer) args[1], str);
        }
        if (69 == op) {
            return ((String) args[0]).length();
        }
        return null;
    }

    public static Object dispatchLogOrExit(Object[] args, int op) {
        int state = 0;
        while (state != 4) {
            for (int pass = 0; pass != 3; pass = 3) {
                if (20 == op) {
                    System.exit((Integer) args[0]);
                    return null;
                }
                if (19 == op) {
                    return Debug.isDebuggerConnected();
                }
                if (18 == op) {
                    return Log.d((String) args[0], (String) args[1]);
                }
                if (17 == op) {
                    return ((StringBuilder) args[0]).toString();
                }
            }
            if (16 == op) {
                return IntegerUnboxer.intValue((Integer) args[0]);
            }
            if (15 == op) {
                return Log.d((String) args[0], (String) args[1]);
            }
            if (14 == op) {
                return ((StringBuilder) args[0]).toString();
            }
            if (13 == op) {
                state = 4;
                continue;
            }
            if (12 == op) {
                return Log.d((String) args[0], (String) args[1]);
            }
            if (11 == op) {
                return ((StringBuilder) args[0]).toString();
            }
            if (10 == op) {
                return IntegerUnboxer.intValue((Integer) args[0]);
            }
            if (9 == op) {
                return Log.d((String) args[0], (String) args[1]);
            }
            if (8 == op) {
                return ((StringBuilder) args[0]).toString();
            }
            return null;
        }
        return IntegerUnboxer.intValue((Integer) args[0]);
    }
}
