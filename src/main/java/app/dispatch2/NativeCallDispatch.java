/*
 * Static dispatchers that map an integer identifier to one of a few actions. The actions are:
 * report whether a debugger is attached, end the process with the exit status in arguments[0],
 * wrap a binder as a HardeningService, or forward a zygote result to a NativeInterface. Each
 * method covers its own identifiers: 0–4, 5–11, 13–15, 16–19 and 20–24. An identifier outside a
 * method's set does nothing and returns null. Identifier 5 also returns null after forwarding.
 */
package app.dispatch2;

import android.os.Debug;
import android.os.IBinder;
import android.os.IInterface;

import com.selrira.hardening.core.HardeningService;
import com.selrira.hardening.core.NativeInterface;

public final class NativeCallDispatch {
  public static Boolean dispatchDebugCheck(Object[] arguments, int identifier) {
    Boolean result = null;
    boolean running = true;
    // The loop body runs once, because every branch clears running; it behaves as a plain
    // if-chain.
    while (running) {
      if (identifier == 15 || identifier == 13) {
        result = Boolean.valueOf(Debug.isDebuggerConnected());
        running = false;
      } else if (identifier == 14) {
        // arguments[0] must be an Integer; any other type, or null, fails the cast or the unboxing
        // before exit is reached.
        System.exit((Integer) arguments[0]);
        running = false;
      } else {
        running = false;
      }
    }
    return result;
  }

  public static Boolean dispatchExitOrDebug(Object[] arguments, int identifier) {
    Boolean result = null;
    // In this method the even identifiers 20, 22 and 24 exit, and the odd identifiers 21 and 23
    // return the debugger status.
    if (identifier == 24) {
      System.exit((Integer) arguments[0]);
    } else if (identifier == 23) {
      result = Boolean.valueOf(Debug.isDebuggerConnected());
    } else if (identifier == 22) {
      System.exit((Integer) arguments[0]);
    } else if (identifier == 21) {
      result = Boolean.valueOf(Debug.isDebuggerConnected());
    } else if (identifier == 20) {
      System.exit((Integer) arguments[0]);
    }
    return result;
  }

  public static Boolean dispatchDebugExit(Object[] arguments, int identifier) {
    Boolean result = null;
    boolean running = true;
    // As in dispatchDebugCheck, each branch ends the loop after a single pass.
    while (running) {
      if (identifier == 19 || identifier == 17) {
        result = Boolean.valueOf(Debug.isDebuggerConnected());
        running = false;
      } else if (identifier == 18) {
        System.exit((Integer) arguments[0]);
        running = false;
      } else if (16 == identifier) {
        System.exit((Integer) arguments[0]);
        running = false;
      } else {
        running = false;
      }
    }
    return result;
  }

  public static Object dispatchBinder(Object[] arguments, int identifier) {
    Object result = null;
    if (identifier == 4) {
      IBinder binder = (IBinder) arguments[0];
      // terminate when a debugger is attached
      if (Debug.isDebuggerConnected()) {
        System.exit(-1);
      }
      // A null binder skips the wrapping, so identifier 4 then returns null.
      if (binder != null) {
        // use the local implementation if available, otherwise a proxy for the remote binder
        IInterface localInterface = binder.queryLocalInterface(HardeningService.Stub.DESCRIPTOR);
        result = localInterface != null && localInterface instanceof HardeningService
            ? localInterface
            : new HardeningService.Stub.Proxy(binder);
      }
    } else if (identifier == 3) {
      System.exit((Integer) arguments[0]);
    } else if (identifier == 2) {
      result = Boolean.valueOf(Debug.isDebuggerConnected());
    } else if (identifier == 1) {
      System.exit((Integer) arguments[0]);
    } else if (identifier == 0) {
      result = Boolean.valueOf(Debug.isDebuggerConnected());
    }
    return result;
  }

  public static Boolean dispatchZygote(Object[] arguments, int identifier) {
    Boolean result = null;
    if (identifier == 11) {
      System.exit((Integer) arguments[0]);
    } else if (identifier == 10) {
      result = Boolean.valueOf(Debug.isDebuggerConnected());
    } else if (identifier == 9) {
      System.exit((Integer) arguments[0]);
    } else if (identifier == 8) {
      result = Boolean.valueOf(Debug.isDebuggerConnected());
    } else if (identifier == 7) {
      System.exit((Integer) arguments[0]);
    }
    else if(6==identifier) {
      result = Boolean.valueOf(Debug.isDebuggerConnected());
    }
    else {
      // Needs three arguments: arguments[0] must be the NativeInterface, and arguments[1] and
      // arguments[2] must be the two Booleans passed to zygoteResult.
      if (5 == identifier) {
        ((NativeInterface) arguments[0])
        .zygoteResult((Boolean) arguments[1], (Boolean) arguments[2]);
      }
    }
    return result;
  }


}
