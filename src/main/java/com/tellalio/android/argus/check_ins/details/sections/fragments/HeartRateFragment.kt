/*
 * Shows a heart-rate check-in as a detail section: the fragment inflates its layout and caches its
 * views, then in onViewCreated registers observers on HeartRateViewModel and hands it the
 * check-ins, so the bpm text, timestamp and rainbow gauge fill in as the view model posts values.
 * The divider colour goes from fillData into the fragment's arguments and is read back in
 * onCreate. The cached view fields are set in onCreateView and dereferenced with !! later, so they
 * depend on that lifecycle order. Tapping the empty-zone image opens settings or a fresh
 * MainActivity, depending on whether a session exists.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.settings.SettingsActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.RainbowView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class HeartRateFragment : CheckinDetailFragment() {

    private val viewModel : HeartRateViewModel by viewModels()

    private var showEmptyZone: ImageView? = null
    private var mCenteredCustomFontView: CenteredCustomFontView? = null
    private var mRainbowView: RainbowView? = null
    private var timestampTextView: TextView? = null
    /**
     * Colour resource id for the divider, read from the arguments in onCreate; it stays 0 until
     * then.
     */
    private var dividerColorId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        // The key is written by fillData; when it is absent, the dark divider colour is used.
        dividerColorId =
                arguments.getInt(DIVIDER_COLOR_ID, R.color.divider_dark)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_heart_rate, container, false)
        mCenteredCustomFontView =
                rootView.findViewById(R.id.fragment_heart_rate_icon)
        mRainbowView = rootView.findViewById(R.id.rainbow_view)
        timestampTextView = rootView.findViewById(com.cyvoria.glucosebuddyfree.R.id.textView)
        showEmptyZone = rootView.findViewById(R.id.showEmptyZone)
        return rootView
    }

    override fun getEditability(): Editability {
        return Editability.NONE
    }

    override fun isFabAttached(): Boolean {
        return true
    }

    /**
     * Besides returning the colour, this paints the root view with it; the resolver's toolbar
     * colour is replaced by white when it says colours are inverted.
     */
    override fun getBackgroundColor(): Int {
            var toolbarColor = DetailsBackgroundColorResolver.getToolbarColor(getActivityDefinition())
            if (DetailsBackgroundColorResolver.shouldColorsBeInverted(getActivityDefinition())) {
                toolbarColor = Color.WHITE
            }
            // The view is null before onCreateView, so only the colour is returned then.
            val view = view
            view?.setBackgroundColor(toolbarColor)
            return toolbarColor
        }

    override fun getDetailFragmentTag(): String = TAG

    override fun isAlignedToSecondLine(): Boolean = true

    override fun shouldShowFragment(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViewModels()

        val divider = view.findViewById<View>(R.id.fragment_heart_rate_divider)
        divider.setBackgroundColor(ContextCompat.getColor(requireActivity(), dividerColorId))
        mCenteredCustomFontView!!.setText(ArgusIconMap.getInstance().get("HEART_FILLED"))
        // With a default session the user goes to settings; without one, MainActivity starts in a
        // new task and the current task is cleared.
        showEmptyZone!!.setOnClickListener {
            if (SessionController.getDefaultSession() != null) {
                val settingsIntent = Intent(activity, SettingsActivity::class.java)
                startActivity(settingsIntent)
            } else {
                val intent = Intent(
                        activity,
                        MainActivity::class.java
                )
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

    /**
     * Attaches the view model to the fragment lifecycle and binds each LiveData with
     * viewLifecycleOwner, so observers stop with the view. init is called only after that, so the
     * first posted values find their observers in place.
     */
    private fun initViewModels() {
        lifecycle.addObserver(viewModel)
        viewModel.bpmTextLiveData.observe(viewLifecycleOwner, {
            view!!.findViewById<XMLTypefaceTextView>(R.id.heart_rate_fragment_textview).text = it
        })
        viewModel.heartRateDateTextLiveData.observe(viewLifecycleOwner, {
            timestampTextView!!.text = it
        })
        viewModel.rainbowViewProgressLiveData.observe(viewLifecycleOwner, {
            mRainbowView!!.calculateProgress(it.restingHr, it.maxHr, it.hr)
        })
        viewModel.isRainbowViewVisibleLivedata.observe(viewLifecycleOwner, {
            mRainbowView!!.visibility = View.GONE
            showEmptyZone!!.visibility = View.VISIBLE
        })
        // The view model fetches the user profile asynchronously, so the views are filled after
        // this call returns.
        viewModel.init(checkIns.toList())
    }

    /**
     * Stores the descriptor's divider colour under the same key that onCreate reads.
     */
    override fun fillData(bundle: Bundle, detailDescriptor: CheckInFragmentsDescriptor) {
        super.fillData(bundle, detailDescriptor)
        bundle.putInt(DIVIDER_COLOR_ID, detailDescriptor.dividerColorId)
    }

    companion object{
        private const val DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID"
        const val TAG = "HeartRateFragment"
    }
}
