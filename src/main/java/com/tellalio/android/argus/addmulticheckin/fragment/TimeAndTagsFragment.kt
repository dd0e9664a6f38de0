/*
 * Hosts a time row and a child TagsFragment in one layout, and reports tag edits to a parent
 * through TimeAndTagsListener. onCreateView finds the child tags fragment and the separator, and
 * onViewCreated builds the time row. The time label then follows the activity-scoped
 * DatePickerViewModel. The initialize overloads reach the tags fragment only after onCreateView
 * has found it, and the hide methods and updateSelectedTags assume the view exists.
 */
package com.tellalio.android.argus.addmulticheckin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.check_ins.TagsFragment
import com.tellalio.android.argus.check_ins.details.CompletionFragment
import com.tellalio.android.argus.dateTimePicker.DatePickerViewModel
import com.tellalio.android.argus.dateTimePicker.DateTimePickerFragment
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.datetime.DateTimeFormatter
import com.tellalio.android.argus.utils.framework.DisposableFragment
import io.reactivex.disposables.CompositeDisposable
import java.util.Date

/**
 * An enhancement of TagsFragment to track time selection
 */
class TimeAndTagsFragment : DisposableFragment() {
    /**
     * Stays null until setupTimeView runs from onViewCreated.
     */
    private var timeViewHolder: RowViewHolder? = null
    private var separator: View? = null
    private var type: String? = null

    private var selectedDate = Date()

    private var tagFragment: TagsFragment? = null
    /**
     * Defaults to the no-op NULL listener, so callbacks that fire before initialize do nothing.
     * The lambda in onCreateView reads this field each time, so it always uses the current
     * listener.
     */
    private var listener: TimeAndTagsListener = TimeAndTagsListener.NULL//  notify parent on changes to values made by the user
    private val disposables = CompositeDisposable()


    /**
     * If the tags fragment exists, a null checkinType throws NullPointerException. Before
     * onCreateView, only the type and listener are stored.
     */
    fun initialize(checkinType: String?, subtype: String?, listener: TimeAndTagsListener) {
        this.type = checkinType
        this.listener = listener
        tagFragment?.initTagging(type!!, subtype, CheckInSocialDataBundle(), { checkInSocialDataBundle: CheckInSocialDataBundle -> listener.onTagsChanged(checkInSocialDataBundle.getServerTags()) }, R.string.add)

    }

    /**
     * Tagging is set up only when title is true and the tags fragment exists. Otherwise only the
     * type and listener are stored.
     */
    fun initialize(checkinType: String?, subtype: String?, title: Boolean, changeLayout: Boolean, listener: TimeAndTagsListener) {
        this.type = checkinType
        this.listener = listener
        if (tagFragment != null && title) {
            tagFragment?.initTagging(type!!, subtype, changeLayout, CheckInSocialDataBundle(), { checkInSocialDataBundle: CheckInSocialDataBundle -> listener.onTagsChanged(checkInSocialDataBundle.getServerTags()) }, R.string.add_tags_fragment_information_status)
        }
    }
     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                     savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_time_and_tags, container, false)

        // The cast throws if the layout has no TagsFragment with this id.
        tagFragment = childFragmentManager.findFragmentById(R.id.tagsFragment) as TagsFragment
        // Forwards tag edits made in the child fragment to the current listener as server tags.
        tagFragment?.listener = CompletionFragment.CompletionFragmentResultListener { checkInSocialDataBundle: CheckInSocialDataBundle -> listener.onTagsChanged(checkInSocialDataBundle.getServerTags()) }

        separator = fragmentView.findViewById(R.id.separater)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTimeView(  view)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    /**
     * Hide selection elements for tags and remove obsolete top/bottom dividers
     */
    fun hideTags() {
        // Needs the view to be created. The tags fragment and separator are force-unwrapped, and
        // requireView throws if the child has no view.
        tagFragment!!.requireView().setVisibility(View.GONE)
        if (timeViewHolder != null && timeViewHolder!!.bottomDivider != null) {
            timeViewHolder!!.bottomDivider!!.setVisibility(View.GONE)
        }
        separator!!.setVisibility(View.GONE)
    }

    /**
     * Hide selection elements for date and remove obsolete top/bottom dividers of time badge
     */
    fun hideDate() {
        // The time row is hidden only when it has a bottom divider.
        if (timeViewHolder != null && timeViewHolder!!.bottomDivider != null) {
            timeViewHolder!!.view.setVisibility(View.GONE)
            timeViewHolder!!.bottomDivider!!.setVisibility(View.GONE)
        }
        separator!!.setVisibility(View.GONE)
    }

    private fun setupTimeView(view: View) {
        timeViewHolder = RowViewHolder(view.findViewById<View>(R.id.time_view))
        timeViewHolder!!.icon?.setText(ArgusIconMap.getInstance().get("argus-calendar"))
        timeViewHolder!!.icon?.setVisibility(View.GONE)
        timeViewHolder!!.itemName.setText(R.string.common_time)
        timeViewHolder!!.itemValue.setVisibility(View.GONE)
        timeViewHolder!!.actionLabel.setVisibility(View.VISIBLE)
        timeViewHolder!!.actionLabel.setText(R.string.common_just_now)
        timeViewHolder!!.actionLabel.setCompoundDrawables(null, null, null, null)
        setupDatePicker(timeViewHolder!!)
    }

    private fun setupDatePicker(timeViewHolder: RowViewHolder) {
        val viewModel = ViewModelProviders.of(requireActivity()).get(DatePickerViewModel::class.java)
        // The date comes from a view model shared across the activity, so other components of that
        // activity can change this row. Observation stops with the view lifecycle.
        viewModel.selectedDate.observe(viewLifecycleOwner, Observer { date -> updateDate(date) })
        // The picker gets a listener with empty callbacks, so this row changes only through the
        // view model observer above.
        timeViewHolder.actionLabel.setOnClickListener { DateTimePickerFragment.newInstance(object :TimeAndTagsListener{
            override fun onDateChanged(date: Date?) {
            }

            override fun onTagsChanged(tags: MutableList<String>?) {
            }
        }).show(childFragmentManager, DATE_TAG) }
    }

    private fun updateDateView() {
        val formatted = DateTimeFormatter.format(selectedDate)
        if (timeViewHolder != null && timeViewHolder!!.actionLabel != null) {
            timeViewHolder!!.actionLabel.setText(formatted)
        }
    }

    fun updateSelectedTags(serverTags: List<String>?){
        // A null list is ignored. Otherwise the tags fragment must already be set.
        if( serverTags == null ) return;
        tagFragment!!.updateSelectedTags(serverTags);

    }

    /**
     * Stores the date and refreshes the label, but never calls the listener's onDateChanged.
     */
    fun updateDate(checkinDate: Date) {
        selectedDate = checkinDate
        updateDateView()
    }

    interface TimeAndTagsListener {
        fun onDateChanged(date: Date?)
        fun onTagsChanged(tags: MutableList<String>?)

        companion object {
            @JvmField
            val NULL: TimeAndTagsListener = object : TimeAndTagsListener {
                override fun onDateChanged(date: Date?) {}
                override fun onTagsChanged(tags: MutableList<String>?) {}
            }
        }
    }

    companion object {
        private const val TIME_TAG = "time"
        private const val DATE_TAG = "date"
        private const val DIALOG_FRAGMENT = 1
        fun newInstance(): TimeAndTagsFragment {
            return TimeAndTagsFragment()
        }
    }
}
