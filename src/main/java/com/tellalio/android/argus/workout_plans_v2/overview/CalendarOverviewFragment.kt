/*
 * Shows the user's workout schedule as a collapsible calendar above a list of dated workout and
 * check-in rows. On each resume it subscribes to the user profile. A profile with a schedule id
 * starts the view model, whose schedule emissions rebuild the list rows and the calendar day
 * decorators. mapValue keeps the latest schedule for the long-click day filter, and profile
 * supplies planDuration for the rows and the detail screen. The profile subscription runs only
 * from onResume to onPause.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.CalendarItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.CheckinItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.DateItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.SchedulePlanWorkoutsAdapter
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.WorkoutItem
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboarding
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboardingFragmentManager
import com.facebook.appevents.AppEventsLogger
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter
import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Calendar
import org.joda.time.DateTimeZone
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.format.DateTimeFormatter

class CalendarOverviewFragment : BaseFragment() {

    companion object {
        @JvmField
        val TAG: String = CalendarOverviewFragment::class.java.name

        private const val DAYS_IN_WEEK = 7
        /**
         * Subtracted from the screen width in dp before that width is shared among the seven day
         * tiles.
         */
        private const val HORIZONTAL_CALENDAR_PADDING = 20
        /**
         * collapseCalendar fades the progress views to this alpha, starting after
         * PROGRESS_ANIMATION_DELAY ms.
         */
        private const val PROGRESS_ANIMATION_ALPHA = 0f
        private const val PROGRESS_ANIMATION_DELAY = 300L
    }

    private lateinit var mCalendarModel: CalendarOverviewViewModel

    private lateinit var adapter: SchedulePlanWorkoutsAdapter
    private var profile: UserProfile? = null
    /**
     * Latest schedule from the view model, keyed by day count; values mix CheckIn and
     * WorkoutDayJson objects, and any other type is skipped when rows are built. The long-click
     * listener reads it to find the pressed day.
     */
    var mapValue: Map<Int, List<Any>> = mutableMapOf()
    var isPremium: Boolean = false
    private var mEventsLogger: AppEventsLogger? = null
    /**
     * Closure that disposes the current profile subscription so onPause can end it; the same
     * disposable is also handed to disposeOnDetach.
     */
    private var disposeUserSubscription: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =

            inflater.inflate(R.layout.fragment_workout_plan_v2_overview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mEventsLogger = activity?.let { AppEventsLogger.newLogger(it) }


        // adapter is lateinit, so initOverviewList must run before any schedule emission can reach
        // replaceAdapterItems; collapseCalendar runs last so the screen opens in week mode with
        // progress hidden.
        initOverviewCalendarView()
        initOverviewList()
        initViewModel()
        initExpandIcon()
        initSettingsButton()
        collapseCalendar()
    }

    private fun initSettingsButton() {
        requireView().findViewById<CenteredCustomFontView>(R.id.setting_btn).setOnClickListener {
            CalendarSettingActivity.start(requireActivity(), 0)
        }
    }


    private fun initViewModel() {
        mCalendarModel = ViewModelProviders.of(this).get(CalendarOverviewViewModel::class.java)

        // Each emission replaces the whole list with every day and recolours the calendar, which
        // also clears any single-day filter set by a long click.
        mCalendarModel.getUserScheduleLiveData().observe(viewLifecycleOwner, Observer { userSchedule ->
            this.mapValue = userSchedule
            replaceAdapterItems(userSchedule)
            loadCalendarWithDates(userSchedule.keys.toList(), userSchedule)
        })

        mCalendarModel.completedPercentage.observe(viewLifecycleOwner, Observer {
            // Fraction to whole percent, truncated: 0.456 gives 45, and null gives 0.
            val progressPercentage = ((it ?: 0f) * 100).toInt()
            requireView().findViewById<XMLTypefaceTextView>(R.id.progressPercentage).text = "$progressPercentage%"
            requireView().findViewById<ProgressBar>(R.id.progressBar).progress = progressPercentage
        })
    }

    private fun initExpandIcon() {
        requireView().findViewById<ImageButton>(R.id.expandIcon).setOnClickListener {
            // Toggle: week mode expands to month mode, shows the progress views and turns the icon
            // back to 0 degrees; any other mode turns the icon 180 degrees and collapses.
            if (requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).calendarMode == CalendarMode.WEEKS) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                requireView().findViewById<XMLTypefaceTextView>(R.id.progressPercentage).visibility = View.VISIBLE

                it.animate().setStartDelay(0).rotation(0f).start()
                // View.animate() reuses one animator per view, so the 300 ms delay left by
                // collapseCalendar must be reset to 0 here; fading back to alpha 1 undoes the
                // collapse fade.
                requireView().findViewById<XMLTypefaceTextView>(R.id.progressPercentage).animate().setStartDelay(0).alpha(1f).start()
                requireView().findViewById<ProgressBar>(R.id.progressBar).animate().setStartDelay(0).alpha(1f).start()
                requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit()
            } else {
                it.animate().setStartDelay(0).rotation(180f).start()
                collapseCalendar()
            }
        }

    }

    private fun initOverviewList() {
        adapter = SchedulePlanWorkoutsAdapter {
            launchDetailActivity(it)
        }

        val linearLayoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        requireView().findViewById<RecyclerView>(R.id.overviewList).apply {
            layoutManager = linearLayoutManager
            adapter = this@CalendarOverviewFragment.adapter
        }
        // With no item animator, the full replacements from notifyDataSetChanged appear without
        // change animations.
        requireView().findViewById<RecyclerView>(R.id.overviewList).itemAnimator = null
    }

    private fun initOverviewCalendarView() {
        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).setTopbarVisible(false)
        val screenSize = requireActivity().resources.configuration.screenWidthDp
        // Integer division: a 360 dp wide screen gives (360 - 20) / 7 = 48 dp per tile.
        val tileWidth = (screenSize - HORIZONTAL_CALENDAR_PADDING) / DAYS_IN_WEEK
        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).setTileWidthDp(tileWidth)

        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).setOnDateChangedListener { widget, date, selected -> }

        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).setOnMonthChangedListener { widget, date ->
            requireView().findViewById<XMLTypefaceTextView>(R.id.dateMonth).text = DateTimeFormatter.ofPattern("MMMM yyyy").format(date.date)
        }

        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).setOnDateLongClickListener { widget, date ->
            val day = Date.valueOf(date.date.toString())
            val dayInMilliSeconds = day.time
            val selectedWorkoutTimestampInDays = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(dayInMilliSeconds, DateTimeZone.getDefault())

            // Map keys are unique, so at most one entry matches; a day with no entry leaves the
            // view unchanged. A match collapses to week mode, moves to that date and shows only
            // that day's rows.
            this.mapValue.iterator().forEach {
                if (selectedWorkoutTimestampInDays.toInt() == it.key) {
                    val filteredMap = mutableMapOf<Int, List<Any>>()
                    filteredMap[it.key] = it.value
                    collapseCalendar()

                    requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).setCurrentDate(date, true)
                    replaceAdapterItems(filteredMap)
                }
            }
        }
        // Header text for the first display, before any month change callback.
        requireView().findViewById<XMLTypefaceTextView>(R.id.dateMonth).text = DateTimeFormatter.ofPattern("MMMM yyyy").format(CalendarDay.today().date)
        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).setWeekDayFormatter(ArrayWeekDayFormatter(resources.getTextArray(R.array.custom_weekdays)))
    }

    /**
     * Progress views are hidden at once, and their alpha is animated to 0 so the expand branch
     * always fades them back in from 0; the calendar then goes to week mode.
     */
    private fun collapseCalendar() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<XMLTypefaceTextView>(R.id.progressPercentage).visibility = View.GONE
        requireView().findViewById<XMLTypefaceTextView>(R.id.progressPercentage).animate().setStartDelay(PROGRESS_ANIMATION_DELAY).alpha(PROGRESS_ANIMATION_ALPHA).start()
        requireView().findViewById<ProgressBar>(R.id.progressBar).animate().setStartDelay(PROGRESS_ANIMATION_DELAY).alpha(PROGRESS_ANIMATION_ALPHA).start()
        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit()
    }

    /**
     * Builds a flat row list: for each day, a DateItem header formatted "EE MMM d" in the default
     * locale, followed by that day's rows. A null map gives an empty list.
     */
    private fun replaceAdapterItems(userSchedule: Map<Int, List<Any>>?) {
        val items = ArrayList<CalendarItem>()
        // Index of the last check-in row; it stays 0 when there is none.
        var to = 0
        userSchedule?.iterator()?.forEach {
            val dateItem = DateItem()

            val dateInMilliSeconds = DateUtils.countTimestampInMillisecondsFromTimestampInDays(it.key)

            val date = DateUtils.resetTimeInDate(dateInMilliSeconds)
            val day: String = SimpleDateFormat("EE MMM d").format(date)
            dateItem.text = day
            items.add(dateItem)
            it.value.iterator().forEach { planItem ->

                if (planItem is CheckIn) {
                    val checkInItem = CheckinItem()
                    checkInItem.checkin = planItem
                    items.add(checkInItem)
                    // Example: header at 0, check-in at 1, workout at 2 gives to = 1, which the
                    // test below raises to 2; since 3 > 2, the list scrolls to row 2.
                    to = items.size - 1

                } else if (planItem is WorkoutDayJson) {
                    val workoutItem = WorkoutItem(planItem.id)
                    workoutItem.workout = planItem
                    val planDuration = profile?.planDuration ?: 60
                    // Integer division by 60: the default 60 gives 1 and 90 also gives 1.
                    workoutItem.duration = planDuration / 60
                    workoutItem.completed = planItem.completed
                    items.add(workoutItem)
                }
            }
        }
        adapter.loadData(items)
        adapter.notifyDataSetChanged()

        // && short-circuits, so to is incremented only when the adapter has items. The
        // scroll then targets the row just after the last check-in, and only if that row exists.
        if (!adapter.items.isEmpty() && items.size > ++to){
            requireView().findViewById<RecyclerView>(R.id.overviewList).smoothScrollToPosition(to)
        }
    }

    /**
     * A day counts as completed only when its first WorkoutDayJson is completed. Days with only
     * check-ins, or with an unfinished first workout, go to the scheduled list.
     */
    fun loadCalendarWithDates(dayTimestamps: List<Int>, workouts: Map<Int, List<Any>>) {
        var calendarDatesCompleted = mutableListOf<CalendarDay>()
        var calendarDatesScheduled = mutableListOf<CalendarDay>()
        dayTimestamps.iterator().forEach {
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTimeInMillis(DateUtils.countTimestampInMillisecondsFromTimestampInDays(it))
            // Converts in the Calendar's default zone, so the local date matches the one used for
            // the list headers.
            val zonedDateTime = DateTimeUtils.toZonedDateTime(calendar)
            val date = CalendarDay.from(zonedDateTime.toLocalDate())
            val workout = workouts[it]?.filterIsInstance(WorkoutDayJson::class.java)?.firstOrNull()

            if (workout != null && workout.completed) {
                calendarDatesCompleted.add(date)
            } else {
                calendarDatesScheduled.add(date)
            }
        }
        replaceCalendarOverviewDecorators(calendarDatesCompleted, calendarDatesScheduled)
    }

    private fun replaceCalendarOverviewDecorators(calendarDatesCompleted: List<CalendarDay>, calendarDatesScheduled: List<CalendarDay>) {
        // Old decorators are removed first; otherwise decorators from earlier emissions would stay
        // and stack on the days.
        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).removeDecorators()
        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).addDecorators(
                TodayDecorator(),
                CompletedEventDecorator(R.color.white, requireContext().getDrawable(R.drawable.calendar_selection_circle), calendarDatesCompleted),
                SelectedEventDecorator(R.color.fb_plan_workout_text_color, calendarDatesScheduled)
        )
    }

    override fun onResume() {
        super.onResume()

        // Refreshed from UserProfile.premiumStatus on every resume.
        isPremium = PremiumStatus.isPremium(UserProfile.premiumStatus)

        // Each profile emission sets the greeting. With no schedule id, onboarding opens only if
        // the activity is a WorkoutPlansOnboardingFragmentManager; otherwise the view model is
        // started with the id.
        TestProfileRepositoryImpl.user.subscribe({ userProfileModel ->
            this.profile = userProfileModel
            if (!userProfileModel.name.isNullOrEmpty()) {
                requireView().findViewById<XMLTypefaceTextView>(R.id.userName).text = "Hello " + userProfileModel.name.toString().trim() + ","
            } else
                requireView().findViewById<XMLTypefaceTextView>(R.id.userName).text = "Hello!"

            if (userProfileModel.workoutPlanScheduleId.isNullOrEmpty()) {
                val activity = activity
                if (activity is WorkoutPlansOnboardingFragmentManager) {
                    activity.let {
                        WorkoutPlansOnboarding.startonActivity(activity)
                    }
                }
            } else {
                mCalendarModel.init(userProfileModel.workoutPlanScheduleId.orEmpty())

            }
        }, logOnError).let { disposable ->
            disposeOnDetach(disposable)
            disposeUserSubscription = { disposable.dispose() }
        }
    }

    override fun onPause() {
        disposeUserSubscription?.invoke()
        disposeUserSubscription = null
        super.onPause()
    }

    fun launchDetailActivity(workout: WorkoutDayJson) {
        // Stores the raw planDuration as text on the workout object itself, default "60", before
        // the detail screen opens with request code 0.
        val planDuration = profile?.planDuration ?: 60
        workout.workoutDuration = planDuration.toString()
        CalendarWorkoutDetailActivity.startForResult(this, workout, 0)
    }
    }
