/*
 * Creating this fragment's view asks for the camera permission and, once it is granted, starts a
 * one-dimensional barcode scan with ScanBarCodeActivity as the capture screen. The soft keyboard
 * is kept hidden on the parent window, and the view itself comes from BaseFragment. The scan is
 * started on the parent activity through IntentIntegrator. So its result goes to that activity's
 * onActivityResult, not to this fragment.
 */
package com.tellalio.android.argus.calories.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.activity.ScanBarCodeActivity
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.PermissionRequestBehavior
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.google.zxing.integration.android.IntentIntegrator

class SearchBarCodeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The scan starts before the view is returned, so each creation of the view prompts for
        // permission or opens the scanner again.
        scanBarcode()
        // parent!! throws if parent is null at this point.
        parent!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun scanBarcode() {
        // The rationale title and message are attached in case the system calls for an explanation
        // before the camera prompt.
        val permissionRequestBehavior: PermissionRequestBehavior = Permission.CAMERA.behavingAsUsual()
                .withRationale(R.string.permission_rationale_message_barcode,
                        R.string.permission_rationale_title_barcode)

        // On denial nothing runs, so the fragment stays on its plain view with no scanner and no
        // message.
        PermissionsHandler.withContextOf(this)
                .tryToObtain(Permission.CAMERA, permissionRequestBehavior,
                        { openBarcodeScanner() },
                        IfNotGrantedThen.DO_NOTHING)
    }

    private fun openBarcodeScanner() {
        // The scanner is left free to rotate, limited to 1D code formats, and silent on a
        // successful read.
        IntentIntegrator(parent as Activity?)
                .setCaptureActivity(ScanBarCodeActivity::class.java)
                .setOrientationLocked(false)
                .setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES)
                .setBeepEnabled(false)
                .initiateScan()
    }


    companion object {
        private const val LOG_TAG = "SearchBarCodeFragment"

    }

}
