/*
 * Works on three views looked up by id under the fragment's root view on every access: the
 * add-more container, the save button container and the image container. The image container's
 * alpha is the only state the delayed restore checks, so anything that raises it above 0.5 within
 * five seconds stops the restore from running. The restore runs on the main looper and checks the
 * fragment's lifecycle and view again before it touches anything.
 */
package com.tellalio.android.foodlenslibrary.fragment

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import com.tellalio.android.foodlenslibrary.R
import com.tellalio.android.foodlenslibrary.views.ImageContainerLayout

/**
 * Fades in the "add more" options, hides the save button and dims the image;
 * after five seconds the original state is restored if the image is still dimmed.
 */
internal class ResultFragmentAddMoreListener(
    private val fragment: ResultFragment,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Alpha is set to zero before the container becomes visible, so it never shows at full
        // opacity before the fade starts.
        fragment
            .view!!
            .findViewById<LinearLayout>(
                R.id.add_more_container,
            ).alpha = 0f
        fragment
            .view!!
            .findViewById<LinearLayout>(
                R.id.add_more_container,
            ).visibility = View.VISIBLE
        val animator =
            fragment
                .view!!
                .findViewById<LinearLayout>(
                    R.id.add_more_container,
                ).animate()
        animator.interpolator = LinearInterpolator()
        animator.duration = 500
        animator.alpha(1.0f)
        animator.start()
        fragment
            .view!!
            .findViewById<LinearLayout>(
                R.id.save_button_container,
            ).visibility = View.GONE
        fragment.view!!.findViewById<ImageContainerLayout>(R.id.image_container).alpha = .5f
        // Each click posts its own timer, and none of them is ever cancelled.
        Handler(
            Looper.getMainLooper(),
        ).postDelayed(
            {
                if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                    // The view may already be destroyed while the fragment is still created
                    val root = fragment.view ?: return@postDelayed
                    // For example, alpha is still 0.5 after five seconds, so all three views are
                    // restored; if it is already 1.0, nothing changes.
                    if (root.findViewById<ImageContainerLayout>(R.id.image_container).alpha <= .5f) {
                        root
                            .findViewById<LinearLayout>(
                                R.id.add_more_container,
                            ).visibility = View.GONE
                        root
                            .findViewById<LinearLayout>(
                                R.id.save_button_container,
                            ).visibility = View.VISIBLE
                        root
                            .findViewById<ImageContainerLayout>(
                                R.id.image_container,
                            ).alpha = 1f
                    }
                }
            },
            5000,
        )
    }
}
