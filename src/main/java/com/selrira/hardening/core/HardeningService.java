package com.selrira.hardening.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The hardening service's binder interface (AIDL shape): asks the service's process whether su is present. */
public interface HardeningService extends IInterface {

  boolean isSuAvailable() throws RemoteException;

  /** The service side. */
  abstract class Stub extends Binder implements HardeningService {
    public static final String DESCRIPTOR = "com.selrira.hardening.core.HardeningService";
    static final int TRANSACTION_isSuAvailable = IBinder.FIRST_CALL_TRANSACTION;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code != TRANSACTION_isSuAvailable) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      boolean result = isSuAvailable();
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }

    /** The client side of a binder in another process. */
    public static class Proxy implements HardeningService {
      private final IBinder remote;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public boolean isSuAvailable() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(TRANSACTION_isSuAvailable, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
