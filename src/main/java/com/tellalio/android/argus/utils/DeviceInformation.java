/*
 * Builds a description of the device from android.os.Build once per process: a lower-cased model
 * string, the raw hardware name, and a device name that is always VALUE_UNKNOWN. getInstance
 * creates the single instance lazily with double-checked locking on a volatile field. All values
 * are fixed at construction and only read afterwards through the getters or toString.
 */
package com.tellalio.android.argus.utils;

import android.os.Build;

import java.util.Locale;

public class DeviceInformation {
    private static final String LOG_TAG = DeviceInformation.class.getSimpleName();
    public static final String VALUE_UNKNOWN = "Unknown";
    /**
     * Volatile is what lets the unsynchronized first null check in getInstance see a fully
     * constructed object.
     */
    private static volatile DeviceInformation sInstance;

    private final String mDeviceName;
    private final String mDeviceModel;
    private final String mDeviceHardware;

    private DeviceInformation() {
        String manufacturer = Build.MANUFACTURER;
        final String brand = Build.BRAND;

        String deviceModel = Build.MODEL;
        if (deviceModel != null) {
            String model = deviceModel.toLowerCase(Locale.US);
            if (manufacturer != null) {
                // the lowercased manufacturer is also used for the brand comparison below
                manufacturer = manufacturer.toLowerCase(Locale.US);
                // Example: manufacturer "Abc" with model "Z9" gives "abc z9", while model "Abc
                // One" stays "abc one" because it already starts with the manufacturer.
                if (!model.startsWith(manufacturer)) {
                    model = manufacturer + " " + model;
                }
            }
            deviceModel = model;
        } else {
            // A null model skips the manufacturer prefix, but the brand suffix below can still
            // follow, giving, for example, "Unknown (brand: xyz)".
            deviceModel = VALUE_UNKNOWN;
        }

        if (brand != null) {
            String brandLowerCase = brand.toLowerCase(Locale.US);
            // A null manufacturer always gets the brand appended. The manufacturer is lower-cased
            // only on the non-null model path, so with a null model this comparison uses its
            // original case.
            if (!(manufacturer != null && brandLowerCase.equals(manufacturer))) {
                deviceModel += " (brand: " + brandLowerCase + ")";
            }
        }
        mDeviceModel = deviceModel;

        String deviceHardware = Build.HARDWARE;
        if (deviceHardware == null) {
            deviceHardware = null;
        }
        mDeviceHardware = deviceHardware;

        // Runs last, reads no fields and returns VALUE_UNKNOWN, so the stored device name never
        // varies.
        mDeviceName = extractDeviceName();
    }

    public final static DeviceInformation getInstance() {
        if (sInstance == null) {
            synchronized (DeviceInformation.class) {
                if (sInstance == null) {
                    sInstance = new DeviceInformation();
                }
            }
        }
        return sInstance;
    }

    public String getDeviceHardware() {
        return mDeviceHardware;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public String toString() {
        String res = new StringBuilder(getClass().getSimpleName())
                .append('\n')
                .append("{\n")
                .append("  DeviceName = '").append(mDeviceName).append("'")
                .append(",\n  DeviceModel = '").append(mDeviceModel).append("'")
                .append(",\n  DeviceHardware = '").append(mDeviceHardware).append("'")
                .append('\n')
                .append('}')
                .toString();
        return res;
    }

    public String extractDeviceName() {
        return VALUE_UNKNOWN;
    }
}
