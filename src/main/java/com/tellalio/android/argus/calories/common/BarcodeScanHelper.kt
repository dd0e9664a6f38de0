/*
 * Turns a ZXing barcode scan result into the next screen. The host activity forwards
 * onActivityResult here, and a scanned code is sent as a CaloriesBarCodeMatchRequest. The async
 * response opens the entry editor for the matched food, or the barcode matching screen when the
 * server answers 404, and shows an error dialog for other failures. Each outcome is logged to
 * CleverTap as success or failure, and every screen is started for result with request code 1011
 * on the same activity.
 */
package com.tellalio.android.argus.calories.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.CaloriesBarCodeMatchRequest
import com.tellalio.android.argus.calories.activity.EditEntryActivity
import com.tellalio.android.argus.calories.activity.MatchBarCodeActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.google.zxing.integration.android.IntentIntegrator

/**
 * showReceipe decides whether the matching screen opened after a 404 is told to remove its
 * no-match option; Java callers get the default of false through the overloads.
 */
class BarcodeScanHelper @JvmOverloads constructor(private val activity: Activity, private val showReceipe:Boolean = false) {

    companion object {
        private const val LOG_TAG = "BarcodeScanHelper"
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            // Contents are null when the scan was cancelled, so no request is made in that case.
            if (result != null && result.contents != null) {
                parseBarcodeScanResult(result.contents)
            }
        }
    }

    private fun parseBarcodeScanResult(scannedBarcode: String) {
        val cleverTapEventsHelper = CleverTapEventsLogger()
        val api = API.getInstance()
        api.asyncCallRequest(CaloriesBarCodeMatchRequest(scannedBarcode),
                object : API.OnAPIAsyncResponse<FoodSearchData> {
                    override fun onAPIRequestSuccess(request: APIRequest<FoodSearchData>, response: FoodSearchData?) {
                        try {
                            // UI work runs only while ContextUtils.isNotFinishing(activity) is
                            // true; otherwise the success is dropped without logging an event.
                            if (ContextUtils.isNotFinishing(activity)) {
                                val editEntryActivity = Intent(activity, EditEntryActivity::class.java)
                                editEntryActivity.putExtra("type", "food")
                                // A null response still opens the editor, just without an "id"
                                // extra.
                                response?.let {
                                    editEntryActivity.putExtra("id",it.id)
                                }
                                activity.startActivityForResult(editEntryActivity, 1011)
                                cleverTapEventsHelper.logCalorieBarCodeEvent(true)
                            }
                        } catch (e: Exception) {
                            Log.e(LOG_TAG, "Exception while handling success response: ", e)
                        }
                    }

                    override fun onAPIRequestFailure(request: APIRequest<FoodSearchData>, exception: APIException) {
                        try {
                            if (ContextUtils.isNotFinishing(activity)) {
                                // The 404 is detected by searching the exception's string form, so
                                // this depends on APIException.toString including the status code.
                                if (exception.toString().contains("404") && showReceipe) {
                                    val matchActivity = Intent(activity, MatchBarCodeActivity::class.java)
                                    matchActivity.putExtra("barcode", scannedBarcode)
                                    activity.startActivityForResult(matchActivity, 1011)

                                } else if (exception.toString().contains("404") && !showReceipe) {
                                    val matchActivity = Intent(activity, MatchBarCodeActivity::class.java)
                                    matchActivity.putExtra("barcode", scannedBarcode)
                                    // Only this branch adds removeNoMatch, so the matching screen
                                    // receives it as true only when showReceipe is false.
                                    matchActivity.putExtra("removeNoMatch",true)
                                    activity.startActivityForResult(matchActivity, 1011)
                                }
                                else {
                                    Log.e(LOG_TAG,"EXCEPTION COUNTER :" ,exception)
                                    showErrorMessage()

                                }
                            } else {
                                // When the activity is finishing the failure is only logged, but
                                // the failure event below is still recorded.
                                Log.e(LOG_TAG,"EXCEPTION COUNTER :" ,exception)
                            }
                            cleverTapEventsHelper.logCalorieBarCodeEvent(false)
                        } catch (e: Exception) {
                            // Exceptions thrown while building intents or showing the dialog are
                            // caught here so they do not escape the API callback.
                            Log.e(LOG_TAG, "Exception while handling barcode failure response: ", e)
                        }
                    }
                })
    }

    /**
     * Shows a single OK button that cancels the dialog; it is reached only for non-404 failures
     * while the activity is not finishing.
     */
    private fun showErrorMessage() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.error_title))
                .setMessage(activity.getString(R.string.error_message))
                .setPositiveButton(activity.getString(R.string.action_ok)) { dialog, _ -> dialog.cancel() }
        val alertDialog = builder.create()
        alertDialog.show()
    }

}
