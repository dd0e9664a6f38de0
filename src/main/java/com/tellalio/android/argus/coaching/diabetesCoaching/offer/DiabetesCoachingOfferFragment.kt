/*
 * A web fragment for the offer page that uses its own layout and shows or hides an optional
 * progress bar together with the base loading state.
 */
package com.tellalio.android.argus.coaching.diabetesCoaching.offer

import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import com.tellalio.android.argus.R
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment

class DiabetesCoachingOfferFragment : FullScreenWebViewFragment() {

    companion object {
        fun newInstance(address: Uri): DiabetesCoachingOfferFragment {
            val result = DiabetesCoachingOfferFragment()
            val args = createArguments(address, false, false, false, false)
            result.arguments = args
            return result
        }
    }

    override fun showLoading() {
        super.showLoading()
        // view!! throws if loading changes while the fragment has no view, while the safe call
        // lets a layout without the loader through.
        with(view!!) {
            findViewById<ProgressBar?>(R.id.loader)?.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        with(view!!) {
            findViewById<ProgressBar?>(R.id.loader)?.visibility = View.GONE
        }
    }

    override fun getLayoutResource() = R.layout.fragment_diabetes_coaching_offer
}
