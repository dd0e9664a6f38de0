/*
 * Landing screen of onboarding that loops three images with fade animations and offers two
 * choices: get started or log in. startHandler, showWakeUpImage and restartHandlerCycle form a
 * chain. Each stage fades the current image out, fades the next one in when the fade-out ends, and
 * posts the following stage after DISPLAY_INTERVAL. The last stage calls startHandler again, so
 * the cycle repeats. fadeInImageView and fadeOutImageView are shared by all stages and act on the
 * single image_view. Both buttons log the choice to Facebook and CleverTap, open the next screen
 * and finish this one.
 */
package com.tellalio.android.argus.onboarding

import android.os.Bundle
import android.os.Handler
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger

class GetStartedActivity : BaseCommonActivity() {


    companion object {
        const val SHOW_DIALOG: String = "ShowDialog"
        /**
         * Also the delay between posted stages; together with TIME_IN_BETWEEN it makes each
         * fade-out start 3000 - 500 = 2500 ms after it is begun.
         */
        private const val DISPLAY_INTERVAL = 3000 // show a different image every 3 seconds
        private const val TIME_IN_BETWEEN = 500
        /**
         * Applied to both the fade_in and the nofadein resource, overriding their own durations.
         */
        private const val FADE_IN_DURATION = 2000 // duration of fade in animation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_getstarted)

        val loggerfb = AppEventsLogger.newLogger(this)
        val customLayout = findViewById<CenteredCustomFontView>(R.id.argus_logo)
        customLayout.text = ArgusIconMap.getInstance().get("argus_logo")
        //setting the background of the layout.
        val bottomLayout = findViewById<LinearLayout>(R.id.bottomlayout)
        UiUtils.changeDrawableBackground(bottomLayout, this, R.color.white)

        // true uses the nofadein animation for the very first image, so the screen opens without a
        // visible fade; later cycles pass false.
        startHandler(true)


        val cleverTapEventsLogger = CleverTapEventsLogger()
        findViewById<LinearLayout>(R.id.bottomlayout).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("Selection", "get started")
            loggerfb.logEvent("AA_onboarding_landing", bundle)
            // The two boolean flags take opposite values here and in the login handler.
            cleverTapEventsLogger.logOnBoardingIntroEvents("Onboarding - Intro", false, true)

            WelcomeScreenActivity.start(this)
            finish()

        }
        findViewById<XMLTypefaceTextView>(R.id.login).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("Selection", "log in")
            loggerfb.logEvent("AA_onboarding_landing", bundle)
            cleverTapEventsLogger.logOnBoardingIntroEvents("Onboarding - Intro",true, false)
            // Finishing after starting authentication leaves no way back to this landing screen.
            AuthenticationActivity.start(this, AuthenticationActivity.Params.CLEAR_TASK, AuthenticationActivity.Params.NEW_TASK, AuthenticationActivity.Params.NO_ANIMATION)
            finish()
        }
    }

    internal fun fadeInImageView(drawable: Int, noFadeIn: Boolean) {
        val fadeIn: Animation
        if (noFadeIn) {
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.nofadein)
        } else {
         fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        }
        findViewById<ImageView>(R.id.image_view).startAnimation(fadeIn)
        // Interpolator and duration are set on the same Animation object that was just started.
        fadeIn.interpolator = AccelerateInterpolator()
        fadeIn.duration = FADE_IN_DURATION.toLong()

        fadeIn.setAnimationListener(object : Animation.AnimationListener {
            // The drawable is swapped only when the fade-in begins, so the old image stays until
            // the new animation actually starts.
            override fun onAnimationStart(animation: Animation) {
                findViewById<ImageView>(R.id.image_view).setImageResource(drawable)
            }

            override fun onAnimationEnd(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    internal fun fadeOutImageView(): Animation {
        val fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        findViewById<ImageView>(R.id.image_view).startAnimation(fadeOut)
        fadeOut.interpolator = AccelerateInterpolator()
        // The offset keeps the image on screen for 2500 ms after the fade-out is started. Callers
        // attach their listener to the returned animation to run the next stage when it ends.
        fadeOut.startOffset = (DISPLAY_INTERVAL - TIME_IN_BETWEEN).toLong()
        return fadeOut
    }


    internal fun startHandler(noFadeIn: Boolean) {
        fadeInImageView(R.drawable.sign_up, noFadeIn)
        // Handler() binds to the looper of the calling thread, here the main thread, so every
        // posted stage runs on the UI thread. After 3000 ms the sign_up image begins to fade out;
        // when that ends, squatguy fades in and the wake-up stage is posted 3000 ms later.
        Handler().postDelayed({
            fadeOutImageView().setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    fadeInImageView(R.drawable.squatguy, false)
                    Handler().postDelayed({ showWakeUpImage(this@GetStartedActivity) }, DISPLAY_INTERVAL.toLong())
                }
            })
        }, DISPLAY_INTERVAL.toLong())
    }

    /**
     * Second stage: fades squatguy out and wake_up in, then posts restartHandlerCycle after
     * DISPLAY_INTERVAL.
     */
    private fun showWakeUpImage(activity: GetStartedActivity) {
        activity.fadeOutImageView().setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                activity.fadeInImageView(R.drawable.wake_up, false)
                Handler().postDelayed({ restartHandlerCycle(activity) }, DISPLAY_INTERVAL.toLong())
            }
        })
    }

    /**
     * Final stage: fades wake_up out and calls startHandler(false), so sign_up returns with a real
     * fade-in and the loop continues for as long as the callbacks keep firing.
     */
    private fun restartHandlerCycle(activity: GetStartedActivity) {
        activity.fadeOutImageView().setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                activity.startHandler(false)
            }
        })
    }


}
