/*
 * Hosts an in-house banner and an AdMob banner, inflated from one layout and bound by ButterKnife
 * in init. onPageChanged makes one banner visible and running and pauses the other, loadAd starts
 * both, and cleanup destroys the AdMob view.
 */
package com.tellalio.android.argus.ads

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.Pausable

import kotlin.jvm.JvmField

class AdSwitcherImpl : FrameLayout, AdSwitcher, Pausable {

    @BindView(R.id.admob_banner)
    @JvmField
    var admobBanner: AdmobBanner? = null

    @BindView(R.id.inhouse_banner)
    @JvmField
    var inhouseAdBanner: InhouseAdBanner? = null

    /**
     * Empty unless set by the appName constructor; an empty or null value sends loadAd down the
     * one-argument in-house path.
     */
    private var appName: String? = ""

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    constructor(context: Context, appName: String?) : super(context) {
        this.appName = appName
        init()
    }

    private fun init() {
        // Binding must follow inflation, or the banner fields stay null and each !! call throws.
        addView(LayoutInflater.from(context).inflate(R.layout.view_ad_switcher, this, false))
        ButterKnife.bind(this)
    }

    /**
     * Index 0 shows the in-house banner and index 1 the AdMob banner; any other index hides both.
     */
    override fun onPageChanged(index: Int) {
        inhouseAdBanner!!.visibility = if (index == 0) View.VISIBLE else View.INVISIBLE
        admobBanner!!.visibility = if (index == 1) View.VISIBLE else View.INVISIBLE

        // For any index but 0 or 1, both picks are the AdMob banner, so it is resumed and then
        // paused.
        val firstPage = (if (index == 0) inhouseAdBanner else admobBanner) as Pausable?
        val secondPage = (if (index == 1) inhouseAdBanner else admobBanner) as Pausable?

        firstPage!!.onResume()
        secondPage!!.onPause()
    }

    override fun cleanup() {
        admobBanner!!.release()
        inhouseAdBanner!!.onPause()
    }

    override fun asView(): View {
        return this
    }

    /**
     * Empty: the banners' pause and resume are driven by onPageChanged, not by these calls.
     */
    override fun onPause() {

    }

    override fun onResume() {

    }

    override fun loadAd(profile: UserProfile?, listener: AdsListener?) {
        admobBanner!!.loadAd(profile)
        if (appName != null && appName!!.isNotEmpty()) {
            inhouseAdBanner!!.initializeBannerData(appName, listener)
        } else {
            inhouseAdBanner!!.initializeBannerData(listener)
        }
    }

    /**
     * Passes appName through as given, even when null or empty, unlike the two-argument overload.
     */
    override fun loadAd(profile: UserProfile?, appName: String?, listener: AdsListener?) {
        admobBanner!!.loadAd(profile)
        inhouseAdBanner!!.initializeBannerData(appName, listener)
    }

}
