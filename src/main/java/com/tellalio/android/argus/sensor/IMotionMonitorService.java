/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.tellalio.android.argus.sensor;
/**
 * Binder interface for the motion monitor service. A client in another process calls these methods
 * through Stub.Proxy, which packs the arguments into a Parcel. The service side subclasses Stub,
 * whose onTransact unpacks them and calls the real implementation. A caller in the same process
 * gets the Stub object itself from asInterface, so no parcelling takes place.
 */
public interface IMotionMonitorService extends android.os.IInterface
{
  /** Default implementation for IMotionMonitorService. */
  public static class Default implements com.tellalio.android.argus.sensor.IMotionMonitorService
  {
    /**
     * Each method in Default does nothing and returns false, null, 0 or 0.0f. This makes it usable
     * as the fallback installed with setDefaultImpl.
     */
    @Override public void registerOnMotionMonitorServiceDataChangedListener(com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener onMotionMonitorServiceDataChangedListener) throws android.os.RemoteException
    {
    }
    @Override public void unregisterOnMotionMonitorServiceDataChangedListener(com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener onMotionMonitorServiceDataChangedListener) throws android.os.RemoteException
    {
    }
    @Override public void clearOnMotionMonitorServiceDataChangedListeners() throws android.os.RemoteException
    {
    }
    @Override public boolean isHeartRateEnabled() throws android.os.RemoteException
    {
      return false;
    }
    @Override public void updateCheckInSocialData(com.tellalio.android.argus.api.model.CheckInSocialDataBundle checkInSocialDataBundle) throws android.os.RemoteException
    {
    }
    /**
     * Null is also a valid answer over Binder: the proxy decodes a 0 flag as a null check-in.
     */
    @Override public com.tellalio.android.argus.api.model.CheckIn getCheckInWithoutFragments() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void addExercisesData(java.util.List exercises) throws android.os.RemoteException
    {
    }
    @Override public void setHeartRateData(int currentHeartRate, int averageHeartRate, int maxHeartRate) throws android.os.RemoteException
    {
    }
    @Override public com.tellalio.android.argus.api.model.CheckIn getCheckIn() throws android.os.RemoteException
    {
      return null;
    }
    @Override public float getLocationAccuracy() throws android.os.RemoteException
    {
      return 0.0f;
    }
    @Override public boolean isGPSEnabled() throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean isStepCounterEnabled() throws android.os.RemoteException
    {
      return false;
    }
    @Override public int getState() throws android.os.RemoteException
    {
      return 0;
    }
    @Override
    public android.os.IBinder asBinder() {
      // Returns null because no Binder stands behind this object; passing it where a binder is
      // expected sends null.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tellalio.android.argus.sensor.IMotionMonitorService
  {
    /**
     * The descriptor is the interface token. The proxy writes it at the head of every call and the
     * stub checks it with enforceInterface, so both sides must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.tellalio.android.argus.sensor.IMotionMonitorService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under the descriptor lets queryLocalInterface find it. That is how
      // asInterface hands it back directly within the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tellalio.android.argus.sensor.IMotionMonitorService interface,
     * generating a proxy if needed.
     */
    public static com.tellalio.android.argus.sensor.IMotionMonitorService asInterface(android.os.IBinder obj)
    {
      // A null binder yields a null interface rather than a proxy.
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface returns the Stub itself only when the binder lives in this process. A
      // remote binder gives null here and is wrapped in a Proxy below.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tellalio.android.argus.sensor.IMotionMonitorService))) {
        return ((com.tellalio.android.argus.sensor.IMotionMonitorService)iin);
      }
      return new com.tellalio.android.argus.sensor.IMotionMonitorService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Dispatches one incoming call by its transaction code. Each case checks the interface token,
     * reads the arguments in the exact order the proxy wrote them and calls the implementation. It
     * then writes a no-exception marker followed by any result. Unknown codes go to Binder's
     * default handling.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // INTERFACE_TRANSACTION is the framework's query for the descriptor, and it is answered
        // without checking a token.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_registerOnMotionMonitorServiceDataChangedListener:
        {
          // enforceInterface throws SecurityException when the caller's token differs from this
          // descriptor. A parcel meant for another interface is therefore rejected before any
          // argument is read.
          data.enforceInterface(descriptor);
          com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener _arg0;
          // The listener arrives as a binder and is turned back into a listener interface. That
          // interface is a proxy when the listener comes from another process.
          _arg0 = com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener.Stub.asInterface(data.readStrongBinder());
          this.registerOnMotionMonitorServiceDataChangedListener(_arg0);
          // writeNoException comes first in every reply, so the proxy's readException finds a zero
          // marker before any result.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterOnMotionMonitorServiceDataChangedListener:
        {
          data.enforceInterface(descriptor);
          com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener _arg0;
          _arg0 = com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener.Stub.asInterface(data.readStrongBinder());
          // Each call decodes a new wrapper from the binder, so a remote listener is not the same
          // object as the one passed at registration. Only its binder stays the same across calls.
          this.unregisterOnMotionMonitorServiceDataChangedListener(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_clearOnMotionMonitorServiceDataChangedListeners:
        {
          data.enforceInterface(descriptor);
          this.clearOnMotionMonitorServiceDataChangedListeners();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isHeartRateEnabled:
        {
          data.enforceInterface(descriptor);
          // The implementation runs on one of the service process's Binder threads, so calls from
          // several clients can arrive at the same time.
          boolean _result = this.isHeartRateEnabled();
          reply.writeNoException();
          // Booleans travel as ints: 1 for true and 0 for false. The proxy reads any non-zero
          // value as true.
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_updateCheckInSocialData:
        {
          data.enforceInterface(descriptor);
          com.tellalio.android.argus.api.model.CheckInSocialDataBundle _arg0;
          // A leading int says whether a bundle follows. 0 means null; any other value means the
          // CREATOR reads the object from the rest of the parcel.
          if ((0!=data.readInt())) {
            _arg0 = com.tellalio.android.argus.api.model.CheckInSocialDataBundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateCheckInSocialData(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getCheckInWithoutFragments:
        {
          data.enforceInterface(descriptor);
          com.tellalio.android.argus.api.model.CheckIn _result = this.getCheckInWithoutFragments();
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a return
            // value.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_addExercisesData:
        {
          data.enforceInterface(descriptor);
          java.util.List _arg0;
          // The list is read with this class's loader, so the element classes must be loadable
          // from it. The untyped List gives no compile-time check of element types.
          java.lang.ClassLoader cl = this.getClass().getClassLoader();
          _arg0 = data.readArrayList(cl);
          this.addExercisesData(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setHeartRateData:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          this.setHeartRateData(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getCheckIn:
        {
          data.enforceInterface(descriptor);
          com.tellalio.android.argus.api.model.CheckIn _result = this.getCheckIn();
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getLocationAccuracy:
        {
          data.enforceInterface(descriptor);
          float _result = this.getLocationAccuracy();
          reply.writeNoException();
          // The float is written raw, with no presence flag in front of it.
          reply.writeFloat(_result);
          return true;
        }
        case TRANSACTION_isGPSEnabled:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isGPSEnabled();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_isStepCounterEnabled:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isStepCounterEnabled();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getState:
        {
          data.enforceInterface(descriptor);
          int _result = this.getState();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        // Any code not listed, including framework codes other than the descriptor query, falls
        // through to Binder.onTransact.
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.tellalio.android.argus.sensor.IMotionMonitorService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        // Returns the wrapped remote binder, so passing this proxy on passes the original service
        // binder.
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void registerOnMotionMonitorServiceDataChangedListener(com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener onMotionMonitorServiceDataChangedListener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener is sent as a null binder, which the stub side decodes back to null.
          _data.writeStrongBinder((((onMotionMonitorServiceDataChangedListener!=null))?(onMotionMonitorServiceDataChangedListener.asBinder()):(null)));
          // Flag 0 makes the call synchronous, so transact waits for the reply. A false result
          // means the receiving side did not handle the code; the call then goes to the default
          // implementation when one is installed.
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerOnMotionMonitorServiceDataChangedListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerOnMotionMonitorServiceDataChangedListener(onMotionMonitorServiceDataChangedListener);
            return;
          }
          // readException rethrows in this thread an exception the service wrote into its reply,
          // such as SecurityException or IllegalArgumentException.
          _reply.readException();
        }
        finally {
          // Recycling returns the parcels to their pool, so neither may be used after this.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unregisterOnMotionMonitorServiceDataChangedListener(com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener onMotionMonitorServiceDataChangedListener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((onMotionMonitorServiceDataChangedListener!=null))?(onMotionMonitorServiceDataChangedListener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterOnMotionMonitorServiceDataChangedListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterOnMotionMonitorServiceDataChangedListener(onMotionMonitorServiceDataChangedListener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void clearOnMotionMonitorServiceDataChangedListeners() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clearOnMotionMonitorServiceDataChangedListeners, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().clearOnMotionMonitorServiceDataChangedListeners();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean isHeartRateEnabled() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isHeartRateEnabled, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isHeartRateEnabled();
          }
          _reply.readException();
          // Any non-zero int means true, matching the stub's 1/0 encoding.
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void updateCheckInSocialData(com.tellalio.android.argus.api.model.CheckInSocialDataBundle checkInSocialDataBundle) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Mirrors the stub: it writes 1 and then the bundle's fields, or 0 for null, so the
          // receiver knows whether to read an object.
          if ((checkInSocialDataBundle!=null)) {
            _data.writeInt(1);
            // Passes flag 0 rather than PARCELABLE_WRITE_RETURN_VALUE, because this is an
            // argument, not a return value.
            checkInSocialDataBundle.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateCheckInSocialData, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateCheckInSocialData(checkInSocialDataBundle);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public com.tellalio.android.argus.api.model.CheckIn getCheckInWithoutFragments() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.tellalio.android.argus.api.model.CheckIn _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCheckInWithoutFragments, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getCheckInWithoutFragments();
          }
          _reply.readException();
          // A 0 flag decodes to null; any other value means a check-in follows and is read through
          // its CREATOR.
          if ((0!=_reply.readInt())) {
            _result = com.tellalio.android.argus.api.model.CheckIn.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void addExercisesData(java.util.List exercises) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeList writes each element by its runtime type. An element the Parcel cannot write
          // makes this throw before anything is sent.
          _data.writeList(exercises);
          boolean _status = mRemote.transact(Stub.TRANSACTION_addExercisesData, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addExercisesData(exercises);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setHeartRateData(int currentHeartRate, int averageHeartRate, int maxHeartRate) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Order must match the stub's reads: current, then average, then maximum. Swapping the
          // order on one side only would silently mix up the three rates.
          _data.writeInt(currentHeartRate);
          _data.writeInt(averageHeartRate);
          _data.writeInt(maxHeartRate);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setHeartRateData, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setHeartRateData(currentHeartRate, averageHeartRate, maxHeartRate);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public com.tellalio.android.argus.api.model.CheckIn getCheckIn() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.tellalio.android.argus.api.model.CheckIn _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCheckIn, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getCheckIn();
          }
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.tellalio.android.argus.api.model.CheckIn.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public float getLocationAccuracy() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        float _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getLocationAccuracy, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getLocationAccuracy();
          }
          _reply.readException();
          _result = _reply.readFloat();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean isGPSEnabled() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isGPSEnabled, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isGPSEnabled();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean isStepCounterEnabled() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isStepCounterEnabled, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isStepCounterEnabled();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getState() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getState();
          }
          _reply.readException();
          // The int is passed through unchanged; this interface assigns no meaning to its values.
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Static fallback shared by every proxy of this interface, used when transact returns false.
       * It is set through setDefaultImpl.
       */
      public static com.tellalio.android.argus.sensor.IMotionMonitorService sDefaultImpl;
    }
    /**
     * Transaction codes are numbered from FIRST_CALL_TRANSACTION in method order; for example,
     * setHeartRateData is FIRST_CALL_TRANSACTION + 7. Client and service must agree on these
     * numbers, so reordering methods on one side only would route calls to the wrong method.
     */
    static final int TRANSACTION_registerOnMotionMonitorServiceDataChangedListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterOnMotionMonitorServiceDataChangedListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_clearOnMotionMonitorServiceDataChangedListeners = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_isHeartRateEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_updateCheckInSocialData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getCheckInWithoutFragments = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_addExercisesData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_setHeartRateData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_getCheckIn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_getLocationAccuracy = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_isGPSEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_isStepCounterEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_getState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    /**
     * Installs the fallback only once. The first non-null impl is stored and true is returned; a
     * later call, or a null impl, returns false and leaves the stored fallback in place.
     */
    public static boolean setDefaultImpl(com.tellalio.android.argus.sensor.IMotionMonitorService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Returns the installed fallback, or null when none has been set.
     */
    public static com.tellalio.android.argus.sensor.IMotionMonitorService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Each of these may throw RemoteException when called through a proxy and the call fails or the
   * remote process is gone.
   */
  public void registerOnMotionMonitorServiceDataChangedListener(com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener onMotionMonitorServiceDataChangedListener) throws android.os.RemoteException;
  public void unregisterOnMotionMonitorServiceDataChangedListener(com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener onMotionMonitorServiceDataChangedListener) throws android.os.RemoteException;
  public void clearOnMotionMonitorServiceDataChangedListeners() throws android.os.RemoteException;
  public boolean isHeartRateEnabled() throws android.os.RemoteException;
  public void updateCheckInSocialData(com.tellalio.android.argus.api.model.CheckInSocialDataBundle checkInSocialDataBundle) throws android.os.RemoteException;
  /**
   * Either a check-in or null comes back; both are valid replies over Binder.
   */
  public com.tellalio.android.argus.api.model.CheckIn getCheckInWithoutFragments() throws android.os.RemoteException;
  /**
   * The elements must be types a Parcel can write, because the proxy sends the list with
   * writeList.
   */
  public void addExercisesData(java.util.List exercises) throws android.os.RemoteException;
  public void setHeartRateData(int currentHeartRate, int averageHeartRate, int maxHeartRate) throws android.os.RemoteException;
  public com.tellalio.android.argus.api.model.CheckIn getCheckIn() throws android.os.RemoteException;
  public float getLocationAccuracy() throws android.os.RemoteException;
  public boolean isGPSEnabled() throws android.os.RemoteException;
  public boolean isStepCounterEnabled() throws android.os.RemoteException;
  public int getState() throws android.os.RemoteException;
}
