/*
 * Declares the native zygoteResult receiver for both su flags; loading or constructing the class
 * exits if a debugger is attached.
 */
package com.selrira.hardening.core;

import android.os.Debug;

public class NativeInterface
{
  static
  {
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
  }
  
  public NativeInterface()
  {
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
  }
  
  public native void zygoteResult(boolean zygoteSU, boolean processSU);
}
