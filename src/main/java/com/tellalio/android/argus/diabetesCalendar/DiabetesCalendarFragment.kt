/*
 * Shows a one-week calendar strip above a list of diabetes plan items for the selected day, and
 * turns taps into screen launches. The view model holds the selected date and exposes LiveData for
 * plan items, loading state and decorator refreshes, plus streams that this fragment subscribes to
 * and turns into activity starts, disposed on detach. onCreateView must run first, because it
 * creates the view model that onViewCreated, setupCalendar and both receivers read. Local
 * broadcasts trigger refreshes: "checkin" while the view exists, and the Google Fit actions only
 * between onStart and onStop.
 */
package com.tellalio.android.argus.diabetesCalendar

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tellalio.android.FullScreenWebViewActivity
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity
import com.tellalio.android.argus.calories.activity.AddFoodActivity
import com.tellalio.android.argus.databinding.FragmentDiabetesCalendarBinding
import com.tellalio.android.argus.diabetesCalendar.adapter.DiabetesCalendarAdapter
import com.tellalio.android.argus.diabetesCalendar.model.BaseDiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemSubType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.profile.ProfileActivity
import com.tellalio.android.argus.profile.ProfileGoalsActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.LoggingActivity
import com.tellalio.android.argus.v3logger.form.meds.goal.MedicineGoalListActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.TextStyle

/**
 * Subclasses can override provideViewModel to supply a different view model; every other member
 * reads it through the viewModel field.
 */
open class DiabetesCalendarFragment : DisposableFragment() {

    protected lateinit var viewModel: DiabetesCalendarViewModel
    private lateinit var binding: FragmentDiabetesCalendarBinding

    private lateinit var adapter: DiabetesCalendarAdapter
    /**
     * Set by the first month-changed callback, which is swallowed so it shows no toast or month
     * name; only later month changes show them.
     */
    private var initialMonthChangedFired = false
    /**
     * Counts pending month-name displays: each showToolbarMonth adds one and each timer hide
     * removes one, and the label is hidden only at zero or below. With two month swipes one second
     * apart the count goes 1, 2, then 1 at the first timer (still visible), then 0 at the second,
     * so the label stays up two seconds after the last swipe.
     */
    private var toolbarMonthVisibilityLock = 0
    /**
     * Read from AZB in initAdapter and passed along with every lesson click.
     */
    var nextLessonBtn = false;

    companion object {
        private val LOG_TAG = DiabetesCalendarFragment::class.java.name

        fun newInstance() = DiabetesCalendarFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_diabetes_calendar, container, false)
        viewModel = provideViewModel()
        setupViewModel(binding, viewModel)

        // Registered here and unregistered in onDestroyView, so check-in refreshes follow the
        // view's lifetime rather than start/stop.
        localBroadcastManager.registerReceiver(receiver, IntentFilter("checkin"))
        return binding.root
    }

    override fun onDestroyView() {
        localBroadcastManager.unregisterReceiver(receiver)
        // The base class disposes a pending month-name timer here, so its hide never comes.
        toolbarMonthVisibilityLock = 0
        super.onDestroyView()
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Refreshes only when a day is selected, since refresh works on the selected date.
            if ("checkin" == intent?.action && viewModel.selectedDate.value != null) {
                viewModel.refresh()
            }
        }
    }

    /**
     * One receiver handles both Google Fit actions; onStart registers it once per action.
     */
    private val googleFitReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("GOOGLE_FIT_ENABLED" == intent?.action) {
                // Enabling needs an Activity, so the broadcast is dropped if the fragment is
                // detached; disabling needs none.
                activity?.run {
                    viewModel.googleFitEnabled(this)
                }
            } else if ("GOOGLE_FIT_DISABLED" == intent?.action) {
                viewModel.googleFitDisabled()
            }
        }
    }

    /**
     * Lazy so requireContext is not called at construction, when no context is attached yet.
     */
    private val localBroadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(requireContext())
    }

    /**
     * Scoped to this fragment, so the same view model instance is returned across view
     * recreations.
     */
    protected open fun provideViewModel() = ViewModelProviders.of(this).get(DiabetesCalendarViewModel::class.java)

    private fun setupViewModel(binding: FragmentDiabetesCalendarBinding, viewModel: DiabetesCalendarViewModel) {
        binding.viewModel = viewModel
        // Runs on every view creation, before onViewCreated reads the selected date.
        viewModel.init()
    }

    override fun onResume() {
        super.onResume()
        // Re-pulls data each time the fragment returns to the foreground; the isInitialized checks
        // skip this if view setup has not run yet.
        if (::adapter.isInitialized) {
            adapter.notifyDataSetChanged()
            if (::viewModel.isInitialized) {
                viewModel.refresh()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCalendar()
        initAdapter()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.diabetesPlans)
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        // Keeps an adapter already attached to the list instead of replacing it.
        if (requireView().findViewById<RecyclerView>(R.id.diabetesPlans).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.diabetesPlans).adapter = adapter
        }
        // A null animator turns off change animations, so the full reloads below redraw rows
        // without cross-fades.
        requireView().findViewById<RecyclerView>(R.id.diabetesPlans).itemAnimator = null

        // Observers use the view lifecycle so they stop when the view is destroyed and do not
        // stack up on recreation.
        viewModel.todayDiabetesPlans.observe(viewLifecycleOwner) {
            adapter.loadData(it)
            adapter.notifyDataSetChanged()
        }
        // Only a true value re-runs the decorators, which then ask the view model again per
        // visible day.
        viewModel.refreshCalendarDays.observe(viewLifecycleOwner) {
            if (it)
                requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView).invalidateDecorators()
        }
        viewModel.isLoading.observe(viewLifecycleOwner) { showLoading ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView).isRefreshing = showLoading
        }

        // Each navigation stream carries the payload for one screen start; errors are logged
        // instead of crashing.
        viewModel.startMedicineGoalListActivityWithTimestamp
            .subscribe({
                MedicineGoalListActivity.start(requireContext(), it)
            }, Consumer { logOnError(it) })
            .disposeOnDetach()
        // The pair holds the curriculum id, placed in the id query parameter, and a bundle whose
        // map is passed as extra data; the request code is 1001.
        viewModel.startWebViewActivityForCurriculum
            .subscribe({ (id, bundle) ->
                FullScreenWebViewActivity.start(requireActivity(),
                        1001, Uri.parse("${BuildConfig.CURRICULUMS_URL}?id=$id"),
                        false,
                        true,
                        R.drawable.header_background,
                        bundle.map)
            }, Consumer { logOnError(it) })
            .disposeOnDetach()
        viewModel.startLoggingActivity
                .subscribe({
                    LoggingActivity.start(requireActivity(), it)
                }, Consumer { logOnError(it) })
                .disposeOnDetach()
        viewModel.startProfileGoalsActivity
                .subscribe({
                    ProfileGoalsActivity.start(requireActivity())
                }, Consumer { logOnError(it) })
                .disposeOnDetach()
        viewModel.startProfileGoalsActivityWithPage
                .subscribe({
                    ProfileGoalsActivity.start(requireActivity(), it)
                }, Consumer { logOnError(it) })
                .disposeOnDetach()
        viewModel.startMultiCheckinActivity
                .subscribe({
                    AddMultiCheckinActivity.start(requireActivity(), it)
                }, Consumer { logOnError(it) })
                .disposeOnDetach()
        viewModel.startAddFoodActivity
                .subscribe({
                    AddFoodActivity.start(this, it)
                }, Consumer { logOnError(it) })
                .disposeOnDetach()
        viewModel.startLoggingActivityForCarbs
                .subscribe({
                    LoggingActivity.startForCarbs(requireActivity(), it)
                }, Consumer { logOnError(it) })
                .disposeOnDetach()
        // Sets the toolbar icon glyph from the icon map entry "tag-friends".
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_profile_icon)
                .text = ArgusIconMap.getInstance().get("tag-friends")
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_profile_icon)
                .setOnClickListener {
                    activity?.let {
                        ProfileActivity.start(it)
                    }
                }
    }

    private fun initAdapter() {
        adapter = DiabetesCalendarAdapter().also { adapter ->
            adapter.addListener(FlexibleAdapter.OnItemClickListener { _, position ->
                adapter.getItem(position)?.item?.let {
                    onItemClick(it)
                }
                false
            })
        }

        nextLessonBtn = AZB.getNextLessonBtn();

        // A pull-to-refresh goes to the view model; the spinner is cleared through the isLoading
        // observer, not here.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView).setOnRefreshListener {
            viewModel.onUserRefresh(requireActivity())
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregistering the receiver removes both of its registrations from onStart.
        localBroadcastManager.unregisterReceiver(googleFitReceiver)
        viewModel.onStop()
    }

    override fun onStart() {
        super.onStart()
        localBroadcastManager.registerReceiver(googleFitReceiver, IntentFilter("GOOGLE_FIT_DISABLED"))
        localBroadcastManager.registerReceiver(googleFitReceiver, IntentFilter("GOOGLE_FIT_ENABLED"))
        viewModel.onStart(requireActivity())
    }

    /**
     * Routes a tapped row by type, then by subtype, to the matching view model action; unhandled
     * combinations do nothing.
     */
    private fun onItemClick(item: BaseDiabetesDataItem) {
        when (item.type) {
            DiabetesDataItemType.LESSON -> viewModel.onLessonItemClick(item, nextLessonBtn)
            DiabetesDataItemType.GOAL -> {
                // Today's goals pass the current time, other days pass the item's
                // timestampWithoutTime; both timestamps are asserted non-null and throw if
                // missing.
                val time = if (DateUtils.isToday(item.timestamp!!)) {
                    Date().time
                } else {
                    item.timestampWithoutTime!!
                }
                when (item.subType) {
                    DiabetesDataItemSubType.GLUCOSE -> viewModel.onGlucoseGoalClick(time)
                    DiabetesDataItemSubType.CONSUMED_CALORIES -> viewModel.onConsumedCaloriesGoalClick(time)
                    DiabetesDataItemSubType.BLOOD_PRESSURE -> viewModel.onBloodPressureGoalClick()
                    DiabetesDataItemSubType.MEDICINE -> viewModel.onMedicineGoalClick(time)
                    DiabetesDataItemSubType.HEART_RATE -> viewModel.onHeartRateClick()
                    else -> {}
                }
            }
            DiabetesDataItemType.SETUP -> viewModel.onSetupItemClick()
            // Details rows only act for medicine, reusing the medicine goal action with the item's
            // timestampWithoutTime.
            DiabetesDataItemType.DETAILS -> {
                when (item.subType) {
                    DiabetesDataItemSubType.MEDICINE -> viewModel.onMedicineGoalClick(item.timestampWithoutTime!!)
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * Configures the week calendar: initial date, completion indicators, listeners and display mode.
     */
    private fun setupCalendar() {
        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .setTopbarVisible(false)

        // The non-null assertion throws if no date is selected yet; Calendar months are
        // zero-based, so March reads 2 and becomes 3 for LocalDate.
        val calendar = Calendar.getInstance().apply {
            time = viewModel.selectedDate.value!!
        }
        val calendarDay = CalendarDay.from(
            LocalDate.of(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        )
        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .setCurrentDate(calendarDay)
        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .setSelectedDate(calendarDay)
        // For each visible day the view model decides whether that day gets the completion
        // indicator background.
        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .addDecorator(object : DayViewDecorator {
                override fun shouldDecorate(day: CalendarDay): Boolean {
                    return viewModel.shouldDisplayCompletionIndicatorFor(day.date)
                }

                override fun decorate(view: DayViewFacade?) {
                    val drawable = ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.diabetes_calendar_completion_indicator_insetted
                    )!!
                    view?.setBackgroundDrawable(drawable)
                }
            })

        // LocalDate.toString gives yyyy-mm-dd, the form java.sql.Date.valueOf parses, producing a
        // Date at local midnight for the view model; the list is then reloaded.
        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .setOnDateChangedListener { _, date, _ ->

                viewModel.selectedDate.value = java.sql.Date.valueOf(date.date.toString())
                viewModel.refresh()
            }
        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .setOnMonthChangedListener { _, date: CalendarDay ->
                if (!initialMonthChangedFired) {
                    initialMonthChangedFired = true
                    return@setOnMonthChangedListener
                }
                // The toast shows month and year, while the toolbar label below shows only the
                // month name.
                val monthYearFormatter = DateTimeFormatter.ofPattern("MMMM yyyy")
                ToastUtils.makeInfoToast(
                    activity,
                    monthYearFormatter.format(date.date),
                    Toast.LENGTH_SHORT
                )
                fadeInFadeOutMonthName(date.date)
                // Reloads the per-day cache for the new month, which the completion decorators
                // read.
                val monthDate = DateUtils.convertToDate(date.date)
                viewModel.refreshDaysCache(monthDate)
            }

        // Week mode shows one row of days, and the maximum date stops selection of any day after
        // today.
        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .state()
            .edit()
            .setCalendarDisplayMode(CalendarMode.WEEKS)
            .setMaximumDate(LocalDate.now())
            .commit()
    }

    /**
     * Shows the month name in the default locale for two seconds; the timer is disposed on detach.
     */
    private fun fadeInFadeOutMonthName(date: LocalDate) {
        val displayName = date.month
            .getDisplayName(
                TextStyle.FULL,
                Locale.getDefault()
            )
        requireView().findViewById<XMLTypefaceTextView>(R.id.toolbarMonthName)
            .text = displayName
        showToolbarMonth()
        Observable.timer(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideToolbarMonth()
            }, Consumer {
                Log.e(LOG_TAG, it)
                hideToolbarMonth()
            })
            .disposeOnDetach()
    }

    private fun hideToolbarMonth() {
        --toolbarMonthVisibilityLock
        // Below-or-equal keeps the label hidden even if hides outnumber shows, as after the reset
        // in onDestroyView.
        if (toolbarMonthVisibilityLock <= 0) {
            requireView().findViewById<XMLTypefaceTextView>(R.id.toolbarMonthName)
                .visibility = View.GONE
        }
    }

    private fun showToolbarMonth() {
        requireView().findViewById<XMLTypefaceTextView>(R.id.toolbarMonthName)
                .visibility = View.VISIBLE
        // Counted after becoming visible, so a hide from an earlier timer cannot hide this display
        // early.
        ++toolbarMonthVisibilityLock
    }
}
