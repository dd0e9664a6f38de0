/*
 * Bottom sheet with its own theme that plays a looping hint animation on its finger image once the
 * view exists. onViewCreated hands the image to FingerAnimation, which chains four 1200 ms steps
 * in a fixed order: fade to 0.3 alpha, fade back, shift by a dimension resource on the Y axis, and
 * shift back, 4800 ms per cycle. When the set ends, it restarts itself only while the image is
 * still attached to a window, so the loop stops once the sheet's view is detached.
 */
package com.tellalio.android.instantheartrate.bottomsheet

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.Log
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class FingerNotDetectedBottomSheet : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(): FingerNotDetectedBottomSheet = FingerNotDetectedBottomSheet()
    }

    override fun getTheme(): Int = R.style.AppBottomSheetDialogTheme

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.finger_not_detected_bottom_sheet_view,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startFingerAnimation()
    }

    private fun startFingerAnimation() {
        // Any throwable raised while finding the image or starting the animation is logged instead
        // of propagating out of onViewCreated, so the sheet still shows without the animation.
        try {
            val fingerView = requireView().findViewById<ImageView>(R.id.finger_hand)
            FingerAnimation(fingerView).start()
        } catch (t: Throwable) {
            Log.e(t)
        }
    }

    private class FingerAnimation(private val view: View) {
        companion object {
            private const val MOVE_DURATION_MS = 1200L
        }

        /**
         * Read from the view on each access rather than stored.
         */
        private val context: Context get() = view.context

        fun start() {
            val animationSet = AnimatorSet()
            val animators = createAnimators()
            // Set on the AnimatorSet, so it applies to every child animator.
            animationSet.interpolator = LinearInterpolator()
            animationSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // loop the animation for as long as the view is shown
                    if (view.isAttachedToWindow) {
                        animationSet.start()
                    }
                }
            })
            // Each step starts when the previous one ends, in the list order built by
            // createAnimators.
            animationSet.playSequentially(animators)
            animationSet.start()
        }

        private fun createAnimators(): MutableList<Animator> {
            // Pixel size read once per start. It is the end of the first move and the start of the
            // second, so the image returns to translation 0 before the next loop.
            val animationY = context.resources
                .getDimensionPixelSize(R.dimen.finger_hand_camera_translation_y).toFloat()
            val animators = mutableListOf<Animator>()
            animators.add(createFadeOut())
            animators.add(createFadeIn())
            animators.add(createFingerMove(0f, animationY))
            animators.add(createFingerMove(animationY, 0f))
            return animators
        }

        private fun createFingerMove(startAnimationY: Float, endAnimationY: Float): ObjectAnimator {
            return ObjectAnimator.ofFloat(
                view,
                View.TRANSLATION_Y,
                startAnimationY,
                endAnimationY
            ).apply {
                duration = MOVE_DURATION_MS
            }
        }

        private fun createFadeOut(): ObjectAnimator {
            return ObjectAnimator.ofFloat(
                view,
                View.ALPHA,
                1f,
                .3f
            ).apply {
                duration = MOVE_DURATION_MS
            }
        }

        private fun createFadeIn(): ObjectAnimator {
            return ObjectAnimator.ofFloat(
                view,
                View.ALPHA,
                .3f,
                1f
            ).apply {
                duration = MOVE_DURATION_MS
            }
        }
    }
}
