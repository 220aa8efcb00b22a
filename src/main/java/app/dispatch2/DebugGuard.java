/*
 * The static initializer builds label in two character-by-character passes through
 * ValueOpDispatcher operations. It then checks a flag and, when the flag is true, passes exit code
 * -1 on. dispatch serves numbered operations with direct Android calls: debugger checks, process
 * exit, package lookups and Bundle reads. checkPolicy and reportEvent run the same flag-then-exit
 * check through other operation numbers. reportEvent also sends label with each message.
 */
package app.dispatch2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;

import app.dispatch2.ValueOpDispatcher;

/**
 * Debugger checks run through numbered dispatcher operations.
 *
 */
public final class DebugGuard {

    /**
     * Assigned once at class load, so reportEvent always sends the same value.
     */
    public static String label;

    static {
        // first pass: combine the source characters with the mask
        String decoded = new String();
        String source = "";
        String mask = "";
        // The loop bound comes from operation 20 again on each pass. The shift 2 << index is 2 at
        // index 0 and 8 at index 2, and it wraps to 0 at index 31 under int shift rules.
        for (int index = 0; index < (Integer) ValueOpDispatcher.dispatchStringOp(new Object[]{source}, 20); index++) {
            int value = (Character) ValueOpDispatcher.dispatchStringOp(new Object[]{source, index}, 21) + (2 << index);
            // CharAppender returns a builder, and operation 23 turns it back into the String used
            // by the next iteration.
            StringBuilder buf = CharAppender.append(decoded,
                    (char) (value ^ (Character) ValueOpDispatcher.dispatchStringOp(new Object[]{mask, index}, 22)));
            decoded = (String) ValueOpDispatcher.dispatchBuilderOp(new Object[]{buf}, 23);
        }

        // second pass: xor every character with the key table
        float[] key = {20.14295F, 13.548239F, 58.52532F, 53.780838F, 42.443993F, 48.4146F};
        String text = new String();
        for (int index = 0; index < (Integer) ValueOpDispatcher.dispatchBuilderOp(new Object[]{decoded}, 24); index++) {
            // The cast drops the fraction of each float. key has six entries, so a bound from
            // operation 24 above six throws ArrayIndexOutOfBoundsException.
            int keyValue = (int) key[index];
            StringBuilder buf = CharAppender.append(text,
                    (char) (keyValue ^ (Character) ValueOpDispatcher.dispatchBuilderOp(new Object[]{decoded, index}, 25)));
            text = (String) ValueOpDispatcher.dispatchBuilderOp(new Object[]{buf}, 26);
        }
        label = text;

        // label is already set by this point. When operation 196 yields true, -1 goes to operation
        // 205, and its Integer result goes to operation 206.
        boolean flag = (Boolean) ValueOpDispatcher.dispatchDebugOrString(new Object[0], 195);
        if ((Boolean) ValueOpDispatcher.dispatchValueOrExit(new Object[]{flag}, 196)) {
            Integer exitCode = -1;
            int result = (Integer) ValueOpDispatcher.dispatchValueOrExit(new Object[]{exitCode}, 205);
            ValueOpDispatcher.dispatchValueOrExit(new Object[]{result}, 206);
        }
    }

    /**
     * The switch picks the call by i and casts args to the types that case expects. An i without a
     * case returns null. Cases 0, 2 and 8 report whether a debugger is attached. Cases 1, 3 and 9
     * end the process with args[0] as the exit code. Cases 4 and 5 read from a Context, case 6
     * looks up ApplicationInfo, and case 7 reads a Bundle value.
     */
    public static Object dispatch(Object[] args, int i) {
        try {
            switch (i) {
                case 6: {
                    PackageManager pm = (PackageManager) args[0];
                    String packageName = (String) args[1];
                    // A null in args[2] throws NullPointerException when it is unboxed.
                    int flags = (((Integer) args[2]).intValue());
                    return pm.getApplicationInfo(packageName, flags);
                }
                case 9: {
                    System.exit((Integer) args[0]);
                    // Once exit succeeds this return is never reached; it is there because each
                    // case has to yield an Object.
                    return null;
                }
                case 8: {
                    return Debug.isDebuggerConnected();
                }
                case 7: {
                    Bundle bundle = (Bundle) args[0];
                    String key = (String) args[1];
                    return bundle.get(key);
                }

                case 5: {
                    Context ctx = (Context) args[0];
                    String s = ctx.getPackageName();
                    return (s);
                }

                case 4: {
                    Context ctx = (Context) args[0];
                    return (ctx.getPackageManager());
                }

                case 3: {
                    System.exit((Integer) args[0]);
                    return null;
                }

                case 2: {
                    return (Debug.isDebuggerConnected());
                }
                case 1: {
                    System.exit((Integer) args[0]);
                    return null;
                }
                case 0: {
                    return (Debug.isDebuggerConnected());
                }
            }
            return (null);
        } catch (PackageManager.NameNotFoundException e) {
            // Only case 6 can raise NameNotFoundException, and it reaches the caller unchanged.
            throw rethrow(e);
        }
    }

    /**
     * When operation 4 yields true, exit code -1 is passed to operation 5.
     */
    public static void checkPolicy() {
        if ((Boolean) ValueOpDispatcher.dispatchNativeLogOrSplit(new Object[0], 4)) {
            Integer exitCode = -1;
            ValueOpDispatcher.dispatchNativeLogOrSplit(new Object[]{exitCode}, 5);
        }
    }

    /**
     * The same flag check runs through operations 17 and 18 first. The Integer from operation 19
     * is then unboxed and discarded, so a null result throws NullPointerException.
     */
    public static void reportEvent(String msg) {
        if ((Boolean) ValueOpDispatcher.dispatchEventOp(new Object[0], 17)) {
            Integer exitCode = -1;
            ValueOpDispatcher.dispatchEventOp(new Object[]{exitCode}, 18);
        }
        ((Integer) ValueOpDispatcher.dispatchEventOp(new Object[]{label, msg}, 19)).intValue();
    }

    // rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown. The RuntimeException
        // return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
