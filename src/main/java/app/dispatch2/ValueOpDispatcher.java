package app.dispatch2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;

import com.selrira.androidloader.NativeInterface;

import java.lang.reflect.Array;

/**
 * Static dispatch tables. Each method takes an argument array and an int code, runs the one
 * operation that code selects, and returns the result boxed as Object. A code the method does not
 * handle returns null rather than failing. The casts in each branch are the argument contract. A
 * wrong type throws ClassCastException, a short array throws ArrayIndexOutOfBoundsException, and a
 * null array or a null slot that gets unboxed throws NullPointerException. CharAccessor.charAt
 * takes the index first and the string second.
 */
public final class ValueOpDispatcher {

    /**
     * BASE_CODE is set to 0 here and never changed, so it is always 0. Because it is assigned in a
     * static block it is not a compile-time constant, and reading it triggers class
     * initialization.
     */
    public static final int BASE_CODE;
    static {
        BASE_CODE = 0;
        Object[] args = null;
        Integer exitCode = null;
        int state = 0;
        while (true) {
            if (state == 2) {
                // state becomes 2 only after args is allocated, so this store never hits a null
                // array.
                args[0] = exitCode;
                DebugGuard.dispatch(args, 9);
                break;
            }
            // The result is cast to Boolean and unboxed. A null or non-Boolean result fails class
            // initialization with ExceptionInInitializerError, and the class stays unusable for
            // the rest of the process.
            if (!(Boolean) DebugGuard.dispatch((Object[]) Array.newInstance(Object.class, new int[]{0}), 8)) {
                break;
            }
            // The loop makes at most two passes. The first asks DebugGuard code 8; only if that
            // reports true does this one-element array holding -1 get built for code 9 on the
            // second pass.
            args = (Object[]) Array.newInstance(Object.class, new int[]{1});
            exitCode = -1;
            state = 2;
        }
    }

    /**
     * Handles codes 196 to 218. Codes 206 and 202 end the process with args[0] as the exit status,
     * and 199 reports Debug.isDebuggerConnected(). The rest unwrap args[0] or read through
     * CharAccessor.charAt.
     */
    public static Object dispatchValueOrExit(Object[] paramArrayOfObject, int paramInt) {
        // The loop body runs exactly once.
        for (int i = 0; i != 2; i = 2) {
            if (218 == paramInt) {
                return ((Character) paramArrayOfObject[0]).charValue();
            }
        }
        if (217 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (216 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (215 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (214 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (213 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        if (212 == paramInt) {
            return ((Character) paramArrayOfObject[0]).charValue();
        }
        if (211 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (210 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (209 == paramInt) {
            return ((Character) paramArrayOfObject[0]).charValue();
        }
        if (208 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (207 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        Object exitCode;
        if (206 == paramInt) {
            exitCode = paramArrayOfObject[0];
        } else {
            if (205 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
            if (204 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
            if (203 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
            if (202 != paramInt) {
                if (201 == paramInt) {
                    return ((Integer) paramArrayOfObject[0]).intValue();
                }
                if (200 == paramInt) {
                    return ((Boolean) paramArrayOfObject[0]).booleanValue();
                }
                if (199 == paramInt) {
                    return Debug.isDebuggerConnected();
                }
                if (198 == paramInt) {
                    return ((Boolean) paramArrayOfObject[0]).booleanValue();
                }
                if (197 == paramInt) {
                    return ((Boolean) paramArrayOfObject[0]).booleanValue();
                }
                if (196 == paramInt) {
                    return ((Boolean) paramArrayOfObject[0]).booleanValue();
                }
                return null;
            }
            exitCode = paramArrayOfObject[0];
        }
        // System.exit does not return normally, so this return only satisfies the compiler.
        System.exit(((Integer) exitCode).intValue());
        return null;
    }

    /**
     * Handles codes 138 to 149. Codes 147, 143 and 139 exit with args[0]; 148, 144, 140 and 138
     * query the debugger. Code 146 returns args[0] as an int by way of the line after the inner
     * loop.
     */
    public static Object dispatchDebuggerOrExit(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        outer:
        while (i != 4) {
            int j = 0;
            while (j != 3) {
                for (int k = 0; k != 2; k = 2) {
                    if (149 == paramInt) {
                        return ((Boolean) paramArrayOfObject[0]).booleanValue();
                    }
                }
                if (148 == paramInt) {
                    return Debug.isDebuggerConnected();
                }
                Object exitCode;
                if (147 == paramInt) {
                    exitCode = paramArrayOfObject[0];
                } else {
                    if (146 == paramInt) {
                        // Leaving the inner loop lands on the int return below, which only code
                        // 146 reaches.
                        j = 3;
                        continue;
                    }
                    if (145 == paramInt) {
                        return ((Boolean) paramArrayOfObject[0]).booleanValue();
                    }
                    if (144 == paramInt) {
                        return Debug.isDebuggerConnected();
                    }
                    if (143 == paramInt) {
                        System.exit(((Integer) paramArrayOfObject[0]).intValue());
                        // System.exit does not return normally; this only gives the branch a path
                        // that ends in null.
                        i = 4;
                        continue outer;
                    }
                    if (142 == paramInt) {
                        return ((Integer) paramArrayOfObject[0]).intValue();
                    }
                    if (141 == paramInt) {
                        return ((Boolean) paramArrayOfObject[0]).booleanValue();
                    }
                    if (140 == paramInt) {
                        return Debug.isDebuggerConnected();
                    }
                    if (139 != paramInt) {
                        if (138 == paramInt) {
                            return Debug.isDebuggerConnected();
                        }
                        return null;
                    }
                    exitCode = paramArrayOfObject[0];
                }
                System.exit(((Integer) exitCode).intValue());
                return null;
            }
            // Reached only for code 146.
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        return null;
    }

    /**
     * Handles codes 166 to 171. Code 170 returns Log.e's int result for tag args[0], message
     * args[1] and throwable args[2]. Code 167 exits with args[0].
     */
    public static Object dispatchLogThrowable(Object[] paramArrayOfObject, int paramInt) {
        for (int i = 0; i != 2; i = 2) {
            if (171 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
        }
        if (170 == paramInt) {
            return Log.e((String) paramArrayOfObject[0], (String) paramArrayOfObject[1], (Throwable) paramArrayOfObject[2]);
        }
        if (169 == paramInt) {
            return ((Boolean) paramArrayOfObject[0]).booleanValue();
        }
        if (168 == paramInt) {
            return Debug.isDebuggerConnected();
        }
        if (167 == paramInt) {
            System.exit(((Integer) paramArrayOfObject[0]).intValue());
            return null;
        }
        if (166 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        return null;
    }

    /**
     * Handles codes 295 to 298. Code 297 leaves the loop and returns args[0] as an int.
     */
    public static Object dispatchStringBuilderOps(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 2) {
            if (298 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (297 == paramInt) {
                i = 2;
                continue;
            }
            if (296 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (295 == paramInt) {
                return ((Character) paramArrayOfObject[0]).charValue();
            }
            return null;
        }
        // Reached only for code 297.
        return ((Integer) paramArrayOfObject[0]).intValue();
    }

    /**
     * Handles codes 230 to 236; nothing here exits or logs.
     */
    public static Object dispatchCharOrConcat(Object[] paramArrayOfObject, int paramInt) {
        for (int i = 0; i != 2; i = 2) {
            if (236 == paramInt) {
                return ((Character) paramArrayOfObject[0]).charValue();
            }
        }
        if (235 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (234 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (233 == paramInt) {
            return ((Character) paramArrayOfObject[0]).charValue();
        }
        if (232 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (231 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (230 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        return null;
    }

    /**
     * Handles codes 182 to 191; nothing here exits or logs.
     */
    public static Object dispatchStringOrCharOps(Object[] paramArrayOfObject, int paramInt) {
        for (int i = 0; i != 2; i = 2) {
            if (191 == paramInt) {
                return ((Character) paramArrayOfObject[0]).charValue();
            }
        }
        if (190 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (189 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (188 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (187 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (186 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        if (185 == paramInt) {
            return ((Character) paramArrayOfObject[0]).charValue();
        }
        if (184 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (183 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (182 == paramInt) {
            return ((Character) paramArrayOfObject[0]).charValue();
        }
        return null;
    }

    /**
     * Handles codes 110 to 116. Code 112 leaves the loop and reads a character the same way as 116
     * and 113.
     */
    public static Object dispatchStringLookup(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 3) {
            if (116 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (115 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (114 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (113 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (112 == paramInt) {
                i = 3;
                continue;
            }
            if (111 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (110 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            return null;
        }
        // Reached only for code 112.
        String str = (String) paramArrayOfObject[0];
        return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
    }

    /**
     * Handles codes 79 to 81.
     */
    public static Object dispatchStringLengthOps(Object[] paramArrayOfObject, int paramInt) {
        for (int i = 0; i != 2; i = 2) {
            if (81 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
        }
        if (80 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (79 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        return null;
    }

    /**
     * Handles codes 221 to 226. Code 222 leaves the loop and returns args[0] as an int.
     */
    public static Object dispatchIntOrCharOps(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 3) {
            if (226 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (225 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
            if (224 == paramInt) {
                return ((Character) paramArrayOfObject[0]).charValue();
            }
            if (223 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (222 == paramInt) {
                i = 3;
                continue;
            }
            if (221 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            return null;
        }
        return ((Integer) paramArrayOfObject[0]).intValue();
    }

    /**
     * Works in two stages. The inner loop handles 91 to 104, and code 100 leaves only that loop
     * and reads a character. Any other code skips past the outer loop to the 82 to 90 checks.
     * Codes outside 82 to 104 return null.
     */
    public static Object dispatchStringChainOps(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        outer:
        while (i != 5) {
            int j = 0;
            while (j != 3) {
                if (104 == paramInt) {
                    String str = (String) paramArrayOfObject[0];
                    return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
                }
                if (103 == paramInt) {
                    return ((String) paramArrayOfObject[0]).length();
                }
                if (102 == paramInt) {
                    return ((StringBuilder) paramArrayOfObject[0]).toString();
                }
                if (101 == paramInt) {
                    String str = (String) paramArrayOfObject[0];
                    return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
                }
                if (100 == paramInt) {
                    j = 3;
                    continue;
                }
                if (99 == paramInt) {
                    return ((String) paramArrayOfObject[0]).length();
                }
                if (98 == paramInt) {
                    return ((StringBuilder) paramArrayOfObject[0]).toString();
                }
                if (97 == paramInt) {
                    String str = (String) paramArrayOfObject[0];
                    return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
                }
                if (96 == paramInt) {
                    return ((String) paramArrayOfObject[0]).length();
                }
                if (95 == paramInt) {
                    return ((StringBuilder) paramArrayOfObject[0]).toString();
                }
                if (94 == paramInt) {
                    String str = (String) paramArrayOfObject[0];
                    return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
                }
                if (93 == paramInt) {
                    return ((String) paramArrayOfObject[0]).length();
                }
                if (92 == paramInt) {
                    return ((StringBuilder) paramArrayOfObject[0]).toString();
                }
                if (91 == paramInt) {
                    String str = (String) paramArrayOfObject[0];
                    return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
                }
                // Every code not matched above leaves both loops, so the 82 to 90 checks below
                // run.
                i = 5;
                continue outer;
            }
            // Reached only for code 100.
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (90 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (89 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        if (88 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (87 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (86 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (85 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        if (84 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (83 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (82 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        return null;
    }

    /**
     * Handles codes 71 to 74.
     */
    public static Object dispatchLengthOrString(Object[] paramArrayOfObject, int paramInt) {
        for (int i = 0; i != 2; i = 2) {
            if (74 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
        }
        if (73 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (72 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (71 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        return null;
    }

    /**
     * Handles codes 61 to 67. Code 66 leaves the loop and reads a character.
     */
    public static Object dispatchStringBuilderOrLookup(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 2) {
            if (67 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (66 == paramInt) {
                i = 2;
                continue;
            }
            if (65 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (64 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (63 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (62 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (61 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            return null;
        }
        String str = (String) paramArrayOfObject[0];
        return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
    }

    /**
     * Handles codes 44 to 53.
     */
    public static Object dispatchStringCompare(Object[] paramArrayOfObject, int paramInt) {
        for (int i = 0; i != 2; i = 2) {
            if (53 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
        }
        if (52 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (51 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (50 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (49 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        if (48 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (47 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (46 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (45 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        if (44 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        return null;
    }

    /**
     * Handles codes 68 to 70. Code 69 leaves the loop and reads a character.
     */
    public static Object dispatchStringBuilderLength(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 2) {
            if (70 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (69 == paramInt) {
                i = 2;
                continue;
            }
            if (68 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            return null;
        }
        String str = (String) paramArrayOfObject[0];
        return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
    }

    /**
     * Handles codes 0 to 4. Codes 0, 2 and 4 return Debug.isDebuggerConnected(), and 1 and 3 exit
     * with args[0]. Other codes return null.
     */
    public static Boolean dispatch(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        outer:
        while (i != 3) {
            int j = 0;
            while (j != 2) {
                // Codes 4 and 2 skip the remaining checks and fall straight to the debugger query.
                if (4 != paramInt) {
                    if (3 == paramInt) {
                        System.exit(((Integer) paramArrayOfObject[0]).intValue());
                        j = 2;
                        continue;
                    }
                    if (2 != paramInt) {
                        if (1 == paramInt) {
                            // Leaves both loops so code 1 reaches the exit at the bottom.
                            i = 3;
                            continue outer;
                        }
                        if (paramInt != 0) {
                            return null;
                        }
                    }
                }
                return Debug.isDebuggerConnected();
            }
            // Reached only after code 3's System.exit, which does not return normally.
            return null;
        }
        System.exit(((Integer) paramArrayOfObject[0]).intValue());
        return null;
    }

    /**
     * Handles codes 20 to 22: 20 returns the length of args[0], 21 and 22 its character at args[1].
     */
    public static Object dispatchStringOp(Object[] paramArrayOfObject, int paramInt) {
        if (20 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        String str = (String) paramArrayOfObject[0];
        return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
    }

    /**
     * Handles codes 23 to 26: 24 returns the length of args[0], 25 its character at args[1], and
     * 23 and 26 the text of the StringBuilder in args[0].
     */
    public static Object dispatchBuilderOp(Object[] paramArrayOfObject, int paramInt) {
        if (24 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        if (25 == paramInt) {
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], (String) paramArrayOfObject[0]);
        }
        return ((StringBuilder) paramArrayOfObject[0]).toString();
    }

    /**
     * Handles codes 17 to 19: 17 queries the debugger, 18 exits with args[0], and 19 returns
     * Log.d's result for tag args[0] and message args[1].
     */
    public static Object dispatchEventOp(Object[] paramArrayOfObject, int paramInt) {
        if (19 == paramInt) {
            return Log.d((String) paramArrayOfObject[0], (String) paramArrayOfObject[1]);
        }
        if (18 == paramInt) {
            System.exit(((Integer) paramArrayOfObject[0]).intValue());
            return null;
        }
        return (17 == paramInt) ? Debug.isDebuggerConnected() : null;
    }

    /**
     * Handles codes 192 to 195.
     */
    public static Object dispatchDebugOrString(Object[] paramArrayOfObject, int paramInt) {
        if (195 == paramInt) {
            return Debug.isDebuggerConnected();
        }
        if (194 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (193 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (192 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        return null;
    }

    /**
     * Handles codes 270 to 274.
     */
    public static Object dispatchStringLookupOrInt(Object[] paramArrayOfObject, int paramInt) {
        if (274 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (273 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (272 == paramInt) {
            return ((Character) paramArrayOfObject[0]).charValue();
        }
        if (271 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (270 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        return null;
    }

    /**
     * Handles codes 117 to 126. Code 122 leaves the loop and returns the length of args[0].
     */
    public static Object dispatchStringLookupChain(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 3) {
            if (126 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (125 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (124 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (123 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (122 == paramInt) {
                i = 3;
                continue;
            }
            if (121 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (120 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (119 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (118 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (117 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            return null;
        }
        return ((String) paramArrayOfObject[0]).length();
    }

    /**
     * Handles codes 0 to 19. Codes 6, 8, 9, 10, 18 and 19 pass level args[0] and message args[1]
     * to NativeInterface.log and return null. Codes 0, 2, 4, 11 and 16 query the debugger, and 1,
     * 3, 5, 12 and 17 exit. Code 13 reads meta-data, 15 splits a string, 7 converts a
     * StringBuilder and 14 returns a length.
     */
    public static Object dispatchNativeLogOrSplit(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 2) {
            if (19 == paramInt) {
                NativeInterface.log(((Integer) paramArrayOfObject[0]).intValue(), (String) paramArrayOfObject[1]);
                // Ending the loop here returns null, so 19 behaves exactly like 18.
                i = 2;
                continue;
            }
            if (18 == paramInt) {
                NativeInterface.log(((Integer) paramArrayOfObject[0]).intValue(), (String) paramArrayOfObject[1]);
                return null;
            }
            if (17 == paramInt) {
                System.exit(((Integer) paramArrayOfObject[0]).intValue());
                return null;
            }
            if (16 == paramInt) {
                return Debug.isDebuggerConnected();
            }
            if (15 == paramInt) {
                // String.split treats args[1] as a regular expression, so "." or "|" must be
                // escaped. Trailing empty strings are dropped: "a,b,," split on "," gives two
                // elements.
                return ((String) paramArrayOfObject[0]).split((String) paramArrayOfObject[1]);
            }
            if (14 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (13 == paramInt) {
                return readMetaData((Context) paramArrayOfObject[0], (String) paramArrayOfObject[1]);
            }
            if (12 == paramInt) {
                System.exit(((Integer) paramArrayOfObject[0]).intValue());
                return null;
            }
            if (11 == paramInt) {
                return Debug.isDebuggerConnected();
            }
            if (10 == paramInt) {
                NativeInterface.log(((Integer) paramArrayOfObject[0]).intValue(), (String) paramArrayOfObject[1]);
                return null;
            }
            if (9 == paramInt) {
                NativeInterface.log(((Integer) paramArrayOfObject[0]).intValue(), (String) paramArrayOfObject[1]);
                return null;
            }
            if (8 == paramInt) {
                NativeInterface.log(((Integer) paramArrayOfObject[0]).intValue(), (String) paramArrayOfObject[1]);
                return null;
            }
            if (7 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (6 == paramInt) {
                NativeInterface.log(((Integer) paramArrayOfObject[0]).intValue(), (String) paramArrayOfObject[1]);
                return null;
            }
            if (5 == paramInt) {
                System.exit(((Integer) paramArrayOfObject[0]).intValue());
                return null;
            }
            if (4 == paramInt) {
                return Debug.isDebuggerConnected();
            }
            if (3 == paramInt) {
                System.exit(((Integer) paramArrayOfObject[0]).intValue());
                return null;
            }
            if (2 == paramInt) {
                return Debug.isDebuggerConnected();
            }
            if (1 == paramInt) {
                System.exit(((Integer) paramArrayOfObject[0]).intValue());
                return null;
            }
            if (paramInt == 0) {
                return Debug.isDebuggerConnected();
            }
            // Codes outside 0 to 19 fall out of the loop to null.
            break;
        }
        return null;
    }

    // Looks up an entry of the application's meta-data bundle through the dispatcher.
    public static Object readMetaData(Context ctx, String keyName) {
        // The DebugGuard code 2 check runs before the null-context test, so it happens on every
        // call, including ones that end up returning null. Its result is cast and unboxed outside
        // the try block, so a null or non-Boolean result reaches the caller as an exception rather
        // than as a null return.
        Boolean debuggerConnected = (Boolean) DebugGuard.dispatch((Object[]) Array.newInstance( Object.class, new int[] {0} ), 2 );
        if(debuggerConnected) {
            Object[] args = (Object[]) Array.newInstance( Object.class, new int[] {1} );
            args[0] = -1;
            // Code 3 receives -1 only when code 2 reported true. Once this call returns, the
            // lookup below proceeds as usual.
            DebugGuard.dispatch( args, 3 );
        }
        // A null context returns null before any PackageManager work, but after the debugger check
        // above.
        if (null == ctx) {
            return null;
        }
        // Every failure inside the try is swallowed and the method returns null. That includes a
        // NullPointerException when the ApplicationInfo is null and a ClassCastException from an
        // unexpected dispatch result. Callers therefore cannot tell a missing key from a failed
        // lookup.
        try {
            Object[] args = (Object[]) Array.newInstance( Object.class, new int[] {1} );
            args[0] = ctx;
            PackageManager pm = (PackageManager)DebugGuard.dispatch( args, 4 );

            args = (Object[]) Array.newInstance( Object.class, new int[] {1} );
            args[0] = ctx;
            String pkgName = (String) DebugGuard.dispatch( args, 5 );

            args = (Object[]) Array.newInstance( Object.class, new int[] {3} );
            args[0] = pm;
            args[1] = pkgName;
            // Without GET_META_DATA the returned ApplicationInfo has no meta-data bundle filled
            // in, so every key would miss.
            args[2] = PackageManager.GET_META_DATA;
            ApplicationInfo ai = (ApplicationInfo) DebugGuard.dispatch( args, 6);

            // metaData is null when the manifest declares no meta-data, and that null is handed to
            // code 7 unchanged.
            Bundle bundle = ai.metaData;

            args = (Object[]) Array.newInstance( Object.class, new int[] {2} );
            args[0] = bundle;
            args[1] = keyName;
            return DebugGuard.dispatch( args, 7 );
        } catch (Exception e) {
        }
        // Reached only after an exception inside the try was swallowed.
        return null;
    }

    /**
     * Handles codes 237 to 243. Code 243 calls Enum.valueOf with a raw Class, hence the suppressed
     * warning. It throws IllegalArgumentException when args[1] names no constant and
     * NullPointerException when args[1] is null. Code 240 exits.
     */
    @SuppressWarnings("unchecked")
    public static Object dispatchEnumValueOf(Object[] paramArrayOfObject, int paramInt) {
        // The loop body runs exactly once.
        for (int i = 0; i != 3; i = 3) {
            if (243 == paramInt) {
                return Enum.valueOf((Class) paramArrayOfObject[0], (String) paramArrayOfObject[1]);
            }
            if (242 == paramInt) {
                return ((Boolean) paramArrayOfObject[0]).booleanValue();
            }
            if (241 == paramInt) {
                return Debug.isDebuggerConnected();
            }
            if (240 == paramInt) {
                System.exit(((Integer) paramArrayOfObject[0]).intValue());
                return null;
            }
        }
        if (239 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (238 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (237 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        return null;
    }

    /**
     * Handles codes 244 to 250. Code 247 returns args[0] as a boolean via the final line. Codes
     * 249 and 245 exit, and 250 and 246 query the debugger.
     */
    public static Object dispatchBooleanOrJoin(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 3) {
            int j = 0;
            while (true) {
                if (j != 2) {
                    if (250 == paramInt) {
                        return Debug.isDebuggerConnected();
                    }
                    if (249 == paramInt) {
                        System.exit(((Integer) paramArrayOfObject[0]).intValue());
                        // After the exit, j = 2 sends the loop to the null return.
                        j = 2;
                        continue;
                    }
                    if (248 == paramInt) {
                        return ((Integer) paramArrayOfObject[0]).intValue();
                    }
                    if (247 == paramInt) {
                        // Leaves the inner loop with i = 3, which also ends the outer loop, so
                        // only 247 reaches the boolean return.
                        i = 3;
                        break;
                    }
                    if (246 == paramInt) {
                        return Debug.isDebuggerConnected();
                    }
                    if (245 == paramInt) {
                        System.exit(((Integer) paramArrayOfObject[0]).intValue());
                        return null;
                    }
                    if (244 == paramInt) {
                        return ((Integer) paramArrayOfObject[0]).intValue();
                    }
                }
                return null;
            }
        }
        return ((Boolean) paramArrayOfObject[0]).booleanValue();
    }

    /**
     * Handles codes 152 to 165. Code 164 returns Log.e's int result and 162 returns Log.d's, both
     * for tag args[0] and message args[1]. Codes 157 and 155 exit with args[0].
     */
    public static Object dispatchLogDebugOrExit(Object[] paramArrayOfObject, int paramInt) {
        for (int i = 0; i != 2; i = 2) {
            if (165 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
        }
        if (164 == paramInt) {
            return Log.e((String) paramArrayOfObject[0], (String) paramArrayOfObject[1]);
        }
        if (163 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (162 == paramInt) {
            return Log.d((String) paramArrayOfObject[0], (String) paramArrayOfObject[1]);
        }
        if (161 == paramInt) {
            return ((Boolean) paramArrayOfObject[0]).booleanValue();
        }
        if (160 == paramInt) {
            return Debug.isDebuggerConnected();
        }
        if (159 == paramInt) {
            return ((Boolean) paramArrayOfObject[0]).booleanValue();
        }
        if (158 == paramInt) {
            return Debug.isDebuggerConnected();
        }
        Object exitCode;
        if (157 == paramInt) {
            exitCode = paramArrayOfObject[0];
        } else {
            if (156 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
            if (155 != paramInt) {
                if (154 == paramInt) {
                    return ((Integer) paramArrayOfObject[0]).intValue();
                }
                if (153 == paramInt) {
                    return ((Boolean) paramArrayOfObject[0]).booleanValue();
                }
                if (152 == paramInt) {
                    return Debug.isDebuggerConnected();
                }
                return null;
            }
            exitCode = paramArrayOfObject[0];
        }
        System.exit(((Integer) exitCode).intValue());
        return null;
    }

    /**
     * Handles codes 107 to 109.
     */
    public static Object dispatchStringLookupSimple(Object[] paramArrayOfObject, int paramInt) {
        if (109 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (108 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (107 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        return null;
    }

    /**
     * Handles codes 32 to 43. Code 39 leaves the loop and reads a character.
     */
    public static Object dispatchStringLookupTail(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 3) {
            if (43 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (42 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (41 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (40 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (39 == paramInt) {
                i = 3;
                continue;
            }
            if (38 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (37 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (36 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (35 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (34 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (33 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (32 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            return null;
        }
        String str = (String) paramArrayOfObject[0];
        return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
    }

    /**
     * Handles codes 282 to 289. Code 289 exits with args[0].
     */
    public static Object dispatchCharOrExitMix(Object[] paramArrayOfObject, int paramInt) {
        for (int i = 0; i != 3; i = 3) {
            if (289 == paramInt) {
                System.exit(((Integer) paramArrayOfObject[0]).intValue());
                return null;
            }
            if (288 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
            if (287 == paramInt) {
                return ((Character) paramArrayOfObject[0]).charValue();
            }
            if (286 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
        }
        if (285 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (284 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (283 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (282 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        return null;
    }

    /**
     * Handles codes 251 to 259. Code 255 leaves the loop and returns the length of args[0].
     */
    public static Object dispatchIntOrBooleanMix(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 3) {
            if (259 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (258 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
            if (257 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (256 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
            if (255 == paramInt) {
                i = 3;
                continue;
            }
            if (254 == paramInt) {
                return ((Character) paramArrayOfObject[0]).charValue();
            }
            if (253 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (252 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
            if (251 == paramInt) {
                return ((Boolean) paramArrayOfObject[0]).booleanValue();
            }
            return null;
        }
        return ((String) paramArrayOfObject[0]).length();
    }

    /**
     * Handles codes 54 to 60.
     */
    public static Object dispatchStringCheck(Object[] paramArrayOfObject, int paramInt) {
        for (int i = 0; i != 2; i = 2) {
            if (60 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
        }
        if (59 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (58 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (57 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (56 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        if (55 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (54 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        return null;
    }

    /**
     * Handles codes 277 to 281.
     */
    public static Object dispatchCharOrLookup(Object[] paramArrayOfObject, int paramInt) {
        for (int i = 0; i != 2; i = 2) {
            if (281 == paramInt) {
                return ((Character) paramArrayOfObject[0]).charValue();
            }
        }
        if (280 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (279 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (278 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        if (277 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        return null;
    }

    /**
     * Handles codes 261 to 269. Code 268 leaves the loop and returns args[0] as an int.
     */
    public static Object dispatchIntOrLength(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 2) {
            if (269 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (268 == paramInt) {
                i = 2;
                continue;
            }
            if (267 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (266 == paramInt) {
                return ((Character) paramArrayOfObject[0]).charValue();
            }
            if (265 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (264 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
            if (263 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (262 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
            if (261 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            return null;
        }
        return ((Integer) paramArrayOfObject[0]).intValue();
    }

    /**
     * Handles codes 227 to 229.
     */
    public static Object dispatchLengthOrChar(Object[] paramArrayOfObject, int paramInt) {
        for (int i = 0; i != 2; i = 2) {
            if (229 == paramInt) {
                return ((Integer) paramArrayOfObject[0]).intValue();
            }
        }
        if (228 == paramInt) {
            return ((String) paramArrayOfObject[0]).length();
        }
        if (227 == paramInt) {
            return ((Character) paramArrayOfObject[0]).charValue();
        }
        return null;
    }

    /**
     * Handles codes 127 to 137. Code 136 leaves the loop and reads a character.
     */
    public static Object dispatchStringBuilderLookup(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 2) {
            if (137 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (136 == paramInt) {
                i = 2;
                continue;
            }
            if (135 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (134 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (133 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (132 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (131 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (130 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            if (129 == paramInt) {
                String str = (String) paramArrayOfObject[0];
                return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
            }
            if (128 == paramInt) {
                return ((String) paramArrayOfObject[0]).length();
            }
            if (127 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            return null;
        }
        String str = (String) paramArrayOfObject[0];
        return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
    }

    /**
     * Handles codes 28 to 31. Code 30 logs through NativeInterface, and 28 leaves the single-pass
     * loops and exits with args[0].
     */
    public static Object dispatchLogOrExit(Object[] paramArrayOfObject, int paramInt) {
        for (int i = 0; i != 3; i = 3) {
            for (int j = 0; j != 2; j = 2) {
                if (31 == paramInt) {
                    return ((String) paramArrayOfObject[0]).length();
                }
            }
            if (30 == paramInt) {
                NativeInterface.log(((Integer) paramArrayOfObject[0]).intValue(), (String) paramArrayOfObject[1]);
                return null;
            }
            if (29 == paramInt) {
                return ((StringBuilder) paramArrayOfObject[0]).toString();
            }
            // Every code other than 28 ends here with null, so only 28 reaches the exit below.
            if (28 != paramInt) {
                return null;
            }
        }
        System.exit(((Integer) paramArrayOfObject[0]).intValue());
        return null;
    }

    /**
     * Handles codes 292 to 294.
     */
    public static Object dispatchStringLookupValue(Object[] paramArrayOfObject, int paramInt) {
        if (294 == paramInt) {
            String str = (String) paramArrayOfObject[0];
            return CharAccessor.charAt((Integer) paramArrayOfObject[1], str);
        }
        if (293 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        if (292 == paramInt) {
            return ((StringBuilder) paramArrayOfObject[0]).toString();
        }
        return null;
    }

    /**
     * Handles codes 20 to 27. Codes 27 and 25 query the debugger, and 26 exits. Codes 24, 23 and
     * 21 log level args[0] with message args[1]. Code 22 joins the thread in args[0] and code 20
     * starts it. The body is wrapped so the checked InterruptedException from join can escape
     * through rethrow.
     */
    public static Boolean dispatchThreadOrLog(Object[] paramArrayOfObject, int paramInt) {
        try {
            int i = 0;
            outer:
            while (i != 3) {
                int j = 0;
                while (j != 2) {
                    if (27 != paramInt) {
                        if (26 == paramInt) {
                            System.exit(((Integer) paramArrayOfObject[0]).intValue());
                            j = 2;
                            continue;
                        }
                        if (25 != paramInt) {
                            if (24 == paramInt) {
                                i = 3;
                                continue outer;
                            }
                            if (23 == paramInt) {
                                NativeInterface.log(((Integer) paramArrayOfObject[0]).intValue(), (String) paramArrayOfObject[1]);
                                return null;
                            }
                            // join blocks the calling thread until the thread in args[0] ends. If
                            // interrupted, it throws InterruptedException with the interrupt
                            // status cleared.
                            if (22 == paramInt) {
                                ((Thread) paramArrayOfObject[0]).join();
                                return null;
                            }
                            if (21 == paramInt) {
                                NativeInterface.log(((Integer) paramArrayOfObject[0]).intValue(), (String) paramArrayOfObject[1]);
                                return null;
                            }
                            // Thread.start throws IllegalThreadStateException if the thread was
                            // already started. Code 20 and unknown codes both return null.
                            if (20 == paramInt) {
                                ((Thread) paramArrayOfObject[0]).start();
                            }
                            return null;
                        }
                    }
                    return Debug.isDebuggerConnected();
                }
                return null;
            }
            // Reached only for code 24.
            NativeInterface.log(((Integer) paramArrayOfObject[0]).intValue(), (String) paramArrayOfObject[1]);
            return null;
        } catch (Throwable t) {
            // rethrow always throws, and the leading throw tells the compiler this path ends, so
            // the Boolean method needs no return after it. The original Throwable propagates
            // unwrapped, with its type and stack trace.
            throw rethrow(t);
        }
    }

    /**
     * Handles codes 172 to 179. Codes 179 and 173 exit with args[0]. Codes 178, 177 and 172 return
     * an int, 176 returns Log.d's result with a throwable, 175 returns a boolean and 174 queries
     * the debugger.
     */
    public static Object dispatchExitOrValue(Object[] paramArrayOfObject, int paramInt) {
        int i = 0;
        while (i != 4) {
            int j = 0;
            while (true) {
                Object exitCode;
                if (j != 3) {
                    if (179 != paramInt) {
                        if (178 == paramInt) {
                            return ((Integer) paramArrayOfObject[0]).intValue();
                        }
                        if (177 == paramInt) {
                            return ((Integer) paramArrayOfObject[0]).intValue();
                        }
                        if (176 == paramInt) {
                            return Log.d((String) paramArrayOfObject[0], (String) paramArrayOfObject[1], (Throwable) paramArrayOfObject[2]);
                        }
                        // Codes not handled in the first stage move on to the 173 to 175 checks.
                        j = 3;
                        continue;
                    }
                    exitCode = paramArrayOfObject[0];
                } else {
                    if (175 == paramInt) {
                        return ((Boolean) paramArrayOfObject[0]).booleanValue();
                    }
                    if (174 == paramInt) {
                        return Debug.isDebuggerConnected();
                    }
                    if (173 != paramInt) {
                        // Leaves both loops, so only the 172 check or null remain.
                        i = 4;
                        break;
                    }
                    exitCode = paramArrayOfObject[0];
                }
                System.exit(((Integer) exitCode).intValue());
                return null;
            }
        }
        if (172 == paramInt) {
            return ((Integer) paramArrayOfObject[0]).intValue();
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is erased, so no check happens at run time. At the call site T is inferred
        // as RuntimeException, which lets checked exceptions such as InterruptedException leave a
        // method that does not declare them. The declared RuntimeException return value is never
        // produced; the method always throws.
        throw ((T)t);
    }
}
