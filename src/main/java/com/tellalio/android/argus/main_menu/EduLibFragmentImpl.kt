/*
 * Supplies the concrete adapter and discover page for the education library screen by overriding
 * hooks of the base classes. The fragment builds an EducationFragmentsAdapterImpl, its discover
 * page is an EduLibDiscoverFragmentImpl, and that page opens PremiumPurchaseActivity when asked to
 * start a premium purchase.
 */
package com.tellalio.android.argus.main_menu

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.education.EduLibDiscoverFragment
import com.tellalio.android.argus.education.EduLibFragment
import com.tellalio.android.argus.education.EducationFragmentsAdapter
import com.tellalio.android.argus.premium.PremiumPurchaseActivity

class EduLibFragmentImpl : EduLibFragment() {
    companion object {
        fun newInstance(): EduLibFragmentImpl {
            return EduLibFragmentImpl()
        }
    }

    override fun createEducationFragmentsAdapter(fragment: Fragment): EducationFragmentsAdapter =
        EducationFragmentsAdapterImpl(fragment)

    class EducationFragmentsAdapterImpl(fragment: Fragment) : EducationFragmentsAdapter(fragment) {
        override fun createDiscoverFragment(): EduLibDiscoverFragment = EduLibDiscoverFragmentImpl()
    }

    class EduLibDiscoverFragmentImpl : EduLibDiscoverFragment() {
        override fun startPremiumPurchaseActivity() {
            // requireContext throws IllegalStateException if the fragment is not attached, so this
            // must only run while the page is attached.
            PremiumPurchaseActivity.start(requireContext())
        }
    }
}
