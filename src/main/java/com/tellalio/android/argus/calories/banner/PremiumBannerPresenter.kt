/*
 * Decides whether to show a premium upsell banner and what it contains. On each resume the
 * presenter hides the banner for premium users; otherwise it loads the remote banner config
 * through an Rx Single, builds a PremiumBanner from the entry named by the caller and passes it to
 * the view, or hides the view when no entry matches. Analytics data read from that entry is kept
 * and logged when the user taps through to the purchase screen. onDestroy must be the last call,
 * since it drops the view and context that the other methods dereference.
 */
package com.tellalio.android.argus.calories.banner

import android.content.Context

import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.calories.model.PremiumBanner
import com.tellalio.android.argus.events.FBLogEventsHelper
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Log

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class PremiumBannerPresenter(private var view: PremiumBannerContract.View?, private var context: Context?) : PremiumBannerContract.Presenter {
    private val mFBLogEventsHelper: FBLogEventsHelper = FBLogEventsHelper(context)
    /**
     * Set once by onAnimationStarted and never reset, so only resumes before that point ask the
     * view to animate.
     */
    private var animationStarted = false
    /**
     * Filled by readBannerData from the banner's "analytics" entry; it stays null, and nothing is
     * logged on click, until some banner supplies one.
     */
    private var premiumAnalyticsData: HashMap<String, Any>? = null

    private val disposables = CompositeDisposable()

    override fun onPremiumClicked() {
        premiumAnalyticsData?.apply {
            mFBLogEventsHelper.logEvents(this)
        }
        PremiumPurchaseActivity.start(context!!)
    }

    override fun onDestroy() {
        // Subscriptions are cleared before view is nulled so that pending config callbacks are
        // disposed rather than delivered.
        disposables.clear()
        context = null
        view = null
    }

    override fun onAnimationStarted() {
        animationStarted = true
    }

    override fun onResume(bannerName: String) {
        setupAzbBannerData(bannerName, !animationStarted)
    }

    private fun setupAzbBannerData(bannerName: String, animate: Boolean) {
        if (PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
            view!!.hideBanner()
            return
        }

        // If the config is null or lacks "premium-banners", the callback returns without touching
        // the view, so whatever it last showed stays on screen.
        disposables.add(Single.fromCallable { AZB.getCameraPremiumBanner() }
                .compose(SchedulersHelper.computingSingle())
                .subscribe { remoteConfig, _ ->
                    if (remoteConfig == null || !remoteConfig.containsKey("premium-banners")) {
                        return@subscribe
                    }

                    val banner = readBannerData(bannerName)
                    if (banner != null) {
                        showBanner(banner, animate)
                    } else {
                        view!!.hideBanner()
                    }
                })
    }

    private fun showBanner(banner: PremiumBanner, animate: Boolean) {
        Log.d("BannerView", "showing banner")
        view!!.showPremiumBanner(banner, animate)
    }

    private fun readBannerData(bannerName: String): PremiumBanner? {
        val remoteConfig = AZB.getCameraPremiumBanner()

        if (remoteConfig != null && remoteConfig.containsKey("premium-banners")) {
            // Entries are keyed by banner name; each is a map with optional backgroundColor, text,
            // buttonText and analytics keys, and an absent key leaves the matching PremiumBanner
            // field null.
            val banners = remoteConfig["premium-banners"] as HashMap<String, Any?>
            if (banners.containsKey(bannerName)) {
                val banner = banners[bannerName] as HashMap<String, Any?>

                var background: String? = null
                var text: String? = null
                var buttonText: String? = null

                // A colour without "#" gets one prepended, so "FF8800" becomes "#FF8800", while
                // "#FF8800" passes through unchanged.
                if (banner.containsKey("backgroundColor")) {
                    if (banner["backgroundColor"].toString().contains("#")) {
                        background = banner["backgroundColor"].toString()
                    } else {
                        background = "#" + banner["backgroundColor"]
                    }
                }

                if (banner.containsKey("text")) {
                    text = banner["text"].toString()
                }

                if (banner.containsKey("text")) {
                    text = banner["text"].toString()
                }

                if (banner.containsKey("buttonText")) {
                    buttonText = banner["buttonText"].toString()
                }

                if (banner.containsKey("analytics")) {
                    premiumAnalyticsData = banner["analytics"] as HashMap<String, Any>?
                }

                return PremiumBanner(background, text, buttonText)
            }

        }

        // Null when the config, its banner list or the named entry is missing, which makes the
        // caller hide the banner.
        return null
    }
}
