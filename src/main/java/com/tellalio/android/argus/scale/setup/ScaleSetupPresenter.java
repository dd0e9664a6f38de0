/*
 * Checks location permission and Bluetooth state through the held activity, reports both to the
 * view, and decides which dialog to show. Location is resolved first: accepting its dialog
 * requests the permission and, on success, calls onSetup again, which then moves on to the
 * Bluetooth dialog if Bluetooth is off.
 */
package com.tellalio.android.argus.scale.setup;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.tellalio.android.FullScreenWebViewActivity;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.dornenex.hetai_bleapi.api.service.BluetoothUtils;

public class ScaleSetupPresenter implements ScaleSetupContract.Presenter {


    /**
     * Runtime Bluetooth permissions requested together on Android 12 (S) and later.
     */
    String[] BLUETOOTH_PERMISSIONS_S = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    private final BluetoothUtils bluetoothUtils;

    private Activity activity;
    private ScaleSetupContract.View view;

    public ScaleSetupPresenter(final Activity activity, final ScaleSetupContract.View view) {
        this.activity = activity;
        this.view = view;

        this.bluetoothUtils = new BluetoothUtils(this.activity);
    }

    @Override
    public void onSetup() {
        // Refreshes the marks first so the screen is current even when no dialog follows.
        onViewReady();

        if (!hasLocationPermission()) {
            view.showEnableLocationMessage();
            // Returns so only one dialog shows; Bluetooth is checked on a later call, once
            // location is granted.
            return;
        }

        if (!isBluetoothEnabled()) {
            view.showEnableBluetoothMessage();
        }
    }

    @Override
    public void onLearnMore() {
        FullScreenWebViewActivity.start(BuildConfig.STORE_URL, true);
    }

    @Override
    public void onLocationDialogAccepted() {
        PermissionsHandler.withContextOf(activity)
                .tryToObtain(Permission.ACCESS_COARSE_LOCATION, this::onSetup, () -> {
                });
    }

    @Override
    public void onBluetoothDialogAccepted() {
        // The permission request is made only on S or later when BLUETOOTH_CONNECT is denied;
        // otherwise the enable flow is handed to bluetoothUtils.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(
                    activity,
                    BLUETOOTH_PERMISSIONS_S,
                    2
            );
        } else {
            bluetoothUtils.askUserToEnableBluetoothIfNeeded();
        }
    }

    @Override
    public void onViewReady() {
        final boolean hasLocationPermission = hasLocationPermission();
        view.setLocationPermissionGranted(hasLocationPermission);
        final boolean isBluetoothEnabled = isBluetoothEnabled();
        view.setBluetoothEnabled(isBluetoothEnabled);

        // The button stays visible while either check fails; for example, location granted and
        // Bluetooth off gives isReady false and a visible button.
        final boolean isReady = hasLocationPermission && isBluetoothEnabled;

        view.setSetupButtonVisible(!isReady);
    }

    private boolean isBluetoothEnabled() {
        return bluetoothUtils.isBluetoothOn();
    }

    private boolean hasLocationPermission() {
        return PermissionsHandler.withContextOf(activity)
                .hasPermissionAlready(Permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public void detachView() {
        this.activity = null;
        // Releases the activity and swaps in View.NULL, so view calls made after this do nothing.
        this.view = ScaleSetupContract.View.NULL;
    }
}
