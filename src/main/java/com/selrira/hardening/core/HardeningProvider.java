/*
 * A content provider that, once created, binds RemoteService through a HardeningServiceConnection,
 * so the su checks start when the app process starts the provider. The static initializer, the
 * constructor and every ContentProvider override first call Debug.isDebuggerConnected and end the
 * process with exit code -1 if a debugger is attached. The data methods do no data work: delete
 * and update report 0 rows, insert and query return null, and getType returns the mime string set
 * once in the static initializer.
 */
package com.selrira.hardening.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Debug;

import java.lang.reflect.Array;

import app.dispatch2.Strings;

public class HardeningProvider extends ContentProvider
{
  /**
   * Set by the static initializer's first loop; mime is then built from it one character at a
   * time.
   */
  public static String mimeKey;
  public static String mime;

  /**
   * Ignores args: index 0, 1 or 2 yields getContext() (2 by falling out of the switch), and any
   * other index yields null. onCreate passes exactly these three indices, one for each use of the
   * context.
   */
  public Object resolveContext(Object[] args, int index)
  {
    switch (index)
    {
    default:
      return null;
    case 0:
      return getContext();
    case 1:
      return getContext();
    case 2:
    }
    return getContext();
  }

  // Builds the MIME type by XOR-decoding a key string against itself.
  static
  {
    int m = 0;
    String str1 = null;
    String str2 = null;
    int i = 0;
    // The body runs once, because i is set to 3 at the end of the first pass.
    while (i != 3)
    {
      String str3 = null;
      str1 = null;
      int j = 0;
      // Also runs once: case 0 sets j to 2, which ends the loop.
      while (j != 2) {
        switch (j)
        {
        case 0:
          str3 = "";
          str1 = new String();
          j = 2;
        }
      }
      float[] arrayOfFloat = (float[])Array.newInstance(Float.TYPE, new int[] { 0 });
      int k = 0;
      while (k < str3.length())
      {
        int i1 = (int)arrayOfFloat[k];
        str1 = Strings.append(str1, (char)(i1 ^ str3.charAt(k)));
        k++;
      }
      mimeKey = str1;
      i = 3;
      str2 = str1;
    }
    // Each output char is the XOR of the chars at the same index in str1 and str2, which refer to
    // the same string after the outer loop.
    String str4 = new String();
    while (m < str1.length())
    {
      char c = (char)(str1.charAt(m) ^ str2.charAt(m));
      str4 = Strings.append(str4, c);
      m++;
    }
    mime = str4;
    // Checked after mime is assigned, so whenever the process survives, getType has a value to
    // return.
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
  }

  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
    return 0;
  }

  public String getType(Uri uri)
  {
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
    return mime;
  }

  public Uri insert(Uri uri, ContentValues values)
  {
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
    return null;
  }

  public boolean onCreate()
  {
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
    // The connection keeps this context so it can later unbind itself, and the Intent names
    // RemoteService explicitly.
    HardeningServiceConnection connection = new HardeningServiceConnection((Context)resolveContext((Object[])Array.newInstance(Object.class, new int[] { 0 }), 0));
    Intent intent = new Intent((Context)resolveContext((Object[])Array.newInstance(Object.class, new int[] { 0 }), 1), RemoteService.class);
    // BIND_AUTO_CREATE starts RemoteService if it is not running, and results arrive later through
    // the connection callbacks. A NullPointerException from the bind is swallowed, so provider
    // creation still reports success.
    try
    {
      ((Context)resolveContext((Object[])Array.newInstance(Object.class, new int[] { 0 }), 2)).bindService(intent, connection, Context.BIND_AUTO_CREATE);
      return true;
    }
    catch (NullPointerException e) {}
    return true;
  }

  public HardeningProvider()
  {
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
    return null;
  }

  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    if (Debug.isDebuggerConnected()) {
      System.exit(-1);
    }
    return 0;
  }
}
