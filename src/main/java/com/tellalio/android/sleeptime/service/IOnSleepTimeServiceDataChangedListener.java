/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.tellalio.android.sleeptime.service;
/**
 * Binder listener for four notifications: an execution state and an audio player state as ints, a
 * snooze request as a type string with a delay in minutes, and an orientation int; receivers
 * extend Stub and senders call through the object Stub.asInterface returns.
 */
public interface IOnSleepTimeServiceDataChangedListener extends android.os.IInterface
{
  /** Default implementation for IOnSleepTimeServiceDataChangedListener. */
  public static class Default implements com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener
  {
    /**
     * All four handlers are empty, so a Default used as the fallback absorbs every notification
     * without effect.
     */
    @Override public void onSleepTimeServiceStateChanged(int executionState) throws android.os.RemoteException
    {
    }
    @Override public void onSleepTimeServiceAudioPlayerStateChanged(int executionState) throws android.os.RemoteException
    {
    }
    @Override public void onSleepTimeServiceSnoozeRequested(java.lang.String snoozeType, int snoozeDelayMinutes) throws android.os.RemoteException
    {
    }
    @Override public void onDeviceOrientationChanged(int orientation) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // Returns no Binder, as this object is not a Binder endpoint.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener
  {
    /**
     * Written as the interface token by every Proxy method and checked by enforceInterface in each
     * case of onTransact; both ends must use this exact string.
     */
    private static final java.lang.String DESCRIPTOR = "com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers the stub under DESCRIPTOR so queryLocalInterface can return it to a same-process
      // caller.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener interface,
     * generating a proxy if needed.
     */
    public static com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A local stub is returned directly and its methods run on the caller's thread without
      // parceling; a remote Binder gets a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener))) {
        return ((com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener)iin);
      }
      return new com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Dispatch depends only on the code, so sender and receiver must number the four methods the
      // same way.
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onSleepTimeServiceStateChanged:
        {
          // A parcel whose interface token is not DESCRIPTOR is rejected here, before any argument
          // is read.
          data.enforceInterface(descriptor);
          int _arg0;
          // The int is passed on unchecked; which values are valid is left to the implementation.
          _arg0 = data.readInt();
          this.onSleepTimeServiceStateChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSleepTimeServiceAudioPlayerStateChanged:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.onSleepTimeServiceAudioPlayerStateChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSleepTimeServiceSnoozeRequested:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // Arguments are read in the order the Proxy wrote them, string before int; a null
          // snoozeType is carried through as null.
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          this.onSleepTimeServiceSnoozeRequested(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDeviceOrientationChanged:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.onDeviceOrientationChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes other than these four go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener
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
      @Override public void onSleepTimeServiceStateChanged(int executionState) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(executionState);
          // Flags 0 make the notification blocking: the notifier waits until the listener's method
          // has returned and the reply is back.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSleepTimeServiceStateChanged, _data, _reply, 0);
          // Only a false status, meaning the remote did not handle this code, routes the call to a
          // registered default implementation.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSleepTimeServiceStateChanged(executionState);
            return;
          }
          // Rethrows locally an exception the listener wrote into the reply.
          _reply.readException();
        }
        finally {
          // Both parcels go back to the pool on every exit.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSleepTimeServiceAudioPlayerStateChanged(int executionState) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Same layout as the state change; only the transaction code differs, so the receiver
          // tells the two apart by code alone.
          _data.writeInt(executionState);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSleepTimeServiceAudioPlayerStateChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSleepTimeServiceAudioPlayerStateChanged(executionState);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSleepTimeServiceSnoozeRequested(java.lang.String snoozeType, int snoozeDelayMinutes) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // String first, then the delay in minutes, matching the read order in onTransact;
          // changing one side alone would misread the parcel.
          _data.writeString(snoozeType);
          _data.writeInt(snoozeDelayMinutes);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSleepTimeServiceSnoozeRequested, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSleepTimeServiceSnoozeRequested(snoozeType, snoozeDelayMinutes);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onDeviceOrientationChanged(int orientation) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(orientation);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onDeviceOrientationChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onDeviceOrientationChanged(orientation);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * One fallback slot for the whole process, shared by all Proxy instances and set only
       * through setDefaultImpl.
       */
      public static com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener sDefaultImpl;
    }
    /**
     * Each method's code is its declaration position added to FIRST_CALL_TRANSACTION, so
     * onDeviceOrientationChanged, declared fourth, uses + 3, and inserting a method before it
     * would shift that number.
     */
    static final int TRANSACTION_onSleepTimeServiceStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onSleepTimeServiceAudioPlayerStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onSleepTimeServiceSnoozeRequested = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onDeviceOrientationChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    public static boolean setDefaultImpl(com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener impl) {
      // First non-null registration wins; later or null arguments return false and leave the slot
      // unchanged.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onSleepTimeServiceStateChanged(int executionState) throws android.os.RemoteException;
  public void onSleepTimeServiceAudioPlayerStateChanged(int executionState) throws android.os.RemoteException;
  public void onSleepTimeServiceSnoozeRequested(java.lang.String snoozeType, int snoozeDelayMinutes) throws android.os.RemoteException;
  public void onDeviceOrientationChanged(int orientation) throws android.os.RemoteException;
}
