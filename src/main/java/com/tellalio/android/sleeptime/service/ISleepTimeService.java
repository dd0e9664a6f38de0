/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.tellalio.android.sleeptime.service;
/**
 * Defines a Binder interface through which a client queries and controls a sleep-time service in
 * another process: snooze settings and state, audio pause and resume, wake-up time and phase,
 * device orientation, a check-in record, and listener registration. A client passes the IBinder it
 * receives to Stub.asInterface, which returns the service object itself when it lives in the same
 * process and otherwise wraps the binder in a Proxy. Each Proxy method writes the interface token
 * and arguments into a Parcel, sends them under a fixed transaction code and reads the reply.
 * Stub.onTransact on the service side reads the same fields in the same order, calls the concrete
 * method and writes the result back, so both sides must agree on codes and field order. A
 * process-wide fallback implementation can be installed once and is used by Proxy when a
 * transaction is not handled.
 */
public interface ISleepTimeService extends android.os.IInterface
{
  /** Default implementation for ISleepTimeService. */
  public static class Default implements com.tellalio.android.sleeptime.service.ISleepTimeService
  {
    /**
     * Every Default method returns the zero value for its type (null, false, 0 or 0L), and the
     * void ones do nothing, so a caller that falls back to Default sees empty data rather than an
     * exception.
     */
    @Override public java.lang.String getSnoozeTypeName() throws android.os.RemoteException
    {
      return null;
    }
    @Override public boolean isSnoozeEnabled() throws android.os.RemoteException
    {
      return false;
    }
    @Override public int getSnoozeCount() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public int getAudioPlayerState() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public long getEffectiveWakeUpTime() throws android.os.RemoteException
    {
      return 0L;
    }
    @Override public boolean isSnoozing() throws android.os.RemoteException
    {
      return false;
    }
    @Override public void pauseAudioPlayer() throws android.os.RemoteException
    {
    }
    @Override public void resumeAudioPlayer() throws android.os.RemoteException
    {
    }
    /**
     * Default ignores the listener, so registering through it never leads to any callback.
     */
    @Override public void registerOnSleepTimeServiceDataChangedListener(com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unregisterOnSleepTimeServiceDataChangedListener(com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener listener) throws android.os.RemoteException
    {
    }
    @Override public void clearOnMotionMonitorServiceDataChangedListeners() throws android.os.RemoteException
    {
    }
    @Override public void updateCheckInSocialData(java.lang.String note, android.net.Uri photoUri, int privacy) throws android.os.RemoteException
    {
    }
    @Override public int getWakeUpPhase() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public long getWakeUpTime() throws android.os.RemoteException
    {
      return 0L;
    }
    @Override public int getDeviceOrientation() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public com.tellalio.android.argus.api.model.CheckIn getCheckInWithoutFragments() throws android.os.RemoteException
    {
      return null;
    }
    @Override public int getState() throws android.os.RemoteException
    {
      return 0;
    }
    /**
     * Default is not backed by any binder, so asBinder returns null and passing this object where
     * a binder is expected would send a null binder.
     */
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tellalio.android.sleeptime.service.ISleepTimeService
  {
    /**
     * The interface token: Proxy writes it at the head of every request, onTransact checks it with
     * enforceInterface, and queryLocalInterface looks the local object up under it, so the same
     * string must be used on both sides.
     */
    private static final java.lang.String DESCRIPTOR = "com.tellalio.android.sleeptime.service.ISleepTimeService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR is what lets queryLocalInterface on this same
      // binder return it, which in turn lets asInterface hand in-process callers the real object
      // instead of a Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tellalio.android.sleeptime.service.ISleepTimeService interface,
     * generating a proxy if needed.
     */
    public static com.tellalio.android.sleeptime.service.ISleepTimeService asInterface(android.os.IBinder obj)
    {
      // A null binder, such as one a service connection never supplied, yields a null interface
      // rather than a Proxy around null.
      if ((obj==null)) {
        return null;
      }
      // This returns non-null only when the binder is a local object that attached an interface
      // under this descriptor.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof check means a local object registered under the same descriptor but of
      // another type is not cast; it falls through to a Proxy instead.
      if (((iin!=null)&&(iin instanceof com.tellalio.android.sleeptime.service.ISleepTimeService))) {
        return ((com.tellalio.android.sleeptime.service.ISleepTimeService)iin);
      }
      // The binder belongs to another process, so each call on the returned object becomes a
      // Parcel transaction through mRemote.
      return new com.tellalio.android.sleeptime.service.ISleepTimeService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      // The stub is itself the binder, so one object is both the service implementation and the
      // handle that clients receive.
      return this;
    }
    /**
     * Dispatches an incoming call by its code; each case checks the token, reads arguments in
     * exactly the order Proxy wrote them, calls the method on this object, then writes
     * writeNoException before any result so that the proxy's readException finds a clean header.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // The framework asks for the interface name with this code; the descriptor is returned
        // without enforceInterface because the caller is asking for the token rather than
        // presenting one.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getSnoozeTypeName:
        {
          // enforceInterface compares the token Proxy wrote with DESCRIPTOR and throws
          // SecurityException on a mismatch, so a request meant for another interface never
          // reaches getSnoozeTypeName.
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getSnoozeTypeName();
          reply.writeNoException();
          // writeString also carries a null result, which the proxy's readString reads back as
          // null.
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_isSnoozeEnabled:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isSnoozeEnabled();
          reply.writeNoException();
          // Booleans travel as int 1 or 0; the proxy turns any nonzero value back into true.
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getSnoozeCount:
        {
          data.enforceInterface(descriptor);
          int _result = this.getSnoozeCount();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getAudioPlayerState:
        {
          data.enforceInterface(descriptor);
          int _result = this.getAudioPlayerState();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getEffectiveWakeUpTime:
        {
          data.enforceInterface(descriptor);
          long _result = this.getEffectiveWakeUpTime();
          reply.writeNoException();
          // Long results use writeLong and must be read with readLong; reading them as an int
          // would leave the reply misaligned.
          reply.writeLong(_result);
          return true;
        }
        case TRANSACTION_isSnoozing:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isSnoozing();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_pauseAudioPlayer:
        {
          data.enforceInterface(descriptor);
          this.pauseAudioPlayer();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_resumeAudioPlayer:
        {
          data.enforceInterface(descriptor);
          this.resumeAudioPlayer();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_registerOnSleepTimeServiceDataChangedListener:
        {
          data.enforceInterface(descriptor);
          com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener _arg0;
          // The listener arrives as a binder and is turned back into an interface: a null binder
          // gives a null listener, and a listener from another process comes back as a proxy that
          // calls into that process.
          _arg0 = com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener.Stub.asInterface(data.readStrongBinder());
          this.registerOnSleepTimeServiceDataChangedListener(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterOnSleepTimeServiceDataChangedListener:
        {
          data.enforceInterface(descriptor);
          com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener _arg0;
          // Decoded the same way as for register, so the implementation receives the listener in
          // the same form it got at registration.
          _arg0 = com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener.Stub.asInterface(data.readStrongBinder());
          this.unregisterOnSleepTimeServiceDataChangedListener(_arg0);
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
        case TRANSACTION_updateCheckInSocialData:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.net.Uri _arg1;
          // A nullable Uri is sent as a presence flag followed by the Uri itself; for example, a
          // client passing null writes 0, and here _arg1 becomes null without reading further.
          if ((0!=data.readInt())) {
            _arg1 = android.net.Uri.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          int _arg2;
          // privacy is read last because Proxy writes note, then the Uri block, then privacy;
          // reading in any other order would pick up the wrong bytes.
          _arg2 = data.readInt();
          this.updateCheckInSocialData(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getWakeUpPhase:
        {
          data.enforceInterface(descriptor);
          int _result = this.getWakeUpPhase();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getWakeUpTime:
        {
          data.enforceInterface(descriptor);
          long _result = this.getWakeUpTime();
          reply.writeNoException();
          reply.writeLong(_result);
          return true;
        }
        case TRANSACTION_getDeviceOrientation:
        {
          data.enforceInterface(descriptor);
          int _result = this.getDeviceOrientation();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getCheckInWithoutFragments:
        {
          data.enforceInterface(descriptor);
          com.tellalio.android.argus.api.model.CheckIn _result = this.getCheckInWithoutFragments();
          reply.writeNoException();
          // A nullable result gets the same presence flag: 0 for null, or 1 followed by the
          // parceled CheckIn, which the proxy checks before calling CREATOR.
          if ((_result!=null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a return value
            // rather than as an argument.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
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
        default:
        {
          // Codes not listed here go to Binder's own handling; when that returns false, the
          // proxy's transact reports false and the proxy may use the default implementation.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.tellalio.android.sleeptime.service.ISleepTimeService
    {
      /**
       * The remote binder that every transaction goes through; it is fixed at construction.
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
      /**
       * Answers locally from the constant, without a transaction.
       */
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public java.lang.String getSnoozeTypeName() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make this a two-way call that blocks until the service has written its reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getSnoozeTypeName, _data, _reply, 0);
          // When transact returns false and a default implementation is installed, the answer
          // comes from that object instead of the reply; without a default, the code goes on to
          // read the reply as usual.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getSnoozeTypeName();
          }
          // readException must come first, because the service writes its exception header before
          // the result; if the service wrote an exception, it is rethrown here and _result is
          // never read.
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          // Parcels must not be used after recycle, which is why _result is filled inside try and
          // returned only after finally.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean isSnoozeEnabled() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isSnoozeEnabled, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isSnoozeEnabled();
          }
          _reply.readException();
          // Matches the stub's 1 or 0 encoding; any nonzero int counts as true.
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getSnoozeCount() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getSnoozeCount, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getSnoozeCount();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getAudioPlayerState() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAudioPlayerState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getAudioPlayerState();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public long getEffectiveWakeUpTime() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getEffectiveWakeUpTime, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getEffectiveWakeUpTime();
          }
          _reply.readException();
          _result = _reply.readLong();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean isSnoozing() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isSnoozing, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isSnoozing();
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
      @Override public void pauseAudioPlayer() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_pauseAudioPlayer, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // Void methods that fall back call the default and return at once, skipping
            // readException on a reply the service never wrote.
            getDefaultImpl().pauseAudioPlayer();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void resumeAudioPlayer() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_resumeAudioPlayer, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().resumeAudioPlayer();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void registerOnSleepTimeServiceDataChangedListener(com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener is sent as a null binder; otherwise the listener's own binder is sent
          // so the service can call back into this process through it.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerOnSleepTimeServiceDataChangedListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerOnSleepTimeServiceDataChangedListener(listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unregisterOnSleepTimeServiceDataChangedListener(com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Must send the same binder that was registered, since the service receives only the
          // binder and not this Java object.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterOnSleepTimeServiceDataChangedListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterOnSleepTimeServiceDataChangedListener(listener);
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
      @Override public void updateCheckInSocialData(java.lang.String note, android.net.Uri photoUri, int privacy) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(note);
          // Writes the presence flag the stub checks before reading a Uri: 1 then the Uri when
          // present, 0 alone for null.
          if ((photoUri!=null)) {
            _data.writeInt(1);
            photoUri.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // privacy goes last, after note and the Uri block, matching the order onTransact reads
          // them.
          _data.writeInt(privacy);
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateCheckInSocialData, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateCheckInSocialData(note, photoUri, privacy);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public int getWakeUpPhase() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getWakeUpPhase, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getWakeUpPhase();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public long getWakeUpTime() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getWakeUpTime, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getWakeUpTime();
          }
          _reply.readException();
          _result = _reply.readLong();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getDeviceOrientation() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDeviceOrientation, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getDeviceOrientation();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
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
          // A 0 flag means the service returned null, so CREATOR is not called and nothing more is
          // read.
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
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Shared by every proxy of this interface in the process; it stays null until setDefaultImpl
       * succeeds and is never changed afterwards by the code shown.
       */
      public static com.tellalio.android.sleeptime.service.ISleepTimeService sDefaultImpl;
    }
    /**
     * Each code is FIRST_CALL_TRANSACTION plus the method's position, from 0 for getSnoozeTypeName
     * to 16 for getState; client and service must use the same numbers, so inserting a method in
     * the middle shifts every later code.
     */
    static final int TRANSACTION_getSnoozeTypeName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_isSnoozeEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getSnoozeCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getAudioPlayerState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getEffectiveWakeUpTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_isSnoozing = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_pauseAudioPlayer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_resumeAudioPlayer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_registerOnSleepTimeServiceDataChangedListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_unregisterOnSleepTimeServiceDataChangedListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_clearOnMotionMonitorServiceDataChangedListeners = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_updateCheckInSocialData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_getWakeUpPhase = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_getWakeUpTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_getDeviceOrientation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_getCheckInWithoutFragments = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_getState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    /**
     * Only the first non-null call takes effect: setDefaultImpl(a) returns true and stores a, then
     * setDefaultImpl(b) returns false and a stays; passing null always returns false.
     */
    public static boolean setDefaultImpl(com.tellalio.android.sleeptime.service.ISleepTimeService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Returns null until setDefaultImpl has succeeded, in which case proxies never fall back.
     */
    public static com.tellalio.android.sleeptime.service.ISleepTimeService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Every method declares RemoteException because through a Proxy it is a cross-process call that
   * can fail, for example when the service process has died.
   */
  public java.lang.String getSnoozeTypeName() throws android.os.RemoteException;
  public boolean isSnoozeEnabled() throws android.os.RemoteException;
  public int getSnoozeCount() throws android.os.RemoteException;
  public int getAudioPlayerState() throws android.os.RemoteException;
  public long getEffectiveWakeUpTime() throws android.os.RemoteException;
  public boolean isSnoozing() throws android.os.RemoteException;
  public void pauseAudioPlayer() throws android.os.RemoteException;
  public void resumeAudioPlayer() throws android.os.RemoteException;
  /**
   * The listener's binder is what crosses the process boundary; a listener in the caller's process
   * receives callbacks over it.
   */
  public void registerOnSleepTimeServiceDataChangedListener(com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener listener) throws android.os.RemoteException;
  public void unregisterOnSleepTimeServiceDataChangedListener(com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener listener) throws android.os.RemoteException;
  public void clearOnMotionMonitorServiceDataChangedListeners() throws android.os.RemoteException;
  /**
   * note and photoUri may be null, and both nulls survive the round trip; privacy is passed
   * through unchanged as an int.
   */
  public void updateCheckInSocialData(java.lang.String note, android.net.Uri photoUri, int privacy) throws android.os.RemoteException;
  public int getWakeUpPhase() throws android.os.RemoteException;
  public long getWakeUpTime() throws android.os.RemoteException;
  public int getDeviceOrientation() throws android.os.RemoteException;
  /**
   * May return null; over a Proxy, null is signalled by the presence flag rather than by an empty
   * CheckIn.
   */
  public com.tellalio.android.argus.api.model.CheckIn getCheckInWithoutFragments() throws android.os.RemoteException;
  public int getState() throws android.os.RemoteException;
}
