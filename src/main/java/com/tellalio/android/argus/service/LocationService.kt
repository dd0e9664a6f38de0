/*
 * Reports the device's country code from its locale and asks for places near a coordinate through
 * the shared API singleton, passing results to the given callback asynchronously. The default
 * implementation picks where to read the locale from by Android version and turns each place query
 * into a PlacesRequest.
 */
package com.tellalio.android.argus.service

import android.content.res.Configuration
import android.os.Build

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.model.TaggablePlace
import com.tellalio.android.argus.api.request.PlacesRequest
import com.tellalio.android.argus.utils.AppContextProvider
import com.google.android.gms.maps.model.LatLng

import java.util.Locale

interface LocationService {

    fun getSystemCountryCode(): String
    fun getTaggablePlaces(coordinates: LatLng, callback: API.OnAPIAsyncResponse<List<TaggablePlace>>?)
    fun getTaggablePlaces(coordinates: LatLng, name: String?, callback: API.OnAPIAsyncResponse<List<TaggablePlace>>?)

    class Default: LocationService {

        private val api: API = API.getInstance()

        override fun getSystemCountryCode(): String {
            val configuration = AppContextProvider.getContext().getResources().configuration
            // Configuration.getLocales exists only from API 24 (N), and older releases expose just
            // the single locale field, so newer devices use the first entry of the locale list.
            val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getPrimaryLocale(configuration)
            } else {
                getLegacyLocale(configuration)
            }
            // Locale.country is an empty string when the locale has no region.
            return locale.country
        }

        override fun getTaggablePlaces(coordinates: LatLng, name: String?, callback: API.OnAPIAsyncResponse<List<TaggablePlace>>?) {
            // Both nullable parameters are asserted non-null, so a null name or callback throws
            // before any request is sent.
            val request = PlacesRequest(coordinates.latitude, coordinates.longitude, name!!)
            api.asyncCallRequest(request, callback!!)
        }

        override fun getTaggablePlaces(coordinates: LatLng, callback: API.OnAPIAsyncResponse<List<TaggablePlace>>?) {
            // Passes an empty name; this is the only difference from the named overload.
            val request = PlacesRequest(coordinates.latitude, coordinates.longitude, "")
            api.asyncCallRequest(request, callback!!)
        }

        private fun getPrimaryLocale(configuration: Configuration): Locale {
            return configuration.getLocales()[0]
        }

        private fun getLegacyLocale(configuration: Configuration): Locale {
            return configuration.locale
        }
    }
}
