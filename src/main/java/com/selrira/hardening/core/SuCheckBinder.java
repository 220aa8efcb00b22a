/*
 * A Binder stub returned by RemoteService.onBind; HardeningServiceConnection reaches it through
 * dispatcher index 4. The constructor and isSuAvailable run the same two-step OpDispatcher guard
 * as that connection, at indices 0 and 1 and at indices 2 and 3.
 */
package com.selrira.hardening.core;

import android.os.Debug;

import java.lang.reflect.Array;

import app.dispatch2.LibraryLocator;
import app.dispatch2.OpDispatcher;

/**
 * Service-side HardeningService. Its answer comes from LibraryLocator run in the process that hosts
 * RemoteService.
 */
public final class SuCheckBinder
  extends HardeningService.Stub
{
  static
  {
    Integer exitCode = null;
    Object[] args = null;
    int state = 0;
    // The same one-pass loop shape as the dispatcher guards, but it checks
    // Debug.isDebuggerConnected directly and ends with System.exit(-1).
    while (state != 2) {
      if (Debug.isDebuggerConnected())
      {
        state = 2;
        args = (Object[])Array.newInstance(Object.class, new int[] { 1 });
        exitCode = Integer.valueOf(-1);
      }
      else {
        break;
      }
    }
    if (state == 2)
    {
      args[0] = exitCode;
      System.exit(exitCode);
    }
  }
  
  public SuCheckBinder()
  {
    if (OpDispatcher.invokeDebugOp((Object[])Array.newInstance(Object.class, new int[] { 0 }), 0))
    {
      Object[] args = (Object[])Array.newInstance(Object.class, new int[] { 1 });
      args[0] = Integer.valueOf(-1);
      OpDispatcher.invokeDebugOp(args, 1);
    }
  }
  
  @Override
  public final boolean isSuAvailable()
  {
    Integer exitCode = null;
    Object[] args = null;
    int state = 0;
    while (state != 2) {
      if (OpDispatcher.invokeDebugOp((Object[])Array.newInstance(Object.class, new int[] { 0 }), 2))
      {
        state = 2;
        args = (Object[])Array.newInstance(Object.class, new int[] { 1 });
        exitCode = Integer.valueOf(-1);
      }
      else {
        break;
      }
    }
    if (state == 2)
    {
      args[0] = exitCode;
      OpDispatcher.invokeDebugOp(args, 3);
    }
    // Computed fresh on every call, since the binder caches nothing.
    return LibraryLocator.findLibrary();
  }
}
