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
    Integer localInteger = null;
    Object[] arrayOfObject = null;
    int j = 0;
    while (j != 2) {
      if (Debug.isDebuggerConnected())
      {
        j = 2;
        arrayOfObject = (Object[])Array.newInstance(Object.class, new int[] { 1 });
        localInteger = Integer.valueOf(-1);
      }
      else {
        break;
      }
    }
    if (j == 2)
    {
      arrayOfObject[0] = localInteger;
      System.exit(localInteger);
    }
  }
  
  public SuCheckBinder()
  {
    // If native check 0 returns true, index 1 is called with -1.
    if (OpDispatcher.invokeDebugOp((Object[])Array.newInstance(Object.class, new int[] { 0 }), 0))
    {
      Object[] arrayOfObject = (Object[])Array.newInstance(Object.class, new int[] { 1 });
      arrayOfObject[0] = Integer.valueOf(-1);
      OpDispatcher.invokeDebugOp(arrayOfObject, 1);
    }
  }
  
  @Override
  public final boolean isSuAvailable()
  {
    Integer localInteger = null;
    Object[] arrayOfObject = null;
    int j = 0;
    while (j != 2) {
      if (OpDispatcher.invokeDebugOp((Object[])Array.newInstance(Object.class, new int[] { 0 }), 2))
      {
        j = 2;
        arrayOfObject = (Object[])Array.newInstance(Object.class, new int[] { 1 });
        localInteger = Integer.valueOf(-1);
      }
      else {
        break;
      }
    }
    if (j == 2)
    {
      arrayOfObject[0] = localInteger;
      OpDispatcher.invokeDebugOp(arrayOfObject, 3);
    }
    // The client stores this value as zygoteSU, separately from its own LibraryLocator result.
    return LibraryLocator.findLibrary();
  }
}
