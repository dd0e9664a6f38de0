package com.tellalio.android.argus.jazzbluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A plain stand-in of a Bluetooth glucose meter's side of the SDK's GATT protocol (com.solvobex),
 * over Robolectric's Bluetooth shadows: it advertises the meter settings service to LE scans that
 * ask for it, accepts a connection, and answers reads of its settings (date format, time format,
 * units) with the values it holds. Its glucose service (Bluetooth Glucose Profile) keeps the
 * readings it was given: a "report stored records" write on the Record Access Control Point is
 * answered with one Glucose Measurement notification per matching reading, then the RACP response
 * indication. Its authorization service reports the phone as authorized (no key asked).
 */
final class StandInMeter {
    static final UUID SETTINGS_SERVICE = UUID.fromString("b12e821d-b904-47bb-9225-446a98ae6aa9");
    private static final UUID GLUCOSE_SERVICE = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    private static final UUID GLUCOSE_MEASUREMENT = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    private static final UUID RACP = UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final BluetoothDevice device;
    private final BluetoothGattService settings;
    private final BluetoothGattService glucose;
    private final BluetoothGattService auth;
    private final List<byte[]> records = new ArrayList<>();
    private final List<Integer> sequences = new ArrayList<>();

    StandInMeter(BluetoothAdapter adapter, String address, UUID dateFormat, UUID timeFormat, UUID units, int unitsValue) {
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("Meter");
        settings = new BluetoothGattService(SETTINGS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        settings.addCharacteristic(readable(dateFormat, 0));
        settings.addCharacteristic(readable(timeFormat, 1));
        settings.addCharacteristic(readable(units, unitsValue));
        glucose = new BluetoothGattService(GLUCOSE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        glucose.addCharacteristic(subscribable(GLUCOSE_MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        glucose.addCharacteristic(subscribable(RACP, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE));
        auth = new BluetoothGattService(sdkUuid("AUTH_SERVICE_UUID"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        auth.addCharacteristic(readable(sdkUuid("AUTH_CONTROL_AND_STATUS_UUID"), 1)); // bit 0: authorized
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(settings);
            shadowOf(gatt).addDiscoverableService(glucose);
            shadowOf(gatt).addDiscoverableService(auth);
            for (BluetoothGattCharacteristic c : glucose.getCharacteristics()) {
                shadowOf(gatt).allowCharacteristicNotification(c);
            }
            shadowOf(gatt).setGattCallback(new Link(gatt, shadowOf(gatt).getGattCallback()));
            // The link comes up a moment after the phone asks for it.
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(address));
        });
    }

    private static UUID sdkUuid(String name) {
        return ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(StandInMeter.class.getClassLoader(),
                "com.solvobex.ambtsdk.lib.InternalConstants"), name);
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, int value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(new byte[]{(byte) value});
        return c;
    }

    private static BluetoothGattCharacteristic subscribable(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /**
     * Keeps a reading as the meter stores it: a Glucose Measurement record with its sequence number,
     * base time (UTC) and concentration in kg/L as an SFLOAT (whole mg/dL, exponent -5), capillary
     * whole blood from a finger.
     */
    void store(int sequence, ZonedDateTime time, int mgPerDl) {
        keep(sequence, time, (short) ((0xB << 12) | (mgPerDl & 0x0FFF))); // mantissa mg/dL, exponent -5: kg/L
    }

    /** A reading above the meter's range ("HI"), kept as the SFLOAT +infinity. */
    void storeHigh(int sequence, ZonedDateTime time) {
        keep(sequence, time, (short) 0x07FE);
    }

    private void keep(int sequence, ZonedDateTime time, short concentration) {
        ZonedDateTime t = time.withZoneSameInstant(ZoneOffset.UTC);
        ByteBuffer record = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
        record.put((byte) 0x02); // flags: concentration, type and location present; units kg/L
        record.putShort((short) sequence);
        record.putShort((short) t.getYear()).put((byte) t.getMonthValue()).put((byte) t.getDayOfMonth())
                .put((byte) t.getHour()).put((byte) t.getMinute()).put((byte) t.getSecond());
        record.putShort(concentration);
        record.put((byte) 0x11);
        records.add(record.array());
        sequences.add(sequence);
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

    /** Whether a phone holds a connection to it: it sends a later reading only once the phone has let go. */
    boolean connected() {
        return shadowOf(device).getBluetoothGatts().stream().anyMatch(gatt -> shadowOf(gatt).isConnected());
    }

    /** The meter's end of one connection: the phone's callback, seen after the meter has taken each write. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback phone;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone) {
            this.gatt = gatt;
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            phone.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            phone.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicWrite(g, c, status);
            if (c.getUuid().equals(RACP)) {
                answer(c.getValue());
            }
        }

        /** Record Access Control Point: "report stored records" (op 1), all (operator 1) or from a sequence number on (operator 3, operand 1). */
        private void answer(byte[] request) {
            ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
            byte op = in.get();
            byte operator = in.get();
            byte code;
            if (op != 1) {
                code = 2; // op code not supported
            } else if (operator != 1 && !(operator == 3 && in.remaining() == 3 && in.get() == 1)) {
                code = 4; // operator not supported
            } else {
                int from = operator == 1 ? 0 : Short.toUnsignedInt(in.getShort());
                int sent = 0;
                for (int i = 0; i < records.size(); i++) {
                    if (sequences.get(i) >= from) {
                        send(GLUCOSE_MEASUREMENT, records.get(i), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        sent++;
                    }
                }
                code = (byte) (sent > 0 ? 1 : 6); // success, or no records found
            }
            send(RACP, new byte[]{6, 0, op, code}, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        }

        /** Sent only while the phone has the characteristic's notifications (or indications) on. */
        private void send(UUID uuid, byte[] value, byte[] subscribed) {
            BluetoothGattCharacteristic c = glucose.getCharacteristic(uuid);
            if (Arrays.equals(c.getDescriptor(CCC).getValue(), subscribed)) {
                c.setValue(value);
                phone.onCharacteristicChanged(gatt, c, value.clone());
            }
        }
    }
}
