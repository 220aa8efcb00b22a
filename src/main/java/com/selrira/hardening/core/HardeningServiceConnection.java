/*
 * Receives the RemoteService binding started by HardeningProvider, gathers two su-check results
 * and hands them to native code. onServiceConnected asks the remote binder through isSuAvailable,
 * runs LibraryLocator.findLibrary locally, stores both values in static fields through
 * setSuResults, and then passes them with a new NativeInterface to dispatcher index 5. Every
 * callback ends in unbindService, which unbinds only while zygoteFinish is false and then sets it.
 * Each method opens with the same guard: a dispatcher call with an empty array and, if it answers
 * true, a second call at the next index with -1.
 */
package com.selrira.hardening.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.reflect.Array;

import app.dispatch2.LibraryLocator;
import app.dispatch2.NativeCallDispatch;

class HardeningServiceConnection
  implements ServiceConnection
{
  public static final String TAG = "HardeningServiceConnection";
  /**
   * The three flags are static, so they outlive this connection and stay readable through the
   * getters; they are false until set.
   */
  private static boolean processSU;
  private static boolean zygoteFinish;
  private static boolean zygoteSU;
  /**
   * The same context that was used to bind; unbinding must go through it.
   */
  public Context context;
  
  static
  {
    Integer exitCode = null;
    Object[] args = null;
    int state = 0;
    // Loops at most once: a true answer sets state to 2 and leaves through the loop condition, and
    // a false answer breaks out.
    while (state != 2) {
      if (NativeCallDispatch.dispatchExitOrDebug((Object[])Array.newInstance(Object.class, new int[] { 0 }), 23))
      {
        state = 2;
        args = (Object[])Array.newInstance(Object.class, new int[] { 1 });
        exitCode = Integer.valueOf(-1);
      }
      else {
        break;
      }
    }
    // args is non-null only when state reached 2, so the second call happens only after the first
    // returned true.
    if (state == 2)
    {
      args[0] = exitCode;
      NativeCallDispatch.dispatchExitOrDebug(args, 24);
    }
    // Runs after the guard each time the class initializes, so all three flags start false.
    zygoteFinish = false;
    zygoteSU = false;
    processSU = false;
  }
  
  public HardeningServiceConnection(Context context)
  {
    // The result is cast and unboxed as a Boolean, so a null answer for index 0 would throw
    // NullPointerException here.
    if (((Boolean)NativeCallDispatch.dispatchBinder((Object[])Array.newInstance(Object.class, new int[] { 0 }), 0)).booleanValue())
    {
      Object[] args = (Object[])Array.newInstance(Object.class, new int[] { 1 });
      args[0] = Integer.valueOf(-1);
      NativeCallDispatch.dispatchBinder(args, 1);
    }
    this.context = context;
  }
  
  /**
   * Returns false until onServiceConnected reaches setSuResults, for example when the try block
   * fails before that point.
   */
  public static boolean getProcessSU()
  {
    Integer exitCode = null;
    Object[] args = null;
    int state = 0;
    while (state != 2) {
      if (NativeCallDispatch.dispatchExitOrDebug((Object[])Array.newInstance(Object.class, new int[] { 0 }), 21))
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
      NativeCallDispatch.dispatchExitOrDebug(args, 22);
    }
    return processSU;
  }
  
  /**
   * Becomes true once unbindService has run, whether the service connected, bound null or
   * disconnected.
   */
  public static boolean getZygoteFinish()
  {
    Integer exitCode = null;
    Object[] args = null;
    int state = 0;
    while (state != 2) {
      if (NativeCallDispatch.dispatchDebugExit((Object[])Array.newInstance(Object.class, new int[] { 0 }), 17))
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
      NativeCallDispatch.dispatchDebugExit(args, 18);
    }
    return zygoteFinish;
  }
  
  public static boolean getZygoteSU()
  {
    Integer exitCode = null;
    Object[] args = null;
    int state = 0;
    while (state != 2) {
      if (NativeCallDispatch.dispatchDebugExit((Object[])Array.newInstance(Object.class, new int[] { 0 }), 19))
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
      NativeCallDispatch.dispatchExitOrDebug(args, 20);
    }
    return zygoteSU;
  }
  
  /**
   * zygote is the answer from the remote binder, stored as zygoteSU. process is this process's own
   * LibraryLocator result, stored as processSU.
   */
  private static void setSuResults(boolean zygote, boolean process)
  {
    Integer exitCode = null;
    Object[] args = null;
    int state = 0;
    while (state != 2) {
      if (NativeCallDispatch.dispatchDebugCheck((Object[])Array.newInstance(Object.class, new int[] { 0 }), 15))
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
      NativeCallDispatch.dispatchDebugExit(args, 16);
    }
    // Stored before onServiceConnected reads them back, so what native code receives matches what
    // the getters return.
    zygoteSU = zygote;
    processSU = process;
  }
  
  private static void setZygoteFinish()
  {
    Integer exitCode = null;
    Object[] args = null;
    int state = 0;
    while (state != 2) {
      if (NativeCallDispatch.dispatchDebugCheck((Object[])Array.newInstance(Object.class, new int[] { 0 }), 13))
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
      NativeCallDispatch.dispatchDebugCheck(args, 14);
    }
    zygoteFinish = true;
  }
  
  private void unbindService()
  {
    Integer exitCode = null;
    Object[] args = null;
    int state = 0;
    while (state != 2) {
      if (NativeCallDispatch.dispatchZygote((Object[])Array.newInstance(Object.class, new int[] { 0 }), 10))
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
      NativeCallDispatch.dispatchZygote(args, 11);
    }
    // Skips a second unbind; Context.unbindService throws IllegalArgumentException for a
    // connection that is no longer registered.
    if (!zygoteFinish)
    {
      Context context = this.context;
      args = (Object[])Array.newInstance(Object.class, new int[] { 2 });
      args[1] = this;
      args[0] = context;
      context.unbindService(this);
    }
    // Set after the unbind, so if unbindService throws, the flag stays false.
    setZygoteFinish();
  }
  
  /**
   * Called when the service's onBind returned null; the binding is still released.
   */
  public void onNullBinding(ComponentName name)
  {
    Integer exitCode = null;
    Object[] args = null;
    int state = 0;
    while (state != 2) {
      if (NativeCallDispatch.dispatchZygote((Object[])Array.newInstance(Object.class, new int[] { 0 }), 8))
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
      NativeCallDispatch.dispatchZygote(args, 9);
    }
    unbindService();
  }
  
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    if (((Boolean)NativeCallDispatch.dispatchBinder((Object[])Array.newInstance(Object.class, new int[] { 0 }), 2)).booleanValue())
    {
      Object[] args = (Object[])Array.newInstance(Object.class, new int[] { 1 });
      args[0] = Integer.valueOf(-1);
      NativeCallDispatch.dispatchBinder(args, 3);
    }
    try
    {
      Object[] args = (Object[])Array.newInstance(Object.class, new int[] { 1 });
      args[0] = service;
      // Index 4 turns the raw binder into a HardeningService, and isSuAvailable is answered by
      // RemoteService.
      boolean zygote = ((HardeningService)NativeCallDispatch.dispatchBinder(args, 4)).isSuAvailable();
      // Runs the same LibraryLocator check that SuCheckBinder performs, but in this process.
      boolean process = LibraryLocator.findLibrary();
      setSuResults(zygote, process);
      NativeInterface nativeInterface = new NativeInterface();
      // Read back from the static fields so native code gets exactly what setSuResults stored.
      zygote = zygoteSU;
      process = processSU;
      // The element order (interface, zygote flag, process flag) matches the parameter order of
      // NativeInterface.zygoteResult.
      args = (Object[])Array.newInstance(Object.class, new int[] { 3 });
      args[2] = process;
      args[1] = zygote;
      args[0] = nativeInterface;
      NativeCallDispatch.dispatchZygote(args, 5);
    }
    catch (Exception|UnsatisfiedLinkError e) {}
    // Reached whether or not the try block failed, because any Exception or UnsatisfiedLinkError
    // is swallowed. The flags keep whatever was stored before the failure.
    unbindService();
  }
  
  /**
   * Fires if the service's process dies while bound; the unbind is skipped if unbindService
   * already ran.
   */
  public void onServiceDisconnected(ComponentName name)
  {
    Integer exitCode = null;
    Object[] args = null;
    int state = 0;
    while (state != 2) {
      if (NativeCallDispatch.dispatchZygote((Object[])Array.newInstance(Object.class, new int[] { 0 }), 6))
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
      NativeCallDispatch.dispatchZygote(args, 7);
    }
    unbindService();
  }
}
