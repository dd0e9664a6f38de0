/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.tellalio.android.movementmonitor;
/**
 * Binder interface for controlling a service that may run in another process. It registers
 * callbacks, sets the enableTracker flag and the pauseTracking duration, reads and writes a
 * MovementMonitorConfig, and makes time-range queries whose answers arrive through callback
 * objects. Each Proxy method writes the interface token and its arguments into a Parcel in a fixed
 * order and sends them under a numbered code. Stub.onTransact checks the token, reads the
 * arguments in the same order and calls the matching abstract method.
 */
public interface IMovementMonitorService extends android.os.IInterface
{
  /** Default implementation for IMovementMonitorService. */
  public static class Default implements com.tellalio.android.movementmonitor.IMovementMonitorService
  {
    /**
     * Every method of Default does nothing, so a default implementation built from it swallows the
     * calls the remote did not handle.
     */
    @Override public void register(com.tellalio.android.movementmonitor.IMovementMonitorCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void unregister(com.tellalio.android.movementmonitor.IMovementMonitorCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void retry() throws android.os.RemoteException
    {
    }
    @Override public void enableTracker(boolean enabled) throws android.os.RemoteException
    {
    }
    @Override public com.tellalio.android.movementmonitor.MovementMonitorConfig getConfig() throws android.os.RemoteException
    {
      // Returns null, the same value the reply path gives when the remote sent no config.
      return null;
    }
    @Override public void setConfig(com.tellalio.android.movementmonitor.MovementMonitorConfig config) throws android.os.RemoteException
    {
    }
    @Override public void pauseTracking(long millis) throws android.os.RemoteException
    {
    }
    @Override public void queryLocations(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.ILocationsCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void querySteps(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.IStepsCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void queryEvents(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.IEventsCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void queryData(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.IDataCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void queryCumulativeSteps(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.ICumulativeStepsCallback callback) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // Passed as a binder argument, a Default would go out as null.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tellalio.android.movementmonitor.IMovementMonitorService
  {
    /**
     * The interface token that each Proxy call writes first and each onTransact case checks.
     */
    private static final java.lang.String DESCRIPTOR = "com.tellalio.android.movementmonitor.IMovementMonitorService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Lets queryLocalInterface on this binder return the stub itself, which asInterface uses to
      // skip the proxy within the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tellalio.android.movementmonitor.IMovementMonitorService interface,
     * generating a proxy if needed.
     */
    public static com.tellalio.android.movementmonitor.IMovementMonitorService asInterface(android.os.IBinder obj)
    {
      // A null binder gives null, so callers must check the result before calling.
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface returns non-null only for a binder living in this process; the stub is
      // then used directly, and its methods run on the caller's thread.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tellalio.android.movementmonitor.IMovementMonitorService))) {
        return ((com.tellalio.android.movementmonitor.IMovementMonitorService)iin);
      }
      // For a binder from another process, each call goes through Proxy and transact.
      return new com.tellalio.android.movementmonitor.IMovementMonitorService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Each case must read its arguments in exactly the order and types that the matching Proxy
      // method wrote them.
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // Answers the framework's interface query with this descriptor.
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_register:
        {
          // Rejects a Parcel whose token is not this DESCRIPTOR.
          data.enforceInterface(descriptor);
          com.tellalio.android.movementmonitor.IMovementMonitorCallback _arg0;
          // The callback arrives as a binder and asInterface wraps it: a proxy if it lives in the
          // caller's process, the object itself if it lives in this one, and null if the caller
          // sent null.
          _arg0 = com.tellalio.android.movementmonitor.IMovementMonitorCallback.Stub.asInterface(data.readStrongBinder());
          this.register(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregister:
        {
          data.enforceInterface(descriptor);
          com.tellalio.android.movementmonitor.IMovementMonitorCallback _arg0;
          // Each call wraps the binder in a new Proxy, so the callback received here is a
          // different object from the one register received; what they share is the binder
          // returned by asBinder().
          _arg0 = com.tellalio.android.movementmonitor.IMovementMonitorCallback.Stub.asInterface(data.readStrongBinder());
          this.unregister(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_retry:
        {
          data.enforceInterface(descriptor);
          // retry carries no arguments; only the token is checked.
          this.retry();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_enableTracker:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          // The boolean travels as an int: any non-zero value is true, and the proxy sends 1 or 0.
          _arg0 = (0!=data.readInt());
          this.enableTracker(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getConfig:
        {
          data.enforceInterface(descriptor);
          com.tellalio.android.movementmonitor.MovementMonitorConfig _result = this.getConfig();
          reply.writeNoException();
          // A leading 1 or 0 marks whether a config follows, so a null result reaches the caller
          // as null.
          if ((_result!=null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE tells the config that it is being written as a return
            // value.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_setConfig:
        {
          data.enforceInterface(descriptor);
          com.tellalio.android.movementmonitor.MovementMonitorConfig _arg0;
          // Mirrors the proxy's flag: 0 yields a null config, while 1 means the fields follow and
          // CREATOR rebuilds a new object from them.
          if ((0!=data.readInt())) {
            _arg0 = com.tellalio.android.movementmonitor.MovementMonitorConfig.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.setConfig(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_pauseTracking:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          // The millis value passes through unchanged; this layer checks no range, so 0 or a
          // negative value reaches pauseTracking as it is.
          _arg0 = data.readLong();
          this.pauseTracking(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_queryLocations:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          // start comes before end in the Parcel; since both are longs, swapping the two reads
          // would swap the range without any error.
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          com.tellalio.android.movementmonitor.callback.ILocationsCallback _arg2;
          // Results cannot come back in the reply, which holds only the success marker; the method
          // returns void and answers through this callback.
          _arg2 = com.tellalio.android.movementmonitor.callback.ILocationsCallback.Stub.asInterface(data.readStrongBinder());
          this.queryLocations(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_querySteps:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          com.tellalio.android.movementmonitor.callback.IStepsCallback _arg2;
          // Same layout as queryLocations: start, end, then the callback binder.
          _arg2 = com.tellalio.android.movementmonitor.callback.IStepsCallback.Stub.asInterface(data.readStrongBinder());
          this.querySteps(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_queryEvents:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          com.tellalio.android.movementmonitor.callback.IEventsCallback _arg2;
          // A null callback is passed on as null, and the implementation then has nowhere to send
          // the events.
          _arg2 = com.tellalio.android.movementmonitor.callback.IEventsCallback.Stub.asInterface(data.readStrongBinder());
          this.queryEvents(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_queryData:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          com.tellalio.android.movementmonitor.callback.IDataCallback _arg2;
          // Same start, end and callback layout; only the transaction code and the callback type
          // differ from the other queries.
          _arg2 = com.tellalio.android.movementmonitor.callback.IDataCallback.Stub.asInterface(data.readStrongBinder());
          this.queryData(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_queryCumulativeSteps:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          com.tellalio.android.movementmonitor.callback.ICumulativeStepsCallback _arg2;
          _arg2 = com.tellalio.android.movementmonitor.callback.ICumulativeStepsCallback.Stub.asInterface(data.readStrongBinder());
          this.queryCumulativeSteps(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes outside this interface go to Binder's own handling, which returns false for
          // codes it does not know.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.tellalio.android.movementmonitor.IMovementMonitorService
    {
      /**
       * The remote service's binder; every call goes through its transact.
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
      @Override public void register(com.tellalio.android.movementmonitor.IMovementMonitorCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder and arrives at the stub as null.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Flags 0: the call blocks until the service's onTransact has run register and replied.
          boolean _status = mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
          // false means the remote did not recognise the code; if a default implementation is set,
          // it handles the call locally and the reply is not read.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().register(callback);
            return;
          }
          // Rethrows an exception that the service recorded in the reply, such as a
          // SecurityException from a token mismatch.
          _reply.readException();
        }
        finally {
          // Both parcels return to the pool on every path, including when transact throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * unregister uses register's layout; only its transaction code differs.
       */
      @Override public void unregister(com.tellalio.android.movementmonitor.IMovementMonitorCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // For the same callback, asBinder() yields the same binder that register sent.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregister(callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void retry() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Only the token is written, since retry has no arguments.
          boolean _status = mRemote.transact(Stub.TRANSACTION_retry, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().retry();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void enableTracker(boolean enabled) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // true goes out as 1 and false as 0.
          _data.writeInt(((enabled)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_enableTracker, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().enableTracker(enabled);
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
       * Unlike the other proxy methods, this one reads a value back from the reply after the
       * exception check.
       */
      @Override public com.tellalio.android.movementmonitor.MovementMonitorConfig getConfig() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        // Declared outside try so it can be returned after finally has recycled the parcels.
        com.tellalio.android.movementmonitor.MovementMonitorConfig _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConfig, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // The default implementation's result is returned directly; finally still recycles
            // both parcels.
            return getDefaultImpl().getConfig();
          }
          // Must run before the flag is read, because an exception record comes first in the
          // reply.
          _reply.readException();
          // Flag 0 means the service returned null.
          if ((0!=_reply.readInt())) {
            // CREATOR builds a new config from the reply, so changes to it do not reach the
            // service.
            _result = com.tellalio.android.movementmonitor.MovementMonitorConfig.CREATOR.createFromParcel(_reply);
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
      @Override public void setConfig(com.tellalio.android.movementmonitor.MovementMonitorConfig config) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The 1 or 0 flag lets a null config travel; the stub reads it before deciding whether
          // to unparcel.
          if ((config!=null)) {
            _data.writeInt(1);
            // Flags 0: the config is written as an argument, not as a return value.
            config.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_setConfig, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setConfig(config);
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
       * Written as a single long after the token and read back by the stub's
       * TRANSACTION_pauseTracking case.
       */
      @Override public void pauseTracking(long millis) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // millis is sent as given; no range is enforced here.
          _data.writeLong(millis);
          boolean _status = mRemote.transact(Stub.TRANSACTION_pauseTracking, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().pauseTracking(millis);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void queryLocations(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.ILocationsCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The order start, end, callback must match the stub's reads for queryLocations.
          _data.writeLong(startTime);
          _data.writeLong(endTime);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Returns once the service's queryLocations has returned; any results come only through
          // the callback.
          boolean _status = mRemote.transact(Stub.TRANSACTION_queryLocations, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().queryLocations(startTime, endTime, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void querySteps(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.IStepsCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(startTime);
          _data.writeLong(endTime);
          // The callback binder lets the service call back into this process.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_querySteps, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().querySteps(startTime, endTime, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void queryEvents(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.IEventsCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(startTime);
          _data.writeLong(endTime);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_queryEvents, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().queryEvents(startTime, endTime, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void queryData(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.IDataCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(startTime);
          _data.writeLong(endTime);
          // Same argument order as the other queries; a mismatch with the stub would pair the
          // wrong values without any error.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_queryData, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().queryData(startTime, endTime, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void queryCumulativeSteps(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.ICumulativeStepsCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(startTime);
          _data.writeLong(endTime);
          // A null callback still sends the query, and the stub passes null on.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_queryCumulativeSteps, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().queryCumulativeSteps(startTime, endTime, callback);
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
       * Shared by every Proxy of this interface and set once through Stub.setDefaultImpl.
       */
      public static com.tellalio.android.movementmonitor.IMovementMonitorService sDefaultImpl;
    }
    /**
     * Codes follow declaration order from FIRST_CALL_TRANSACTION. Stub and Proxy both use these
     * constants, and a caller in another process must use the same values for each call to reach
     * its case.
     */
    static final int TRANSACTION_register = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregister = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_retry = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_enableTracker = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_setConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_pauseTracking = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_queryLocations = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_querySteps = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_queryEvents = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_queryData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_queryCumulativeSteps = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    /**
     * Stores impl only if none is set and impl is non-null, and returns whether it was stored, so
     * the first caller wins.
     */
    public static boolean setDefaultImpl(com.tellalio.android.movementmonitor.IMovementMonitorService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Null until setDefaultImpl succeeds; after that, every Proxy falls back to it when transact
     * returns false.
     */
    public static com.tellalio.android.movementmonitor.IMovementMonitorService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * register and unregister both take the callback as a binder; the service sees a proxy when the
   * callback lives in another process.
   */
  public void register(com.tellalio.android.movementmonitor.IMovementMonitorCallback callback) throws android.os.RemoteException;
  public void unregister(com.tellalio.android.movementmonitor.IMovementMonitorCallback callback) throws android.os.RemoteException;
  public void retry() throws android.os.RemoteException;
  public void enableTracker(boolean enabled) throws android.os.RemoteException;
  /**
   * May return null, because the reply encodes null with a 0 flag.
   */
  public com.tellalio.android.movementmonitor.MovementMonitorConfig getConfig() throws android.os.RemoteException;
  /**
   * config may be null; it is sent with a 0 flag and the service receives null.
   */
  public void setConfig(com.tellalio.android.movementmonitor.MovementMonitorConfig config) throws android.os.RemoteException;
  public void pauseTracking(long millis) throws android.os.RemoteException;
  /**
   * Each query returns nothing directly; the range goes as two longs, and the callback receives
   * whatever the service sends back.
   */
  public void queryLocations(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.ILocationsCallback callback) throws android.os.RemoteException;
  public void querySteps(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.IStepsCallback callback) throws android.os.RemoteException;
  public void queryEvents(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.IEventsCallback callback) throws android.os.RemoteException;
  public void queryData(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.IDataCallback callback) throws android.os.RemoteException;
  public void queryCumulativeSteps(long startTime, long endTime, com.tellalio.android.movementmonitor.callback.ICumulativeStepsCallback callback) throws android.os.RemoteException;
}
