// Google Fit's data model, written for this app: only the members the app calls.
package com.google.android.gms.fitness.data;

import android.content.Context;
import android.os.Build;

public final class Device {
    private final String manufacturer;
    private final String model;

    private Device(String manufacturer, String model) {
        this.manufacturer = manufacturer;
        this.model = model;
    }

    /** The phone the app runs on. */
    public static Device getLocalDevice(Context context) {
        return new Device(Build.MANUFACTURER, Build.MODEL);
    }

    @Override
    public String toString() {
        return manufacturer + ":" + model;
    }
}
