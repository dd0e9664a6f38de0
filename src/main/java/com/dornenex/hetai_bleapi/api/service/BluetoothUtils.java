/*
 * Checks Bluetooth availability for one activity and builds a scanner that reports found scales to
 * a Handler. The adapter is fetched once, at construction; without one, the checks return false
 * and scans do nothing. The scanner uses a single ScanCallback for every call, so a stop always
 * matches the scan it started. makeGattUpdateIntentFilter lists the broadcasts of
 * BluetoothLeService for a receiver to register.
 */
package com.dornenex.hetai_bleapi.api.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.dornenex.hetai_bleapi.api.bean.BluetoothLeDevice;

/** Bluetooth checks and the scale scanner, for one activity. */
@SuppressLint("MissingPermission")
public class BluetoothUtils {
    /**
     * Request code for the enable prompt; the activity's onActivityResult receives it.
     */
    public static final int REQUEST_ENABLE_BT = 2001;

    private final Activity activity;
    private final BluetoothAdapter adapter;

    public BluetoothUtils(Activity activity) {
        this.activity = activity;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothOn() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isBluetoothLeSupported() {
        return adapter != null
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * The prompt also appears when there is no adapter, since isBluetoothOn then returns false.
     */
    public void askUserToEnableBluetoothIfNeeded() {
        if (!isBluetoothOn()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    /** Each device a scan finds is posted to the handler as message 101 with a BluetoothLeDevice. */
    public BluetoothLeScannerInterface initBleScaner(final Handler handler) {
        // Built once per scanner, so startScan and stopScan get the same instance, which is how
        // the platform matches a stop to its scan. The name is null when the result has no scan
        // record, and repeated results for one device are not filtered.
        final ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothLeDevice device = new BluetoothLeDevice(result.getDevice().getAddress(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName());
                handler.obtainMessage(101, device).sendToTarget();
            }
        };
        return new BluetoothLeScannerInterface() {
            @Override
            public void scanLeDevice(int duration, boolean enable) {
                // Looked up on each call; it is null while Bluetooth is off, and the call then
                // does nothing.
                final BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
                if (scanner == null) {
                    return;
                }
                if (!enable) {
                    scanner.stopScan(callback);
                    return;
                }
                scanner.startScan(callback);
                // The scan stops itself after duration milliseconds, run on the handler's thread.
                // Calling with enable false stops it sooner, but the delayed stop still runs.
                handler.postDelayed(() -> scanner.stopScan(callback), duration);
            }
        };
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return filter;
    }
}
