/*
 * Shows one onboarding page. newInstance stores a page index in the arguments bundle, and
 * onViewCreated reads it back to choose the image and caption for the inflated layout. Indexes 0,
 * 1 and 2 each set their own pair. Any other index leaves the layout's own image and text
 * unchanged.
 */
package com.tellalio.android.argus.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView

class InnerOnboardingFragments : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null root means the layout params of the XML root are not resolved against the
        // container. The fragment manager attaches the returned view to the container itself.
        return inflater.inflate(R.layout.fragment_inner_onboarding, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was built without a bundle, so instances must
        // come from newInstance. If the bundle lacks the key, getInt returns 0 and page 0 is
        // shown.
        val index = requireArguments().getInt(ARGUMENT)
        if (index == 0) {
            requireView().findViewById<ImageView>(R.id.innerImage).setImageResource(R.drawable.intro_img_1)
            requireView().findViewById<XMLTypefaceTextView>(R.id.innerText).setText(getString(R.string.easily_track))
        }
        if (index == 1) {
            requireView().findViewById<ImageView>(R.id.innerImage).setImageResource(R.drawable.intro_img_2)
            requireView().findViewById<XMLTypefaceTextView>(R.id.innerText).setText(getString(R.string.track_trends))
        }
        if (index == 2) {
            requireView().findViewById<ImageView>(R.id.innerImage).setImageResource(R.drawable.intro_img_3)
            requireView().findViewById<XMLTypefaceTextView>(R.id.innerText).setText(getString(R.string.get_question_answer))
        }
    }

    companion object {

        private const val ARGUMENT = "index"

        /**
         * Builds the fragment with its index in arguments rather than a constructor parameter.
         * Arguments survive the fragment being recreated by the system.
         */
        fun newInstance(position: Int): InnerOnboardingFragments {
            val fragment = InnerOnboardingFragments()
            val b = Bundle()
            b.putInt(ARGUMENT, position)
            fragment.arguments = b
            return fragment
        }
    }
}
