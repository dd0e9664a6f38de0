/*
 * Runs a three-page swipeable onboarding intro with a row of indicator dots beneath it, then hands
 * off to authentication. The pager's adapter builds one fragment per page. A page-change listener
 * rebuilds the dots so that only the current page's dot gets the highlight tint. Two click targets
 * each start AuthenticationActivity and finish this screen: one passes SELECT_LOGIN_FORM, and the
 * other uses the default start after logging an analytics event.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.utils.Utils

class WelcomeOnboardingActivity : BaseCommonActivity() {

    override fun onCreate(arg0: Bundle?) {
        super.onCreate(arg0)
        setContentView(R.layout.activity_welcome_onboarding)
        // One logger instance is created here and captured by the bottom-layout click listener
        // below, so the screen-open event and the start event go through the same object.
        val cleverTapEventsLogger = CleverTapEventsLogger()
        cleverTapEventsLogger.logEvent("AZB gb_onboarding_flow")
        findViewById<XMLTypefaceTextView>(R.id.haveAccount).setOnClickListener {
            AuthenticationActivity.start(this@WelcomeOnboardingActivity, AuthenticationActivity.Params.SELECT_LOGIN_FORM)
            // finish() takes this screen off the back stack, so pressing back from authentication
            // does not land on onboarding again.
            finish()
        }

        val adapter = PagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.pager).adapter = adapter

        // Create dots
        doDots(3, 0)

        // The dot count 3 used here and in onPageSelected has to match the adapter's
        // numberOfPages, or the indicator would show a different number of dots than there are
        // pages.
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

            }

            override fun onPageSelected(arg0: Int) {
                // Rebuilds every dot on each selection; for example, swiping to the second page
                // calls doDots(3, 1), which tints index 1 with the highlight color and indices 0
                // and 2 grey.
                doDots(3, arg0)
                // for dots color
            }

            override fun onPageScrollStateChanged(arg0: Int) {

            }
        })

        findViewById<ConstraintLayout>(R.id.bottomlayout).setOnClickListener {
            cleverTapEventsLogger.logEvent("Onboarding - Start")
            AuthenticationActivity.start(this@WelcomeOnboardingActivity)
            finish()
        }
    }

    // create dots
    private fun doDots(size: Int, pos: Int) {
        // Clears and recreates all dots on every call instead of retinting existing ones; size is
        // the dot count and pos the zero-based index to highlight, so a pos outside 0 until size
        // leaves every dot grey.
        findViewById<LinearLayout>(R.id.llDots).requestLayout()
        findViewById<LinearLayout>(R.id.llDots).invalidate()
        findViewById<LinearLayout>(R.id.llDots).removeAllViews()
        val width = resources.displayMetrics.widthPixels

        for (i in 0 until size) {
            val dot = View(this)

            //adding margins param
            val params = Utils.getParams(this, resources.getDimension(R.dimen.margin), 0f, resources.getDimension(R.dimen.margin), 0f)
            // Both branches use the same drawable and differ only in the tint applied over it.
            if (i == pos) {
                dot.setBackgroundResource(R.drawable.rounded_grey)
                ViewCompat.setBackgroundTintList(dot, ColorStateList.valueOf(resources.getColor(R.color.gb_page_indicator)))
            } else {
                dot.setBackgroundResource(R.drawable.rounded_grey)
                ViewCompat.setBackgroundTintList(dot, ColorStateList.valueOf(resources.getColor(R.color.page_indicator_grey)))
            }

            dot.layoutParams = params
            // These sizes override whatever Utils.getParams set and are raw pixels, not dp, so the
            // dots' physical size changes with screen density.
            dot.layoutParams.height = 15
            dot.layoutParams.width = 115

            findViewById<LinearLayout>(R.id.llDots).addView(dot)
            findViewById<LinearLayout>(R.id.llDots).requestLayout()
            findViewById<LinearLayout>(R.id.llDots).invalidate()
        }
    }

    private class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * getItem only builds fragments for positions 0, 1 and 2, so this count must not exceed 3.
         */
        var numberOfPages = 3

        override fun getItem(pos: Int): Fragment {
            var fragments: InnerOnboardingFragments? = null
            when (pos) {
                0 -> fragments = InnerOnboardingFragments.newInstance(pos)
                1 -> fragments = InnerOnboardingFragments.newInstance(pos)
                2 -> fragments = InnerOnboardingFragments.newInstance(pos)
            }
            // A position outside 0 to 2 leaves fragments null and the !! throws, which the pager
            // avoids only because getCount reports 3.
            return fragments!!
        }

        override fun getCount(): Int {
            return numberOfPages
        }

        override fun getItemPosition(`object`: Any): Int {
            // Returning POSITION_NONE makes the pager treat every page as changed on
            // notifyDataSetChanged, so pages are recreated rather than reused.
            return POSITION_NONE
        }
    }

    companion object {

        /**
         * Start new instance of activity
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, WelcomeOnboardingActivity::class.java))
        }
    }

}
