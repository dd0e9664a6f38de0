/*
 * Finds a Bluetooth LE scale, connects to it and turns its raw messages into Records for
 * subscribers. startListening registers a GATT broadcast receiver, binds BluetoothLeService and
 * starts a loop that rescans every 10,000 ms. Scan results and parsed data both go through
 * nofityHandler. The connection broadcasts mGattUpdateReceiver handles drive the next steps: once
 * services are discovered, the user's height, sex, age and unit are sent to the scale, and
 * incoming data is posted back to the handler as message 102. The profile field must be set by
 * startListening before any broadcast or data message arrives, because both paths read it.
 * stopListening undoes the registration, binding and scan loop, and updateUser runs stop and then
 * start.
 */
package com.tellalio.android.argus.scale.core;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tellalio.android.BaseApplication;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.permissions.IfGrantedThen;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.dornenex.hetai_bleapi.api.bean.BluetoothLeDevice;
import com.dornenex.hetai_bleapi.api.bean.Records;
import com.dornenex.hetai_bleapi.api.constant.BluetoolUtil;
import com.dornenex.hetai_bleapi.api.enmu.Units;
import com.dornenex.hetai_bleapi.api.helper.BleHelper;
import com.dornenex.hetai_bleapi.api.service.BluetoothLeScannerInterface;
import com.dornenex.hetai_bleapi.api.service.BluetoothLeService;
import com.dornenex.hetai_bleapi.api.service.BluetoothUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.atomic.AtomicLong;

public class ScaleApiImpl implements ScaleAPI {
    private static final String TAG = "ScaleAPI";

    private Activity activity;


    private BluetoothUtils bluetoothUtils;
    private BluetoothLeScannerInterface scanner;
    private Handler scanHandler;
    /**
     * deviceAddress and deviceName are filled from the first device found while disconnected and
     * cleared by stopListening, so the next start has to find the scale again.
     */
    private String deviceAddress;
    private String deviceName;
    private BluetoothLeService bluetoothLeService;
    /**
     * Marks that the receiver is registered and the service is bound, so that stopListening does
     * not unregister or unbind twice.
     */
    private boolean wasInitialized;
    private UserProfile profile;
    /**
     * One subject lives for the whole object and is never completed, so subscribers from an
     * earlier startListening keep getting readings after updateUser restarts the connection.
     */
    private PublishSubject<Records> subject = PublishSubject.create();
    private boolean connected = false;
    /**
     * When false, each scan tick returns without scanning, but the scan loop keeps being
     * rescheduled.
     */
    private boolean active = false;
    private static final int ACTIVITY_LEVEL_NORMAL = 0;

    private final static long INTERVAL_BETWEEN_MEASUREMENTS = 10_000;
    /**
     * This field is static, so the duplicate filter is shared by every instance and keeps its
     * value after stop and restart.
     */
    private static final AtomicLong lastReadingDate = new AtomicLong(0);

    String[] BLUETOOTH_PERMISSIONS_S = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
    };
    private final ScaleEventListener listener;

    public ScaleApiImpl(Activity activity, ScaleEventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Returns true only when the record's timestamp differs from the previous record's timestamp
     * by more than 10,000. The previous record is the last one seen, including any record that was
     * rejected. Example: last 0 and record 1,000,000 give a diff of 1,000,000, so the record is
     * accepted. A next record at 1,005,000 gives a diff of 5,000 and is rejected, and 1,005,000
     * becomes the new reference. Because of Math.abs, a timestamp that is older by more than
     * 10,000 is also accepted.
     */
    private boolean isNotDuplicatedRecord(Records records) {
        long recordDate = records.getTimestamp();
        long lastDate = lastReadingDate.getAndSet(recordDate);
        long diff = recordDate - lastDate;
        Log.d(TAG, "Last reading date before," + lastDate + " records: " + recordDate + " diff: " + diff);
        boolean isNotDup = Math.abs(diff) > INTERVAL_BETWEEN_MEASUREMENTS;
        Log.d(TAG, "Returning: " + isNotDup);
        return isNotDup;
    }

    /**
     * Runs on every scan tick. It leaves scanning alone unless Bluetooth is on, LE is supported
     * and setActive(true) has been called.
     */
    private void startScan() {
        boolean bleIsWork = bluetoothUtils.isBluetoothOn();
        boolean versionBleSupport = bluetoothUtils.isBluetoothLeSupported();
        // only scan if BLE is on!
        boolean canScan = bleIsWork && versionBleSupport;
        if (!canScan || !active) {
            return;
        }

        // The tick is skipped while the app is in the background, and the loop tries again 10,000
        // ms later.
        if (BaseApplication.Companion.getInForeground()) {
            scanner.scanLeDevice(9500, true);
        }

    }

    /**
     * This handler is created with no looper, so it runs on the looper of the thread that built
     * this object. The scanner reports to it, and the receiver reposts data to it.
     */
    private Handler nofityHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 101: {
                    // a device was found by the scanner; connect to it if not connected yet
                    Log.i(TAG, "[Bluetooth connection status]=="
                            + (bluetoothLeService == null ? "Uninitialized" : bluetoothLeService.getConnectionState()));
                    BluetoothLeDevice device = (BluetoothLeDevice) msg.obj;
                    // The service connects only while it is disconnected, so later scan hits do
                    // not replace a scale that is connected or connecting.
                    if (device != null && bluetoothLeService != null
                            && bluetoothLeService.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                        deviceAddress = device.getAddress();
                        deviceName = device.getName();
                        if (!TextUtils.isEmpty(deviceAddress)) {
                            bluetoothLeService.connect(deviceAddress);
                        }
                    }
                }
                break;

                case 102: {
                    // raw scale data
                    String data = (String) msg.obj;
                    Log.d(TAG, "Data received: " + data);
                    Records record = null;
                    // Multiplies the profile height by 100, so a height of 1.8 becomes 180.0. Sex
                    // is encoded as 1 for male and 0 otherwise.
                    float height = 100.0F * (float) profile.getHeightOrDefault();
                    int sex = profile.getGenderOrDefault() == Gender.MALE ? 1 : 0;
                    int age = profile.getAgeOrDefault();

                    // The parser is chosen by the prefix of the data. Data with any other prefix
                    // leaves record null and is dropped.
                    if (data.startsWith("cf")) {
                        record = BleHelper.getInstance().parseDLScaleMeaage(data, height, sex, age, ACTIVITY_LEVEL_NORMAL);
                    } else if (data.startsWith("0306")) {
                        record = BleHelper.getInstance().parseScaleData(data, height, sex, age, ACTIVITY_LEVEL_NORMAL);
                    }
                    if (record != null && isNotDuplicatedRecord(record)) {
                        Log.d(TAG, "Correct record found, onNext called");
                        subject.onNext(record);
                        listener.onReadingAvailable(record);
                    }
                }
                break;

                case 103:
                    Log.d(TAG, "Clear data request");
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };


    /**
     * The action strings are compared literally, so they must match what BluetoothLeService
     * broadcasts and what makeGattUpdateIntentFilter lets through.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                connected = true;
                Log.d(TAG, "Bluetooth is connected");
                listener.onConnected();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                connected = false;
                Log.d(TAG, "Bluetooth disconnected");
                listener.onDisconnected();
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                Log.d(TAG, "Discovery service>>>>>>");
                // Profile data is sent only when the service is bound and a device name was
                // captured from a scan.
                if (bluetoothLeService == null) {
                    return;
                }
                if (deviceName == null) {
                    return;
                }
                // Names starting with "heal", in any case, get a listener and only the unit code
                // with "01". All other scales get the full user info for user slot 1.
                if (deviceName.toLowerCase().startsWith("heal")) {
                    BleHelper.getInstance().listenAliScale(bluetoothLeService);
                    Log.d(TAG, "Sending limited data to scale");
                    String aliData = BleHelper.getInstance().assemblyAliData(convertUnits(), "01");
                    BleHelper.getInstance().sendDateToScale(bluetoothLeService, aliData);
                } else {
                    Log.d(TAG, "Sending full data to scale");

                    String unit = (profile.getUnitsOrDefault() == UnitsType.METRIC
                            ? BluetoolUtil.UNIT_KG : BluetoolUtil.UNIT_LB);
                    float height = 100.0F * (float) profile.getHeightOrDefault();
                    int sex = profile.getGenderOrDefault() == Gender.MALE ? 1 : 0;
                    int age = profile.getAgeOrDefault();
                    // The (int) cast drops the fraction of the height, so 180.7 is sent as 180.
                    BleHelper.getInstance().sendDateToScale(bluetoothLeService, BleHelper.getUserInfo(1, sex, ACTIVITY_LEVEL_NORMAL, (int) height, age, unit));
                }
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                String data = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                Log.d(TAG, "Received data: " + data + " current thread: " + Looper.myLooper());

                // A 40-character payload is cut to its first 22 characters. After that, only data
                // longer than 10 characters is passed on as message 102.
                if (data != null && data.length() == 40) {
                    data = data.substring(0, 22);
                    Log.d(TAG, "=====sub：" + data);
                }
                Log.d(TAG, "Received processed data: " + data);
                if (!TextUtils.isEmpty(data) && data.length() > 10) {
                    Message msg = nofityHandler.obtainMessage(102);
                    msg.obj = data;
                    nofityHandler.sendMessage(msg);
                }
            }
        }
    };


    /**
     * Posted once by startListening, it scans and then reposts itself every 10,000 ms until
     * stopListening removes the scanHandler callbacks.
     */
    private Runnable scanThread = new Runnable() {

        @Override
        public void run() {
            startScan();
            scanHandler.postDelayed(scanThread, 10000);
        }
    };

    /**
     * Returns the scale library's unit code: kg for metric profiles and lb for everything else.
     */
    private String convertUnits() {
        Log.d(TAG, "Current profile Units is: " + profile.getUnitsOrDefault());
        Units units = profile.getUnitsOrDefault() == UnitsType.METRIC ? Units.UNIT_KG : Units.UNIT_LB;
        return units.getCode();
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            if (!bluetoothLeService.initialize()) {
                Log.d(TAG, "Unable to initialize Bluetooth");
                return;
            }
            // Automatically connects to the device upon successful start-up
            // initialization.
            Log.d(TAG, "Start Bluetooth connection.......");
            // Covers the case where a scan found the scale before the service binding finished.
            if (!TextUtils.isEmpty(deviceAddress)) {
                bluetoothLeService.connect(deviceAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothLeService = null;
        }
    };


    @Override
    public void checkPermission(IfGrantedThen granted, IfNotGrantedThen notGranted) {
        // Only coarse location is checked here. The Bluetooth scan and connect permissions are
        // requested separately in startListening.
        if (PermissionsHandler.withContextOf(activity).hasPermissionAlready(Permission.ACCESS_COARSE_LOCATION)) {
            granted.run();
        } else {
            notGranted.run();
        }
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public Observable<Records> startListening(UserProfile profile) {
        this.profile = profile;
        bluetoothUtils = new BluetoothUtils(activity);
        if (bluetoothUtils.isBluetoothLeSupported()) {
            wasInitialized = true;
            scanHandler = new Handler();
            // The request is asynchronous, so setup continues without waiting for the answer.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ActivityCompat.requestPermissions(activity, BLUETOOTH_PERMISSIONS_S, 2);
                }
            }
            // The scanner must have the handler before scanning starts. The receiver is registered
            // before the service is bound so that no connection broadcast is missed.
            scanner = bluetoothUtils.initBleScaner(nofityHandler);
            activity.registerReceiver(mGattUpdateReceiver,
                    BluetoothUtils.makeGattUpdateIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
            Intent gattServiceIntent = new Intent(activity, BluetoothLeService.class);
            activity.bindService(gattServiceIntent, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
            scanHandler.post(scanThread);
        } else {
            Log.e(TAG, "Bluetooth LE not supported!");
        }
        return subject;
    }

    @Override
    public void stopListening() {
        // Does nothing unless startListening fully initialized. This keeps unregisterReceiver and
        // unbindService from being called without a matching register or bind, which Android
        // rejects.
        if (wasInitialized) {
            deviceAddress = null;
            deviceName = null;
            scanHandler.removeCallbacksAndMessages(null);
            activity.unregisterReceiver(mGattUpdateReceiver);
            if (bluetoothLeService != null) {
                bluetoothLeService.disconnect();
            }
            activity.unbindService(mServiceConnection);
            bluetoothLeService = null;
            wasInitialized = false;
        }
    }

    @Override
    public void updateUser(UserProfile profile) {
        // A profile change restarts everything, so the device is disconnected and has to be found
        // by a scan again. The subject and its subscribers carry over.
        Log.d(TAG, "User updated, reconnecting");
        stopListening();
        this.profile = profile;
        startListening(profile);
    }
}
