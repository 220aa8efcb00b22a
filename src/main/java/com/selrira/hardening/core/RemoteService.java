/*
 * A bound service that hands out the one SuCheckBinder created with it, so isSuAvailable runs in
 * this service's process. Loading, construction and binding each exit with -1 under a debugger.
 */
package com.selrira.hardening.core;

import android.app.Service;
import android.content.Intent;
import android.os.Debug;
import android.os.IBinder;

public class RemoteService
  extends Service
{
  public final SuCheckBinder binder;
  
  static
  {
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
  }
  
  public RemoteService()
  {
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
    this.binder = new SuCheckBinder();
  }
  
  public final IBinder onBind(Intent intent)
  {
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
    return this.binder;
  }
}
