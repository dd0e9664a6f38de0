/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.tellalio.android.argus.sensor;
/**
 * Callback contract carried over Binder. Each of the five methods becomes one transaction whose
 * arguments are flattened into a Parcel. Stub.onTransact unpacks them in the receiving process and
 * calls the real listener.
 */
public interface IOnMotionMonitorServiceDataChangedListener extends android.os.IInterface
{
  /** Default implementation for IOnMotionMonitorServiceDataChangedListener. */
  public static class Default implements com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener
  {
    /**
     * The Default methods do nothing, so an instance can be handed to setDefaultImpl as a harmless
     * fallback for calls the remote side does not handle.
     */
    @Override public void onMotionProcessorStateChanged(int lastState) throws android.os.RemoteException
    {
    }
    @Override public void onNewMotionProcessorStepCounterDetails(double totalSteps, com.tellalio.matlab.MotionProcessorStepCounterDetail[] newStepCounterDetails) throws android.os.RemoteException
    {
    }
    @Override public void onNewMotionProcessorLocations(com.tellalio.matlab.MotionProcessorLocation[] newLocations) throws android.os.RemoteException
    {
    }
    @Override public void onLocationAccuracyChanged(float accuracy) throws android.os.RemoteException
    {
    }
    @Override public void onGoogleServiceConnectionFailed(int errorCode, android.app.PendingIntent pendingIntent) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // A Default instance is not backed by any Binder, so it has no binder to return.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener
  {
    /**
     * Written as the interface token at the start of every call and checked by enforceInterface on
     * receipt; both ends must hold the same string or the call is rejected with an exception.
     */
    private static final java.lang.String DESCRIPTOR = "com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering the descriptor lets queryLocalInterface return this object itself when caller
      // and listener live in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener interface,
     * generating a proxy if needed.
     */
    public static com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener asInterface(android.os.IBinder obj)
    {
      // A null binder yields a null listener rather than a Proxy wrapping null.
      if ((obj==null)) {
        return null;
      }
      // Non-null only when the binder is a Stub in this process; calls then go straight to the
      // object with no marshalling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener))) {
        return ((com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener)iin);
      }
      // Any other binder belongs to another process, so every call on the returned Proxy becomes a
      // transaction on it.
      return new com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener.Stub.Proxy(obj);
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
        // Answers descriptor queries without checking a token, since the asker does not yet know
        // which interface it is talking to.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onMotionProcessorStateChanged:
        {
          // The token the Proxy wrote first is checked before any argument is read; the reads that
          // follow must mirror the Proxy's writes in type and order.
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.onMotionProcessorStateChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onNewMotionProcessorStepCounterDetails:
        {
          data.enforceInterface(descriptor);
          double _arg0;
          _arg0 = data.readDouble();
          com.tellalio.matlab.MotionProcessorStepCounterDetail[] _arg1;
          // createTypedArray rebuilds each element through the class's CREATOR, and gives back
          // null when the Proxy wrote a null array.
          _arg1 = data.createTypedArray(com.tellalio.matlab.MotionProcessorStepCounterDetail.CREATOR);
          this.onNewMotionProcessorStepCounterDetails(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onNewMotionProcessorLocations:
        {
          data.enforceInterface(descriptor);
          com.tellalio.matlab.MotionProcessorLocation[] _arg0;
          _arg0 = data.createTypedArray(com.tellalio.matlab.MotionProcessorLocation.CREATOR);
          this.onNewMotionProcessorLocations(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onLocationAccuracyChanged:
        {
          data.enforceInterface(descriptor);
          float _arg0;
          _arg0 = data.readFloat();
          this.onLocationAccuracyChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onGoogleServiceConnectionFailed:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          android.app.PendingIntent _arg1;
          // A leading int marks presence: 0 means the Proxy sent a null PendingIntent, anything
          // else means its flattened form follows.
          if ((0!=data.readInt())) {
            _arg1 = android.app.PendingIntent.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          this.onGoogleServiceConnectionFailed(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes outside this interface are left to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener
    {
      /**
       * The remote listener's binder; every method of this class is a transaction on it.
       */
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
      @Override public void onMotionProcessorStateChanged(int lastState) throws android.os.RemoteException
      {
        // Both Parcels come from a shared pool and go back to it in the finally block, even when
        // transact or readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(lastState);
          // Flags 0 make the call synchronous, waiting for the reply. A false status means the
          // receiver did not handle the code, and the call is then routed to the process-wide
          // default implementation if one has been set.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onMotionProcessorStateChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onMotionProcessorStateChanged(lastState);
            return;
          }
          // Rethrows on this side any exception the listener recorded in the reply; after
          // writeNoException this reads nothing and returns.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onNewMotionProcessorStepCounterDetails(double totalSteps, com.tellalio.matlab.MotionProcessorStepCounterDetail[] newStepCounterDetails) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeDouble(totalSteps);
          // The double goes before the array, matching the order in which onTransact reads them;
          // each element is written through its own writeToParcel.
          _data.writeTypedArray(newStepCounterDetails, 0);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onNewMotionProcessorStepCounterDetails, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onNewMotionProcessorStepCounterDetails(totalSteps, newStepCounterDetails);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onNewMotionProcessorLocations(com.tellalio.matlab.MotionProcessorLocation[] newLocations) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null array is written as a marker that createTypedArray turns back into null, so the
          // listener can receive null here.
          _data.writeTypedArray(newLocations, 0);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onNewMotionProcessorLocations, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onNewMotionProcessorLocations(newLocations);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onLocationAccuracyChanged(float accuracy) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeFloat(accuracy);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onLocationAccuracyChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onLocationAccuracyChanged(accuracy);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onGoogleServiceConnectionFailed(int errorCode, android.app.PendingIntent pendingIntent) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(errorCode);
          // The 1/0 marker lets onTransact tell a null PendingIntent from a present one, as the
          // reply side cannot infer it from the bytes alone.
          if ((pendingIntent!=null)) {
            _data.writeInt(1);
            pendingIntent.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onGoogleServiceConnectionFailed, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onGoogleServiceConnectionFailed(errorCode, pendingIntent);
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
       * Fallback shared by all proxies in the process, used only when a transaction returns false;
       * set through setDefaultImpl.
       */
      public static com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener sDefaultImpl;
    }
    /**
     * Each code is FIRST_CALL_TRANSACTION plus the method's position; Stub and Proxy use these
     * same constants, so both ends must agree on them.
     */
    static final int TRANSACTION_onMotionProcessorStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onNewMotionProcessorStepCounterDetails = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onNewMotionProcessorLocations = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onLocationAccuracyChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onGoogleServiceConnectionFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    public static boolean setDefaultImpl(com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener impl) {
      // Only the first non-null implementation is kept; a second call, or a null argument, returns
      // false and leaves the stored one unchanged.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Each call on a Proxy throws RemoteException when the binder transaction fails, for example
   * when the listener's process has died.
   */
  public void onMotionProcessorStateChanged(int lastState) throws android.os.RemoteException;
  public void onNewMotionProcessorStepCounterDetails(double totalSteps, com.tellalio.matlab.MotionProcessorStepCounterDetail[] newStepCounterDetails) throws android.os.RemoteException;
  public void onNewMotionProcessorLocations(com.tellalio.matlab.MotionProcessorLocation[] newLocations) throws android.os.RemoteException;
  public void onLocationAccuracyChanged(float accuracy) throws android.os.RemoteException;
  public void onGoogleServiceConnectionFailed(int errorCode, android.app.PendingIntent pendingIntent) throws android.os.RemoteException;
}
