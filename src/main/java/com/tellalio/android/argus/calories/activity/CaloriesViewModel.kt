/*
 * Owns the barcode scanner's CaptureManager for a screen and signals navigation through LiveData
 * events. initCaptureManager builds the capture and starts decoding. provideCameraPermission posts
 * to mCaptureOnResume only when a capture exists and permission is granted. The lifecycle
 * callbacks forward pause and destroy to the capture, and onDestroy releases it and the activity
 * reference.
 */
package com.tellalio.android.argus.calories.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.CompoundBarcodeView

class CaloriesViewModel(application: Application) : DisposableViewModel(application), LifecycleObserver {

    /**
     * Set by initCaptureManager and cleared on destroy so the view model does not keep the
     * activity after it is gone.
     */
    var activity: Activity? = null

    var mCapture: CaptureManager? = null
    /**
     * Each of these emits a fresh Any as a one-off signal; observers react to the change, not to
     * the value.
     */
    var goBackNavigation = MutableLiveData<Any>()
    var finishNavigation = MutableLiveData<Any>()
    var mCaptureOnResume = MutableLiveData<Any>()

    fun init() {
    }

    fun initCaptureManager(activity: Activity, barcodeScannerView: CompoundBarcodeView?, intent: Intent, savedInstanceState: Bundle?) {
        this.activity = activity
        mCapture = CaptureManager(activity, barcodeScannerView)
        mCapture!!.initializeFromIntent(intent, savedInstanceState)
        mCapture!!.decode()
    }

    fun provideCameraPermission(activity: Activity) {
        PermissionsHandler
                .withContextOf(activity)
                .tryToObtain(Permission.CAMERA, {
                    if (ismCaptureNonNull())
                        mCaptureOnResume.value = Any()
                }, {
                    Log.i("Camera permission is denied")
                })
    }

    private fun ismCaptureNonNull() = mCapture != null

    fun onBackArrowClick() {
        goBackNavigation.value = Any()
    }

    /**
     * Only runs if this view model has been added as an observer of the lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        if (ismCaptureNonNull()) {
            mCapture!!.onDestroy()
            mCapture = null
        }
        activity = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        if (ismCaptureNonNull()) {
            mCapture!!.onPause()
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        if (ismCaptureNonNull()) {
            mCapture!!.onSaveInstanceState(outState)
        }
    }

}
