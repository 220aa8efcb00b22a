package app.dispatch2;

import android.os.Debug;

import com.selrira.androidloader.NativeInterface;

import dalvik.system.BaseDexClassLoader;

import io.sentry.Sentry;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Indirect call targets: each dispatcher picks the operation by its numeric code
 * and takes the operands from the argument array.
 */
public final class CallDispatcher {
    /**
     * Handles codes 40–44. Every branch returns on the first pass, so the loop never runs twice,
     * and any other code gives null. Results are boxed: Boolean for 41 and 44, Integer for 42.
     */
    public static Object dispatchRegexMatch(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (44 == code) {
                return Debug.isDebuggerConnected();
            } else if (43 == code) {
                first = args[0];
                // args[1] and args[2] must be non-null Integers, because unboxing null throws
                // NullPointerException. An index outside 0..length, or begin greater than end,
                // throws StringIndexOutOfBoundsException. Example: "abcdef" with 1 and 4 gives
                // "bcd".
                return ((String) first).substring((Integer) args[1], (Integer) args[2]);
            } else if (42 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (41 == code) {
                first = args[0];
                // matches() needs the whole input to match, so a hit on only part of the input
                // returns false.
                return ((Matcher) first).matches();
            } else if (40 == code) {
                state = 3;
                first = args[0];
                // args[1] may be any CharSequence, so a StringBuilder is accepted as well as a
                // String.
                return ((Pattern) first).matcher((CharSequence) args[1]);
            } else return null;
        }
        return null;
    }

    /**
     * Declared to return String, so the log and exit codes give null. Codes 47–49 are handled
     * inside the loop. Any other code sets state 3 and leaves the loop, and is then matched below.
     * A code outside 45–49 ends as null.
     */
    public static String dispatchLogBuild(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (49 == code) {
                NativeInterface.log((Integer) args[0], (String) args[1]);
                return null;
            } else if (48 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (47 == code) {
                first = args[0];
                NativeInterface.log((Integer) args[0], (String) args[1]);
                return null;
            } else state = 3;
        }
        // Reached only for codes outside 47–49, after the loop ends on state 3.
        if (46 == code) {
            first = args[0];
            return ((StringBuilder) first).toString();
        } else if (45 == code) {
            // System.exit does not return normally, so the null after it is only there because the
            // method must return a value.
            System.exit((Integer) args[0]);
        }
        return null;
    }

    /**
     * Handles codes 11–13. Code 12 is the only one that leaves the loop. It falls through to the
     * class-loader lookup below, so args[0] must then be a Class. Codes 11 and 13 return inside
     * the loop, and any other code returns null.
     */
    public static Object dispatchLibraryName(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (13 == code) {
                first = args[0];
                // Example: on Android, mapLibraryName("foo") gives "libfoo.so". Only the name is
                // built; no file is looked up.
                return System.mapLibraryName((String) first);
            } else if (12 == code) {
                state = 2;
            } else if (11 == code) {
                first = args[0];
                System.exit((Integer) args[0]);
                return null;
            } else return null;
        }
        first = args[0];
        // getClassLoader returns null for classes from the bootstrap loader, and that null goes
        // back to the caller.
        return ((Class) first).getClassLoader();
    }

    /**
     * Handles codes 76–78, and each returns on the first pass. In all these dispatchers a wrong
     * operand type throws ClassCastException, and an array shorter than the slots read throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Object dispatchStringBuild(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (78 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (77 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (76 == code) {
                first = args[0];
                // CharAccessor.charAt takes the index first: args[1] is the index and args[0] the
                // string, the reverse of the array order.
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 180–185. Code 181 is the only code that leaves the loop. It falls through to
     * the charAt below, so for 181 args must hold a String and then an Integer index.
     */
    public static Object dispatchCharMixAlt(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (185 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (184 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (183 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (182 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (181 == code) {
                state = 3;
            } else if (180 == code) {
                first = args[0];
                return ((String) first).length();
            } else return null;
        }
        first = args[0];
        return CharAccessor.charAt((Integer) args[1], (String) first);
    }

    /**
     * Handles codes 202–208. Code 204 leaves the loop and falls through to the length call below,
     * so args[0] must then be a String.
     */
    public static Object dispatchCharLengthAlt(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (208 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (207 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (206 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (205 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (204 == code) {
                state = 3;
            } else if (203 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (202 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else return null;
        }
        first = args[0];
        return ((String) first).length();
    }

    /**
     * Handles codes 71–75. Every branch returns on the first pass.
     */
    public static Object dispatchCharStringLoop(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (75 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (74 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (73 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (72 == code) {
                state = 3;
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (71 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 221–228. Code 227 leaves the loop and falls through to the charAt below, with
     * args[1] as the index.
     */
    public static Object dispatchCharBuild(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (228 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (227 == code) {
                state = 2;
            } else if (226 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (225 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (224 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (223 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (222 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (221 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else return null;
        }
        return CharAccessor.charAt((Integer) args[1], (String) args[0]);
    }

    /**
     * Handles codes 128–133. Code 129 leaves the loop and falls through to the length call below.
     */
    public static Object dispatchCharLength(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (133 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (132 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (131 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (130 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (129 == code) {
                state = 3;
            } else if (128 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else return null;
        }
        first = args[0];
        return ((String) first).length();
    }

    /**
     * Handles codes 90–94. Every branch returns on the first pass; anything else gives null.
     */
    public static Object dispatchLengthStringMix(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (94 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (93 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (92 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (91 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (90 == code) {
                first = args[0];
                return ((String) first).length();
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 123–126. Every branch returns on the first pass.
     */
    public static Object dispatchLengthCharAlt(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (126 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (125 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (124 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (123 == code) {
                first = args[0];
                return ((String) first).length();
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 172–175. Code 174 leaves the loop and falls through to the charAt below.
     */
    public static Object dispatchBuilderLength(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (175 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (174 == code) {
                state = 2;
            } else if (173 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (172 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else return null;
        }
        first = args[0];
        return CharAccessor.charAt((Integer) args[1], (String) first);
    }

    /**
     * Handles codes 163–169. Code 168 leaves the loop and falls through to the charAt below.
     */
    public static Object dispatchCharSubstring(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (169 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (168 == code) {
                state = 2;
            } else if (167 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (166 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (165 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (164 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (163 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else return null;
        }
        first = args[0];
        return CharAccessor.charAt((Integer) args[1], (String) first);
    }

    /**
     * Handles codes 1–5. Codes 3–5 are matched inside the loop. Any other code sets state 3 and
     * leaves it. Below that, 2 reports the debugger state, 1 exits the process, and the rest give
     * null.
     */
    public static Object dispatchExitLog(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (5 == code) {
                first = args[0];
                NativeInterface.log((Integer) args[0], (String) args[1]);
                return null;
            } else if (4 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (3 == code) {
                first = args[0];
                // args[0] is the exit status and must be a non-null Integer.
                System.exit((Integer) args[0]);
                return null;
            } else state = 3;
        }
        if (2 == code) {
            return Debug.isDebuggerConnected();
        } else if (1 == code) {
            first = args[0];
            System.exit((Integer) args[0]);
            return null;
        } else return null;
    }

    /**
     * Handles codes 98–108. Every branch returns on the first pass.
     */
    public static Object dispatchStringOpsLarge(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (108 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (107 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (106 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (105 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (104 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (103 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (102 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (101 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (100 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (99 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (98 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 235–239. Code 239 needs no operands; the others read args as in the other
     * dispatchers.
     */
    public static Object dispatchDebugString(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (239 == code) {
                return Debug.isDebuggerConnected();
            } else if (238 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (237 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (236 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (235 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 230–234. Code 230 leaves the loop and falls through to the charAt below.
     */
    public static Object dispatchCharStringAlt(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (234 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (233 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (232 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (231 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (230 == code) {
                state = 3;
            } else return null;
        }
        return CharAccessor.charAt((Integer) args[1], (String) args[0]);
    }

    /**
     * Handles codes 186–189. Every branch returns on the first pass.
     */
    public static Object dispatchBuilderCharOps(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (189 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (188 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (187 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (186 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 149–156. Every branch returns on the first pass.
     */
    public static Object dispatchStringOpsWide(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (156 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (155 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (154 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (153 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (152 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (151 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (150 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (149 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 15–17. Code 17 ignores args.
     */
    public static Object dispatchThreadResource(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (17 == code) {
                return Thread.currentThread();
            } else if (16 == code) {
                first = args[0];
                // getPath drops the query. Example: "file:/a/b.txt?x=1" gives "/a/b.txt".
                return ((URL) first).getPath();
            } else if (15 == code) {
                first = args[0];
                // getResource returns null when no resource has that name, and the null is passed
                // back. Names use '/' separators.
                return ((ClassLoader) first).getResource((String) args[1]);
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 209–213. Code 209 leaves the loop and falls through to the charAt below.
     */
    public static Object dispatchCharStringWide(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (213 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (212 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (211 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (210 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (209 == code) {
                state = 3;
            } else return null;
        }
        first = args[0];
        return CharAccessor.charAt((Integer) args[1], (String) first);
    }

    /**
     * Handles codes 197–201. Every branch returns on the first pass.
     */
    public static Object dispatchStringSlice(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (201 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (200 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (199 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (198 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (197 == code) {
                first = args[0];
                return ((String) first).length();
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 50–53. Code 53 is the only one that leaves the loop instead of returning
     * inside it: it logs first, then state 2 ends the loop and null is returned.
     */
    public static Object dispatchLogAndExit(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (53 == code) {
                state = 2;
                NativeInterface.log((Integer) args[0], (String) args[1]);
            } else if (52 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (51 == code) {
                first = args[0];
                System.exit((Integer) args[0]);
                return null;
            } else if (50 == code) {
                return Debug.isDebuggerConnected();
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 140–145. Code 141 leaves the loop and falls through to the charAt below.
     */
    public static Object dispatchCharLengthMix(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (145 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (144 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (143 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (142 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (141 == code) {
                state = 3;
            } else if (140 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else return null;
        }
        first = args[0];
        return CharAccessor.charAt((Integer) args[1], (String) first);
    }

    /**
     * Handles codes 6–10 without a loop. Codes 8 and 9 both pass args[0] as a String to
     * NativeInterface.load.
     */
    public static Object dispatchNativeLoad(Object[] args, int code) {
        if (10 == code) {
            return Debug.isDebuggerConnected();
        } else if (9 == code) {
            Object first;
            first = args[0];
            return NativeInterface.load((String) first);
        } else if (8 == code) {
            Object first;
            first = args[0];
            return NativeInterface.load((String) first);
        } else if (7 == code) {
            Object first;
            first = args[0];
            // Per Sentry.startTransaction(name, operation), args[0] is the transaction name and
            // args[1] the operation.
            return Sentry.startTransaction((String) first, (String) args[1]);
        } else if (6 == code) {
            Object first;
            first = args[0];
            return ((StringBuilder) first).toString();
        } else {
            return null;
        }
    }

    /**
     * Handles codes 114–122. Code 121 leaves the loop and falls through to the charAt below.
     */
    public static Object dispatchCharStringMix(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (122 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (121 == code) {
                state = 2;
            } else if (120 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (119 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (118 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (117 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (116 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (115 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (114 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else return null;
        }
        return CharAccessor.charAt((Integer) args[1], (String) args[0]);
    }

    /**
     * Handles codes 135–139. Every branch returns on the first pass.
     */
    public static Object dispatchStringCharWide(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (139 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (138 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (137 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (136 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (135 == code) {
                first = args[0];
                return ((String) first).length();
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 86–89. Code 88 leaves the loop and falls through to the charAt below.
     */
    public static Object dispatchBuilderLengthMix(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (89 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (88 == code) {
                state = 2;
            } else if (87 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (86 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else return null;
        }
        first = args[0];
        return CharAccessor.charAt((Integer) args[1], (String) first);
    }

    /**
     * Handles codes 22–34. Every branch returns on the first pass. The throws clause is there for
     * toURI under code 22.
     */
    public static Object dispatchClassLoaderFind(Object[] args, int code) throws URISyntaxException {
        int state=0;
        Object first;
        while(state != 4) {
            if(34==code) {
                first=args[0];
                // equals accepts any Object, so a null or non-String args[1] gives false rather
                // than an exception. args[0] must be non-null.
                return ((String) first).equals(args[1]);
            } else if(33==code) {
                first=args[0];
                return ((Method) first).getName();
            } else if(32==code) {
                first=args[0];
                // getMethods lists public methods only, inherited ones included.
                return ((Class) first).getMethods();
            } else if(31==code) {
                first=args[0];
                // Gives the runtime class of args[0], which must be non-null.
                return first.getClass();
            } else if(30==code){
                state=3;
                first=args[0];
                return ((Class) first).getClassLoader();
            }else if(29==code) {
                first=args[0];
                // Casting an Object to int casts to Integer and then unboxes, so args[0] must be a
                // non-null Integer.
                System.exit((int) first);
                return null;
            } else if(28==code) {
                return Debug.isDebuggerConnected();
            } else if(27==code) {
                state=4;
                first=args[0];
                // findLibrary takes the short library name, as given to System.loadLibrary. It
                // returns an absolute path, or null when the loader has no such library.
                return ((BaseDexClassLoader) first).findLibrary((String) args[1]);
            } else if(26==code) {
                first=args[0];
                return ((Class) first).getClassLoader();
            } else if(25==code) {
                first=args[0];
                System.exit((int) first);
                return null;
            } else if(24==code) {
                return Debug.isDebuggerConnected();
            } else if(23==code) {
                first=args[0];
                return ((File) first).getAbsolutePath();
            } else if(22==code) {
                first=args[0];
                // toURI throws URISyntaxException when the URL text is not a valid URI, for
                // example when it contains an unescaped space.
                return ((URL) first).toURI();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Handles codes 79–85. Code 81 leaves the loop and falls through to the length call below.
     */
    public static Object dispatchLengthAlt(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 3) {
            if (85 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (84 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (83 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (82 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (81 == code) {
                state = 3;
            } else if (80 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (79 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else return null;
        }
        first = args[0];
        return ((String) first).length();
    }

    /**
     * Handles codes 109–111. Code 110 leaves the loop and falls through to the charAt below.
     */
    public static Object dispatchBuilderChar(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (111 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (110 == code) {
                state = 2;
            } else if (109 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else return null;
        }
        first = args[0];
        return CharAccessor.charAt((Integer) args[1], (String) first);
    }

    /**
     * Handles codes 190–194. Every branch returns on the first pass.
     */
    public static Object dispatchLengthChar(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 2) {
            if (194 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (193 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (192 == code) {
                first = args[0];
                return CharAccessor.charAt((Integer) args[1], (String) first);
            } else if (191 == code) {
                first = args[0];
                return ((String) first).length();
            } else if (190 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else return null;
        }
        return null;
    }

    /**
     * Handles codes 54–69. Codes 58–69 are matched inside the loop. Any other code sets state 5
     * and leaves it, and codes 54–57 are then matched below; all four return args[0] as a String.
     */
    public static Object dispatchSentryInit(Object[] args, int code) {
        int state = 0;
        Object first;
        while (state != 5) {
            if (69 == code) {
                first = args[0];
                // args[1] must be a Boolean. args[0] is passed as a String.
                return NativeInterface.init((String) first, (Boolean) args[1]);
            } else if (68 == code) {
                first = args[0];
                return NativeInterface.init((String) first, (Boolean) args[1]);
            } else if (67 == code) {
                first = args[0];
                return Sentry.startTransaction((String) first, (String) args[1]);
            } else if (66 == code) {
                first = args[0];
                return ((StringBuilder) first).toString();
            } else if (65 == code) {
                state = 5;
                first = args[0];
                System.exit((Integer) args[0]);
                return null;
            } else if (64 == code) {
                return Debug.isDebuggerConnected();
            } else if (63 == code) {
                return NativeInterface.getVersion();
            } else if (62 == code) {
                state = 4;
                first = args[0];
                System.exit((Integer) args[0]);
                return null;
            } else if (61 == code) {
                return Debug.isDebuggerConnected();
            } else if (60 == code) {
                first = args[0];
                System.exit((Integer) args[0]);
                return null;
            } else if (59 == code) {
                return Debug.isDebuggerConnected();
            } else if (58 == code) {
                first = args[0];
                NativeInterface.log((Integer) args[0], (String) args[1]);
                return null;
            } else state = 5;
        }
        // Reached only for codes outside 58–69.
        if (57 == code) {
            first = args[0];
            return ((StringBuilder) first).toString();
        } else if (56 == code) {
            first = args[0];
            return ((StringBuilder) first).toString();
        } else if (55 == code) {
            first = args[0];
            return ((StringBuilder) first).toString();
        } else if (54 == code) {
            first = args[0];
            return ((StringBuilder) first).toString();
        } else return null;
    }

    /**
     * Handles codes 215–219 without a loop.
     */
    public static Object dispatchCharLengthPair(Object[] args, int code) {
        Object first;
        if (219 == code) {
            first = args[0];
            return CharAccessor.charAt((Integer) args[1], (String) first);
        } else if (218 == code) {
            first = args[0];
            return ((String) first).length();
        } else if (217 == code) {
            first = args[0];
            return ((StringBuilder) first).toString();
        } else if (216 == code) {
            first = args[0];
            return CharAccessor.charAt((Integer) args[1], (String) first);
        } else if (215 == code) {
            first = args[0];
            return ((String) first).length();
        } else return null;
    }

    /**
     * Handles codes 35–37. Checked exceptions from the reflective call are passed on to the
     * caller.
     */
    public static Object dispatchReflection(Object[] args, int code) throws IllegalAccessException, InvocationTargetException {
        Object first;
        if (37 == code) {
            return Debug.isDebuggerConnected();
        } else if (36 == code) {
            first = args[0];
            // args[1] is the receiver, which is null for a static method. args[2] must be an
            // Object[] of arguments. Anything the target throws arrives wrapped in
            // InvocationTargetException.
            return ((Method) first).invoke(args[1], (Object[]) args[2]);
        } else if (35 == code) {
            first = args[0];
            ((Method) first).setAccessible((Boolean) args[1]);
        }
        return null;
    }

    /**
     * Handles codes 18–21 without a loop.
     */
    public static Object dispatchContextResource(Object[] args, int code) {
        Object first;
        if (21 == code) {
            first = args[0];
            return ((ClassLoader) first).getResource((String) args[1]);
        } else if (20 == code) {
            first = args[0];
            return ((StringBuilder) first).toString();
        } else if (19 == code) {
            first = args[0];
            return System.mapLibraryName((String) first);
        } else if (18 == code) {
            first = args[0];
            // getContextClassLoader may return null when no loader was set on the thread.
            return ((Thread) first).getContextClassLoader();
        } else return null;
    }

    /**
     * These single-operation helpers take no code. Each reads the same slots as the matching
     * dispatcher branch: args[0] is the string and args[1] the index.
     */
    public static Character charAtFirst(Object[] args) {
        return CharAccessor.charAt((Integer) args[1], ((String) args[0]));
    }

    public static Integer lengthOf(Object[] args) {
        Object first;
        first = args[0];
        return ((String) first).length();
    }

    public static Character charAtSecond(Object[] args) {
        return CharAccessor.charAt((Integer) args[1], ((String) args[0]));
    }

    /**
     * args[0] must be a non-null Integer. This call does not return normally.
     */
    public static void exitProcess(Object[] args)  {
        Object first;
        first = args[0];
        System.exit((Integer) first);
    }

    public static String builderToString(Object[] args) {
        Object first;
        first = args[0];
        return ((StringBuilder) first).toString();
    }

    public static Character charAtThird(Object[] args) {
        return CharAccessor.charAt((Integer) args[1], ((String) args[0]));
    }

    public static Integer lengthOfString(Object[] args) {
        Object first;
        first = args[0];
        return ((String) first).length();
    }

    public static String builderContents(Object[] args) {
        Object first;
        first = args[0];
        return ((StringBuilder) first).toString();
    }

    public static Character charAtFourth(Object[] args) {
        return CharAccessor.charAt((Integer) args[1], ((String) args[0]));
    }

    public static Character charAtFifth(Object[] args) {
        return CharAccessor.charAt((Integer) args[1], ((String) args[0]));
    }

    public static Integer stringSize(Object[] args) {
        Object first;
        first = args[0];
        return ((String) first).length();
    }

    /**
     * Takes no arguments and returns the boxed debugger state.
     */
    public static Boolean isDebuggerAttached() {
        return Debug.isDebuggerConnected();
    }

}
