package com.tellalio.android.argus.jazzbluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * A plain stand-in of a Bluetooth glucose meter's side of the SDK's GATT protocol (com.solvobex),
 * over Robolectric's Bluetooth shadows: it advertises the meter settings service to LE scans that
 * ask for it, accepts a connection, and answers reads of its settings (date format, time format,
 * units) with the values it holds. Nothing else (no glucose records, no authentication service).
 */
final class StandInMeter {
    static final UUID SETTINGS_SERVICE = UUID.fromString("b12e821d-b904-47bb-9225-446a98ae6aa9");

    final BluetoothDevice device;
    private final BluetoothGattService settings;

    StandInMeter(BluetoothAdapter adapter, String address, UUID dateFormat, UUID timeFormat, UUID units, int unitsValue) {
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("Meter");
        settings = new BluetoothGattService(SETTINGS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        settings.addCharacteristic(readable(dateFormat, 0));
        settings.addCharacteristic(readable(timeFormat, 1));
        settings.addCharacteristic(readable(units, unitsValue));
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(settings);
            // The link comes up a moment after the phone asks for it.
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).getGattCallback()
                    .onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, int value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(new byte[]{(byte) value});
        return c;
    }

    /** Its advertisement reaches every LE scan running for the settings service. */
    void advertise(BluetoothAdapter adapter) {
        byte[] record = {17, 0x07, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        long msb = SETTINGS_SERVICE.getMostSignificantBits();
        long lsb = SETTINGS_SERVICE.getLeastSignificantBits();
        for (int i = 0; i < 8; i++) {
            record[2 + i] = (byte) (lsb >> (8 * i)); // 128-bit UUIDs go little-endian
            record[10 + i] = (byte) (msb >> (8 * i));
        }
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(device, -55, record);
        }
    }
}
