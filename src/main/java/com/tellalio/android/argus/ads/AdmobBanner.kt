/*
 * Wraps an AdMob AdView that is inflated from a layout and bound by ButterKnife. It forwards
 * pause, resume and destroy to the AdView and loads a request built for the user profile.
 */
package com.tellalio.android.argus.ads

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.AdUtils
import com.tellalio.android.argus.utils.Pausable
import com.google.android.gms.ads.AdView

import kotlin.jvm.JvmField

class AdmobBanner : FrameLayout,
    Pausable {

    @BindView(R.id.ad_view_banner)
    @JvmField
    var adView: AdView? = null

    /**
     * Each constructor asserts a non-null context with !!, so a null context throws before init
     * runs.
     */
    constructor(context: Context?) : super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context!!, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context!!,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_admob_banner, this, false)
        .also {
            addView(it)
        }
        ButterKnife.bind(this)
    }

    override fun onPause() {
        adView!!.pause()
    }

    override fun onResume() {
        adView!!.resume()
    }

    /**
     * Destroys the AdView; AdSwitcherImpl calls this from cleanup.
     */
    fun release() {
        adView!!.destroy()
    }

    /**
     * Skips the request while a load is already in progress, so repeated calls do not stack loads.
     */
    fun loadAd(profile: UserProfile?) {
        if (!adView!!.isLoading) {
            adView!!.loadAd(AdUtils.buildAdRequestForCurrentUser(profile))
        }
    }

}
