/*
 * Reports whether the app holds fine or coarse location permission, using the compat permission
 * check.
 */
package com.tellalio.android.movementmonitor.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {
    public static boolean checkLocationPermission(Context context) {
        // Either grant is enough. Because of the short-circuit or, coarse is only checked when
        // fine is not granted.
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @SuppressLint("MissingPermission")
    private static boolean checkPermission(Context context, String permissionName) {
        return ActivityCompat.checkSelfPermission(context, permissionName) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED;
    }
}
