package com.tellalio.android.argus.scale.core;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * A plain stand-in of a smart scale's side of the scale SDK's GATT protocol, over Robolectric's
 * Bluetooth shadows: it advertises its name, accepts a connection, offers the scale service
 * (write 0xfff1, notify 0xfff4 with its client configuration), and once notifications are on and the
 * phone has sent the user message ("fe" user info or "fd" unit message), notifies the weight standing
 * on it as "cf" + weight (0.1 kg) + impedance (ohm) + an XOR check byte. Nothing else.
 */
final class StandInScale {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String name;
    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic write;
    private final BluetoothGattCharacteristic notify;
    private final BluetoothGattDescriptor config;
    private BluetoothGatt gatt;
    private byte[] answered;
    double weightKg;
    int impedance;

    StandInScale(BluetoothAdapter adapter, String address, String name) {
        this.name = name;
        device = adapter.getRemoteDevice(address);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write = new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        config = new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(config);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(notify);
            // The link comes up a moment after the phone asks for it.
            new Handler(Looper.getMainLooper()).post(() ->
                    shadowOf(g).getGattCallback().onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
    }

    /** The advertisement a scan sees: the complete local name. */
    ScanResult advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[nameBytes.length + 2];
        data[0] = (byte) (nameBytes.length + 1);
        data[1] = 0x09;
        System.arraycopy(nameBytes, 0, data, 2, nameBytes.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(data), -60, System.nanoTime());
    }

    /** Answers the phone's latest write, once: a user message gets the reading, when notifications are on. */
    void answer() {
        if (gatt == null) {
            return;
        }
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        boolean notifying = Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (written == null || written == answered || !notifying || !isUserMessage(written)) {
            return;
        }
        answered = written;
        int tenths = (int) Math.round(weightKg * 10);
        byte[] reading = {(byte) 0xcf, (byte) (tenths >> 8), (byte) tenths, (byte) (impedance >> 8), (byte) impedance, 0};
        for (int i = 0; i < reading.length - 1; i++) {
            reading[reading.length - 1] ^= reading[i];
        }
        notify.setValue(reading);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, notify.getValue());
    }

    private static boolean isUserMessage(byte[] written) {
        return written.length > 0 && (written[0] == (byte) 0xfe || written[0] == (byte) 0xfd);
    }
}
