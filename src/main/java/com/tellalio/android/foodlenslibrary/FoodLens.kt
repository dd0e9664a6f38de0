package com.tellalio.android.foodlenslibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * The food lens library's entry point. Authorizing with the user's access token gives an instance;
 * its camera screen ([CameraActivity]) takes a food photo, shows the foods the backend recognises in
 * it for the user to pick, and on Save returns the food check-in it made as the "Food_Checkin"
 * extra (request code [REQUEST_CODE]); a cancelled screen returns nothing.
 */
class FoodLens private constructor(private val context: Context, val accessToken: String) {

    fun launchCameraActivityForResult(activity: Activity, meal: String) {
        activity.startActivityForResult(cameraIntent(meal), REQUEST_CODE)
    }

    fun launchCameraActivityForResult(fragment: Fragment, meal: String) {
        fragment.startActivityForResult(cameraIntent(meal), REQUEST_CODE)
    }

    private fun cameraIntent(meal: String): Intent =
            Intent(context, CameraActivity::class.java).putExtra(EXTRA_MEAL, meal).putExtra(EXTRA_ACCESS_TOKEN, accessToken)

    companion object {
        const val REQUEST_CODE = 9001
        const val EXTRA_MEAL = "meal"
        const val EXTRA_ACCESS_TOKEN = "accessToken"
        const val EXTRA_FOOD_CHECKIN = "Food_Checkin"

        private var appContext: Context? = null

        @JvmStatic
        var lastAuthorizedInstance: FoodLens? = null
            private set

        @JvmStatic
        fun init(context: Context) {
            appContext = context.applicationContext ?: context
        }

        /**
         * Calls back with an instance for a non-empty token, else with an error; init must come
         * first.
         */
        @JvmStatic
        fun authorizedInstance(accessToken: String?, callback: (FoodLens?, Exception?) -> Unit) {
            val context = appContext
            when {
                context == null -> callback(null, IllegalStateException("FoodLens.init was not called"))
                accessToken.isNullOrEmpty() -> callback(null, IllegalArgumentException("No access token"))
                else -> {
                    val foodLens = FoodLens(context, accessToken)
                    lastAuthorizedInstance = foodLens
                    callback(foodLens, null)
                }
            }
        }
    }
}
