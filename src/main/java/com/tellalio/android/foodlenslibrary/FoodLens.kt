package com.tellalio.android.foodlenslibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.fragment.app.Fragment

/**
 * Plain stand-in for the food recognition engine's entry point: there is no recognition service
 * behind it. Authorizing with any non-empty token gives an instance; the camera screen it launches
 * is the device camera, whose result carries no "Food_Checkin" extra, so callers parsing the
 * result find no detected food.
 */
class FoodLens private constructor(private val context: Context, val accessToken: String) {

    fun launchCameraActivityForResult(activity: Activity, meal: String) {
        activity.startActivityForResult(cameraIntent(meal), REQUEST_CODE)
    }

    fun launchCameraActivityForResult(fragment: Fragment, meal: String) {
        fragment.startActivityForResult(cameraIntent(meal), REQUEST_CODE)
    }

    private fun cameraIntent(meal: String): Intent =
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(EXTRA_MEAL, meal)

    companion object {
        const val REQUEST_CODE = 9001
        const val EXTRA_MEAL = "meal"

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
