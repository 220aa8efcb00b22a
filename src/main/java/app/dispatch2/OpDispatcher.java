/*
 * Static methods each choose an operation by an integer operator and apply it to the untyped args
 * array, returning a boxed result or null. The operations cover character reads through
 * CharAccessor, string lengths, StringBuilder text, Parcel creation, writing, reading and
 * recycling, File existence, StringTokenizer access, environment lookup, debugger checks and
 * process exit. The class initializer ends the process with status -1 if a debugger is attached
 * when the class loads, and several operators exit the same way or with a status the caller gives.
 * Each method casts args by position, so callers must pass the types the operator expects; an
 * operator that no branch matches returns null.
 */
package app.dispatch2;

import android.os.Debug;
import android.os.Parcel;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Dispatches simple operations selected by an operator number.
 */
public final class OpDispatcher {

    static {
        // Runs once, when the class is initialized and before any operator method can be called.
        if (Debug.isDebuggerConnected()) {
            System.exit(-1);
        }
    }

    /**
     * Operators 11 and 12 exit with -1 if a debugger is attached.
     * 10 writes args[1] as the interface token of the Parcel in args[0]. 8 and 9 obtain a
     * new Parcel, 7 exits with args[0] as status, 6 reports debugger state, and any other value
     * returns null.
     */
    public static Object invokeParcelOp(Object[] args, int operator) {
        // sentinel stays 0, so the loop condition is false and the body runs once. Operators 9 to
        // 12 are tested inside the loop and the rest after it.
        int sentinel = 0;
        do {
            if (12 == operator) {
                if (Debug.isDebuggerConnected()) {
                    System.exit(-1);
                }
                return null;
            }
            if (11 == operator) {
                if (Debug.isDebuggerConnected()) {
                    System.exit(-1);
                }
                return null;
            }
            if (10 == operator) {
                ((Parcel)args[0]).writeInterfaceToken((String)args[1]);
                return null;
            }
            if (9 == operator) {
                return Parcel.obtain();
            }
        } while ((3 == sentinel));
        if (8 == operator) {
            return Parcel.obtain();
        }
        if (7 == operator) {
            // System.exit does not return normally; the following return only satisfies the
            // compiler.
            System.exit(((Integer)args[0]).intValue());
            return null;
        }
        if (6 == operator) {
            // Boxed as a Boolean inside the Object result.
            return Debug.isDebuggerConnected(); 
        }
        return null;
    }

    /**
     * 26, 29 and 30 return the char of args[0] at index args[1], 28 its length, 27 the text
     * of a StringBuilder. An argument of the wrong type throws ClassCastException.
     */
    public static Object invokeStringOp(Object[] args, int operator) {
        // Runs the body once, as in invokeParcelOp, because sentinel stays 0.
        int sentinel = 0;
        do {
            if (30 == operator) {
                String stringValue = (String)args[0];
                // For example, args {"abc", 1} yields 'b'. An index outside 0 to length-1 throws
                // StringIndexOutOfBoundsException. Operators 26, 29 and 30 behave the same.
                return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
            }
            if (29 == operator) {
                String stringValue = (String)args[0];
                return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
            }
            if (28 == operator) {
                return ((String)args[0]).length();
            }

            if (27 == operator) {
                return ((StringBuilder)args[0]).toString();
            }
       } while ((sentinel == 3));
       if (26 == operator) {
            String stringValue = (String)args[0];
            return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
        }
        return null;
    }

    /**
     * Operators 1, 3 and 5 exit the process with args[0] as status. 0, 2 and 4 report whether a
     * debugger is attached, and others return null.
     */
    public static Boolean invokeDebugOp(Object[] args, int operator) {
        // Because the return type is Boolean, the exit branches return null. Odd operators exit,
        // and even ones up to 4 report debugger state.
        if (5 == operator) {
            System.exit(((Integer)args[0]).intValue());
            return null;
        }
        if (4 == operator) {
            return Debug.isDebuggerConnected();
        }
        if (3 == operator) {
            System.exit(((Integer)args[0]).intValue());
            return null;
        }
        if (2 == operator) {
            return Debug.isDebuggerConnected();
        }
        if (1 == operator) {
            System.exit(((Integer)args[0]).intValue());
            return null;
        }
        return (0 == operator) ? Debug.isDebuggerConnected() : null;
    }

    /**
     * The inner loop returns directly for 7 to 18 and for 20. Operator 19 sets sentinel to 2,
     * which leaves the inner loop for the character read below it. Any other operator sets
     * sentinel to 5, and the labelled continue ends the outer loop, so 2 to 6 are tested
     * afterwards. For example, operator 19 with {"xyz", 2} gives 'z'.
     */
    public static Object invokeStreamOp(Object[] args, int operator) {
        int sentinel = 0;
        done: while (sentinel != 5) {
            sentinel = 0;
            while (sentinel != 2) {
                if (20 == operator) {
                    return ((StringBuilder)args[0]).toString();
                }   
                if (19 == operator) {
                    sentinel = 2;
                    continue;
                }
                if (18 == operator) {
                    return ((String)args[0]).length();
                }
                if (17 == operator) {
                    return ((StringBuilder)args[0]).toString();
                }
                if (16 == operator) {
                    String stringValue = (String)args[0];
                    return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
                }

                if (15 == operator) {
                    return ((String)args[0]).length();
                }
                if (14 == operator) {
                    return ((StringBuilder)args[0]).toString();
                }
                if (13 == operator) {
                    String stringValue = (String)args[0];
                    return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
                }
                if (12 == operator) {
                    return ((String)args[0]).length();
                }
                if (11 == operator) {
                    return ((StringBuilder)args[0]).toString();
                }
                if (10 == operator) {
                    String stringValue = (String)args[0];
                    return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
                }

                if (9 == operator) {
                    return ((String)args[0]).length();
                }
                if (8 == operator) {
                    // Reports whether the File in args[0] exists, as a boxed boolean.
                    return ((File)args[0]).exists();
                }
                if (7 == operator) {
                    return ((StringBuilder)args[0]).toString();
                }
                sentinel = 5;
                continue done;
            }
            // Reached only for operator 19.
            String stringValue = (String)args[0];
            return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
        }
        if (6 == operator) {
            // Throws NoSuchElementException when no tokens remain, so callers check with operator
            // 5 first.
            return ((StringTokenizer)args[0]).nextToken();
        }
        if (5 == operator) {
            return ((StringTokenizer)args[0]).hasMoreElements();
        }
        if (4 == operator) {
            // Returns null when the variable is not defined.
            return System.getenv((String)args[0]);
        }
        if (3 == operator) {
            System.exit(((Integer)args[0]).intValue());
            return null;
        }
        if (2 == operator) {
            return Debug.isDebuggerConnected();
        }
        return null;
    }

    /**
     * 13, 14 and 17 to 20 recycle the Parcel in args[0], which must not be used after that. 16
     * reads an int, and 15 rethrows any exception recorded in the Parcel.
     */
    public static Object invokeParcelReadOp(Object[] args, int operator) {
        // The body runs once because sentinel stays 0. Operator 22 reads a character and 21
        // returns a string length, as in the other methods.
        int sentinel = 0;
        do {
            if (22 == operator) {
                String stringValue = (String)args[0];
                return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
            }
            if (21 == operator) {
                return ((String)args[0]).length();
            }

            if (20 == operator) {
                ((Parcel)args[0]).recycle();
                return null;
            }
            if (19 == operator) {
                ((Parcel)args[0]).recycle();
                return null;
            }
            if (18 == operator) {
                ((Parcel)args[0]).recycle();
                return null;
            }
            if (17 == operator) {
                ((Parcel)args[0]).recycle();
                return null;
            }

            if (16 == operator) {
                // Reads an int at the parcel's current position and advances past it.
                return Integer.valueOf(((Parcel)args[0]).readInt());
            }
        } while ((sentinel == 4));
        if (15 == operator) {
            ((Parcel)args[0]).readException();
            return null;
        }
        if (14 == operator) {
            ((Parcel)args[0]).recycle();
            return null;
        }
        // Recycles and then falls through to the shared null return, like the other recycle
        // operators.
        if (13 == operator) {
            ((Parcel)args[0]).recycle();
        }
        return null;
    }

    /**
     * 35 reports debugger state, 34 returns StringBuilder text, 32 and 33 read a character, 31
     * returns a length, and any other operator gives null.
     */
    public static Object invokeMiscOp(Object[] args, int operator) {
        if (35 == operator) {
            return Debug.isDebuggerConnected();
        }
        if (34 == operator) {
            return ((StringBuilder)args[0]).toString();
        }
        if (33 == operator) {
            String stringValue = (String)args[0];
            return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
        }
        if (32 == operator) {
            String stringValue = (String)args[0];
            return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
        }
        return (31 == operator) ? ((String)args[0]).length() : null;
    }

    /**
     * Operator 29 sets sentinel to 2 and leaves the loop for the character read at the end. Any
     * other operator that matches nothing returns null inside the loop, so the loop never runs a
     * second time.
     */
    public static Object invokeTextOp(Object[] args, int operator) {
        int sentinel = 0;
        while (sentinel != 2) {
            if (30 == operator) {
                return ((StringBuilder)args[0]).toString();
            }
            if (29 == operator) {
                sentinel = 2;
                continue;
            }
            if (28 == operator) {
                return ((String)args[0]).length();
            }
            if (27 == operator) {
                return ((StringBuilder)args[0]).toString();
            }
            if (26 == operator) { 
                String stringValue = (String)args[0];
                return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
            }
            if (25 == operator) {
                String stringValue = (String)args[0];
                return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
            }
            if (24 == operator) {
                return ((String)args[0]).length();
            }
            return null;
        }
        // Reached only for operator 29, for example {"hi", 0} gives 'h'.
        String stringValue = (String)args[0];
        return CharAccessor.charAt(((Integer)args[1]).intValue(), stringValue);
    }
}
