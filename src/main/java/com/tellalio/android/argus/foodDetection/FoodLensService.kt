/*
 * Connects the FoodLens library to the app. It authorizes a FoodLens instance with the current
 * session's access token and launches the library's camera from an activity or fragment. It then
 * turns the returned Intent into a FoodLensDetectionResult. Authorization is an RxJava Single, and
 * each launch ties its subscription to the host's detach action.
 */
package com.tellalio.android.argus.foodDetection

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.api.model.FoodLensToken
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.serialization.JacksonJsonServiceImpl
import com.tellalio.android.argus.serialization.JsonService
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.foodlenslibrary.FoodLens
import io.reactivex.Single
import io.reactivex.disposables.Disposable

class FoodLensService(
        private val context: Context = AppContextProvider.getContext(),
        private val jsonService: JsonService = JacksonJsonServiceImpl()
) : FoodDetectionService<FoodLensDetectionResult> {
    /**
     * The token is read when this is called, not when the Single runs. With no session, the
     * RuntimeException is thrown straight out of the launching method instead of reaching the
     * subscriber's error handler.
     */
    private fun authorizeInstance(): Single<FoodLens> {
        return authorizeInstance(obtainAccessToken())
    }

    private fun authorizeInstance(accessToken: FoodLensToken): Single<FoodLens> {
        return Single.create<FoodLens> { emitter ->
            val foodLens = FoodLens.lastAuthorizedInstance
            // The last authorized instance is reused, and then the token goes unused. Otherwise
            // the library is initialized and authorized, and the Single waits for the callback. If
            // the callback gives neither an instance nor an exception, it fails with a generic
            // error.
            if (foodLens == null) {
                FoodLens.init(context)
                FoodLens.authorizedInstance(accessToken.accessToken) { foodLensOnAuthorized: FoodLens?, error: Exception? ->
                    if (foodLensOnAuthorized != null) {
                        emitter.onSuccess(foodLensOnAuthorized)
                    } else {
                        emitter.onError(error ?: RuntimeException("Error when authorizing instance of FoodLens"))
                    }
                }
            } else {
                emitter.onSuccess(foodLens)
            }
        }
    }

    private fun obtainAccessToken(): FoodLensToken {
        val session = SessionController.getDefaultSession() ?: throw RuntimeException("User is not logged in for FoodLens usage.")
        return FoodLensToken(session.accessToken)
    }

    /**
     * Authorization errors are only logged, so the caller gets no signal. Disposing on detach
     * drops a pending result, so the camera is not launched for a detached activity.
     */
    override fun launchDetectionForResult(activity: DisposableActivity, meal: String) {
        val disposable: Disposable = authorizeInstance().subscribe({ foodLens ->
            foodLens.launchCameraActivityForResult(activity, meal = meal)
        }) { error ->
            logOnError(error)
        }

        activity.registerDetachAction { disposable.dispose() }
    }

    /**
     * Works the same as the activity overload, with the fragment as the camera's host and detach
     * owner.
     */
    override fun launchDetectionForResult(fragment: DisposableFragment, meal: String) {
        val disposable: Disposable = authorizeInstance().subscribe({ foodLens ->
            foodLens.launchCameraActivityForResult(fragment, meal = meal)
        }) { error ->
            logOnError(error)
        }

        fragment.registerDetachAction { disposable.dispose() }
    }

    override fun parseDetectionResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ): FoodLensDetectionResult? {
        // Both RESULT_OK and result code 9001 are accepted. Any other request code, result code or
        // a null Intent yields null.
        if (requestCode == FoodLens.REQUEST_CODE
                && (resultCode == 9001 || resultCode == Activity.RESULT_OK)
                && data != null) {
            // If the Food_Checkin extra is missing, the method also returns null.
            val resultJsonString = data.getStringExtra("Food_Checkin")
            if (resultJsonString != null) {
                val resultObject = jsonService.fromJson(resultJsonString, FoodLensDetectionResult::class.java)
                // Before the result is returned, each food log's parentId is set to its own
                // remoteId.
                resultObject.foodLogs.forEach { foodData ->
                    foodData.parentId = foodData.remoteId
                }
                return resultObject
            }
        }

        return null
    }

    companion object {
        private const val FOOD_LENS_TOKEN_GRANT_TYPE = "foodapi"
    }
}
