/*
 * Frame that picks and hosts one ad switcher, based on whether the paid-features policy says to
 * show ads. setupAds must run first: it clears the frame, stores the new switcher and adds its
 * view, and every other call is skipped until then. loadAd, release, resume, pause and changePage
 * forward to that switcher.
 */
package com.tellalio.android.argus.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider

class AdsContainer : FrameLayout {

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initialize()
    }

    /**
     * Set only by setupAds; every other method checks isInitialized before using it.
     */
    private lateinit var currentAdProvider: AdSwitcher
    private var appName: String = ""

    private fun initialize(){

    }

    /**
     * With ads allowed, a non-empty appName picks the appName constructor; with ads not allowed,
     * the no-op switcher is used either way.
     */
    fun setupAds(appName: String) {
        this.appName = appName
        val hasPermission = PaidFeaturesPolicyProvider.from(context).shouldShowAds()
        removeAllViews()
        this.currentAdProvider = if (hasPermission) {
            if (appName.isNotEmpty()){
                AdSwitcherImpl(context, appName)
            } else {
                AdSwitcherImpl(context)
            }
        } else {
            EmptyAdSwitcherImpl(context)
        }
        this.addView(this.currentAdProvider.asView())
    }

    /**
     * Leaves the stored appName as it was, so a name from an earlier setupAds call still steers
     * loadAd.
     */
    fun setupAds() {
        val hasPermission = PaidFeaturesPolicyProvider.from(context).shouldShowAds()
        removeAllViews()
        this.currentAdProvider = if (hasPermission) {
            AdSwitcherImpl(context)
        } else {
            EmptyAdSwitcherImpl(context)
        }
        this.addView(this.currentAdProvider.asView())
    }

    fun changePage(index: Int) {
        if (this::currentAdProvider.isInitialized) {
            currentAdProvider.onPageChanged(index)
        }
    }

    /**
     * Rechecks the policy at load time: if ads are no longer allowed, the listener is swapped for
     * AdsListener.NULL, but the current switcher still loads.
     */
    fun loadAd(profile: UserProfile?, listener: AdsListener?) {
        val hasPermission = PaidFeaturesPolicyProvider.from(context).shouldShowAds()
        if (this::currentAdProvider.isInitialized) {
            currentAdProvider.run {
                // appName here is the container's field, since the AdSwitcher receiver has no such
                // property; a non-empty value uses the three-argument overload.
                if (appName.isNotEmpty()){
                    loadAd(
                        profile = profile,
                        appName = appName,
                        listener = if (hasPermission.not()) AdsListener.NULL else listener
                    )
                } else {
                    this.loadAd(
                        profile = profile,
                        listener = if (hasPermission.not()) AdsListener.NULL else listener
                    )
                }
            }
        }
    }

    fun release() {
        if (this::currentAdProvider.isInitialized) {
            currentAdProvider.cleanup()
        }
    }

    fun resume() {
        if (this::currentAdProvider.isInitialized) {
            currentAdProvider.onResume()
        }
    }

    fun pause() {
        if (this::currentAdProvider.isInitialized) {
            currentAdProvider.onPause()
        }
    }

}
