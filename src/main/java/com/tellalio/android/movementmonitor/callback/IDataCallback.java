/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.tellalio.android.movementmonitor.callback;
/**
 * Binder contract with one call that hands a single MovementData, or null, to the receiver; a
 * receiver subclasses Stub, and a sender gets either that Stub or a Proxy from Stub.asInterface.
 */
public interface IDataCallback extends android.os.IInterface
{
  /** Default implementation for IDataCallback. */
  public static class Default implements com.tellalio.android.movementmonitor.callback.IDataCallback
  {
    /**
     * Does nothing, so a Default installed through setDefaultImpl quietly swallows every result it
     * is handed.
     */
    @Override public void onResult(com.tellalio.android.movementmonitor.model.MovementData data) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tellalio.android.movementmonitor.callback.IDataCallback
  {
    /**
     * The Proxy writes this string as the interface token and onTransact checks it with
     * enforceInterface, so both ends must carry the same descriptor or the call is refused.
     */
    private static final java.lang.String DESCRIPTOR = "com.tellalio.android.movementmonitor.callback.IDataCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR is what lets queryLocalInterface return this object to a
      // caller in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tellalio.android.movementmonitor.callback.IDataCallback interface,
     * generating a proxy if needed.
     */
    public static com.tellalio.android.movementmonitor.callback.IDataCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // For a same-process Binder the stub itself comes back and onResult runs directly without
      // parceling, so the receiver gets the caller's own MovementData instance; any other Binder
      // is wrapped in a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tellalio.android.movementmonitor.callback.IDataCallback))) {
        return ((com.tellalio.android.movementmonitor.callback.IDataCallback)iin);
      }
      return new com.tellalio.android.movementmonitor.callback.IDataCallback.Stub.Proxy(obj);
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
        case TRANSACTION_onResult:
        {
          data.enforceInterface(descriptor);
          com.tellalio.android.movementmonitor.model.MovementData _arg0;
          // The Proxy writes 1 before a present object and 0 for null, so onResult(null) from a
          // sender reads 0 here and arrives as null without touching CREATOR.
          if ((0!=data.readInt())) {
            _arg0 = com.tellalio.android.movementmonitor.model.MovementData.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onResult(_arg0);
          // The reply holds no value, only the no-exception header that the Proxy's readException
          // consumes.
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.tellalio.android.movementmonitor.callback.IDataCallback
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
      @Override public void onResult(com.tellalio.android.movementmonitor.model.MovementData data) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((data!=null)) {
            _data.writeInt(1);
            data.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Flags of 0 make this a blocking call that returns after the receiver has run onResult
          // and replied; a false status means the remote did not handle the code, and only then is
          // a registered default implementation called instead.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onResult(data);
            return;
          }
          _reply.readException();
        }
        finally {
          // Both pooled parcels are returned on every path, including when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * One slot shared by every Proxy of this interface in the process; only setDefaultImpl
       * writes it.
       */
      public static com.tellalio.android.movementmonitor.callback.IDataCallback sDefaultImpl;
    }
    static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    public static boolean setDefaultImpl(com.tellalio.android.movementmonitor.callback.IDataCallback impl) {
      // The first non-null registration wins: a later call, or a null impl, leaves the slot as it
      // is and returns false.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.tellalio.android.movementmonitor.callback.IDataCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onResult(com.tellalio.android.movementmonitor.model.MovementData data) throws android.os.RemoteException;
}
