/*
 * Static switch tables that map an integer op to one primitive action on an Object[] argument
 * array. The actions are: string length, character at index via CharAccessor (string in args[0],
 * index in args[1]), StringBuilder.toString, logging through NativeInterface, debugger detection,
 * process exit and fetching a loader. Each method uses its own op numbers, none of which appear in
 * another method, and returns null for unknown ops. Arguments must arrive in exactly the expected
 * types and positions, or the casts throw ClassCastException.
 */
package app.dispatch2;

import android.os.Debug;

import com.selrira.androidloader.NativeInterface;

public final class NativeDispatch {

	// Terminates the process as soon as the class is loaded under a debugger.
	static {
		final boolean debugger = Debug.isDebuggerConnected();
		if (debugger) {
			System.exit(-1);
		}
	}

	public static Object dispatchMisc(Object[] args, int op) {
		// The loop never repeats, because every case returns on the first pass.
		for (;;) {
			switch (op) {
				// System.exit does not return normally, so the following return null is reached
				// only if exit throws.
				case 44: System.exit((Integer) args[0]); return null;
				case 43: return Debug.isDebuggerConnected();
				case 42: return ((StringBuilder) args[0]).toString();
				// The index is passed before the string, the reverse of the order in the args
				// array.
				case 41: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
				case 40: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
				default: return null;
			}
		}
	}

	public static Object dispatchStrings(Object[] args, int op) {
		switch (op) {
			case 18: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
			case 17: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
			case 16: return ((String) args[0]).length();
			case 15: return ((StringBuilder) args[0]).toString();
			default: return null;
		}
	}

	public static Object dispatchStringUtils(Object[] args, int op) {
		switch (op) {
			case 14: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
			case 13: return ((String) args[0]).length();
			case 12: return ((StringBuilder) args[0]).toString();
			default: return null;
		}
	}

	/**
	 * The nested loops run once: each case either returns or, for op 5, breaks out of the switch
	 * to the return null below.
	 */
	public static Object dispatchLog(Object[] args, int op) {
		for (int i = 0; i != 3; i++) {
			for (int j = 0; j != 2; j++) {
				switch (op) {
					case 6: return com.selrira.androidloader.LibLoaderHolder.getLoader();
					// Logs an Integer and a String from args[0] and args[1] and yields null.
					case 5: com.selrira.androidloader.NativeInterface.log((Integer) args[0], (String) args[1]); break;
					case 4: return ((StringBuilder) args[0]).toString();
					case 3: System.exit((Integer) args[0]); return null;
					case 2: return android.os.Debug.isDebuggerConnected();
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Op 39 returns in the innermost loop. Ops 26 to 38 return on the first outer pass. Any other
	 * op passes through all five outer iterations without effect before reaching the final switch,
	 * which handles ops 19 to 25.
	 */
	public static Object dispatchLarge(Object[] args, int op) {
		for (int i = 0; i != 5; i++) {
			for (int j = 0; j != 2; j++) {
				switch (op) {
					case 39: return ((String) args[0]).length();
				}
			}
			switch (op) {
				case 38: return ((StringBuilder) args[0]).toString();
				case 37: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
				case 36: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
				case 35: return ((String) args[0]).length();
				case 34: return ((StringBuilder) args[0]).toString();
				case 33: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
				case 32: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
				case 31: return ((String) args[0]).length();
				case 30: return ((StringBuilder) args[0]).toString();
				case 29: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
				case 28: return ((String) args[0]).length();
				case 27: return ((StringBuilder) args[0]).toString();
				case 26: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
			}
		}
		switch (op) {
			case 25: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
			case 24: return ((String) args[0]).length();
			case 23: return ((StringBuilder) args[0]).toString();
			case 22: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
			case 21: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
			case 20: return ((String) args[0]).length();
			case 19: return ((StringBuilder) args[0]).toString();
			default: return null;
		}
	}

	public static Object dispatchLogError(Object[] args, int op) {
		switch (op) {
			case 10: return CharAccessor.charAt((Integer) args[1], (String) args[0]);
			case 9: return ((String) args[0]).length();
			// Same logging path as dispatchLog op 5, with a Throwable from args[2] added.
			case 8: com.selrira.androidloader.NativeInterface.log((Integer) args[0], (String) args[1], (Throwable) args[2]); return null;
			default: return null;
		}
	}

	/**
	 * Despite the name, op 1 ends the process with the status in args[0], and only op 0 reports
	 * whether a debugger is connected.
	 */
	public static Boolean isDebuggerAttached(Object[] args, int op) {
		switch (op) {
			case 1: System.exit((Integer) args[0]); return null;
			case 0: return Debug.isDebuggerConnected();
			default: return null;
		}
	}
}
