/*
 * Manages one Bluetooth LE peripheral on its own looper thread. Callers queue read, write, notify,
 * stop-notify and connect requests. The thread's handler connects, discovers services, optionally
 * writes an authorization key, then runs queued requests one at a time. GATT callbacks are turned
 * into handler messages or posted runnables, so the current request, the queue and the
 * active-notification map are handled on that looper. A finished or skipped request clears the
 * current request and schedules the next HANDLE_REQUEST 300 ms later. Disconnects re-queue
 * unfinished work and reconnect while work or notifications remain. SHUTDOWN disconnects, and the
 * final disconnect callback brings CLEANUP, which closes GATT and quits the looper.
 */
package com.solvobex.ambtsdk.lib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.solvobex.ambtsdk.lib.interfaces.BondingListener;
import com.solvobex.ambtsdk.lib.interfaces.ConnectionStateListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides background services for a Bluetooth LE device.
 */
class PeripheralCommService extends BluetoothGattCallback implements Runnable, Handler.Callback {

    private static String LOG_TAG = "PeripheralCommService";
    
    /**
     * Message codes dispatched by handleMessage on the worker looper; GATT callbacks and public
     * methods reach the looper only through these codes or posted runnables.
     */
    private static final int STATE_CHANGE_CONNECTED = 1;
    private static final int STATE_CHANGE_DISCONNECTED = 2;
    private static final int HANDLE_REQUEST = 3;
    private static final int READ_COMPLETE = 4;
    private static final int WRITE_COMPLETE = 5;
    private static final int SHUTDOWN = 6;
    private static final int CHARACTERISTIC_CHANGED = 7;
    private static final int CLEANUP = 8;
    private static final int AUTHENTICATE = 9;
    private static final int CONNECT_RESP = 10;

    /**
     * Bundle key that carries the GATT status from onConnectionStateChange into the
     * STATE_CHANGE_DISCONNECTED message, where it chooses between an immediate and a delayed
     * reconnect.
     */
    private static final String KEY_CONNECTION_STATUS = "com.solvobex.ambtsdk.lib.CONNECTION_STATUS";
    
    private BluetoothDevice mDevice;
    private Context mContext;

    /**
     * Pending requests in FIFO order. Retried, interrupted and restored requests use addFirst so
     * they run before new work. A blocking deque lets submitRequest add from any thread while the
     * looper polls.
     */
    private LinkedBlockingDeque<GenericRequest> mRequestQueue;
    /**
     * The request whose GATT callback is still awaited. While it is non-null, HANDLE_REQUEST does
     * not start another request, so only one GATT operation is in flight at a time.
     */
    private GenericRequest mCurrentRequest;
    
    /**
     * Active subscriptions keyed by (service UUID, characteristic UUID). An entry is added when an
     * enable-descriptor write succeeds and removed as a whole by a successful stop-notify. On
     * every reconnect the whole map is drained back into the queue so the subscriptions are
     * re-enabled.
     */
    private HashMap<Pair<UUID, UUID>, ArrayList<NotifyCharacteristicRequest>> mNotificationRequests;

    private ConnectionStateListener mConnectionStateListener;

    /**
     * Runs run(), which builds the looper and handler; the thread ends when CLEANUP or SHUTDOWN
     * quits that looper.
     */
    private Thread mThread;
    
    /**
     * These fields are written from GATT callbacks and the looper thread and read from caller
     * threads through the getters, hence volatile.
     */
    private volatile BluetoothGatt mGATT;
    /**
     * Null until run() creates it on the worker thread; every method that may run before that
     * calls waitForHandler first.
     */
    private volatile Handler mHandler;
    private volatile boolean mConnected = false;
    private volatile boolean mConnecting = false;
    private volatile boolean mDiscoveryComplete = false;
    private volatile Looper mLooper;

    /**
     * Set by SHUTDOWN and never cleared. Once set, HANDLE_REQUEST does nothing, bond broadcasts
     * are ignored, and a disconnect leads to CLEANUP instead of a reconnect.
     */
    private volatile boolean mShuttingDown = false;
    
    /**
     * Passed as the autoConnect argument of connectGatt. When it is false and a GATT already
     * exists, connectToDevice closes and recreates the GATT rather than calling connect() on it.
     */
    private AtomicBoolean mAutoConnect = new AtomicBoolean(true);

    /**
     * When true, executeNextRequest drops the link once the queue is empty and no notifications
     * are active. The resulting disconnect does not reconnect, because nothing is left to do.
     */
    private boolean mAutoDisconnect = false;

    /**
     * Decoded key bytes written to the auth characteristic after discovery; null means no
     * authentication step is performed.
     */
    private byte[] mAuthKey;

    /**
     * Receives AM_BONDING_DATA_DELETED when a read or unmatched write completes with one of the
     * specific error statuses checked in handleMessage.
     */
    private BondingListener mBondingListener;

    /**
     * Resumes queued work once the managed device becomes bonded. HANDLE_REQUEST does nothing
     * while the bond state is BOND_BONDING. A notify request re-queued after an
     * insufficient-authentication descriptor write is only picked up again through the
     * HANDLE_REQUEST sent here.
     */
    private BroadcastReceiver mBondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            AGBTLog.d(LOG_TAG, "Bond state updated for: " + device.getAddress() + " State: " + mDevice.getBondState());
            // Bond broadcasts arrive for every device, so only those for the managed device count,
            // and none after shutdown has begun.
            if (!mShuttingDown && mDevice != null && mDevice.equals(device)) {
                if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    waitForHandler();
                    // Removing any pending HANDLE_REQUEST first leaves exactly one, due 300 ms
                    // from now.
                    mHandler.removeMessages(HANDLE_REQUEST);
                    mHandler.sendEmptyMessageDelayed(HANDLE_REQUEST, 300);
                }
            }
        }
    };

    /**
     * Constructor.

     * @param context Application context.
     * @param devName The device to be managed.
     */
    public PeripheralCommService(Context context, BluetoothDevice devName) {
        // The worker thread is started before the receiver is registered. Its handler is created
        // asynchronously in run(), so it may still be null when the constructor returns.
        AGBTLog.d(LOG_TAG,"In Constructor");
        mDevice = devName;
        // Only the application context is kept; it is used for connectGatt and for registering and
        // unregistering the bond receiver.
        mContext = context.getApplicationContext();
        mRequestQueue = new LinkedBlockingDeque<GenericRequest>();
        mNotificationRequests = new HashMap<Pair<UUID, UUID>, ArrayList<NotifyCharacteristicRequest>>();
        
        mThread = new Thread(this);
        mThread.start();
        
        mContext.registerReceiver(mBondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    /**
     * Polls every 100 ms until run() has published the handler. An interrupt ends the wait early,
     * and the caller then proceeds with whatever mHandler holds.
     */
    private void waitForHandler() {
        while (mHandler == null) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                break;
            }
        }
    }
    
    /**
     * Indicates whether the service is currently in a connected state.

     * @return Whether the service is connected.
     */
    public boolean isConnected() {
        // Set by onServicesDiscovered, the auth write path or a failed auth write; cleared by
        // connectToDevice and by any disconnect callback.
        return mConnected;
    }

    /**
     * Indicates whether the service is currently in the process of establishing
     * a connection.

     * @return Whether the service is connecting.
     */
    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * Indicates whether services on the device have been discovered.

     * @return Whether the services on the device have been discovered.
     */
    public boolean isDiscoveryComplete() {
        // Cleared at the start of every new connection attempt, so each connection made through
        // connectToDevice runs service discovery again.
        return mDiscoveryComplete;
    }

    /**
     * Indicates whether the service is shut down or in the process of shutting down.  If the service
     * is shutting down, requests to the service will be ignored.

     * @return Whether the service is shut down (or in the process of shutting down.)
     */
    public boolean isShutDown() {
        return mShuttingDown;
    }

    /**
     * Adds the given request to the service's work queue and executes it in the background.

     * @param r The request to be executed.
     */
    public void submitRequest(GenericRequest r) {
        // Callable from any thread; the request is queued here and runs later on the looper.
        AGBTLog.d(LOG_TAG,"Submitting request: " + r.getType());
        waitForHandler();
        AGBTLog.d(LOG_TAG,"Done waiting for handler.");
        mRequestQueue.add(r);
        // Only one HANDLE_REQUEST is kept pending. If one is already queued, including a delayed
        // one, the new request just waits for it. That message either connects first or starts the
        // head of the queue.
        if (!mHandler.hasMessages(HANDLE_REQUEST)) {
            mHandler.sendEmptyMessage(HANDLE_REQUEST);
        }
    }

    public void shutdown() {
        // Unregistering stops bond broadcasts. A second shutdown call throws
        // IllegalArgumentException here, which is logged, and the method still sends SHUTDOWN.
        try {
            mContext.unregisterReceiver(mBondStateReceiver);
        }
        catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Exception while unregistering receiver: " + e.getMessage());
        }

        waitForHandler();
        // The queue, current request and GATT are released by the SHUTDOWN handler on the looper
        // thread, not here.
        mHandler.sendEmptyMessage(SHUTDOWN);
    }

    byte[] getAuthorizationKey() {
        return mAuthKey;
    }

    public void setAuthorizationKey(String authKey) {
        // Parses a hexadecimal string into key bytes. A null or blank string clears the key.
        if (authKey == null || authKey.trim().isEmpty()) {
            mAuthKey = null;
            return;
        }

        authKey = authKey.trim();
        // Accepts only an even count of at least 16 hex digits, so the key is at least 8 bytes.
        // The nested character class is the union of 0-9, A-F and a-f. Any rejected input clears
        // the key.
        if (authKey.length() < 16 || authKey.length() % 2 != 0 || !authKey.matches("^[[0-9][A-F][a-f]]+$")) {
            Log.e(LOG_TAG, "Bad auth key supplied.  Setting key to null.");
            mAuthKey = null;
            return;
        }

        // Each pair of digits becomes one byte. "7f" decodes through "#7f" to 127, and "ff"
        // decodes to 255, which byteValue narrows to -1. A 20-digit key gives a 10-byte array.
        ByteBuffer buf = ByteBuffer.allocate(authKey.length() / 2);
        for (int t = 0; t < authKey.length(); t += 2) {
            String byteStr = authKey.substring(t, t + 2);
            byte b = Integer.decode("#" + byteStr).byteValue();
            buf.put(b);
        }
        mAuthKey = buf.array();
    }

    /**
     * Allows setting a callback to be executed when the device established a connection or
     * disconnects.
     * @param listener A ConnectionStateListener object that will be called when the connection
     *                 status of the device changes.
     */
    public void setConnectionStateListener(ConnectionStateListener listener) {
        // Called on the GATT callback thread for every connection state change, before the service
        // reacts to it.
        mConnectionStateListener = listener;
    }

    void registerBondingListener(BondingListener listener) {
        mBondingListener = listener;
    }

    void unregisterBondingListener() {
        mBondingListener = null;
    }

    public void enableAutoDisconnect() {
        // Read by executeNextRequest each time the queue runs dry.
        mAutoDisconnect = true;
    }

    public void disableAutoDisconnect() {
        mAutoDisconnect = false;
    }

    public boolean isAutoDisconnectEnabled() {
        return mAutoDisconnect;
    }

    private void connectToDevice() {
        // Starts a connection unless one is already under way. Clearing mDiscoveryComplete makes
        // onConnectionStateChange run service discovery again. The first call creates the GATT.
        // Later calls reuse it via connect() when autoConnect is set, or otherwise close it and
        // open a new direct connection. The outcome arrives through onConnectionStateChange.
        AGBTLog.d(LOG_TAG, "Trying to connect to device: " + mDevice.getAddress() + " autoConnect = " + mAutoConnect.get());

        if (!mConnecting) {
            mConnecting = true;
            mConnected = false;
            mDiscoveryComplete = false;

            if (mGATT == null) {
                mGATT = mDevice.connectGatt(mContext, mAutoConnect.get(), this);
                AGBTLog.d(LOG_TAG, "Called Connect GATT: " + mDevice.getName());
            }
            else {
                if (mAutoConnect.get()) {
                    mGATT.connect();
                } else {
                    mGATT.close();
                    AGBTLog.d(LOG_TAG, "Closed GATT: " + mDevice.getAddress());

                    mGATT = mDevice.connectGatt(mContext, false, this);
                }
            }

            AGBTLog.d(LOG_TAG, "Started connection to GATT: " + mDevice.getAddress());
        } else {
            AGBTLog.d(LOG_TAG, "Already connecting: " + mDevice.getAddress());
        }

    }

    public void disconnectFromDevice() {
        if (mGATT != null) {
            // Only requests the disconnect. The STATE_DISCONNECTED callback then decides between
            // reconnecting and cleanup.
            mGATT.disconnect();
        }
    }

    public final void forceAuthenticateWithDevice()
    {
        // Runs from the AUTHENTICATE message and writes the stored key to the auth characteristic.
        // The connected flags are set only after that write completes, or at once if the write
        // cannot be issued, so queued requests do not start before the key is sent. If the
        // characteristic is not found, nothing is written and the flags are left unchanged.
        BluetoothGattCharacteristic characteristic = getCharacteristic(InternalConstants.AUTH_SERVICE_UUID, InternalConstants.AUTH_DATA_UUID);
        if (characteristic != null) {
            characteristic.setValue(mAuthKey);
            // a successful write is completed by the write callback; on failure treat the device as connected
            if (!mGATT.writeCharacteristic(characteristic)) {
                mConnected = true;
                mConnecting = false;
                mHandler.sendEmptyMessageDelayed(STATE_CHANGE_CONNECTED, 300);
            }
        }
    }

    /**
     * Returns null until discovery has completed, or when either UUID is null or the service or
     * characteristic is absent. Every caller treats null as a request that cannot be sent.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID serviceId, UUID characteristicId) {
        BluetoothGattCharacteristic characteristic = null;
        if (mDiscoveryComplete && serviceId != null) {
            BluetoothGattService service = mGATT.getService(serviceId);
            if (service != null && characteristicId != null) {
                characteristic = service.getCharacteristic(characteristicId);
            }
        }
        return characteristic;
    }

    private void executeNextRequest()
    {
        //
        // read an entry from the queue
        //
        mCurrentRequest = mRequestQueue.poll();

        // There are three outcomes. With nothing queued and no active notifications, the link sits
        // idle or is dropped under auto-disconnect. With a request, it is executed. With an empty
        // queue but active notifications, the link is kept and the subscriptions are only logged.
        if (mCurrentRequest == null && mConnected && mNotificationRequests.isEmpty()) {
            if (mAutoDisconnect) {
                AGBTLog.d(LOG_TAG, "No requests, disconnecting");
                disconnectFromDevice();
            }
            else {
                AGBTLog.d(LOG_TAG, "No requests...");
            }
            // nothing else to do, queue is empty and we're connected
        } else if (mCurrentRequest != null) {
            //
            // determin which type of request to execute
            //
            switch (mCurrentRequest.getType())
            {
                case GenericRequest.REQUEST_TYPE_READ: // read request
                {
                    //
                    // get the service and characteristic associated with the request
                    //
                    ReadCharacteristicRequest r = (ReadCharacteristicRequest) mCurrentRequest;
                    // Each branch either leaves mCurrentRequest set while a GATT callback is
                    // pending, or clears it and schedules the next HANDLE_REQUEST.
                    BluetoothGattCharacteristic c = getCharacteristic(r.getService(), r.getCharacteristic());

                    if (c != null) {
                        //
                        // send the read request
                        //
                        AGBTLog.d(LOG_TAG, "Sending read request for: " + r.getCharacteristic());
                        AGBTLog.d(LOG_TAG, "Properties: " + c.getProperties() + " Permissions: " + c.getPermissions() + " Default write type: " + c.getWriteType());
                        // On success the value arrives through onCharacteristicRead as
                        // READ_COMPLETE. Until then mCurrentRequest stays set, so no other request
                        // starts.
                        if (!mGATT.readCharacteristic(c)) {
                            //
                            // there was an error
                            //
                            Log.e(LOG_TAG, "Error sending request for characteristic: " + r.getCharacteristic());
                            if (r.getCallback() != null) {
                                r.getCallback().onReadRequestFailure(r, Constants.AM_RESPONSE_REQUEST_FAILED);
                            }
                        }
                    }
                    else {
                        //
                        // service or characteristic were not found.  ignore this request and move on to the next one
                        //
                        mCurrentRequest = null;
                        mHandler.removeMessages(HANDLE_REQUEST);
                        mHandler.sendEmptyMessageDelayed(HANDLE_REQUEST, 300);
                    }

                    break;
                } // read request

                case GenericRequest.REQUEST_TYPE_WRITE: // write request
                {
                    //
                    // get the service and characteristic associated with the request
                    //
                    WriteCharacteristicRequest r = (WriteCharacteristicRequest) mCurrentRequest;

                    // If the characteristic doesn't exit, we're not going to be able to send
                    // the request.  Don't throw an error, just ignore the characteristic.
                    BluetoothGattCharacteristic c = getCharacteristic(r.getService(), r.getCharacteristic());
                    if (c != null) {
                        //
                        // send the write request
                        //
                        AGBTLog.d(LOG_TAG, "Sending write request for: " + r.getCharacteristic());
                        // The auth characteristic's payload is kept out of the binary log.
                        if (!r.getCharacteristic().equals(InternalConstants.AUTH_DATA_UUID)) {
                            Util.logBinaryData(LOG_TAG, "Writing: ", r.getValue());
                        }
                        
                        c.setValue(r.getValue());

                        AGBTLog.d(LOG_TAG, "Properties: " + c.getProperties() + " Permissions: " + c.getPermissions() + " Default write type: " + c.getWriteType());
                        AGBTLog.d(LOG_TAG, "Service: " + c.getService());

                        // If the write is accepted, the result normally arrives through
                        // onCharacteristicWrite as WRITE_COMPLETE, which finishes this request.
                        if (!mGATT.writeCharacteristic(c)) {
                            //
                            // there was an error
                            //
                            Log.e(LOG_TAG, "Error sending request for characteristic: " + r.getCharacteristic());
                            if (r.getCallback() != null) {
                                r.getCallback().onWriteRequestFailure(r, Constants.AM_RESPONSE_REQUEST_FAILED);
                            }
                            else {
                                AGBTLog.d(LOG_TAG, "Error writing characteristic: " + c.getUuid().toString() + ", No write callback given");
                            }
                        }
                        else {
                            // For a write-without-response characteristic, completion is reported
                            // as soon as the write is issued, with null in place of the
                            // characteristic value.
                            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                                if (r.getCallback() != null) {
                                    r.getCallback().onWriteRequestComplete(r, null);
                                }
                            }
                        }
                    }
                    else {
                        // A write for a characteristic that was not found is dropped without any
                        // callback.
                        mCurrentRequest = null;
                        mHandler.removeMessages(HANDLE_REQUEST);
                        mHandler.sendEmptyMessageDelayed(HANDLE_REQUEST, 300);
                    }

                    break;
                } // write request

                case GenericRequest.REQUEST_TYPE_NOTIFY: // notify request
                {
                    //
                    // get the service and characteristic associated with the request
                    //
                    NotifyCharacteristicRequest r = (NotifyCharacteristicRequest) mCurrentRequest;
                    BluetoothGattCharacteristic c = getCharacteristic(r.getService(), r.getCharacteristic());

                    // Records whether a descriptor write is outstanding. If it is, the request
                    // stays current until handleDescriptorWrite processes the result.
                    boolean pending = false;
                    if (c != null) {
                        //
                        // tell the OS we're interested in receiving notifications for this characteristic
                        //
                        if(mGATT.setCharacteristicNotification(c, true) ) {
                            //
                            // enable notifications for the client characteristic configuration
                            //
                            BluetoothGattDescriptor d = c.getDescriptor(InternalConstants.NOTIFICATION_DESCRIPTOR_UUID);

                            if(d != null) {
                                byte[] val = null;
                                // The client configuration descriptor receives either the
                                // indication or the notification enable value, as the request
                                // asks.
                                if (r.getIsIndication()) {
                                    val = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                                } else {
                                    val = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                                }
                                d.setValue(val);
                                if (!mGATT.writeDescriptor(d)) {
                                    AGBTLog.d(LOG_TAG, "Descriptor write failed.");
                                } else {
                                    pending = true;
                                }
                            } else {
                                AGBTLog.d(LOG_TAG, "Descriptor null for notify request on: " + r.getCharacteristic());
                            }
                        }
                    }

                    if (!pending) {
                        //
                        // it looks like we failed, execute the current request again after a short interval to clear
                        // any completed requests that are pending.
                        //
                        if (r.getCallback() != null) {
                            // Any failure in the steps above reports GATT_FAILURE, and the request
                            // is then dropped rather than run again.
                            r.getCallback().onNotifyRequestComplete(r, BluetoothGatt.GATT_FAILURE);
                        }

                        mCurrentRequest = null;
                        mHandler.removeMessages(HANDLE_REQUEST);
                        mHandler.sendEmptyMessageDelayed(HANDLE_REQUEST, 300);
                    }
                    break;
                }

                case GenericRequest.REQUEST_TYPE_STOP_NOTIFY: // stop notify request
                {
                    NotifyCharacteristicRequest r = (NotifyCharacteristicRequest) mCurrentRequest;

                    AGBTLog.d(LOG_TAG, "Stop notifications for: " + r.getCharacteristic());
                    boolean pending = false;
                    // The status stays GATT_FAILURE unless the characteristic exists but has no
                    // active subscription, in which case there is nothing to stop and success is
                    // reported.
                    int resultStatus = BluetoothGatt.GATT_FAILURE;
                    BluetoothGattCharacteristic c = getCharacteristic(r.getService(), r.getCharacteristic());
                    if (c != null) {

                        for (BluetoothGattDescriptor desc : c.getDescriptors()) {
                            AGBTLog.d(LOG_TAG,"Desc: " + desc.getUuid() + " Value: " + Util.hexStringFromData(desc.getValue()));
                        }

                        //
                        // notifications are tracked by the Pair of service and characteristic UUIDs
                        //
                        if (mNotificationRequests.containsKey(r.getUuids())) {
                            // Disable sending notifications for the characteristic
                            if (mGATT.setCharacteristicNotification(c, false)) {
                                BluetoothGattDescriptor d = c.getDescriptor(InternalConstants.NOTIFICATION_DESCRIPTOR_UUID);
                                if (d != null) {
                                    // Turn off notifications for the BluetoothGattDescriptor to complete the request (indications?)
                                    d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                                    // A successful write keeps this request current;
                                    // handleDescriptorWrite then removes the subscription entry
                                    // and reports completion.
                                    if (!mGATT.writeDescriptor(d)) {
                                        pending = false;
                                    } else {
                                        pending = true;
                                    }
                                }
                            }
                        }
                        else {
                            //
                            // No notifications are active for this characteristic, so there is nothing to stop.
                            //
                            if (r.getType() == GenericRequest.REQUEST_TYPE_STOP_NOTIFY) {
                                resultStatus = BluetoothGatt.GATT_SUCCESS;
                            }
                        }

                    }

                    if (!pending) {
                        //
                        // report the result and execute the next request after a short interval to clear
                        // any completed requests that are pending.
                        //
                        if (r.getCallback() != null) {
                            r.getCallback().onNotifyRequestComplete(r, resultStatus);
                        }

                        mCurrentRequest = null;
                        mHandler.removeMessages(HANDLE_REQUEST);
                        mHandler.sendEmptyMessageDelayed(HANDLE_REQUEST, 300);
                    }

                    break;
                } // stop notify request

                case GenericRequest.REQUEST_CONNECT: // connect request
                    //Wait for the callback from the connection, then issue the callback to whoever asked for it
                    mHandler.removeMessages(CONNECT_RESP);
                    // Requests run only while connected, so reaching this case means the link is
                    // already up. CONNECT_RESP reports that 300 ms later and moves on to the next
                    // request.
                    mHandler.sendEmptyMessageDelayed(CONNECT_RESP, 300);

                    break;

                default:
                {
                    // Unknown request types are dropped without a callback so the queue keeps
                    // moving.
                    Log.e(LOG_TAG, "Unknown request type: " + mCurrentRequest.getType());
                    mCurrentRequest = null;
                    mHandler.removeMessages(HANDLE_REQUEST);
                    mHandler.sendEmptyMessageDelayed(HANDLE_REQUEST, 300);
                    break;
                } // default
            }
        }
        else {
            AGBTLog.d(LOG_TAG, "No current request but there are still outstanding notifications.");
            // The link is kept regardless of auto-disconnect here, because active notifications
            // still need it.
            for (Pair<UUID, UUID> key : mNotificationRequests.keySet()) {
                ArrayList<NotifyCharacteristicRequest> list = mNotificationRequests.get(key);
                AGBTLog.d(LOG_TAG, "Still " + list.size() + " request(s) for: " + key.first + ", " + key.second);
                for (NotifyCharacteristicRequest r : list) {
                    AGBTLog.d(LOG_TAG, "Notification: " + r.getService() + ", " + r.getCharacteristic());
                }
            }
        }
    }

    @Override
    public void run()
    {
        AGBTLog.d(LOG_TAG, "Starting thread.");
        // The handler is published only after the looper exists. loop() blocks until CLEANUP or
        // SHUTDOWN quits the looper, after which run() returns and the thread ends.
        Looper.prepare();
        mLooper = Looper.myLooper();

        mHandler = new Handler(mLooper, this);
        
        Looper.loop();
        AGBTLog.d(LOG_TAG, "Exiting thread.");
    }

    @Override
    public boolean handleMessage(Message message) {

        // Returning true tells Handler the message was consumed; unknown codes return false.
        boolean handled = false;
        AGBTLog.d(LOG_TAG,"Handle message: " + message.what);
        switch (message.what) {
            case CONNECT_RESP: {
                // Acts only if the connect request is still current. A disconnect in the meantime
                // would have returned it to the queue, and it would then be reported after the
                // next connection.
                if (mCurrentRequest != null && mCurrentRequest.getType() == GenericRequest.REQUEST_CONNECT) {
                    ConnectRequest r = (ConnectRequest) mCurrentRequest;

                    //Issue the callback as required by the connectRequest
                    r.getCallback().onConnectionEstablished(r);
                    mCurrentRequest = null;
                    mHandler.removeMessages(HANDLE_REQUEST);
                    mHandler.sendEmptyMessageDelayed(HANDLE_REQUEST, 300);
                }
                handled = true;
                break;
            }

            case STATE_CHANGE_CONNECTED: {
                AGBTLog.d(LOG_TAG, mDevice.getAddress() + " Connected.  Notification Requests: " + mNotificationRequests.size() + " Current Request: " + mCurrentRequest);

                //
                // have notification requests been registered?  move them back to the request queue at the head
                //
                Iterator<ArrayList<NotifyCharacteristicRequest>> collectionIter = mNotificationRequests.values().iterator();
                while (collectionIter.hasNext()) {
                    ArrayList<NotifyCharacteristicRequest> list = collectionIter.next();
                    Iterator<NotifyCharacteristicRequest> requestIter = list.iterator();
                    while (requestIter.hasNext()) {
                        NotifyCharacteristicRequest r = requestIter.next();
                        // Marking the requests as restarted makes a successful re-enable report
                        // through onNotifyRequestRestarted instead of onNotifyRequestComplete.
                        // Each is pushed to the front, so they run before any waiting request, in
                        // reverse order of iteration. The map is emptied so the re-enable writes
                        // can add the entries again.
                        r.setIsRestarted(true);
                        mRequestQueue.addFirst(r);
                        requestIter.remove();
                    }

                    collectionIter.remove();
                }

                //
                // get the next request
                //
                mHandler.removeMessages(HANDLE_REQUEST);
                // The first request starts 300 ms after the link is marked connected.
                mHandler.sendEmptyMessageDelayed(HANDLE_REQUEST, 300);
                handled = true;
                break;
            }

            case STATE_CHANGE_DISCONNECTED: {
                //
                // check current state, initiate connection if necessary
                //

                Bundle b = message.getData();
                // getInt yields 0 if the key is absent. The value is the status passed to
                // onConnectionStateChange.
                int status = b.getInt(KEY_CONNECTION_STATUS);

                // A reconnect happens only when work remains: an interrupted request, which goes
                // back to the front, queued requests, or active notifications. Otherwise the link
                // stays down until the next submitRequest sends HANDLE_REQUEST.
                boolean initiateConnection = false;
                if (mCurrentRequest != null) {
                    //
                    // on disconnect, make sure there's a queued request
                    //
                    AGBTLog.d(LOG_TAG, "Current request not null.  Putting it back on the queue: " + mDevice.getAddress());
                    mRequestQueue.addFirst(mCurrentRequest);
                    mCurrentRequest = null;
                    initiateConnection = true;
                } else if (!mRequestQueue.isEmpty()) {
                    AGBTLog.d(LOG_TAG, "There are queued requests, reconnecting: " + mDevice.getAddress());
                    initiateConnection = true;
                } else if (!mNotificationRequests.isEmpty()) {
                    //
                    // if notification requests are outstanding, reconnect
                    //
                    AGBTLog.d(LOG_TAG, "There are outstanding notification requests, reconnecting: " + mDevice.getAddress());
                    initiateConnection = true;
                }

                if (initiateConnection) {
                    //extra handling for timeout disconnects
                    if (status == 133) {
                        AGBTLog.d(LOG_TAG, "Disconnect timeout occurred, calling connect(): " + mDevice.getAddress());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectToDevice();
                            }
                        }, 2000);
                    } else {
                        AGBTLog.d(LOG_TAG, "calling connectToDevice(): " + mDevice.getAddress());
                        connectToDevice();
                    }
                }
                handled = true;
                break;
            }

            case HANDLE_REQUEST: {
                // Nothing runs after shutdown or while the device is bonding; the bond receiver
                // reschedules once bonding is done. When connected with a request still current,
                // this only logs, because that request's completion schedules the next
                // HANDLE_REQUEST.
                if (!mShuttingDown) {
                    if (mDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                        AGBTLog.d(LOG_TAG, "Device bonding.");
                    } else if (mConnected && mCurrentRequest == null) {
                        executeNextRequest();
                    } else if (!mConnected) {
                        connectToDevice();
                    } else {
                        AGBTLog.d(LOG_TAG, "Connected: " + mConnected + " Current request: " + mCurrentRequest);
                    }
                }
                handled = true;
                break;
            }

            case WRITE_COMPLETE: {

                // obj holds the characteristic and arg1 holds the GATT status, as packed by
                // onCharacteristicWrite.
                BluetoothGattCharacteristic c = (BluetoothGattCharacteristic) message.obj;

                if (mCurrentRequest != null && mCurrentRequest.getType() == GenericRequest.REQUEST_TYPE_WRITE) {

                    WriteCharacteristicRequest r = (WriteCharacteristicRequest) mCurrentRequest;

                    if (message.arg1 == BluetoothGatt.GATT_SUCCESS && message.obj != null) {

                        if (!r.getCharacteristic().equals(InternalConstants.AUTH_DATA_UUID)) {
                            // The auth characteristic's value is kept out of this log line, as it
                            // is on the sending side.
                            AGBTLog.d(LOG_TAG, "Received value for write: " + c.getUuid() + " Value: " + Util.hexStringFromData(c.getValue()));
                        }

                        if (r.getCallback() != null) {
                            r.getCallback().onWriteRequestComplete(r, c.getValue());
                        }

                    } else {
                        Log.e(LOG_TAG, "Error response for write characteristic: " + r.getCharacteristic() + " Status: " + message.arg1);

                        // Every status other than 133 reaches the write's failure callback. Status
                        // 133 takes the retry branch instead, without any callback.
                        if (message.arg1 != 133) {
                            if (r.getCallback() != null) {
                                r.getCallback().onWriteRequestFailure(r, message.arg1);
                            }
                        } else {
                            //Add request back to front of queue, we'll retry when connected
                            mRequestQueue.addFirst(mCurrentRequest);
                        }
                    }

                    // The write request is finished here whatever its outcome, and the next one is
                    // scheduled 300 ms later.
                    mCurrentRequest = null;
                    mHandler.removeMessages(HANDLE_REQUEST);
                    mHandler.sendEmptyMessageDelayed(HANDLE_REQUEST, 300);
                } else {

                    // A disconnect returns any current request to the queue, so during
                    // authentication no write request is normally current. The auth write's
                    // completion therefore lands in this branch.
                    if (c.getUuid().equals(InternalConstants.AUTH_DATA_UUID)) {
                        // the authentication write finished, treat the device as connected
                        mConnected = true;
                        mConnecting = false;
                        mHandler.sendEmptyMessageDelayed(STATE_CHANGE_CONNECTED, 300);
                    }
                    // got a response with no matching request
                    Log.e(LOG_TAG, "Write complete with no request");

                    // Status 133 on an unmatched write is passed to the bonding listener as
                    // AM_BONDING_DATA_DELETED.
                    if (message.arg1 == 133) {
                        // report the GATT error to the bonding listener
                        if (mBondingListener != null) {
                            mBondingListener.onBondingError(Constants.AM_BONDING_DATA_DELETED);
                        }
                    }
                }
                handled = true;
                break;
            }

            case READ_COMPLETE: {

                if (mCurrentRequest != null && mCurrentRequest.getType() == GenericRequest.REQUEST_TYPE_READ) {
                    ReadCharacteristicRequest r = (ReadCharacteristicRequest) mCurrentRequest;

                    if (message.arg1 == BluetoothGatt.GATT_SUCCESS && message.obj != null) {
                        BluetoothGattCharacteristic c = (BluetoothGattCharacteristic) message.obj;
                        AGBTLog.d(LOG_TAG, "Received value for: " + c.getUuid() + " Value: " + Util.hexStringFromData(c.getValue()));

                        if (r.getCallback() != null) {
                            r.getCallback().onReadRequestComplete(r, c);
                        }
                    } else {
                        Log.e(LOG_TAG, "Error response for read characteristic: " + r.getCharacteristic() + " Status: " + message.arg1);

                        // Statuses 133 and 137 are reported to the bonding listener, and the read
                        // goes back to the front of the queue for a retry with no failure
                        // callback. Every other error reaches the read's failure callback.
                        if (message.arg1 == 133 || message.arg1 == 137) {
                            if (mBondingListener != null) {
                                mBondingListener.onBondingError(Constants.AM_BONDING_DATA_DELETED);
                            }
                            mRequestQueue.addFirst(mCurrentRequest);
                        } else if (r.getCallback() != null) {
                            r.getCallback().onReadRequestFailure(r, message.arg1);
                        }

                    }

                    // The read request is finished here whatever its outcome, and the next one is
                    // scheduled 300 ms later.
                    mCurrentRequest = null;
                    mHandler.removeMessages(HANDLE_REQUEST);
                    mHandler.sendEmptyMessageDelayed(HANDLE_REQUEST, 300);

                } else {
                    // got a response with no matching request
                    Log.e(LOG_TAG, "Read complete with no request for");

                    if (message.arg1 == 133) {
                        // report the GATT error to the bonding listener
                        if (mBondingListener != null) {
                            mBondingListener.onBondingError(Constants.AM_BONDING_DATA_DELETED);
                        }
                    }
                }
                handled = true;
                break;
            }

            case CHARACTERISTIC_CHANGED: {
                // The unchecked cast matches the Pair built in onCharacteristicChanged: ((service
                // UUID, characteristic UUID), value). Pair equality compares both members, so this
                // nested pair finds the map entry keyed by the request's UUID pair.
                Pair<Pair<UUID, UUID>, byte[]> obj = (Pair<Pair<UUID, UUID>, byte[]>) message.obj;
                Pair<UUID, UUID> uuids = obj.first;
                byte[] val = obj.second;

                AGBTLog.d(LOG_TAG, "Received notification for: " + uuids.second + " Value: " + Util.hexStringFromData(val));

                ArrayList<NotifyCharacteristicRequest> requestArray = mNotificationRequests.get(uuids);
                // A notification for a pair without an active entry is only logged. This happens
                // after a stop-notify, or between a reconnect draining the map and the re-enable
                // write succeeding.
                if (requestArray != null) {

                    AGBTLog.d(LOG_TAG, "Array size: " + requestArray.size());
                    for (NotifyCharacteristicRequest r : requestArray) {
                        if (r.getCallback() != null) {
                            AGBTLog.d(LOG_TAG, "Callback for notification.");
                            r.getCallback().onNotification(r, val);
                        } else {
                            AGBTLog.d(LOG_TAG, "No callback for request!");
                        }
                    }
                } else {
                    AGBTLog.d(LOG_TAG, "Null array for requests? " + mNotificationRequests.size());
                }

                handled = true;
                break;
            }

            case AUTHENTICATE: {
                // Scheduled 300 ms after discovery or after a reconnect that skipped discovery,
                // whenever the auth service exists and a key is set.
                forceAuthenticateWithDevice();
                handled = true;
                break;
            }

            case CLEANUP:
                // The last step of shutdown after the disconnect callback. Closing the GATT and
                // quitting the looper lets run() return and ends the worker thread.
                if (mGATT != null) {
                    mGATT.close();
                    mGATT = null;
                }
                if (mLooper != null) {
                    mLooper.quit();
                }
                handled = true;
                break;

            case SHUTDOWN: {
                // The flag is set first so later HANDLE_REQUEST messages and bond broadcasts are
                // ignored. Queued and current requests are dropped without callbacks. When
                // connected, the disconnect callback later sends CLEANUP; otherwise cleanup
                // happens here directly.
                mShuttingDown = true;
                mCurrentRequest = null;
                mRequestQueue.clear();

                if (mGATT != null && mConnected) {
                    mGATT.disconnect();
                } else {
                    if (mGATT != null) {
                        mGATT.close();
                        mGATT = null;
                    }
                    if (mLooper != null) {
                        mLooper.quit();
                    }
                }

                handled = true;
                break;
            }

            default:
                break;
        }

        return handled;
    }

    @Override
    public void
    onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        // Runs on the GATT callback thread. It only updates the volatile flags and hands work to
        // the looper through messages or posted runnables.
        AGBTLog.d(LOG_TAG,"Device: " + mDevice.getAddress() + " Connection State: " + newState + " Status: " + status);

        if (mConnectionStateListener != null) {
            mConnectionStateListener.onConnectionStateChange(newState, status, mDevice.getAddress());
        }

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                AGBTLog.d(LOG_TAG,"Connected to device: " + mDevice.getAddress());
                // When discovery is already done, the service goes straight to authentication or
                // the connected state. Otherwise discovery starts 300 ms later on the looper, and
                // onServicesDiscovered continues from there.
                if (mDiscoveryComplete) {

                    // authenticate if the device offers the auth service and a key is set
                    if (mGATT.getService(InternalConstants.AUTH_SERVICE_UUID) != null && mAuthKey != null) {
                        mHandler.sendEmptyMessageDelayed(AUTHENTICATE, 300);
                    } else {
                        mConnected = true;
                        mConnecting = false;
                        mHandler.sendEmptyMessage(STATE_CHANGE_CONNECTED);
                    }
                } else {
                    final BluetoothGatt gattFinal = gatt;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gattFinal.discoverServices();
                        }
                    }, 300);
                }
            }
            else {
                Log.e(LOG_TAG, "Error on connect! (" + status + ")");

                //
                // recover by disconnecting and then reconnecting.
                //

                final BluetoothGatt gattFinal = gatt;
                // The disconnect runs after 500 ms and the connect after 2000 ms, both on the
                // looper and both on the gatt passed to this callback.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gattFinal.disconnect();
                    }
                }, 500);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gattFinal.connect();
                    }
                }, 2000);
            }

        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The flags are cleared at once so the getters and HANDLE_REQUEST see the link as
            // down. During shutdown the disconnect leads to CLEANUP instead of a reconnect
            // decision.
            mConnected = false;
            mConnecting = false;
            if (!mShuttingDown) {
                Bundle b = new Bundle();
                b.putInt(KEY_CONNECTION_STATUS, status);
                Message m = Message.obtain();
                m.what = STATE_CHANGE_DISCONNECTED;
                m.setData(b);
                mHandler.sendMessage(m);
            } else {
                mHandler.sendEmptyMessage(CLEANUP);
            }
        }

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, final int status) {

        // The code below proceeds whatever the status. After a failed discovery mDiscoveryComplete
        // stays false, so getCharacteristic returns null for every lookup and requests are
        // skipped.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            AGBTLog.d(LOG_TAG,"Service discovery complete");
            mDiscoveryComplete = true;
        }
        else {
            AGBTLog.d(LOG_TAG,"Service discovery failed: " + status);
        }
        
        // With the auth service present and a key set, AUTHENTICATE runs in 300 ms and the
        // connected state waits for the auth write. Otherwise the device counts as connected at
        // once and queued work starts.
        if (mGATT.getService(InternalConstants.AUTH_SERVICE_UUID) != null && mAuthKey != null) {
            mHandler.sendEmptyMessageDelayed(AUTHENTICATE, 300);
        } else {
            mConnected = true;
            mConnecting = false;
            mHandler.sendEmptyMessage(STATE_CHANGE_CONNECTED);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        AGBTLog.d(LOG_TAG,"onCharacteristicRead: " + status);

        // The status goes in arg1 and the characteristic in obj, and READ_COMPLETE matches them to
        // the current read on the looper.
        Message m = mHandler.obtainMessage(READ_COMPLETE, status, 0, characteristic);
        mHandler.sendMessage(m);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        AGBTLog.d(LOG_TAG,"onCharacteristicWrite: " + status);
        Message m = mHandler.obtainMessage(WRITE_COMPLETE, status, 0, characteristic);
        mHandler.sendMessage(m);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        AGBTLog.d(LOG_TAG, "onCharacteristicChanged: " + characteristic.getUuid() + " Value: " + Util.hexStringFromData(characteristic.getValue()) + " Service: " + characteristic.getService());
        // The message carries the service and characteristic UUIDs so the looper can look up the
        // subscription list, together with the value returned by getValue.
        Pair<Pair<UUID, UUID>, byte[]> obj = new Pair<Pair<UUID, UUID>, byte[]>(new Pair<UUID, UUID>(characteristic.getService().getUuid(), characteristic.getUuid()), characteristic.getValue());
        Message m = mHandler.obtainMessage(CHARACTERISTIC_CHANGED, obj);
        mHandler.sendMessage(m);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    	// Descriptor reads play no part in the request flow; the call only defers to the base
    	// class.
    	super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status)
    {
        // Posted to the looper so handleDescriptorWrite changes mCurrentRequest and the
        // notification map on the same thread as handleMessage.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handleDescriptorWrite(descriptor, status);
            }
        });
    }

    private void handleDescriptorWrite(BluetoothGattDescriptor descriptor, int status)
    {
        // Completes the current notify or stop-notify request. On success, a notify with no
        // existing entry creates one, a stop-notify removes the entry, and a notify for a pair
        // that already has an entry only reports. A restarted request reports through
        // onNotifyRequestRestarted.
        AGBTLog.d(LOG_TAG, "Descriptor write result for: " + descriptor.getUuid() + " Status: " + status);
        if (mCurrentRequest != null) {
            NotifyCharacteristicRequest r = (NotifyCharacteristicRequest) mCurrentRequest;

            if (status == BluetoothGatt.GATT_SUCCESS) {

                ArrayList<NotifyCharacteristicRequest> requestArray = mNotificationRequests.get(r.getUuids());
                // Only the request that creates the entry is stored. A later successful notify for
                // the same pair gets its callback but is not added, so notifications keep going to
                // the stored request.
                if (requestArray == null) {
                    // capture any successfully started notify request
                    if (r.getType() == GenericRequest.REQUEST_TYPE_NOTIFY) {
                        requestArray = new ArrayList<NotifyCharacteristicRequest>();
                        requestArray.add(r);
                        mNotificationRequests.put(r.getUuids(), requestArray);
                    }
                    if (r.getCallback() != null) {
                        if (r.getIsRestarted()) {
                            r.getCallback().onNotifyRequestRestarted(r, BluetoothGatt.GATT_SUCCESS);
                        }
                        else {
                            r.getCallback().onNotifyRequestComplete(r, BluetoothGatt.GATT_SUCCESS);
                        }
                    }
                }
                else {
                    if (r.getType() == GenericRequest.REQUEST_TYPE_STOP_NOTIFY) {
                        mNotificationRequests.remove(r.getUuids());	// remove all requests for this
                        if (r.getCallback() != null) {
                            r.getCallback().onNotifyRequestComplete(r, BluetoothGatt.GATT_SUCCESS);
                        }
                    }
                    else {
                        if (r.getCallback() != null) {
                            if (r.getIsRestarted()) {
                                r.getCallback().onNotifyRequestRestarted(r, BluetoothGatt.GATT_SUCCESS);
                            }
                            else {
                                r.getCallback().onNotifyRequestComplete(r, BluetoothGatt.GATT_SUCCESS);
                            }
                        }
                    }
                }

                // Every success path finishes the request and schedules the next one 300 ms later.
                mCurrentRequest = null;
                mHandler.removeMessages(HANDLE_REQUEST);
                mHandler.sendEmptyMessageDelayed(HANDLE_REQUEST, 300);

            }
            else if (status == 0x05 /*INSUFFICIENT_AUTHENTICATION*/) {
                // The request goes back to the front with no callback, and no HANDLE_REQUEST is
                // scheduled here. The bond receiver's HANDLE_REQUEST after bonding resumes it.
                Log.e(LOG_TAG, "Insufficient auth, waiting for bond state to change.");
                //Bad auth when there may have been notifications active on this characteristic
                BluetoothGattCharacteristic c = getCharacteristic(r.getService(), r.getCharacteristic());
                if (c != null) {
                    mGATT.setCharacteristicNotification(c, false);
                }
                //no callbacks...
                mRequestQueue.addFirst(mCurrentRequest);
                mCurrentRequest = null;
            } else {
                // Any other error undoes the local notification setting, finishes the request and
                // reports the raw status to the callback.
                BluetoothGattCharacteristic c = getCharacteristic(r.getService(), r.getCharacteristic());
                if (c != null) {
                    mGATT.setCharacteristicNotification(c, false);
                }
                mCurrentRequest = null;
                mHandler.removeMessages(HANDLE_REQUEST);
                mHandler.sendEmptyMessageDelayed(HANDLE_REQUEST, 300);

                if (r.getCallback() != null) {
                    r.getCallback().onNotifyRequestComplete(r, status);
                }
            }
        } else {
            // got a response with no matching request
            Log.e(LOG_TAG, "No current request in write descriptor!");
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
    	super.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    	super.onReadRemoteRssi(gatt, rssi, status);
    }

    public void setAutoConnect(boolean autoConnect) {
        // Takes effect on the next connectToDevice call. The atomic lets any thread change it
        // while the looper reads it.
        mAutoConnect.set(autoConnect);    }
}
