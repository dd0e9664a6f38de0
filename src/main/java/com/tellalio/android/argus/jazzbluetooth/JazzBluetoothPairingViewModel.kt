/*
 * Runs Bluetooth glucose meter pairing for the screens that bind it. It checks location permission
 * and Bluetooth state, starts a scan through BGMDeviceManager and receives the manager's MeterAPI
 * callbacks. Discovery leads to pair, a successful pair leads to connect, and a connection stops
 * the scan and publishes the device id through paired and the event bus. Screens hear from it
 * through MutableLiveData fields used as signals that carry a fresh Any(). setupDeviceManager must
 * run first, because it sets the lateinit context and the manager that every later step uses.
 */
package com.tellalio.android.argus.jazzbluetooth

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.bloodGlucoseMeter.BGMDeviceManager
import com.tellalio.android.argus.bloodGlucoseMeter.BGMPeripheral
import com.tellalio.android.argus.bloodGlucoseMeter.MeterAPI
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.dornenex.hetai_bleapi.api.service.BluetoothUtils

class JazzBluetoothPairingViewModel(application: Application) : DisposableViewModel(application), MeterAPI {
    /**
     * Set only in setupDeviceManager; reading it before then, as onPaired and onConnected do,
     * throws.
     */
    lateinit var context: DisposableActivity
    var itemClickChanges = MutableLiveData<Any>()
    var goBackNavigation = MutableLiveData<Any>()
    var finishNavigation = MutableLiveData<Any>()
    var locationPermissionHandler = MutableLiveData<Any>()
    var bluetoothPermssionHandler = MutableLiveData<Any>()
    var paired = MutableLiveData<String?>()
    var startScanningAnimation = MutableLiveData<Any>()

    fun init() {
        onBackArrowClick()
        onItemClickChanges()
    }

    var bgmManager: BGMDeviceManager? = null

    fun setupDeviceManager(activity: DisposableActivity) {
        context = activity
        bgmManager = BGMDeviceManager(this, null, activity)
    }

    fun onBackArrowClick() {
        goBackNavigation.value = Any()
    }

    private fun onItemClickChanges() {
        itemClickChanges.value = Any()
    }

    fun onActivityResult(activity: DisposableActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        // A result for the Bluetooth enable request that the user accepted signals
        // bluetoothPermssionHandler and retries the scan; other request codes and cancelled
        // results are ignored.
        if (BluetoothUtils.REQUEST_ENABLE_BT != null && requestCode == BluetoothUtils.REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            bluetoothPermssionHandler.value = Any()
            startScanIfPermissionsGiven(activity)
        }
    }

    fun startScanIfPermissionsGiven(activity: DisposableActivity) {
        // If either check fails the call does nothing, so callers retry after the permission
        // dialog or the system result.
        if (hasLocationPermission(activity) && isBluetoothTurnedOn(activity)) {
            bgmManager?.startScan()
            startScanningAnimation.value = Any()
        }
    }

    fun showPairedMeterActivity(activity: DisposableActivity) {
        JazzPairedMeterActivity.start(activity)
    }

    fun showBluetoothActivity(activity: DisposableActivity) {
        JazzBluetoothMoreInfoActivity.start(activity)
    }

    fun closeActivity(activity: DisposableActivity) {
        goBackNavigation.value = Any()
    }

    fun onLocationDialogAccepted(activity: DisposableActivity) {
        if (!hasLocationPermission(activity)) {
            // On grant only the locationPermissionHandler signal fires; a refusal runs the empty
            // callback, and no scan is started here.
            PermissionsHandler.withContextOf(activity).tryToObtain(Permission.ACCESS_FINE_LOCATION, {
                locationPermissionHandler.value = Any()
            }, {})
        } else {
            startScanIfPermissionsGiven(activity)
        }
    }

    fun onBluetoothDialogAccepted(activity: DisposableActivity) {
        val bluetoothUtils = BluetoothUtils(activity)
        if (!isBluetoothTurnedOn(activity)) {
            // The answer arrives later through onActivityResult, which starts the scan if the user
            // agreed.
            bluetoothUtils.askUserToEnableBluetoothIfNeeded()
        } else {
            startScanIfPermissionsGiven(activity)
        }
    }

    fun isBluetoothTurnedOn(activity: DisposableActivity): Boolean {
        return BluetoothUtils(activity).isBluetoothOn()
    }

    fun hasLocationPermission(activity: DisposableActivity): Boolean {
        val permissionsHandler = PermissionsHandler.withContextOf(activity)
        return permissionsHandler.hasPermissionAlready(Permission.ACCESS_FINE_LOCATION)
    }

    override fun onCleared() {
        // Once the scan is stopped and the manager dropped, the safe calls on bgmManager in any
        // later callback do nothing.
        bgmManager?.stopScan()
        bgmManager = null
        super.onCleared()
    }

    fun onDestroy() {
    }

    override fun onDiscovery(device: BGMPeripheral) {
        bgmManager?.pair(device)
    }


    override fun onPaired(device: BGMPeripheral?, error: java.lang.Error?) {
        val manager = bgmManager
        if (device != null && manager != null) {
            // mark our meter as connected
            manager.connect(device)
        } else if (error != null) {
            // A failed pairing that carries an error shows its message as a long toast; a null
            // device with no error is dropped without notice.
            ToastUtils.makeErrorToast(context, error.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onConnected(device: BGMPeripheral?, error: java.lang.Error?) {
        Log.i("onConnected")
        if (device != null) {
            bgmManager?.stopScan()
            Log.i("posting paired has observers:" + paired.hasObservers() + ", has live observers:" + paired.hasActiveObservers())
            // postValue, unlike assigning value, may be called off the main thread; observers
            // receive the id later on the main thread.
            paired.postValue(device.id)
            TellalioEventBus.glucoseMeterPaired(context, device.id)
        }
    }

}
