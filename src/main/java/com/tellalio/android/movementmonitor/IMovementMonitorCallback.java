/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.tellalio.android.movementmonitor;
/**
 * Binder interface that delivers an int state to a listener that may live in another process.
 * Proxy writes the call into a Parcel, and Stub reads it back and calls onMovementMonitorState.
 */
public interface IMovementMonitorCallback extends android.os.IInterface
{
  /** Default implementation for IMovementMonitorCallback. */
  public static class Default implements com.tellalio.android.movementmonitor.IMovementMonitorCallback
  {
    /**
     * Does nothing, so a Default set as the fallback drops states the remote did not handle.
     */
    @Override public void onMovementMonitorState(int state) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tellalio.android.movementmonitor.IMovementMonitorCallback
  {
    /**
     * Written as the interface token by every proxy call and checked by the stub; both sides must
     * use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.tellalio.android.movementmonitor.IMovementMonitorCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface return it, so a caller
      // in the same process gets it without a proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tellalio.android.movementmonitor.IMovementMonitorCallback interface,
     * generating a proxy if needed.
     */
    public static com.tellalio.android.movementmonitor.IMovementMonitorCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // For a binder in the same process the stub itself is returned and calls are plain method
      // calls; otherwise a Proxy marshals each call.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tellalio.android.movementmonitor.IMovementMonitorCallback))) {
        return ((com.tellalio.android.movementmonitor.IMovementMonitorCallback)iin);
      }
      return new com.tellalio.android.movementmonitor.IMovementMonitorCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onMovementMonitorState:
        {
          // Throws SecurityException if the Parcel does not start with this DESCRIPTOR's token.
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.onMovementMonitorState(_arg0);
          // Marks the reply as successful, so the proxy's readException returns without throwing.
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes go to Binder, which answers false for codes it does not know; the proxy
          // may then fall back to the default implementation.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.tellalio.android.movementmonitor.IMovementMonitorCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onMovementMonitorState(int state) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(state);
          // Flags 0 make this a blocking call that waits for the stub's reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onMovementMonitorState, _data, _reply, 0);
          // transact returns false when the remote did not handle the code; a default
          // implementation, if one is set, then gets the call instead.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onMovementMonitorState(state);
            return;
          }
          // Rethrows on this side an exception that the remote wrote into the reply.
          _reply.readException();
        }
        finally {
          // Parcels come from a shared pool and go back even when transact or readException
          // throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.tellalio.android.movementmonitor.IMovementMonitorCallback sDefaultImpl;
    }
    static final int TRANSACTION_onMovementMonitorState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    /**
     * Only the first non-null implementation is stored; later calls return false and leave it
     * unchanged.
     */
    public static boolean setDefaultImpl(com.tellalio.android.movementmonitor.IMovementMonitorCallback impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.tellalio.android.movementmonitor.IMovementMonitorCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onMovementMonitorState(int state) throws android.os.RemoteException;
}
