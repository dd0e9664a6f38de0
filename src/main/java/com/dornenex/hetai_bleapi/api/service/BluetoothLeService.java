/*
 * Keeps one GATT connection to a scale and passes its events on as broadcasts. A client binds,
 * calls initialize, then connect with an address. The callback records each state change and
 * starts service discovery once connected. After discovery succeeds, it subscribes to the notify
 * characteristic and then announces that services were discovered. Each notified value goes out in
 * a data-available broadcast, and write sends a hex message to the write characteristic. Both
 * depend on a connected gatt whose services are already discovered; before that they quietly do
 * nothing.
 */
package com.dornenex.hetai_bleapi.api.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * Holds the GATT connection to a scale. Connection changes and notified values are broadcast
 * (to this app only) under the ACTION_* names; values go as lowercase hex in EXTRA_DATA.
 */
@SuppressLint("MissingPermission")
public class BluetoothLeService extends Service {
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    /**
     * Every characteristic lookup goes through this scale service. CLIENT_CONFIG is the standard
     * Client Characteristic Configuration descriptor, which must be written before the scale sends
     * notifications.
     */
    private static final UUID SCALE_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CHARACTERISTIC = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Lets a client bound in the same process call this service's methods directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    /**
     * Holds BluetoothProfile state values. The GATT callback sets it, and so do connect and
     * disconnect.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Connecting and disconnecting states are stored here but not broadcast.
            connectionState = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(new Intent(ACTION_GATT_CONNECTED));
                // Characteristics can only be found after discovery, so subscribing waits for
                // onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Notifications are requested before the broadcast, so listeners reacting to it
                // find the subscription already under way.
                enableNotifications();
                broadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits. For example, bytes 0xCF and 0x02 give
            // "cf02", because %02x prints a negative byte as its unsigned value.
            for (byte b : characteristic.getValue()) {
                hex.append(String.format("%02x", b));
            }
            broadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, hex.toString()));
        }
    };

    private void broadcast(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * This must return true before connect can succeed. It returns false when the device has no
     * Bluetooth adapter, and connect then always returns false.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null;
    }

    /** A BluetoothProfile state: 0 while disconnected. */
    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Returns false for a null address or when initialize has not succeeded. Any earlier gatt is
     * closed first, so only one connection is held. With autoConnect false, this is a single
     * direct attempt, and the state reads CONNECTING until the callback reports.
     */
    public boolean connect(String address) {
        if (adapter == null || address == null) {
            return false;
        }
        if (gatt != null) {
            gatt.close();
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        gatt = device.connectGatt(this, false, callback);
        connectionState = BluetoothProfile.STATE_CONNECTING;
        return gatt != null;
    }

    /**
     * When no gatt is open, only the state is reset.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Returns silently when not connected or when the notify characteristic is not discovered yet.
     * Two steps are needed: the local switch routes notifications to the callback, and the
     * descriptor write tells the scale to send them.
     */
    public void enableNotifications() {
        BluetoothGattCharacteristic characteristic = characteristic(NOTIFY_CHARACTERISTIC);
        if (characteristic == null) {
            return;
        }
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /** Writes a hex message to the scale. */
    public void write(String hex) {
        BluetoothGattCharacteristic characteristic = characteristic(WRITE_CHARACTERISTIC);
        if (characteristic == null) {
            return;
        }
        // Two hex digits make one byte; for example, "fd0100" gives the bytes 0xfd, 0x01 and 0x00.
        // A final unpaired digit is dropped, and non-hex text throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        characteristic.setValue(bytes);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Returns null when there is no gatt, when services are not discovered, or when the scale
     * service lacks this uuid.
     */
    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(SCALE_SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }
}
