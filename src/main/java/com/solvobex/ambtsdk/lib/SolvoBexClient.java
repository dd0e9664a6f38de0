/*
 * Wraps one Bluetooth LE glucose meter in a client object, with at most one client per device
 * address. Each request method claims a one-listener slot, queues reads, writes, notification or
 * connect requests on a PeripheralCommService, and returns a status code at once; anonymous
 * callback objects later free the slot and deliver the result. Static maps keep the client for
 * each address and pair each caller's scan callback with the wrapper actually given to the
 * adapter. Multi-part reads of device information and meter settings collect answers in a bitmask
 * and report once every expected characteristic has succeeded or failed. Glucose fetches turn on
 * notifications and write a record-access command. Measurement notifications fill a list until the
 * record-access reply ends the operation and queues requests that reset the notifications.
 */
package com.solvobex.ambtsdk.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.solvobex.ambtsdk.lib.interfaces.SolvoBexTimeListener;
import com.solvobex.ambtsdk.lib.interfaces.AuthorizationRequestListener;
import com.solvobex.ambtsdk.lib.interfaces.BatteryStatusListener;
import com.solvobex.ambtsdk.lib.interfaces.BondingListener;
import com.solvobex.ambtsdk.lib.interfaces.ConnectionEstablishedListener;
import com.solvobex.ambtsdk.lib.interfaces.ConnectionStateListener;
import com.solvobex.ambtsdk.lib.interfaces.CurrentTimeListener;
import com.solvobex.ambtsdk.lib.interfaces.DeviceInformationListener;
import com.solvobex.ambtsdk.lib.interfaces.GenericAccessListener;
import com.solvobex.ambtsdk.lib.interfaces.GlucoseFeaturesListener;
import com.solvobex.ambtsdk.lib.interfaces.GlucoseMeasurementsListener;
import com.solvobex.ambtsdk.lib.interfaces.MeterSettingsListener;
import com.solvobex.ambtsdk.lib.model.SolvoBexTime;
import com.solvobex.ambtsdk.lib.model.CurrentTime;
import com.solvobex.ambtsdk.lib.model.DeviceInformation;
import com.solvobex.ambtsdk.lib.model.GlucoseFeatures;
import com.solvobex.ambtsdk.lib.model.GlucoseMeasurement;
import com.solvobex.ambtsdk.lib.model.MeterSettings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Instances are created only through getInstance, since the constructor is protected. Each client
 * owns its own PeripheralCommService and its own listener slots, so clients for different
 * addresses run independently of each other.
 */
public class SolvoBexClient {
    private static final String LOG_TAG = SolvoBexClient.class.getSimpleName();

    public static final String VERSION = "1.0.1";

    // The reason we stuff the clients in a map is we want to make
    // sure only one client exists per device, so if apps ask for the
    // instance, they can get any existing client. In general, don't
    // hold pointers to the client after shutting it down.
    private static final HashMap<String, SolvoBexClient> mClients = new HashMap<>();
    // the caller's scan callbacks are wrapped in our own
    private static final HashMap<BluetoothAdapter.LeScanCallback, SolvoBexLeScanCallback> mScanCallbacks = new HashMap<>();

    /**
     * The device this client talks to; its address is the key shutdown() uses to remove the client
     * from the static map.
     */
    protected BluetoothDevice mDevice;
    /**
     * Every read, write, notify and connect request goes through this queue. shutdown() sets it to
     * null; methods guarded by mIsShutdown return before they touch it.
     */
    protected PeripheralCommService mCommService;

    /**
     * Each AtomicReference below is a one-listener slot. A request method claims it with
     * compareAndSet(null, listener), and the matching callback frees it with getAndSet(null)
     * before notifying. A second request of the same kind therefore gets AM_RESPONSE_IN_PROGRESS
     * until the first finishes, and a listener receives at most one result per claim.
     */
    private AtomicReference<DeviceInformationListener> mDeviceInformationListener;
    /**
     * Shared by all four glucose fetch and count methods, so only one of them can be pending at a
     * time. Both the RACP reply path and the RACP write failure path free it.
     */
    private AtomicReference<GlucoseMeasurementsListener> mGlusoceListener;
    private AtomicReference<GlucoseFeaturesListener> mGlucoseFeaturesListener;
    private AtomicReference<BatteryStatusListener> mBatteryStatusListener;
    /**
     * Shared by getMeterSettings, getMeterSetting and setMeterSetting, so a batch read, a single
     * read and a write can never overlap.
     */
    private AtomicReference<MeterSettingsListener> mMeterSettingsListener;
    private AtomicReference<CurrentTimeListener> mCurrentTimeListener;
    private AtomicReference<SolvoBexTimeListener> mSolvoBexTimeListener;
    private AtomicReference<SolvoBexTimeListener> mSolvoBexUpdateTimeListener;
    /**
     * One slot for authenticateWithDevice, getAuthorizationStatus and getAuthorizationFeature;
     * getAuthorizationStatusForRequest bypasses it entirely.
     */
    private AtomicReference<AuthorizationRequestListener> mAuthRequestListener;
    /**
     * Used by both getDeviceName and getDeviceAppearance, so only one of those two reads may be
     * pending at a time.
     */
    private AtomicReference<GenericAccessListener> mDeviceNameListener;
    /**
     * Unlike the other slots, this one can be replaced at any moment through
     * overrideConnectionEstablishedListener.
     */
    private AtomicReference<ConnectionEstablishedListener> mConnectionEstablishedListener;
    /**
     * Any number of state listeners may be registered here. The list object itself is the lock for
     * add, remove and dispatch.
     */
    private ArrayList<ConnectionStateListener> mConnectionStateListeners;

    /**
     * Records collected from measurement notifications during a fetch. It stays null until the
     * first fetch runs. Each fetch assigns a new list instead of clearing the old one, so a list
     * already handed to a listener is not changed by a later fetch.
     */
    private ArrayList<GlucoseMeasurement> mGlucoseMeasurements;

    /**
     * One bit per device-information characteristic, set when its read finishes, whether it
     * succeeded or failed. Firmware revision uses bit 4, so the complete mask is 1 | 2 | 4 | 16 =
     * 23.
     */
    private static final byte DI_RECEIVED_MAN_NAME = (1 << 0);
    private static final byte DI_RECEIVED_MODEL_NUM = (1 << 1);
    private static final byte DI_RECEIVED_SERIAL_NUM = (1 << 2);
    private static final byte DI_RECEIVED_FIRMWARE_REV = (1 << 4);
    private static final byte DI_RECEIVED_ALL = (DI_RECEIVED_MAN_NAME | DI_RECEIVED_MODEL_NUM | DI_RECEIVED_SERIAL_NUM | DI_RECEIVED_FIRMWARE_REV);
    /**
     * Bits received so far for the current device-information request. Example: after the
     * manufacturer and serial reads the value is 1 | 4 = 5. Adding model gives 7, and adding
     * firmware gives 23, which equals DI_RECEIVED_ALL and lets the listener be called.
     */
    private byte mDeviceInformationStatus = 0;
    private DeviceInformation mDeviceInformation = new DeviceInformation();
    /**
     * Status of the most recent failed device-information read, or 0 when none has failed. A later
     * successful read does not reset it, so one failure among the four reads turns the final
     * report into an error.
     */
    private int mDeviceInformationError = 0;

    /**
     * Same completion scheme for the three meter settings: date is 1, time is 2, units is 4, and
     * the set is complete at 7.
     */
    private static final byte MS_RECEIVED_DATE_FORMAT = (1 << 0);
    private static final byte MS_RECEIVED_TIME_FORMAT = (1 << 1);
    private static final byte MS_RECEIVED_UNITS = (1 << 2);
    private static final byte MS_RECEIVED_ALL = (MS_RECEIVED_DATE_FORMAT | MS_RECEIVED_TIME_FORMAT | MS_RECEIVED_UNITS);
    private byte mMeterSettingsStatus = 0;
    /**
     * A non-null value marks a batch read started by getMeterSettings. getMeterSetting and
     * setMeterSetting set it to null, and the read callbacks use that to choose single-value
     * handling.
     */
    private MeterSettings mMeterSettings = new MeterSettings();
    private int mMeterSettingsError = 0;

    /**
     * Volatile so that a shutdown on one thread is seen by request methods running on another.
     * Nothing in the class sets it back to false once it is true.
     */
    private volatile boolean mIsShutdown = false;

    /**
     * Wraps a caller's scan callback so the adapter is given an object owned here. stopLeScan
     * looks this wrapper up because the adapter can only stop the exact object a scan was started
     * with.
     */
    private static class SolvoBexLeScanCallback implements BluetoothAdapter.LeScanCallback {
        private BluetoothAdapter.LeScanCallback mScanCallback;
        public SolvoBexLeScanCallback(BluetoothAdapter.LeScanCallback scanCallback) {
            mScanCallback = scanCallback;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Forwards each result unchanged. The null check covers a wrapper built around a null
            // callback, which startLeScan does not reject.
            if (mScanCallback != null) mScanCallback.onLeScan(device, rssi, scanRecord);
        }
    }

    /**
     * Handles both the device-name read and the appearance read. The branch is chosen by the UUID
     * of the characteristic the platform returns, not by which method queued the read.
     */
    ReadCharacteristicRequest.ReadCharacteristicRequestCallback mDeviceNameCallback = new ReadCharacteristicRequest.ReadCharacteristicRequestCallback() {
        @Override
        public void onReadRequestComplete(ReadCharacteristicRequest request, BluetoothGattCharacteristic characteristic) {
            // Taking the listener first means a late or repeated completion finds null and is
            // ignored.
            GenericAccessListener listener = mDeviceNameListener.getAndSet(null);
            if (listener == null) {
                // no one's listening anymore
                return;
            }

            if (characteristic.getUuid().compareTo(InternalConstants.GA_DEVICE_NAME_UUID) == 0) {
                // getStringValue(0) decodes the whole value from offset 0, and trim removes
                // surrounding whitespace; for example, a name padded as "Meter  " is reported as
                // "Meter".
                listener.onDeviceName(characteristic.getStringValue(0).trim());
            } else if (characteristic.getUuid().compareTo(InternalConstants.GA_DEVICE_APPEARANCE_UUID) == 0) {
                // The appearance value is read as a little-endian 16-bit number. For example, the
                // bytes 0x40 0x03 give 0x0340, which is 832.
                ByteBuffer buf = ByteBuffer.wrap(characteristic.getValue());
                buf.order(ByteOrder.LITTLE_ENDIAN);
                listener.onDeviceAppearance(buf.getShort());
            } else {
                // this shouldn't happen unless there's an error in the code
                listener.onGenericAccessError(Constants.AM_RESPONSE_DATA_ERROR);
            }
        }

        @Override
        public void onReadRequestFailure(ReadCharacteristicRequest request, int status) {
            GenericAccessListener listener = mDeviceNameListener.getAndSet(null);
            if (listener != null) {
                listener.onGenericAccessError(status);
            }
        }
    };

    /**
     * Collects the four device-information reads queued by getDeviceInformation. Each success
     * stores its trimmed string and sets its bit, and the listener is notified only after all four
     * bits are set.
     */
    ReadCharacteristicRequest.ReadCharacteristicRequestCallback mDIReadCallbacks = new ReadCharacteristicRequest.ReadCharacteristicRequestCallback() {
        @Override
        public void onReadRequestComplete(ReadCharacteristicRequest request, BluetoothGattCharacteristic characteristic) {
            // The UUID the request asked for decides which field is filled, not the UUID on the
            // returned characteristic.
            UUID requestUUID = request.getCharacteristic();

            if (requestUUID == null) return;

            // Results from other services return here without setting any bits, so they never
            // count toward completion.
            if (characteristic.getService().getUuid().compareTo(InternalConstants.DEVICE_INFORMATION_SERVICE_UUID) != 0) return;

            if (mDeviceInformation == null) {
                Log.e(LOG_TAG, "Received characteristic for: " + characteristic.getUuid().toString() + " without a DI object.");
                return;
            }

            if (requestUUID.compareTo(InternalConstants.DI_MANUFACTURER_NAME_UUID) == 0) {
                mDeviceInformation.setManufacturerName(characteristic.getStringValue(0).trim());
                mDeviceInformationStatus |= DI_RECEIVED_MAN_NAME;
            } else if (requestUUID.compareTo(InternalConstants.DI_MODEL_NUMBER_UUID) == 0) {
                mDeviceInformation.setModelNumber(characteristic.getStringValue(0).trim());
                mDeviceInformationStatus |= DI_RECEIVED_MODEL_NUM;
            } else if (requestUUID.compareTo(InternalConstants.DI_SERIAL_NUMBER_UUID) == 0) {
                mDeviceInformation.setSerialNumber(characteristic.getStringValue(0).trim());
                mDeviceInformationStatus |= DI_RECEIVED_SERIAL_NUM;
            } else if (requestUUID.compareTo(InternalConstants.DI_FIRMWARE_REVISION_UUID) == 0) {
                mDeviceInformation.setFirmwareRevision(characteristic.getStringValue(0).trim());
                mDeviceInformationStatus |= DI_RECEIVED_FIRMWARE_REV;
            }

            // While reads are still outstanding the method stops here. Whichever read finishes
            // last, in any order, is the one that reaches the listener.
            if (mDeviceInformationStatus != DI_RECEIVED_ALL) {
                return;
            }

            // The slot is freed before the listener is called, so the listener may start a new
            // device-information request from inside its callback.
            DeviceInformationListener diListener = mDeviceInformationListener.getAndSet(null);
            if (diListener == null) {
                // no one is listening anymore
                return;
            }

            // A zero error means every read succeeded. Otherwise the stored failure status is
            // reported and the partly filled object is not passed on.
            if (mDeviceInformationError == 0) {
                // call the completion handler
                diListener.onDeviceInformationAvailable(mDeviceInformation);
            } else {
                diListener.onDeviceInformationError(mDeviceInformationError);
            }
        }

        // Failure path for the same four reads. The bit is still set, so a failed read counts
        // toward completion, and its status overwrites mDeviceInformationError.
        @Override
        public void onReadRequestFailure(ReadCharacteristicRequest request, int status) {
            UUID requestUUID = request.getCharacteristic();

            // Besides this null check, the next test skips failures whose requested UUID sorts, by
            // UUID.compareTo, below the service UUID or above the manufacturer-name UUID. Only
            // requests inside that range change the bits.
            if (requestUUID == null) return;

            // make sure it's in the device information band
            if ((requestUUID.compareTo(InternalConstants.DEVICE_INFORMATION_SERVICE_UUID) < 0) ||
                    (requestUUID.compareTo(InternalConstants.DI_MANUFACTURER_NAME_UUID) > 0)) {
                return;
            }

            // make sure we're waiting
            if (mDeviceInformation == null) return;

            if (requestUUID.compareTo(InternalConstants.DI_MANUFACTURER_NAME_UUID) == 0) {
                mDeviceInformationStatus |= DI_RECEIVED_MAN_NAME;
            } else if (requestUUID.compareTo(InternalConstants.DI_MODEL_NUMBER_UUID) == 0) {
                mDeviceInformationStatus |= DI_RECEIVED_MODEL_NUM;
            } else if (requestUUID.compareTo(InternalConstants.DI_SERIAL_NUMBER_UUID) == 0) {
                mDeviceInformationStatus |= DI_RECEIVED_SERIAL_NUM;
            } else if (requestUUID.compareTo(InternalConstants.DI_FIRMWARE_REVISION_UUID) == 0) {
                mDeviceInformationStatus |= DI_RECEIVED_FIRMWARE_REV;
            }

            // The last failure wins: if both the model and serial reads fail, the status reported
            // is from whichever failure callback ran second.
            mDeviceInformationError = status;

            if (mDeviceInformationStatus != DI_RECEIVED_ALL) {
                return;
            }

            DeviceInformationListener diListener = mDeviceInformationListener.getAndSet(null);
            if (diListener == null) {
                // no one is listening anymore
                return;
            }

            // Once any read has failed, the final outcome is an error, even when the other three
            // reads succeeded.
            diListener.onDeviceInformationError(mDeviceInformationError);
        }
    };

    /**
     * One callback object serves both the record-access control point (RACP) and the measurement
     * characteristic. The request's characteristic UUID selects the branch.
     */
    NotifyCharacteristicRequest.NotifyCharacteristicRequestCallback mGlucoseNotifyCallbacks = new NotifyCharacteristicRequest.NotifyCharacteristicRequestCallback() {
        @Override
        public void onNotification(NotifyCharacteristicRequest request, byte[] value) {
            AGBTLog.d(LOG_TAG, "Received notification for: " + request.getCharacteristic() + " Value: " + Util.hexStringFromData(value));
            if (request.getCharacteristic().compareTo((InternalConstants.RACP_UUID)) == 0) {
                // Any RACP indication ends the glucose operation. The slot is freed here before
                // parsing, whatever op code or response code the reply holds.
                GlucoseMeasurementsListener listener = mGlusoceListener.getAndSet(null);

                try {
                    // The RACP constructor throws IllegalArgumentException on data it cannot
                    // parse. The catch below turns that into AM_RESPONSE_DATA_ERROR.
                    RACP racp = new RACP(value);
                    // 5: number of stored records response
                    if (racp.getOpCode() == 5) {
                        AGBTLog.d(LOG_TAG, "Received Count response");
                        if (listener != null) {
                            // For a count request, value1 carries the number of stored records,
                            // cast to Integer.
                            listener.onGlucoseMeasurementsCountAvailable((Integer) racp.getValue1());
                        }
                    // 6: response code
                    } else if (racp.getOpCode() == 6) {
                        AGBTLog.d(LOG_TAG, "Received response code: " + racp.getValue2());
                        // value2 holds the response code for the earlier command. The gathered
                        // measurements are handed over only for the two codes accepted just below.
                        int errorCode = (Integer) racp.getValue2();
                        // 1 and 6 are treated as success
                        if (errorCode == 1 || errorCode == 6) {
                            // The listener receives the list object itself, possibly empty, with
                            // records in the order their notifications arrived.
                            if (listener != null) listener.onGlucoseMeasurementsAvailable(mGlucoseMeasurements);
                        } else {
                            // some error occurred and we're reporting it
                            if (listener != null) listener.onGlucoseMeasurementsError(errorCode);
                        }
                    } else {
                        // something unexpected happened
                        if (listener != null) listener.onGlucoseMeasurementsError(Constants.AM_RESPONSE_DATA_ERROR);
                    }
                } catch (IllegalArgumentException ex) {
                    Log.e(LOG_TAG, "Error parsing RACP: " + ex);
                    // Unexpected data from the device
                    if (listener != null) listener.onGlucoseMeasurementsError(Constants.AM_RESPONSE_DATA_ERROR);
                }

                // reset the RACP to always be on notify, and go back to notify off for the measurements
                NotifyCharacteristicRequest req = new NotifyCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.RACP_UUID, false, true, mGlucoseNotifyCallbacks);
                // These two requests are queued on every RACP reply, whether it reports success or
                // an error. Their third constructor argument is false where the fetch methods pass
                // true.
                mCommService.submitRequest(req);
                req = new NotifyCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.GLUCOSE_MEASUREMENT_UUID, false, false, mGlucoseNotifyCallbacks);
                mCommService.submitRequest(req);
            } else if (request.getCharacteristic().compareTo(InternalConstants.GLUCOSE_MEASUREMENT_UUID) == 0) {
                // add the glucose measurement to the end of the list
                if (mGlucoseMeasurements != null) {
                    // Measurements that arrive while no fetch has created a list are dropped.
                    // Malformed ones are logged and skipped, so the delivered list can be shorter
                    // than the count the meter reports.
                    try {
                        GlucoseMeasurement glucose = new GlucoseMeasurement(value);
                        mGlucoseMeasurements.add(glucose);
                    } catch (IllegalArgumentException ex) {
                        // Unexpected data from the device, ignore for now
                        Log.e(LOG_TAG, "Error parsing glucose measurement: " + ex);
                    }
                }
            }
        }

        @Override
        public void onNotifyRequestRestarted(NotifyCharacteristicRequest request, int status) {
            AGBTLog.d(LOG_TAG, "Notification request restarted for: " + request.getCharacteristic() + " Status: " + status);
        }

        @Override
        public void onNotifyRequestComplete(NotifyCharacteristicRequest request, int status) {
            AGBTLog.d(LOG_TAG, "Notification request result for: " + request.getCharacteristic() + " Status: " + status);
        }
    };

    /**
     * The connect outcome is reported as a boolean. The slot is freed first, so the listener may
     * call requestConnection again from inside the callback.
     */
    ConnectRequest.ConnectionRequestCallback mConnectionRequestCallback = new ConnectRequest.ConnectionRequestCallback() {
        @Override
        public void onConnectionEstablished(ConnectRequest request) {
            ConnectionEstablishedListener listener = mConnectionEstablishedListener.getAndSet(null);
            if (listener != null) {
                listener.onConnectionEstablished(true);
            }
        }

        @Override
        public void onConnectionFailedConnectRequest (ConnectRequest request) {
            ConnectionEstablishedListener listener = mConnectionEstablishedListener.getAndSet(null);
            if (listener != null) {
                listener.onConnectionEstablished(false);
            }
        }
    };

    /**
     * Shared by every RACP write and by the glucose authenticators. A successful write only logs,
     * because the real result arrives later as an RACP indication in mGlucoseNotifyCallbacks.
     */
    WriteCharacteristicRequest.WriteCharacteristicRequestCallback mGlucoseWriteCallbacks = new WriteCharacteristicRequest.WriteCharacteristicRequestCallback() {
        @Override
        public void onWriteRequestComplete(WriteCharacteristicRequest request, byte[] value) {
            AGBTLog.d(LOG_TAG, "Received write response for: " + request.getCharacteristic());
        }

        @Override
        public void onWriteRequestFailure(WriteCharacteristicRequest request, int status) {
            // A failed RACP write ends the operation with the write status. It then queues the
            // same two notification requests as the RACP reply path, so both endings leave the
            // notifications set up the same way.
            GlucoseMeasurementsListener listener = mGlusoceListener.getAndSet(null);

            if (listener != null) {
                listener.onGlucoseMeasurementsError(status);
            }

            // reset the RACP to always be on notify, and go back to notify off for the measurements
            NotifyCharacteristicRequest req = new NotifyCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.RACP_UUID, false, true, mGlucoseNotifyCallbacks);
            mCommService.submitRequest(req);
            req = new NotifyCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.GLUCOSE_MEASUREMENT_UUID, false, false, mGlucoseNotifyCallbacks);
            mCommService.submitRequest(req);
        }
    };

    /**
     * Handles the glucose-features read queued by getGlucoseFeatures. The same object is also
     * given to ReadProfileAuthenticator.
     */
    ReadCharacteristicRequest.ReadCharacteristicRequestCallback mGlucoseFeaturesCallback = new ReadCharacteristicRequest.ReadCharacteristicRequestCallback() {
        @Override
        public void onReadRequestComplete(ReadCharacteristicRequest request, BluetoothGattCharacteristic characteristic) {
            GlucoseFeaturesListener listener = mGlucoseFeaturesListener.getAndSet(null);
            if (listener != null) {
                try {
                    // The features field is read as an unsigned 16-bit little-endian value and
                    // cast to short, so values above 32767 wrap; for example, 0xFFFF becomes -1.
                    // getIntValue returns null for a value shorter than two bytes, and the
                    // NullPointerException that follows is caught below as a data error.
                    short glucoseRead = (short)characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0).intValue();
                    listener.onGlucoseFeaturesAvailable(new GlucoseFeatures(glucoseRead));
                } catch (Exception ex) {
                    // Unexpected data from the device or other error, we currently have no definition for that
                    Log.e(LOG_TAG, "Error parsing glucose features response: " + ex);
                    listener.onGlucoseFeaturesError(Constants.AM_RESPONSE_DATA_ERROR);
                }
            }
        }

        @Override
        public void onReadRequestFailure(ReadCharacteristicRequest request, int status) {
            GlucoseFeaturesListener listener = mGlucoseFeaturesListener.getAndSet(null);
            if (listener != null) {
                listener.onGlucoseFeaturesError(status);
            }
        }
    };

    ReadCharacteristicRequest.ReadCharacteristicRequestCallback mBatteryCallback = new ReadCharacteristicRequest.ReadCharacteristicRequestCallback() {
        @Override
        public void onReadRequestComplete(ReadCharacteristicRequest request, BluetoothGattCharacteristic characteristic) {
            BatteryStatusListener listener = mBatteryStatusListener.getAndSet(null);
            if (listener != null) {
                try {
                    // A single unsigned byte gives 0 to 255 with no range check; for example, 0x64
                    // yields 100. An empty value makes getIntValue return null. Unboxing that null
                    // throws, and the catch reports it as AM_RESPONSE_DATA_ERROR.
                    int batteryPercentage = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    listener.onBatteryStatusAvailable(batteryPercentage);
                } catch (Exception ex) {
                    // Unexpected data from the device or other error, we currently have no definition for that
                    Log.e(LOG_TAG, "Error parsing battery status: " + ex);
                    listener.onBatteryStatusError(Constants.AM_RESPONSE_DATA_ERROR);
                }
            }
        }

        @Override
        public void onReadRequestFailure(ReadCharacteristicRequest request, int status) {
            BatteryStatusListener listener = mBatteryStatusListener.getAndSet(null);
            if (listener != null) {
                listener.onBatteryStatusError(status);
            }
        }
    };

    /**
     * Serves both the three-read batch from getMeterSettings and single reads from
     * getMeterSetting. A non-null mMeterSettings selects batch handling.
     */
    ReadCharacteristicRequest.ReadCharacteristicRequestCallback mMSReadCallbacks = new ReadCharacteristicRequest.ReadCharacteristicRequestCallback() {
        @Override
        public void onReadRequestComplete(ReadCharacteristicRequest request, BluetoothGattCharacteristic characteristic) {
            UUID requestUUID = request.getCharacteristic();

            if (requestUUID == null) return;

            if (characteristic.getService().getUuid().compareTo(InternalConstants.SETTINGS_SERVICE_UUID) != 0) return;

            if (mMeterSettings != null) {
                if (requestUUID.compareTo(InternalConstants.SETTINGS_DATE_FORMAT_UUID) == 0) {
                    // An empty or missing value still sets the bit but leaves that field as it was
                    // in the fresh MeterSettings. The batch therefore completes without an error
                    // for that setting.
                    if (characteristic.getValue() != null && characteristic.getValue().length > 0) {
                        mMeterSettings.setDateFormat(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).byteValue());
                    }
                    mMeterSettingsStatus |= MS_RECEIVED_DATE_FORMAT;
                } else if (requestUUID.compareTo(InternalConstants.SETTINGS_TIME_FORMAT_UUID) == 0) {
                    if (characteristic.getValue() != null && characteristic.getValue().length > 0) {
                        mMeterSettings.setTimeFormat(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).byteValue());
                    }
                    mMeterSettingsStatus |= MS_RECEIVED_TIME_FORMAT;
                } else if (requestUUID.compareTo(InternalConstants.SETTINGS_UNITS_UUID) == 0) {
                    if (characteristic.getValue() != null && characteristic.getValue().length > 0) {
                        mMeterSettings.setUnits(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).byteValue());
                    }
                    mMeterSettingsStatus |= MS_RECEIVED_UNITS;
                }

                // Completion waits for all three bits. For example, date then units gives 1 | 4 =
                // 5, and the time read brings it to 7.
                if (mMeterSettingsStatus != MS_RECEIVED_ALL) {
                    return;
                }

                MeterSettingsListener msListener = mMeterSettingsListener.getAndSet(null);
                if (msListener == null) {
                    // no one is listening anymore
                    return;
                }

                // The error is the status of the last failed batch read; successful reads do not
                // clear it.
                if (mMeterSettingsError == 0) {
                    // call the completion handler
                    msListener.onSettingsReadComplete(mMeterSettings);
                } else {
                    msListener.onSettingsError(mMeterSettingsError);
                }
            } else {
                // a single setting was requested
                MeterSettingsListener msListener = mMeterSettingsListener.getAndSet(null);
                if (msListener != null) {
                    // Reports the raw byte together with the type number of the characteristic
                    // requested: date format 0, time format 1, units 4. These match the types
                    // setMeterSetting accepts.
                    if (request.getCharacteristic().equals(InternalConstants.SETTINGS_DATE_FORMAT_UUID)) {
                        msListener.onSettingsRead(0, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).byteValue());
                    } else if (request.getCharacteristic().equals(InternalConstants.SETTINGS_TIME_FORMAT_UUID)) {
                        msListener.onSettingsRead(1, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).byteValue());
                    } else if (request.getCharacteristic().equals(InternalConstants.SETTINGS_UNITS_UUID)) {
                        msListener.onSettingsRead(4, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).byteValue());
                    }
                }
            }
        }

        // A null request carries no characteristic to match, so the whole operation fails at once
        // with the given status.
        @Override
        public void onReadRequestFailure(ReadCharacteristicRequest request, int status) {
            if (request == null) {
                // don't know what read failed
                MeterSettingsListener listener = mMeterSettingsListener.getAndSet(null);
                if (listener != null) {
                    listener.onSettingsError(status);
                }
            } else {
                UUID requestUUID = request.getCharacteristic();

                if (requestUUID == null) return;

                // Failures from requests outside the settings service return here and leave the
                // bits unchanged.
                if (request.getService().compareTo(InternalConstants.SETTINGS_SERVICE_UUID) != 0) return;

                if (mMeterSettings != null) {
                    if (requestUUID.compareTo(InternalConstants.SETTINGS_DATE_FORMAT_UUID) == 0) {
                        mMeterSettingsStatus |= MS_RECEIVED_DATE_FORMAT;
                    } else if (requestUUID.compareTo(InternalConstants.SETTINGS_TIME_FORMAT_UUID) == 0) {
                        mMeterSettingsStatus |= MS_RECEIVED_TIME_FORMAT;
                    } else if (requestUUID.compareTo(InternalConstants.SETTINGS_UNITS_UUID) == 0) {
                        mMeterSettingsStatus |= MS_RECEIVED_UNITS;
                    }

                    // Failed batch reads count toward completion just as successes do. The status
                    // is kept so that, once all three bits are set, the listener receives an error
                    // rather than partial settings.
                    mMeterSettingsError = status;

                    if (mMeterSettingsStatus != MS_RECEIVED_ALL) {
                        return;
                    }

                    MeterSettingsListener msListener = mMeterSettingsListener.getAndSet(null);
                    if (msListener == null) {
                        // no one is listening anymore
                        return;
                    }

                    msListener.onSettingsError(mMeterSettingsError);
                } else {
                    // In single-read or write mode, any settings-service failure ends the
                    // operation immediately.
                    MeterSettingsListener msListener = mMeterSettingsListener.getAndSet(null);
                    if (msListener != null) {
                        msListener.onSettingsError(status);
                    }
                }
            }
        }
    };

    /**
     * Completion for setMeterSetting writes. Because the slot is shared with the reads, no
     * settings read can start until this callback has run.
     */
    WriteCharacteristicRequest.WriteCharacteristicRequestCallback mMSWriteCallbacks = new WriteCharacteristicRequest.WriteCharacteristicRequestCallback() {
        @Override
        public void onWriteRequestComplete(WriteCharacteristicRequest request, byte[] value) {
            MeterSettingsListener listener = mMeterSettingsListener.getAndSet(null);
            if (listener != null) {
                listener.onSettingsUpdateComplete();
            }
        }

        @Override
        public void onWriteRequestFailure(WriteCharacteristicRequest request, int status) {
            MeterSettingsListener listener = mMeterSettingsListener.getAndSet(null);
            if (listener != null) {
                listener.onSettingsError(status);
            }
        }
    };

    /**
     * Parses the current-time characteristic. A value the CurrentTime constructor rejects with
     * IllegalArgumentException is reported as AM_RESPONSE_DATA_ERROR.
     */
    ReadCharacteristicRequest.ReadCharacteristicRequestCallback mCurrentTimeCallback = new ReadCharacteristicRequest.ReadCharacteristicRequestCallback() {
        @Override
        public void onReadRequestComplete(ReadCharacteristicRequest request, BluetoothGattCharacteristic characteristic) {
            CurrentTimeListener listener = mCurrentTimeListener.getAndSet(null);
            if (listener != null) {
                CurrentTime currentTime = null;
                try {
                    currentTime = new CurrentTime(characteristic.getValue());
                } catch (IllegalArgumentException ex) {
                    Log.e(LOG_TAG, "Error parsing current time response: " + ex);
                }

                if (currentTime != null) {
                    listener.onCurrentTime(currentTime);
                } else {
                    listener.onCurrentTimeError(Constants.AM_RESPONSE_DATA_ERROR);
                }
            }
        }

        @Override
        public void onReadRequestFailure(ReadCharacteristicRequest request, int status) {
            CurrentTimeListener listener = mCurrentTimeListener.getAndSet(null);
            if (listener != null) {
                listener.onCurrentTimeError(status);
            }
        }
    };

    /**
     * Completes updateSolvoBexTime. It frees only the update slot, leaving any pending read of the
     * same time untouched.
     */
    WriteCharacteristicRequest.WriteCharacteristicRequestCallback mSolvoBexTimeUpdateWriteCallback = new WriteCharacteristicRequest.WriteCharacteristicRequestCallback() {
        @Override
        public void onWriteRequestComplete(WriteCharacteristicRequest request, byte[] value) {
            AGBTLog.d(LOG_TAG, "Wrote SolvoBex Time Update");
            SolvoBexTimeListener listener = mSolvoBexUpdateTimeListener.getAndSet(null);
            if (listener != null) {
                listener.onSolvoBexTimeUpdated();
            }
        }

        @Override
        public void onWriteRequestFailure(WriteCharacteristicRequest request, int status) {
            AGBTLog.d(LOG_TAG, "Error: " + status);
            SolvoBexTimeListener listener = mSolvoBexUpdateTimeListener.getAndSet(null);
            if (listener != null) {
                listener.onSolvoBexTimeUpdatedError(status);
            }
        }
    };

    ReadCharacteristicRequest.ReadCharacteristicRequestCallback mSolvoBexTimeReadCallback = new ReadCharacteristicRequest.ReadCharacteristicRequestCallback() {
        @Override
        public void onReadRequestComplete(ReadCharacteristicRequest request, BluetoothGattCharacteristic characteristic) {
            // Parsing happens before the listener is taken, so the value is parsed even when no
            // one is waiting. A parse failure leaves amTime null, which becomes a data error
            // below.
            SolvoBexTime amTime = null;
            try {
                amTime = new SolvoBexTime(characteristic.getValue());
            } catch (IllegalArgumentException ex) {
                Log.e(LOG_TAG, "Error parsing time update state: " + ex);
            }
            SolvoBexTimeListener listener = mSolvoBexTimeListener.getAndSet(null);
            if (listener != null) {
                if (amTime != null) {
                    listener.onSolvoBexTime(amTime);
                } else {
                    listener.onSolvoBexTimeError(Constants.AM_RESPONSE_DATA_ERROR);
                }
            }
        }

        @Override
        public void onReadRequestFailure(ReadCharacteristicRequest request, int status) {
            AGBTLog.d(LOG_TAG, "Error: " + status);
            SolvoBexTimeListener listener = mSolvoBexTimeListener.getAndSet(null);
            if (listener != null) {
                listener.onSolvoBexTimeError(status);
            }
        }
    };

    /**
     * Reads the authorization control and status characteristic for getAuthorizationStatus.
     */
    ReadCharacteristicRequest.ReadCharacteristicRequestCallback mAuthStatusReadCallback = new ReadCharacteristicRequest.ReadCharacteristicRequestCallback() {
        @Override
        public void onReadRequestComplete(ReadCharacteristicRequest request, BluetoothGattCharacteristic characteristic) {
            AuthorizationRequestListener listener = mAuthRequestListener.getAndSet(null);
            if (listener != null) {
                // Exactly one byte is accepted, and its bit 0 gives the result: 0x03 reports true
                // and 0x02 reports false. Any other length goes to the error callback with -4.
                if (characteristic.getUuid() != null && characteristic.getValue().length == 1) {
                    // turn a byte array into an unsigned integer
                    listener.onAuthorizationStatus((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) & 1) == 1);
                } else {
                    // value has an unexpected length
                    listener.onAuthorizationRequestError(-4);
                }
            }
        }

        @Override
        public void onReadRequestFailure(ReadCharacteristicRequest request, int status) {
            AuthorizationRequestListener listener = mAuthRequestListener.getAndSet(null);
            if (listener != null) {
                listener.onAuthorizationRequestError(status);
            }
        }
    };

    /**
     * Completion of the key write from authenticateWithDevice. It frees the shared auth slot, so
     * the next auth call can claim it.
     */
    WriteCharacteristicRequest.WriteCharacteristicRequestCallback mAuthDataWriteCallback = new WriteCharacteristicRequest.WriteCharacteristicRequestCallback() {
        @Override
        public void onWriteRequestComplete(WriteCharacteristicRequest request, byte[] value) {
            AuthorizationRequestListener listener = mAuthRequestListener.getAndSet(null);
            if (listener != null) {
                listener.onAuthorizationWriteComplete();
            }
        }

        @Override
        public void onWriteRequestFailure(WriteCharacteristicRequest request, int status) {
            AGBTLog.d(LOG_TAG, "Error: " + status);
            AuthorizationRequestListener listener = mAuthRequestListener.getAndSet(null);
            if (listener != null) {
                listener.onAuthorizationRequestError(status);
            }
        }
    };

    ReadCharacteristicRequest.ReadCharacteristicRequestCallback mAuthFeaturesReadCallback = new ReadCharacteristicRequest.ReadCharacteristicRequestCallback() {
        @Override
        public void onReadRequestComplete(ReadCharacteristicRequest request, BluetoothGattCharacteristic characteristic) {
            AuthorizationRequestListener listener = mAuthRequestListener.getAndSet(null);
            // Only bit 0 of the first byte decides the answer: 0x01 reports true, 0x00 reports
            // false, and any later bytes are ignored.
            if (listener != null) {
                // turn a byte array into an unsigned integer
                listener.onAuthorizationRequired((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) & 1) == 1);
            }
        }

        @Override
        public void onReadRequestFailure(ReadCharacteristicRequest request, int status) {
            AuthorizationRequestListener listener = mAuthRequestListener.getAndSet(null);
            if (listener != null) {
                listener.onAuthorizationRequestError(status);
            }
        }
    };

    /**
     * Creates the comm service for the device and applies the auto-reconnect flag. It starts every
     * slot empty and subscribes one internal state listener that fans state changes out to the
     * registered listeners.
     */
    protected SolvoBexClient(Context ctx, BluetoothDevice device, boolean autoReconnect) {
        mDevice = device;
        mCommService = new PeripheralCommService(ctx, device);
        mCommService.setAutoConnect(autoReconnect);

        mDeviceInformationListener = new AtomicReference<>(null);
        mGlusoceListener = new AtomicReference<>(null);
        mGlucoseFeaturesListener = new AtomicReference<>(null);
        mBatteryStatusListener = new AtomicReference<>(null);
        mMeterSettingsListener = new AtomicReference<>(null);
        mCurrentTimeListener = new AtomicReference<>(null);
        mSolvoBexTimeListener = new AtomicReference<>(null);
        mSolvoBexUpdateTimeListener = new AtomicReference<>(null);
        mAuthRequestListener = new AtomicReference<>(null);
        mDeviceNameListener = new AtomicReference<>(null);
        mConnectionEstablishedListener = new AtomicReference<>(null);

        mConnectionStateListeners = new ArrayList<>();

        mCommService.setConnectionStateListener(new ConnectionStateListener() {
            @Override
            public void onConnectionStateChange(int newState, int error, String gattError) {
                int sdkState;
                synchronized (mConnectionStateListeners) {
                    // The null and size checks skip the mapping work while nobody is registered.
                    // Dispatch runs while holding the list's lock, so a register or unregister
                    // call from another thread waits until every listener has been called.
                    if (mConnectionStateListeners != null && mConnectionStateListeners.size() > 0) {
                        // map the platform state: 0 = connected, 1 = anything else
                        switch (newState) {
                            // Only STATE_CONNECTED maps to 0; connecting, disconnecting and
                            // disconnected all become 1. The error code and gattError string pass
                            // through unchanged.
                            case BluetoothProfile.STATE_CONNECTED:
                                sdkState = 0;
                                break;
                            case BluetoothProfile.STATE_DISCONNECTED:
                            default:
                                sdkState = 1;
                                break;
                        }

                        for (ConnectionStateListener listener : mConnectionStateListeners) {
                            listener.onConnectionStateChange(sdkState, error, gattError);
                        }
                    }
                }
            }
        });
    }

    /**
     * Delegates to the comm service. This method and the next two dereference mCommService
     * directly, so call them only before shutdown().
     */
    public void enableAutoDisconnect() {
        mCommService.enableAutoDisconnect();
    }

    public void disableAutoDisconnect() {
        mCommService.disableAutoDisconnect();
    }

    public boolean isAutoDisconnectEnabled() {
        return mCommService.isAutoDisconnectEnabled();
    }

    /**
     * Uses autoReconnect = true.
     */
    public static SolvoBexClient getInstance(Context ctx, BluetoothDevice device) {
        return getInstance(ctx, device, true);
    }

    /**
     * Returns null for a missing device or an empty address. The autoReconnect flag applies only
     * when a new client is built; an existing client for the address keeps its original setting.
     * Because shutdown() removes the map entry, asking again after shutdown yields a fresh client.
     */
    public static SolvoBexClient getInstance(Context ctx, BluetoothDevice device, boolean autoReconnect) {
        if (device == null
                || device.getAddress() == null
                || device.getAddress().isEmpty()) {
            return null;
        }

        SolvoBexClient client = mClients.get(device.getAddress());
        if (client == null) {
            client = new SolvoBexClient(ctx, device, autoReconnect);
            mClients.put(device.getAddress(), client);
            AGBTLog.d(LOG_TAG, "New client for: " + device.getAddress());
        } else {
            AGBTLog.d(LOG_TAG, "Using existing client for: " + device.getAddress() + " Shutdown: " + client.mIsShutdown);
        }

        return client;
    }

    /**
     * Unfiltered scan. The two variants below pass one service UUID, so the adapter reports only
     * devices that advertise that service.
     */
    public static boolean startLeScan(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        return startLeScan(null, adapter, callback);
    }

    public static boolean startLeScanForAM(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        return startLeScan(InternalConstants.SETTINGS_SERVICE_UUID, adapter, callback);
    }

    public static boolean startLeScanForAMGlucose(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        return startLeScan(InternalConstants.GLUCOSE_SERVICE_UUID, adapter, callback);
    }

    /**
     * Returns false when the adapter is null or the callback is already registered, and starts no
     * second scan. Otherwise the wrapper is stored before the scan starts, and the adapter's own
     * result is returned. If the adapter refuses, the map entry remains, so stopLeScan must still
     * be called before the same callback can start a new scan.
     */
    private static boolean startLeScan(UUID serviceToScanFor, BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        boolean ret = false;
        if (adapter != null && !mScanCallbacks.containsKey(callback)) {
            // wrap the caller's callback, optionally filtering on a service
            SolvoBexLeScanCallback amCallback = new SolvoBexLeScanCallback(callback);
            mScanCallbacks.put(callback, amCallback);
            if (serviceToScanFor != null) {
                ret = adapter.startLeScan(new UUID[]{serviceToScanFor}, amCallback);
            } else {
                ret = adapter.startLeScan(amCallback);
            }
        }

        return ret;
    }

    /**
     * Unknown callbacks are ignored. The wrapper is stopped and then removed, so the same callback
     * can start a new scan afterwards.
     */
    public static void stopLeScan(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        if (adapter != null && mScanCallbacks.containsKey(callback)) {
            SolvoBexLeScanCallback amCallback = mScanCallbacks.get(callback);
            adapter.stopLeScan(amCallback);
            mScanCallbacks.remove(callback);
        }
    }

    public void registerBondingListener(final BondingListener listener) {
        mCommService.registerBondingListener(listener);
    }

    public void unregisterBondingListener() {
        mCommService.unregisterBondingListener();
    }

    // copy the clients first since shutdown() removes them from the map
    public static void shutdownAllClients() {

        // Iterating a snapshot avoids ConcurrentModificationException, because each shutdown()
        // removes its own entry from mClients while the loop runs.
        ArrayList<SolvoBexClient> clients = new ArrayList<>();

        for (SolvoBexClient client : mClients.values()) {
            clients.add(client);
        }

        for (SolvoBexClient client : clients) {
            client.shutdown();
        }
    }

    /**
     * Drops the connection but keeps the client registered in the map and usable, unlike
     * shutdown().
     */
    public void disconnect() {
        if (mCommService != null) {
            mCommService.disconnectFromDevice();
        }
    }

    /**
     * The flag is set first, so request methods that check it stop queuing work. Then the comm
     * service is shut down and dropped, and the map entry is removed so getInstance builds a new
     * client next time. A second call skips the comm-service part, since mCommService is already
     * null.
     */
    public synchronized void shutdown() {
        mIsShutdown = true;
        if (mCommService != null) {
            mCommService.shutdown();
            mCommService = null;
        }

        // don't keep references to a shutdown client
        mClients.remove(mDevice.getAddress());
    }

    /**
     * Both state queries hold the client's lock, as shutdown() does, so neither runs in the middle
     * of a shutdown. They dereference mCommService, so call them only before shutdown().
     */
    public synchronized boolean isConnected() {
        return mCommService.isConnected();
    }

    public synchronized boolean isConnecting() {
       return mCommService.isConnecting();
    }

    /**
     * Null is ignored. The same listener added twice is kept twice and called twice per change,
     * and one unregister call removes only one copy.
     */
    public void registerConnectionStateListener(ConnectionStateListener listener) {
        if (listener != null) {
            synchronized (mConnectionStateListeners) {
                mConnectionStateListeners.add(listener);
            }
        }
    }

    public void unregisterConnectionStateListener(ConnectionStateListener listener) {
        if (listener != null) {
            synchronized (mConnectionStateListeners) {
                mConnectionStateListeners.remove(listener);
            }
        }
    }

    /**
     * Claims the slot, resets the collected object, bits and error, then queues four reads that
     * share mDIReadCallbacks. The return value only says whether the reads were queued; the data
     * arrives later through the listener.
     */
    public int getDeviceInformation(DeviceInformationListener listener) {
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mDeviceInformationListener.compareAndSet(null, listener)) {
            // a request is already in progress
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        // The reset must come after a successful claim; doing it earlier would wipe state that a
        // pending request is still filling.
        mDeviceInformation = new DeviceInformation();
        mDeviceInformationStatus = 0;
        mDeviceInformationError = 0;

        ReadCharacteristicRequest req = new ReadCharacteristicRequest(InternalConstants.DEVICE_INFORMATION_SERVICE_UUID, InternalConstants.DI_MANUFACTURER_NAME_UUID, mDIReadCallbacks);
        mCommService.submitRequest(req);
        req = new ReadCharacteristicRequest(InternalConstants.DEVICE_INFORMATION_SERVICE_UUID, InternalConstants.DI_MODEL_NUMBER_UUID, mDIReadCallbacks);
        mCommService.submitRequest(req);
        req = new ReadCharacteristicRequest(InternalConstants.DEVICE_INFORMATION_SERVICE_UUID, InternalConstants.DI_SERIAL_NUMBER_UUID, mDIReadCallbacks);
        mCommService.submitRequest(req);
        req = new ReadCharacteristicRequest(InternalConstants.DEVICE_INFORMATION_SERVICE_UUID, InternalConstants.DI_FIRMWARE_REVISION_UUID, mDIReadCallbacks);
        mCommService.submitRequest(req);

        return Constants.AM_RESPONSE_OK;
    }

    /**
     * Shares its slot with getDeviceAppearance. The callback picks the name branch from the
     * returned characteristic's UUID.
     */
    public int getDeviceName(GenericAccessListener listener) {
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mDeviceNameListener.compareAndSet(null, listener)) {
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        ReadCharacteristicRequest req = new ReadCharacteristicRequest(InternalConstants.GENERIC_ACCESS_UUID, InternalConstants.GA_DEVICE_NAME_UUID, mDeviceNameCallback);
        mCommService.submitRequest(req);

        return Constants.AM_RESPONSE_OK;
    }

    public int getDeviceAppearance(GenericAccessListener listener) {
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mDeviceNameListener.compareAndSet(null, listener)) {
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        ReadCharacteristicRequest req = new ReadCharacteristicRequest(InternalConstants.GENERIC_ACCESS_UUID, InternalConstants.GA_DEVICE_APPEARANCE_UUID, mDeviceNameCallback);
        mCommService.submitRequest(req);

        return Constants.AM_RESPONSE_OK;
    }

    /**
     * Asks the meter how many records it stores. Only the RACP characteristic is put on notify,
     * because no measurement records come back. The answer arrives through
     * onGlucoseMeasurementsCountAvailable in mGlucoseNotifyCallbacks.
     */
    public int getGlucoseMeasurementCount(GlucoseMeasurementsListener listener) {
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mGlusoceListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        // The requests are built in a Runnable and handed to WriteProfileAuthenticator together
        // with mGlucoseWriteCallbacks. This method returns whatever code runAuthenticatedRequest
        // gives, while the slot stays claimed until a glucose callback frees it.
        final Runnable authenticatedRequest = new Runnable() {
            @Override
            public void run() {
                // we should be able to queue up these requests in any order we want since they are async

                NotifyCharacteristicRequest req = new NotifyCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.RACP_UUID, true, true, mGlucoseNotifyCallbacks);
                mCommService.submitRequest(req);

                // request the number of stored records (op code 4) for all records (operator 1)
                RACP racp = new RACP();
                racp.setOpCode((byte) 4);
                racp.setOperator((byte) 1);

                // toBytes encodes the op code and operator set above. The write reports through
                // mGlucoseWriteCallbacks, whose success path only logs.
                WriteCharacteristicRequest wreq = new WriteCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.RACP_UUID, racp.toBytes(), mGlucoseWriteCallbacks);
                mCommService.submitRequest(wreq);
            }
        };

        WriteProfileAuthenticator authenticator = new WriteProfileAuthenticator(this, authenticatedRequest, mGlucoseWriteCallbacks);
        return authenticator.runAuthenticatedRequest();
    }

    /**
     * Same flow as getGlucoseMeasurementCount, but the count covers only records from
     * sequenceNumber on. The parameter is final so the Runnable can capture it.
     */
    public int getGlucoseMeasurementCountStartingAt(final int sequenceNumber, GlucoseMeasurementsListener listener) {
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mGlusoceListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        final Runnable authenticatedRequest = new Runnable() {
            @Override
            public void run() {
                // we should be able to queue up these requests in any order we want since they are async

                NotifyCharacteristicRequest req = new NotifyCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.RACP_UUID, true, true, mGlucoseNotifyCallbacks);
                mCommService.submitRequest(req);

                // request the number of stored records (op code 4) from the sequence number on (operator 3, operand type 1)
                RACP racp = new RACP();
                racp.setOpCode((byte) 4);
                racp.setOperator((byte) 3);
                racp.setOperandType((byte) 1);
                racp.setValue1(sequenceNumber);

                WriteCharacteristicRequest wreq = new WriteCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.RACP_UUID, racp.toBytes(), mGlucoseWriteCallbacks);
                mCommService.submitRequest(wreq);
            }
        };

        WriteProfileAuthenticator authenticator = new WriteProfileAuthenticator(this, authenticatedRequest, mGlucoseWriteCallbacks);
        return authenticator.runAuthenticatedRequest();
    }

    /**
     * Queues a ConnectRequest, and mConnectionRequestCallback tells the listener true or false. A
     * second call before that answer returns AM_RESPONSE_IN_PROGRESS, unless the slot was
     * overridden in between.
     */
    public int requestConnection(ConnectionEstablishedListener listener) {
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mConnectionEstablishedListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        ConnectRequest request = new ConnectRequest(mConnectionRequestCallback);
        mCommService.submitRequest(request);

        return Constants.AM_RESPONSE_OK;
    }

    /**
     * Replaces the slot unconditionally. A pending listener is dropped and never called, and
     * passing null frees the slot so requestConnection can claim it again.
     */
    public void overrideConnectionEstablishedListener(ConnectionEstablishedListener listener) {
        AGBTLog.d(LOG_TAG, "Overriding connection established listener. Old one: " + mConnectionEstablishedListener.get());
        mConnectionEstablishedListener.set(listener);
    }

    /**
     * Fetches every stored record. The Runnable starts a new list, turns on notifications for the
     * RACP and measurement characteristics, and then writes the report-records command. Records
     * stream into the list, and the RACP reply delivers it to the listener.
     */
    public int getAllGlucoseMeasurements(GlucoseMeasurementsListener listener) {
        AGBTLog.d(LOG_TAG, "getAllGlucoseMeasurements: ");
        if (mIsShutdown) {
            AGBTLog.d(LOG_TAG, "Client is shutting down.  Request not executed.");
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mGlusoceListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            AGBTLog.d(LOG_TAG, "Glucose operation already in progress.");
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        // The list is replaced inside the Runnable, just before the notification requests are
        // queued. Records from this fetch therefore land in a list that no earlier listener holds.
        final Runnable authenticatedRequest = new Runnable() {
            @Override
            public void run() {
                // we should be able to queue up these requests in any order we want since they are async

                mGlucoseMeasurements = new ArrayList<>();

                // RACP is enabled with its fourth argument true and the measurement characteristic
                // with false. The reset requests after a reply keep those fourth values and set
                // the third argument to false.
                NotifyCharacteristicRequest req = new NotifyCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.RACP_UUID, true, true, mGlucoseNotifyCallbacks);
                mCommService.submitRequest(req);
                req = new NotifyCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.GLUCOSE_MEASUREMENT_UUID, true, false, mGlucoseNotifyCallbacks);
                mCommService.submitRequest(req);

                // report stored records (op code 1) for all records (operator 1)
                RACP racp = new RACP();
                racp.setOpCode((byte) 1);
                racp.setOperator((byte) 1);

                WriteCharacteristicRequest wreq = new WriteCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.RACP_UUID, racp.toBytes(), mGlucoseWriteCallbacks);
                mCommService.submitRequest(wreq);

            }
        };

        //check authentication
        WriteProfileAuthenticator authenticator = new WriteProfileAuthenticator(this, authenticatedRequest, mGlucoseWriteCallbacks);
        return authenticator.runAuthenticatedRequest();
    }

    //Retrieve glucose measurements starting from the given sequence number
    public int getGlucoseMeasurementsStartingAt(final int sequenceNumber, GlucoseMeasurementsListener listener) {
        // Same flow as getAllGlucoseMeasurements, except the RACP write selects only records whose
        // sequence number is sequenceNumber or higher.
        AGBTLog.d(LOG_TAG, "getGlucoseMeasurementsStartingAt: " + sequenceNumber);
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mGlusoceListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        final Runnable authenticatedRequest = new Runnable() {
            @Override
            public void run() {
                // we should be able to queue up these requests in any order we want since they are async

                mGlucoseMeasurements = new ArrayList<>();

                NotifyCharacteristicRequest req = new NotifyCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.RACP_UUID, true, true, mGlucoseNotifyCallbacks);
                mCommService.submitRequest(req);
                req = new NotifyCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.GLUCOSE_MEASUREMENT_UUID, true, false, mGlucoseNotifyCallbacks);
                AGBTLog.d(LOG_TAG, "Sending notification request.");
                mCommService.submitRequest(req);

                // report stored records (op code 1) from the sequence number on (operator 3, operand type 1)
                RACP racp = new RACP();
                racp.setOpCode((byte) 1);
                racp.setOperator((byte) 3);
                racp.setOperandType((byte) 1);
                racp.setValue1(sequenceNumber);

                WriteCharacteristicRequest wreq = new WriteCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.RACP_UUID, racp.toBytes(), mGlucoseWriteCallbacks);
                AGBTLog.d(LOG_TAG, "Sending RACP write request.");
                mCommService.submitRequest(wreq);
            }
        };

        WriteProfileAuthenticator authenticator = new WriteProfileAuthenticator(this, authenticatedRequest, mGlucoseWriteCallbacks);
        return authenticator.runAuthenticatedRequest();
    }

    /**
     * The read request is built up front and submitted inside the Runnable given to
     * ReadProfileAuthenticator. mGlucoseFeaturesCallback is passed both to the request and to the
     * authenticator.
     */
    public int getGlucoseFeatures(GlucoseFeaturesListener listener) {
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }
        if (!mGlucoseFeaturesListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        final ReadCharacteristicRequest request = new ReadCharacteristicRequest(InternalConstants.GLUCOSE_SERVICE_UUID, InternalConstants.GLUCOSE_FEATURES_UUID, mGlucoseFeaturesCallback);

        final Runnable authRequest = new Runnable() {
            @Override
            public void run() {
                mCommService.submitRequest(request);
            }
        };

        ReadProfileAuthenticator authenticator = new ReadProfileAuthenticator(this, authRequest, mGlucoseFeaturesCallback);
        return authenticator.runAuthenticatedRequest();
    }

    /**
     * Battery reads use no authenticator. The request is queued directly, and the percentage comes
     * back through mBatteryCallback.
     */
    public int getBatteryStatus(BatteryStatusListener listener) {
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mBatteryStatusListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            AGBTLog.d(LOG_TAG, "Battery request already in progress!");
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        ReadCharacteristicRequest req = new ReadCharacteristicRequest(InternalConstants.BATTERY_SERVICE_UUID, InternalConstants.BATTERY_STATUS_UUID, mBatteryCallback);
        mCommService.submitRequest(req);

        return Constants.AM_RESPONSE_OK;
    }

    /**
     * Batch read of all three settings. A fresh non-null MeterSettings puts mMSReadCallbacks in
     * batch mode, and status and error are zeroed so completion counts only this batch.
     */
    public int getMeterSettings(MeterSettingsListener listener) {
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mMeterSettingsListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        mMeterSettings = new MeterSettings();
        mMeterSettingsStatus = 0;
        mMeterSettingsError = 0;

        ReadCharacteristicRequest req = new ReadCharacteristicRequest(InternalConstants.SETTINGS_SERVICE_UUID, InternalConstants.SETTINGS_DATE_FORMAT_UUID, mMSReadCallbacks);
        mCommService.submitRequest(req);
        req = new ReadCharacteristicRequest(InternalConstants.SETTINGS_SERVICE_UUID, InternalConstants.SETTINGS_TIME_FORMAT_UUID, mMSReadCallbacks);
        mCommService.submitRequest(req);
        req = new ReadCharacteristicRequest(InternalConstants.SETTINGS_SERVICE_UUID, InternalConstants.SETTINGS_UNITS_UUID, mMSReadCallbacks);
        mCommService.submitRequest(req);

        return Constants.AM_RESPONSE_OK;
    }

    // settings types: 0 = date format, 1 = time format, 4 = units (read only)
    public int setMeterSetting(int settingsType, byte newValue, MeterSettingsListener listener) {

        // The listener is claimed before the arguments are checked. Each early return below must
        // therefore free it with set(null), or every later settings call would get
        // AM_RESPONSE_IN_PROGRESS.
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mMeterSettingsListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        // Setting mMeterSettings to null switches the shared read callbacks to single-value mode.
        // The write itself reports through mMSWriteCallbacks.
        mMeterSettings = null;

        WriteCharacteristicRequest request = null;
        switch (settingsType) {
            case MeterSettings.TYPE_DATE_FORMAT:
                // Only 0 and 1 are written for either format; any other value leaves request null.
                if (newValue == 1 || newValue == 0) {
                    request = new WriteCharacteristicRequest(InternalConstants.SETTINGS_SERVICE_UUID, InternalConstants.SETTINGS_DATE_FORMAT_UUID, new byte[] { newValue}, mMSWriteCallbacks);
                }
                break;
            case MeterSettings.TYPE_TIME_FORMAT:
                if (newValue == 0 || newValue == 1) {
                    request = new WriteCharacteristicRequest(InternalConstants.SETTINGS_SERVICE_UUID, InternalConstants.SETTINGS_TIME_FORMAT_UUID, new byte[] { newValue}, mMSWriteCallbacks);
                }
                break;
            case MeterSettings.TYPE_UNITS:
                // units are not writeable so return an error
                mMeterSettingsListener.set(null);
                // Units can be read through getMeterSetting but not written, so this type fails
                // after the slot is freed.
                return Constants.AM_RESPONSE_REQUEST_FAILED;
            default:
                // this is an invalid value for settingsType return an error
                mMeterSettingsListener.set(null);
                return Constants.AM_RESPONSE_BAD_ARGUMENT;
        }

        if (request == null) {
            // unsupported value, nothing is written
            mMeterSettingsListener.set(null);
            // Example: a date format of 2 builds no request, frees the slot and returns
            // AM_RESPONSE_OK, and the listener is never called.
            return Constants.AM_RESPONSE_OK;
        }

        // Copied into a final local so the Runnable can capture it. The write goes through
        // WriteProfileAuthenticator with mMSWriteCallbacks.
        final WriteCharacteristicRequest finalReq = request;
        final Runnable authenticatedRequest = new Runnable() {
            @Override
            public void run() {
            mCommService.submitRequest(finalReq);
            }
        };
        //check authentication
        WriteProfileAuthenticator authenticator = new WriteProfileAuthenticator(this, authenticatedRequest, mMSWriteCallbacks);
        return authenticator.runAuthenticatedRequest();
    }

    /**
     * Reads one setting in single-value mode, and the result arrives through onSettingsRead with
     * the same type number passed here. An unknown type frees the slot and returns
     * AM_RESPONSE_BAD_ARGUMENT.
     */
    public int getMeterSetting(int settingsType, MeterSettingsListener listener) {

        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mMeterSettingsListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        mMeterSettings = null;

        ReadCharacteristicRequest request = null;

        switch (settingsType) {
            case MeterSettings.TYPE_DATE_FORMAT:
                request = new ReadCharacteristicRequest(InternalConstants.SETTINGS_SERVICE_UUID, InternalConstants.SETTINGS_DATE_FORMAT_UUID, mMSReadCallbacks);
                break;
            case MeterSettings.TYPE_TIME_FORMAT:
                request = new ReadCharacteristicRequest(InternalConstants.SETTINGS_SERVICE_UUID, InternalConstants.SETTINGS_TIME_FORMAT_UUID, mMSReadCallbacks);
                break;
            case MeterSettings.TYPE_UNITS:
                request = new ReadCharacteristicRequest(InternalConstants.SETTINGS_SERVICE_UUID, InternalConstants.SETTINGS_UNITS_UUID, mMSReadCallbacks);
                break;
            default:
                mMeterSettingsListener.set(null);
                return Constants.AM_RESPONSE_BAD_ARGUMENT;
        }

        if (request != null) {
            mCommService.submitRequest(request);
        }

        return Constants.AM_RESPONSE_OK;
    }

    /**
     * Current-time reads go straight to the queue without an authenticator.
     */
    public int getCurrentTime(CurrentTimeListener listener) {
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mCurrentTimeListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        ReadCharacteristicRequest req = new ReadCharacteristicRequest(InternalConstants.CURRENT_TIME_SERVICE_UUID, InternalConstants.CURRENT_TIME_UUID, mCurrentTimeCallback);
        mCommService.submitRequest(req);

        return Constants.AM_RESPONSE_OK;
    }

    /**
     * The caller's byte array is written unchanged through WriteProfileAuthenticator. The outcome
     * arrives through onSolvoBexTimeUpdated or onSolvoBexTimeUpdatedError.
     */
    public int updateSolvoBexTime(byte[] solvoBexTime, SolvoBexTimeListener listener) {
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        // Uses its own slot, separate from getSolvoBexTime, so a read and an update can be
        // pending together.
        if (!mSolvoBexUpdateTimeListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        final WriteCharacteristicRequest request = new WriteCharacteristicRequest(InternalConstants.AM_TIME_SERVICE_UUID, InternalConstants.AM_TIME_UTC_UUID, solvoBexTime, mSolvoBexTimeUpdateWriteCallback);

        final Runnable authenticatedRequest = new Runnable() {
            @Override
            public void run() {
                mCommService.submitRequest(request);
            }
        };

        WriteProfileAuthenticator authenticator = new WriteProfileAuthenticator(this, authenticatedRequest, mSolvoBexTimeUpdateWriteCallback);
        return authenticator.runAuthenticatedRequest();
    }

    /**
     * Reads the same characteristic that updateSolvoBexTime writes, through
     * ReadProfileAuthenticator. The callback parses the value into a SolvoBexTime.
     */
    public int getSolvoBexTime(SolvoBexTimeListener listener) {
        if (mIsShutdown) {
            return Constants.AM_RESPONSE_CLIENT_SHUTDOWN;
        }

        if (!mSolvoBexTimeListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return Constants.AM_RESPONSE_IN_PROGRESS;
        }

        final ReadCharacteristicRequest request = new ReadCharacteristicRequest(InternalConstants.AM_TIME_SERVICE_UUID, InternalConstants.AM_TIME_UTC_UUID, mSolvoBexTimeReadCallback);

        final Runnable authenticatedRequest = new Runnable() {
            @Override
            public void run() {
                mCommService.submitRequest(request);
            }
        };

        ReadProfileAuthenticator authenticator = new ReadProfileAuthenticator(this, authenticatedRequest, mSolvoBexTimeReadCallback);
        return authenticator.runAuthenticatedRequest();
    }

    /**
     * Stores the key in the comm service, and authenticateWithDevice later writes that key to the
     * device. After shutdown the call does nothing.
     */
    public void setAPIKey(String apiKey) {
        if (mCommService != null) {
            mCommService.setAuthorizationKey(apiKey);
        }
    }

    /**
     * Package-private and final. It delegates directly with no shutdown check, so it must be
     * called while mCommService is still set.
     */
    final void forceAuthenticateWithDevice() {
        mCommService.forceAuthenticateWithDevice();
    }

    /**
     * The auth methods return plain codes: -2 after shutdown, -1 when the auth slot is taken, and
     * 0 once the request is queued. This one writes the key held by the comm service to the auth
     * data characteristic.
     */
    final public int authenticateWithDevice(AuthorizationRequestListener listener) {
        if (mIsShutdown) {
            return -2;
        }

        if (!mAuthRequestListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return -1;
        }

        WriteCharacteristicRequest request = new WriteCharacteristicRequest(InternalConstants.AUTH_SERVICE_UUID, InternalConstants.AUTH_DATA_UUID, mCommService.getAuthorizationKey(), mAuthDataWriteCallback);
        mCommService.submitRequest(request);

        return 0;
    }

    /**
     * Reads the control and status characteristic; bit 0 of its single byte is reported through
     * onAuthorizationStatus.
     */
    public int getAuthorizationStatus(AuthorizationRequestListener listener) {
        if (mIsShutdown) {
            return -2;
        }

        if (!mAuthRequestListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return -1;
        }

        ReadCharacteristicRequest request = new ReadCharacteristicRequest(InternalConstants.AUTH_SERVICE_UUID, InternalConstants.AUTH_CONTROL_AND_STATUS_UUID, mAuthStatusReadCallback);
        mCommService.submitRequest(request);

        return 0;
    }

    // reads the authorization status and reports it straight to the given callback
    public int getAuthorizationStatusForRequest(ReadCharacteristicRequest.ReadCharacteristicRequestCallback requestCallback) {
        // No slot is claimed, so this read can run while another auth request is pending, and
        // several such reads may be queued at once. The caller's callback receives the raw
        // characteristic and must interpret it itself.
        if (mIsShutdown) {
            return -2;
        }

        // the caller's callback is used directly, so no listener slot is claimed

        ReadCharacteristicRequest request = new ReadCharacteristicRequest(InternalConstants.AUTH_SERVICE_UUID, InternalConstants.AUTH_CONTROL_AND_STATUS_UUID, requestCallback);
        mCommService.submitRequest(request);

        return 0;
    }

    /**
     * Reads the auth features characteristic; bit 0 is reported through onAuthorizationRequired.
     */
    public int getAuthorizationFeature(AuthorizationRequestListener listener) {
        if (mIsShutdown) {
            return -2;
        }

        if (!mAuthRequestListener.compareAndSet(null, listener)) {
            // some other operation is in progress
            return -1;
        }

        ReadCharacteristicRequest request = new ReadCharacteristicRequest(InternalConstants.AUTH_SERVICE_UUID, InternalConstants.AUTH_FEATURES_UUID, mAuthFeaturesReadCallback);
        mCommService.submitRequest(request);

        return 0;
    }

    /**
     * The local key is cleared first, whether or not the device is reachable.
     */
    public void resetAuthorization() {
        if (mCommService != null) {
            mCommService.setAuthorizationKey(null);
        }
        if (!mIsShutdown) {
            // The device is told only while connected, by writing a single zero byte to the
            // control and status characteristic. That write has a null callback, so its outcome is
            // not reported to anyone.
            if (mCommService.isConnected()) {
                // null callback because if something goes wrong there isn't much we can do right now
                WriteCharacteristicRequest request = new WriteCharacteristicRequest(InternalConstants.AUTH_SERVICE_UUID, InternalConstants.AUTH_CONTROL_AND_STATUS_UUID, new byte[]{0}, null);
                mCommService.submitRequest(request);
            }
        }
    }

}
