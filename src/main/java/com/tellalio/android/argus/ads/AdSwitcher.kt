/*
 * Contract for an ad view that loads ads, follows page changes, pauses, resumes, cleans up and
 * returns itself as a View.
 */
package com.tellalio.android.argus.ads

import android.view.View

import com.tellalio.android.argus.api.model.UserProfile

interface AdSwitcher {
    fun cleanup()

    fun loadAd(profile: UserProfile?, listener: AdsListener?)

    fun loadAd(profile: UserProfile?, appName: String?, listener: AdsListener?)

    fun onPause()

    fun onResume()

    fun onPageChanged(index: Int)

    fun asView() : View

}
