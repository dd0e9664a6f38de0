/*
 * Ad switcher that does nothing: every call is a no-op and asView returns this empty frame, so
 * AdsContainer can host it when the policy says not to show ads.
 */
package com.tellalio.android.argus.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.tellalio.android.argus.api.model.UserProfile

class EmptyAdSwitcherImpl: FrameLayout,
    AdSwitcher {
    /**
     * Every constructor asserts the context with !!, so passing null throws.
     */
    constructor(context: Context?) : super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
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

    }

    override fun cleanup() {

    }

    override fun loadAd(profile: UserProfile?, listener: AdsListener?) {

    }

    override fun loadAd(profile: UserProfile?, appName: String?, listener: AdsListener?) {

    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    override fun onPageChanged(index: Int) {

    }

    /**
     * Returning itself lets the container add it like a real switcher, leaving an empty frame in
     * the layout.
     */
    override fun asView(): View  {
        return this
    }
}
