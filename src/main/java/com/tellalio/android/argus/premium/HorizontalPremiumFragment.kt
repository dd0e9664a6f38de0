/*
 * Shows one page from a list of premium pages. newInstance puts the page index and the list into
 * the arguments bundle, onCreate reads them back, and onViewCreated fills the title, header and
 * subtitle views from the map at that index. Each text is set only when its key is present, and
 * the value is shown through toString, so any value type is accepted. The base URL is not kept in
 * the arguments but in a companion field that all instances share, so the most recent newInstance
 * call determines its value.
 */
package com.tellalio.android.argus.premium

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.JvmStatic

class HorizontalPremiumFragment : Fragment() {
    /**
     * Position of this fragment's page in premiumPages.
     */
    private var indexNumber = 0
    private var premiumPages: ArrayList<HashMap<String, Any>>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        indexNumber = if (arguments != null) requireArguments().getInt(ARGUMENT) else 1
        // Unchecked cast back to the list type. The result is null if the key was never stored.
        premiumPages = requireArguments().getSerializable(PREMIUM_PAGES) as ArrayList<HashMap<String, Any>>?
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.cell_horizontal_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no page list, the views keep their layout defaults.
        val pages = premiumPages ?: return
        // The index must lie within the list, for example 0 or 1 for two pages. An index of 2
        // would throw IndexOutOfBoundsException.
        val premiumPage = pages[indexNumber]

        if (premiumPage.containsKey(KEY_TITLE)) {
            (requireView().findViewById<View>(R.id.title) as XMLTypefaceTextView).text =
                premiumPage[KEY_TITLE].toString()
        }
        if (premiumPage.containsKey(KEY_HEADER)) {
            (requireView().findViewById<View>(R.id.header) as XMLTypefaceTextView).text =
                premiumPage[KEY_HEADER].toString()
        }
        if (premiumPage.containsKey(KEY_SUBTITLE)) {
            (requireView().findViewById<View>(R.id.subtitle) as XMLTypefaceTextView).text =
                premiumPage[KEY_SUBTITLE].toString()
        }
    }

    companion object {
        private const val ARGUMENT = "index"
        private const val KEY_TITLE = "title"
        private const val KEY_HEADER = "header"
        private const val KEY_SUBTITLE = "subtitle"
        private const val PREMIUM_PAGES = "PremiumPages"
        var premiumBaseUrl: String? = null

        // newInstance constructor for creating fragment with arguments
        @JvmStatic
        fun newInstance(
            baseUrl: String?, index: Int, premiumPages: ArrayList<HashMap<String, Any>>?
        ): HorizontalPremiumFragment {
            val premiumFragment = HorizontalPremiumFragment()
            val args = Bundle()
            premiumBaseUrl = baseUrl
            args.putInt(ARGUMENT, index)
            // Stored as Serializable, so every value placed in the page maps must also be
            // serializable.
            args.putSerializable(PREMIUM_PAGES, premiumPages)
            premiumFragment.arguments = args
            return premiumFragment
        }
    }
}
