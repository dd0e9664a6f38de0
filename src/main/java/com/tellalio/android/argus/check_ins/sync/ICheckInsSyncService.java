/*
 * Defines the Binder contract for the sync service: session and profile getters, an initial-load
 * flag, check-in queries keyed by a property name plus a typed value, a steps ping, and loads of a
 * fragment property of a check-in. Stub is the service side: onTransact picks a method by
 * transaction code, reads its arguments from the incoming Parcel and writes the result into the
 * reply. Proxy is the client side: it writes the same arguments in the same order, sends them with
 * transact and reads the reply back. Both sides depend on the shared DESCRIPTOR token and
 * transaction codes, and nullable Parcelables travel as a 1 or 0 presence flag followed by the
 * object. Proxy falls back to a once-only, process-wide default implementation when transact
 * reports an unhandled code, and Default supplies one that returns null or false.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.JsonNodeParcelableObjectWrapper;

import java.util.List;

/**
 * Interface to interact with sync service {@link CheckInsSyncService}
 */
public interface ICheckInsSyncService extends IInterface {

    Session getSession() throws RemoteException;

    UserProfile getUserProfile() throws RemoteException;

    boolean initialDataLoadCompleted() throws RemoteException;

    List<CheckIn> queryCheckInsByStringProperty(String name, String value) throws RemoteException;

    List<CheckIn> queryCheckInsByFloatProperty(String name, float value) throws RemoteException;

    List<CheckIn> queryCheckInsByDoubleProperty(String name, double value) throws RemoteException;

    List<CheckIn> queryCheckInsByLongProperty(String name, long value) throws RemoteException;

    List<CheckIn> queryCheckInsByIntProperty(String name, int value) throws RemoteException;

    void sendStepsPing(int steps,
                       long startTime,
                       long endTime,
                       double totalCalories) throws RemoteException;

    /**
     * Loads the value of a fragment property of the given check-in from the cache.
     *
     * @param checkIn       the check-in the property belongs to
     * @param fragmentField the requested fragment field
     * @return the loaded value, or null
     */
    JsonNodeParcelableObjectWrapper loadFragmentPropertyFromCache(CheckIn checkIn,
                                                                  String fragmentField) throws RemoteException;

    /**
     * Loads the value of a fragment property of the given check-in.
     *
     * @param checkIn       the check-in the property belongs to
     * @param fragmentField the requested fragment field
     * @return the loaded value, or null
     */
    JsonNodeParcelableObjectWrapper loadFragmentProperty(CheckIn checkIn,
                                                         String fragmentField) throws RemoteException;

    //Binder stub that dispatches incoming transactions to the implementation
    static abstract class Stub extends Binder implements ICheckInsSyncService {
        /**
         * Interface token that each Proxy call writes first and that enforceInterface checks in
         * onTransact; it is also the key used for attachInterface and queryLocalInterface. A token
         * mismatch makes enforceInterface throw SecurityException before any argument is read.
         */
        private static final String DESCRIPTOR = "com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService";

        //Constants for transactions with sync service
        static final int TRANSACTION_getSession = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        /**
         * Codes are fixed offsets from FIRST_CALL_TRANSACTION, and Stub and Proxy agree only
         * because both read these constants. Changing an offset changes the wire protocol, so both
         * sides must be built with the same values.
         */
        static final int TRANSACTION_getUserProfile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_initialDataLoadCompleted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_queryCheckInsByStringProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_queryCheckInsByFloatProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_queryCheckInsByDoubleProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        /**
         * Codes are set here and not by declaration order: the int query uses offset 6 and the
         * long query uses offset 7, even though the interface declares the long query first.
         */
        static final int TRANSACTION_queryCheckInsByIntProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_queryCheckInsByLongProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_sendStepsPing = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_loadFragmentPropertyFromCache = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_loadFragmentProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);

        /**
         * Registers this object under DESCRIPTOR so that asInterface in the same process finds it
         * through queryLocalInterface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local Stub itself when the binder lives
         * in this process, so calls become plain Java calls with no parceling, and it wraps a
         * remote binder in a Proxy otherwise.
         */
        public static ICheckInsSyncService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns non-null only when the binder object is in this process
            // and was registered under this descriptor.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICheckInsSyncService))) {
                return ((ICheckInsSyncService) iin);
            }
            return new ICheckInsSyncService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read arguments in exactly the order the matching Proxy method wrote
            // them, because a Parcel is read sequentially and a wrong read shifts every later
            // value.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query (INTERFACE_TRANSACTION) without
                    // checking the interface token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getSession: {
                    // The token sits at the start of the Parcel, so it is checked before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    Session _result = this.getSession();
                    // The no-exception marker goes before the payload because Proxy calls
                    // readException first and only then reads the result.
                    reply.writeNoException();
                    if ((_result != null)) {
                        // Writes 1 and then the Session fields for a present result, or a lone 0
                        // for null; Proxy reads this int to decide whether to call
                        // Session.CREATOR.
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a
                        // return value, which lets it release resources it holds.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getUserProfile: {
                    data.enforceInterface(DESCRIPTOR);
                    UserProfile _result = this.getUserProfile();
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_initialDataLoadCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.initialDataLoadCompleted();
                    reply.writeNoException();
                    // The boolean is sent as int 1 or 0; Proxy treats any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_queryCheckInsByStringProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Property name first, then value, matching the write order in
                    // Proxy.queryCheckInsByStringProperty.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    List<CheckIn> _result = this.queryCheckInsByStringProperty(_arg0, _arg1);
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each element behind its own
                    // presence flag; a null list is written as -1, which createTypedArrayList on
                    // the Proxy side turns back into null.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryCheckInsByFloatProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    float _arg1;
                    // Four bytes are read for the float value, the width Proxy wrote with
                    // writeFloat; the double case reads eight, which is why each value type has
                    // its own code.
                    _arg1 = data.readFloat();
                    List<CheckIn> _result = this.queryCheckInsByFloatProperty(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryCheckInsByDoubleProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    double _arg1;
                    _arg1 = data.readDouble();
                    List<CheckIn> _result = this.queryCheckInsByDoubleProperty(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryCheckInsByIntProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    // The int query carries offset 6, so a call with that code reads a four-byte
                    // int after the name.
                    _arg1 = data.readInt();
                    List<CheckIn> _result = this.queryCheckInsByIntProperty(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryCheckInsByLongProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    // The long query carries offset 7 and reads an eight-byte value after the
                    // name.
                    _arg1 = data.readLong();
                    List<CheckIn> _result = this.queryCheckInsByLongProperty(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_sendStepsPing: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads steps, start time, end time and calories in the order
                    // Proxy.sendStepsPing writes them.
                    int steps = data.readInt();
                    long startTime = data.readLong();
                    long endTime = data.readLong();
                    double totalCalories = data.readDouble();

                    sendStepsPing(steps, startTime, endTime, totalCalories);
                    // No result is written, only the no-exception marker, which Proxy still reads
                    // with readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loadFragmentPropertyFromCache: {
                    data.enforceInterface(DESCRIPTOR);
                    CheckIn checkIn = null;
                    // A 0 flag means the caller passed a null check-in and nothing else was
                    // written for it, so the next read is the fragment field name.
                    if ((0 != data.readInt())) {
                        // createFromParcel consumes exactly the bytes CheckIn.writeToParcel
                        // produced on the Proxy side, leaving the read position at the fragment
                        // field name.
                        checkIn = CheckIn.CREATOR.createFromParcel(data);
                    }
                    String _arg1;
                    _arg1 = data.readString();

                    JsonNodeParcelableObjectWrapper _result = this.loadFragmentPropertyFromCache(checkIn, _arg1);
                    reply.writeNoException();
                    // The optional result uses the same 1 or 0 presence flag that Proxy reads
                    // before calling JsonNodeParcelableObjectWrapper.CREATOR.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                // Same parcel layout as the cache variant; only the transaction code and the
                // implementation method called differ.
                case TRANSACTION_loadFragmentProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    CheckIn checkIn = null;
                    if ((0 != data.readInt())) {
                        checkIn = CheckIn.CREATOR.createFromParcel(data);
                    }
                    String _arg1;
                    _arg1 = data.readString();

                    JsonNodeParcelableObjectWrapper _result = this.loadFragmentProperty(checkIn, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
            }
            // Codes not listed above go to Binder.onTransact, which handles framework codes and
            // returns false for anything else; Proxy sees that false as an unhandled call.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation used when asInterface receives a binder from another process;
         * each method is one synchronous transact call.
         */
        private static class Proxy implements ICheckInsSyncService {
            /**
             * Static, so one fallback serves every Proxy instance in the process; it is set only
             * through setDefaultImpl.
             */
            public static ICheckInsSyncService sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Session getSession() throws RemoteException {
                // Both parcels come from the Parcel pool, and the finally block recycles them on
                // every exit path, including the default-implementation return and thrown
                // exceptions.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Session _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call that blocks until the reply arrives. A
                    // false status means the remote side did not handle the code, and then an
                    // installed default implementation answers locally.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSession, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getSession();
                    }
                    // Rethrows an exception that the service side wrote into the reply, or
                    // otherwise consumes the no-exception marker so the result can be read next.
                    _reply.readException();
                    // A non-zero presence flag means a Session follows; 0 yields null.
                    if ((0 != _reply.readInt())) {
                        _result = com.tellalio.android.argus.api.model.Session.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public UserProfile getUserProfile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UserProfile _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUserProfile, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getUserProfile();
                    }
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        // Same presence-flag decoding as getSession, using UserProfile.CREATOR.
                        _result = com.tellalio.android.argus.api.model.UserProfile.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean initialDataLoadCompleted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The reply holds only the marker and one int for this call.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_initialDataLoadCompleted, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().initialDataLoadCompleted();
                    }
                    _reply.readException();
                    // Any non-zero int decodes as true, matching the 1 or 0 the Stub writes.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<CheckIn> queryCheckInsByStringProperty(String keyField, String keyValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<CheckIn> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Key name, then value, the order the Stub's string case reads them.
                    _data.writeString(keyField);
                    _data.writeString(keyValue);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_queryCheckInsByStringProperty, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().queryCheckInsByStringProperty(keyField, keyValue);
                    }
                    _reply.readException();
                    // createTypedArrayList reads the count; -1 yields null and any other count
                    // yields a new ArrayList of elements built by CheckIn.CREATOR, so a caller can
                    // receive null as well as an empty list.
                    _result = _reply.createTypedArrayList(CheckIn.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<CheckIn> queryCheckInsByFloatProperty(String keyField, float keyValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<CheckIn> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(keyField);
                    // writeFloat must pair with the Stub's readFloat under this code; sending the
                    // value with another width would misalign the read.
                    _data.writeFloat(keyValue);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_queryCheckInsByFloatProperty, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().queryCheckInsByFloatProperty(keyField, keyValue);
                    }
                    _reply.readException();
                    _result = _reply.createTypedArrayList(CheckIn.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<CheckIn> queryCheckInsByDoubleProperty(String keyField, double keyValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<CheckIn> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(keyField);
                    // Eight bytes for the double value, matched by readDouble under the double
                    // code.
                    _data.writeDouble(keyValue);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_queryCheckInsByDoubleProperty, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().queryCheckInsByDoubleProperty(keyField, keyValue);
                    }
                    _reply.readException();
                    _result = _reply.createTypedArrayList(CheckIn.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<CheckIn> queryCheckInsByIntProperty(String keyField, int keyValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<CheckIn> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(keyField);
                    // Sent with offset 6, the code the Stub dispatches to its int query.
                    _data.writeInt(keyValue);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_queryCheckInsByIntProperty, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().queryCheckInsByIntProperty(keyField, keyValue);
                    }
                    _reply.readException();
                    _result = _reply.createTypedArrayList(CheckIn.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<CheckIn> queryCheckInsByLongProperty(String keyField, long keyValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<CheckIn> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(keyField);
                    // Sent with offset 7, the code the Stub dispatches to its long query.
                    _data.writeLong(keyValue);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_queryCheckInsByLongProperty, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().queryCheckInsByLongProperty(keyField, keyValue);
                    }
                    _reply.readException();
                    _result = _reply.createTypedArrayList(CheckIn.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void sendStepsPing(int steps,
                                      long startTime,
                                      long endTime,
                                      double totalCalories) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Order int, long, long, double must match the Stub's reads.
                    _data.writeInt(steps);
                    _data.writeLong(startTime);
                    _data.writeLong(endTime);
                    _data.writeDouble(totalCalories);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendStepsPing, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // Delegates and returns before readException, because an unhandled
                        // transact leaves the reply without a marker to read.
                        getDefaultImpl().sendStepsPing
                                (steps, startTime, endTime, totalCalories);
                        return;
                    }
                    // Even with no return value, this surfaces an exception that the service side
                    // reported.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public JsonNodeParcelableObjectWrapper loadFragmentPropertyFromCache(CheckIn checkIn,
                                                                                 String fragmentProperty)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                JsonNodeParcelableObjectWrapper _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence flag for the nullable check-in; flags 0 are used because it is
                    // written as an argument, not as a return value.
                    if (checkIn != null) {
                        _data.writeInt(1);
                        checkIn.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The field name goes after the check-in, in the order the Stub reads it.
                    _data.writeString(fragmentProperty);
                    boolean _status = mRemote.transact(
                            Stub.TRANSACTION_loadFragmentPropertyFromCache, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().loadFragmentPropertyFromCache(
                                checkIn,
                                fragmentProperty);
                    }
                    _reply.readException();
                    // 1 means a wrapper follows in the reply; 0 yields null.
                    if ((0 != _reply.readInt())) {
                        _result = JsonNodeParcelableObjectWrapper.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public JsonNodeParcelableObjectWrapper loadFragmentProperty(CheckIn checkIn,
                                                                        String fragmentProperty)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                JsonNodeParcelableObjectWrapper _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (checkIn != null) {
                        _data.writeInt(1);
                        checkIn.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(fragmentProperty);
                    // Same layout as loadFragmentPropertyFromCache, sent under its own code.
                    boolean _status = mRemote.transact(
                            Stub.TRANSACTION_loadFragmentProperty, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().loadFragmentProperty(
                                checkIn,
                                fragmentProperty);
                    }
                    _reply.readException();
                    // Same optional-result decoding as the cache variant.
                    if ((0 != _reply.readInt())) {
                        _result = JsonNodeParcelableObjectWrapper.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }


        /**
         * Throws if a default is already set, even for the same object. A null argument returns
         * false and leaves the slot empty, so a later non-null call still succeeds.
         */
        public static boolean setDefaultImpl(ICheckInsSyncService impl) {
            // The default implementation can only be set once.
            if (ICheckInsSyncService.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                ICheckInsSyncService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * May return null; each Proxy method checks for null before using it as a fallback.
         */
        public static ICheckInsSyncService getDefaultImpl() {
            return ICheckInsSyncService.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Fallback that can be passed to setDefaultImpl: queries return null rather than empty lists,
     * initialDataLoadCompleted returns false, and asBinder returns null because no binder backs
     * this object.
     */
    class Default implements ICheckInsSyncService {
        @Override
        public Session getSession() throws RemoteException {
            return null;
        }

        @Override
        public UserProfile getUserProfile() throws RemoteException {
            return null;
        }

        @Override
        public boolean initialDataLoadCompleted() throws RemoteException {
            return false;
        }

        @Override
        public List<CheckIn> queryCheckInsByStringProperty(String keyField, String keyValue) throws RemoteException {
            return null;
        }

        @Override
        public List<CheckIn> queryCheckInsByFloatProperty(String keyField, float keyValue) throws RemoteException {
            return null;
        }

        @Override
        public List<CheckIn> queryCheckInsByDoubleProperty(String keyField, double keyValue) throws RemoteException {
            return null;
        }

        @Override
        public List<CheckIn> queryCheckInsByLongProperty(String keyField, long keyValue) throws RemoteException {
            return null;
        }

        @Override
        public List<CheckIn> queryCheckInsByIntProperty(String keyField, int keyValue) throws RemoteException {
            return null;
        }

        /**
         * The ping is discarded.
         */
        @Override
        public void sendStepsPing(int steps, long startTime, long endTime, double totalCalories) throws RemoteException {

        }

        @Override
        public JsonNodeParcelableObjectWrapper loadFragmentPropertyFromCache(CheckIn checkIn, String fragmentProperty) throws RemoteException {
            return null;
        }

        @Override
        public JsonNodeParcelableObjectWrapper loadFragmentProperty(CheckIn checkIn, String fragmentProperty) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
