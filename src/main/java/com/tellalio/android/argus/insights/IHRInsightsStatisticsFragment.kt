/*
 * Shows aggregate check-in statistics for one type and optional subtype over a day, week, month or
 * year range picked from a group of checkables, and reports graph or list mode to its parent
 * fragment. onCreate reads the type, subtype and statistics, builds one cached range controller
 * per span and binds to CheckInsSyncService. Once the service connects, a database listener and
 * every range, span or tag change call runAsyncQueryStatistics. That method disables the
 * navigation controls and starts a query. The results come back through
 * OnStatisticsQueryResultsListenerImplementation, which stores them and loads the user profile.
 * refreshResultsViews then formats each value into its view and enables the controls again.
 */
package com.tellalio.android.argus.insights

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.check_ins.timeline.formatters.GlucoseFormatter
import com.tellalio.android.argus.check_ins.timeline.formatters.UnitDependantNumberFormatter
import com.tellalio.android.argus.db.ObjectDatabase
import com.tellalio.android.argus.db.Statistic
import com.tellalio.android.argus.db.StatisticMethod
import com.tellalio.android.argus.db.StatisticType
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.CustomTypefaceSpan
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.span_range.DaySpanRangeController
import com.tellalio.android.argus.utils.span_range.MonthSpanRangeController
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener
import com.tellalio.android.argus.utils.span_range.SpanType
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeControllerFactory
import com.tellalio.android.argus.utils.span_range.WeekSpanRangeController
import com.tellalio.android.argus.utils.span_range.YearSpanRangeController

import hell.layouts.CheckablesGroup
import hell.views.Checkable

import io.reactivex.Single

import java.lang.ref.WeakReference

import org.apmem.tools.layouts.FlowLayout

/**
 * A fragment that is currently displaying statistics for specified type and subtype.
 */
class IHRInsightsStatisticsFragment : DisposableFragment(), PremiumStatusHandler.PremiumWatcher, GraphOrListStateOwner {

    private lateinit var prevSpanRangeImageButton: View
    private lateinit var nextSpanRangeImageButton: View
    private lateinit var spanRangeContainer: ViewGroup

    /**
     * Held weakly and taken from the host context in onAttach or set by a caller. It grants
     * permission to enter a span, sets up each checkable's view and hears about controller
     * changes. When the reference is null or cleared, permission defaults to allowed and the other
     * steps are skipped.
     */
    private var weakListener: WeakReference<OnTimeSpanRangeChangedListener>? = null
    private var graphViewButton: TextView? = null
    private var graphViewButtonUnderline: View? = null
    private var listViewButton: TextView? = null
    private lateinit var listViewButtonUnderline: View
    private lateinit var statisticsLayout: FlowLayout
    /**
     * The selected controller. Its spanRange bounds every query and its formatSpanRange text is
     * displayed. When it is null, queries run with null bounds and the range container is made
     * invisible.
     */
    var timeSpanRangeController: TimeSpanRangeController? = null
    private lateinit var displayedSpanRangeTextView: TextView
    private lateinit var spansGroup: CheckablesGroup

    private var type: String? = null
    private var subtype: String? = null
    /**
     * Raised by handleCheckablesState while it toggles checkables in code, so that
     * onUserChooseSpan ignores the checked-change callbacks those toggles cause.
     */
    private var ignoreCheckedChange: Boolean = false

    /**
     * Passed unchanged to the service statistics query. The bloodpressure path in
     * runQueryForSupplementaryData does not use it.
     */
    private var tagIdsToFilterBy = emptyList<String>()

    /**
     * Set by a user span choice so that canEnterSpanRange lets a logged-out user through once.
     * canEnterSpanRange clears it whenever it takes its permission branch.
     */
    private var clicked: Boolean = false

    /**
     * Non-null from onCreate until onDestroy. ServiceConnectionImplementation checks it to decide
     * whether to use or rebind the service.
     */
    private var serviceConnection: ServiceConnection? = null

    /**
     * Non-null only between onServiceConnected and a disconnect or onDestroy.
     * runAsyncQueryStatistics does nothing while it is null.
     */
    private var syncService: CheckInsSyncService? = null

    private var onStatisticsQueryResultsListener: CheckInsSyncService.OnQueryResultsListener<Array<Number>>? = null

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment. It
     * delays and cancels the switch to the progress page.
     */
    private val mainThreadHandler = Handler()
    /**
     * Also tied to the constructing thread's looper; the !! throws if the fragment is built on a
     * thread without one. onResume posts the profile load here.
     */
    private val handler: Handler = Handler(Looper.myLooper()!!)

    /**
     * Filled only by setupStatistics, when neither saved state nor arguments supplied statistics.
     * onSaveInstanceState reads its nullness to decide whether to save the list.
     */
    private var insightsStatistics: ArrayList<InsightsStatistic>? = null

    private var insightsViewSwitcher: ViewSwitcher? = null

    /**
     * The statistics to compute. Index i here matches statisticViewHolders[i] and lastResults[i].
     */
    private var statistics: ArrayList<InsightsStatistic> = ArrayList(0)

    /**
     * One holder per statistic, created in onViewCreated and set to null in onDestroyView.
     * refreshResultsViews renders nothing while it is null.
     */
    private var statisticViewHolders: Array<StatisticViewHolder?>? = null
    /**
     * The latest results in statistics order. The array may be null or shorter than statistics;
     * missing or null entries render as EMPTY_STAT.
     */
    private var lastResults: Array<Number>? = arrayOf()
    /**
     * Keyed by checkable view id. onCreate puts in one controller each for day, week, month and
     * year. They persist across span switches, so each keeps its own position.
     */
    private var cachedControllers: MutableMap<Int, TimeSpanRangeController> = HashMap()

    lateinit var userProfile: UserProfile

    private fun getGraphOrListStateChangedListener(): GraphOrListStateChangedListener? {
        return parentFragment as? GraphOrListStateChangedListener
    }

    private fun getParentGraphOrListStateOwner(): GraphOrListStateOwner? {
        return parentFragment as? GraphOrListStateOwner
    }

    private fun getParentTimeSpanFilteringListener(): TimeSpanFilteringListener? {
        return parentFragment as? TimeSpanFilteringListener
    }

    private lateinit var graphOrListState: GraphOrListState

    /**
     * runAsyncQueryStatistics posts this with SHOW_PROGRESS_DELAY and the results listener cancels
     * it. The progress page therefore appears only for queries still running after that delay.
     */
    private val showProgressBarRunnable: Runnable = Runnable {
        insightsViewSwitcher?.let {
            if (it.displayedChild != HEADER_PAGE_PROGRESS_BAR) {
                it.displayedChild = HEADER_PAGE_PROGRESS_BAR
            }
        }
    }

    private class StatisticViewHolder(val valueTextView: TextView)

    /**
     * Registered with the service in onServiceConnected and removed in onDestroy. Any added,
     * changed or removed check-in re-runs the query for the current range.
     */
    private val onCheckInOnDatabaseChangeListener: ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> =
            object : ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> {
                override fun onObjectsAdded(newCheckIns: List<ICheckIn>) {
                    runAsyncQueryStatistics()
                }

                override fun onObjectsChanged(changedCheckIns: List<ICheckIn>) {
                    runAsyncQueryStatistics()
                }

                override fun onObjectsRemoved(removedCheckIns: List<ICheckIn>) {
                    runAsyncQueryStatistics()
                }
            }

    /**
     * Falls back first to the controller cached under DEFAULT_SPAN, then to a new controller of
     * defaultSpanType from the factory. The fallback is returned but not stored in
     * timeSpanRangeController. Before onCreate fills the cache, the factory path is the one taken.
     */
    fun timeSpanRangeControllerOrDefault(): TimeSpanRangeController {
        var timeSpanRangeController = this.timeSpanRangeController
        if (timeSpanRangeController == null) {
            timeSpanRangeController = cachedControllers[DEFAULT_SPAN]
            if (timeSpanRangeController == null) {
                timeSpanRangeController = TimeSpanRangeControllerFactory.create(defaultSpanType)
            }
        }
        return timeSpanRangeController
    }

    /**
     * The defaults are three statistics over the activeDuration property: average, maximum and
     * minimum. All three share one DurationFormatter instance.
     */
    private fun setupStatistics() {
        val numberFormatter = DurationFormatter()
        insightsStatistics = ArrayList<InsightsStatistic>().apply {
            this.add(InsightsStatistic("Avg duration", StatisticMethod.AVERAGE, StatisticType.VALUE, "activeDuration", numberFormatter))
            this.add(InsightsStatistic("Highest duration", StatisticMethod.MAX, StatisticType.VALUE, "activeDuration", numberFormatter))
            this.add(InsightsStatistic("Lowest duration", StatisticMethod.MIN, StatisticType.VALUE, "activeDuration", numberFormatter))
        }
    }

    /**
     * True only while the fragment is added and not hidden, and its root view exists with VISIBLE
     * visibility.
     */
    private val isFragmentVisible: Boolean
        get() = isAdded && !isHidden && view != null && requireView().visibility == View.VISIBLE

    /**
     * Each call builds a new repository, and each subscription triggers its own profile load.
     */
    private fun getUser(): Single<UserProfile> {
        return UserProfileRepositoryImpl().getUser()
    }

    /**
     * A host that implements OnTimeSpanRangeChangedListener becomes the span-range listener
     * without an explicit setter call.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnTimeSpanRangeChangedListener) {
            setOnInsightStatisticsFragmentSpanRangeControllerChangeListener(context)
        }
        getParentGraphOrListStateOwner()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireArguments throws when no arguments are set, so this line fails before the
        // assertion can.
        val arguments = requireArguments()
        Asserts.assertNotNull("Arguments cannot be null!", arguments)

        this.type = arguments.getString(ARGUMENT_TYPE)
        // Saved state is read first. The arguments bundle is cleared at the end of this method, so
        // the saved state is the source for these values on recreation.
        subtype = savedInstanceState?.getString(ARGUMENT_SUBTYPE) ?: arguments.getString(ARGUMENT_SUBTYPE)

        val statistics = savedInstanceState?.getParcelableArrayList<InsightsStatistic>(ARGUMENT_STATISTICS)
                ?: arguments.getParcelableArrayList<InsightsStatistic>(ARGUMENT_STATISTICS)

        Log.d(LOG_TAG, statistics?.joinToString(",") ?: "")

        // When neither source holds statistics, the three default duration statistics are used.
        // insightsStatistics then becomes non-null, which stops onSaveInstanceState from saving
        // the list.
        if (statistics == null) {
            setupStatistics()
            this.statistics = insightsStatistics!!
        } else {
            this.statistics = statistics
        }

        // The saved type, when there is one, wins over the arguments, which are cleared below.
        type = savedInstanceState?.getString(ARGUMENT_TYPE) ?: type

        // Controllers are created new in each onCreate, so their range positions are not restored
        // from saved state.
        cachedControllers = HashMap()
        cachedControllers[R.id.checkable_span_day] = DaySpanRangeController()
        cachedControllers[R.id.checkable_span_week] = WeekSpanRangeController()
        cachedControllers[R.id.checkable_span_month] = MonthSpanRangeController()
        cachedControllers[R.id.checkable_span_year] = YearSpanRangeController()

        // Week is selected first, matching DEFAULT_SPAN.
        timeSpanRangeController = cachedControllers[R.id.checkable_span_week]

        // The listener must exist before binding, because onServiceConnected runs a query at once
        // and runAsyncQueryStatistics returns early without a listener.
        onStatisticsQueryResultsListener = OnStatisticsQueryResultsListenerImplementation()

        serviceConnection = ServiceConnectionImplementation()
        // The application context is used both to bind here and to unbind in onDestroy.
        // BIND_AUTO_CREATE creates the service if it is not already running.
        val context = AppContextProvider.getContext()
        val intent = Intent(context, CheckInsSyncService::class.java)
        context.bindService(intent, serviceConnection!!, Context.BIND_IMPORTANT or Context.BIND_ABOVE_CLIENT or Context.BIND_AUTO_CREATE)

        // Cleared after every value has been read, so later reads come only from saved state.
        arguments.clear()
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        setupSpanRangeViews()

        // The profile load is posted rather than run inline. Its result re-renders the values,
        // applying the profile's units. The subscription is not added to disposeOnDetach.
        handler.post {
            getUser().subscribe({
                refreshResultsViews(it)
            }, { e -> logOnError(e) })
        }

    }

    /**
     * The type is always saved and the subtype only when set. Statistics are saved only when they
     * came from arguments or saved state, because onCreate rebuilds the defaults.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARGUMENT_TYPE, type)
        if (subtype != null) {
            outState.putString(ARGUMENT_SUBTYPE, subtype)
        }
        if (insightsStatistics == null) {
            outState.putParcelableArrayList(ARGUMENT_STATISTICS, statistics)
        }
    }

    /**
     * The change listener is removed only if the service ever connected. serviceConnection is set
     * to null afterwards, so a late onServiceDisconnected neither uses nor rebinds the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (syncService != null) {
            syncService!!.removeOnCheckInsChangeListener(onCheckInOnDatabaseChangeListener)
        }
        val context = AppContextProvider.getContext()
        context.unbindService(serviceConnection!!)
        syncService = null
        serviceConnection = null
    }

    override fun onDetach() {
        // Pairs with addPremiumObserver in onViewCreated.
        PremiumStatusHandler.removePremiumObserver(this)
        super.onDetach()
    }

    /**
     * Only looks up views here. Listeners and the per-statistic items are wired in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = R.layout.fragment_insights_statistics

        val view = inflater.inflate(layout, container, false)

        insightsViewSwitcher = view.findViewById(R.id.view_switcher_statistics)
        spansGroup = view.findViewById(com.cyvoria.glucosebuddyfree.R.id.checkables_group_insights_statistic_spans)
        spanRangeContainer = view.findViewById(R.id.container_span_range)
        nextSpanRangeImageButton = view.findViewById(R.id.image_button_next_span_range)
        prevSpanRangeImageButton = view.findViewById(R.id.image_button_prev_span_range)
        displayedSpanRangeTextView = view.findViewById(R.id.text_view_displayed_span_range)
        graphViewButton = view.findViewById(R.id.graphViewButtonText)
        graphViewButtonUnderline = view.findViewById(R.id.graphViewButtonUnderline)
        listViewButton = view.findViewById(R.id.listViewButtonText)
        listViewButtonUnderline = view.findViewById(R.id.listViewButtonUnderline)
        statisticsLayout = view.findViewById(R.id.flow_layout_statistics)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initForApps()

        // graph/list view switcher:
        initGraphViewListViewSwitcher()
        // Starts in DEFAULT_GRAPH_OR_LIST_STATE (list). setGraphOrListState initialises that state
        // and reports it to the parent.
        initDefaultGraphOrListState()

        PremiumStatusHandler.addPremiumObserver(this)
        setupSpanRangeViews()

        // Defaults to the week controller without notifying the listener. The block below changes
        // this only when no checkable is checked yet.
        var checkedTimeSpanRangeController = cachedControllers[DEFAULT_SPAN]
        var checkableId = DEFAULT_SPAN

        val checkedId = spansGroup.checkedId

        var checkOrClickCheckable = false
        // On a fresh view nothing is checked, so the first of day, week, month and year that
        // canEnterSpanRange permits is chosen, and the listener will be told. Example: a logged-in
        // user whose listener allows everything gets day. If none is permitted, week is checked
        // and kept without notifying the listener.
        if (checkedId == View.NO_ID) {
            val ids = intArrayOf(R.id.checkable_span_day, R.id.checkable_span_week, R.id.checkable_span_month, R.id.checkable_span_year)
            var iIds = 0
            val idsLen = ids.size
            while (iIds < idsLen) {
                val id = ids[iIds]
                val controller = cachedControllers[id]
                if (canEnterSpanRange(controller)) {
                    checkOrClickCheckable = true
                    checkableId = id
                    checkedTimeSpanRangeController = controller
                    break
                }
                iIds++
            }

            // The chosen checkable is checked and disabled so it cannot be picked again. The
            // checked-change listener is attached only further down, so this is not taken as a
            // user choice.
            val checkableView = spansGroup.findViewById<View>(checkableId)
            (checkableView as Checkable).isChecked = true
            checkableView.isEnabled = false
        }

        // forced is true so the query runs even though timeSpanRangeController may already be this
        // controller from onCreate.
        setupSpanRangeController(checkedTimeSpanRangeController, checkOrClickCheckable, true)

        // Attached after the initial selection; later checked changes go through onUserChooseSpan.
        spansGroup.setOnItemCheckedChangeListener { _, checkedItemId ->
            onUserChooseSpan(checkedItemId)
        }

        // moveToPrevSpanRange returns true only when it actually moved. Only then are the other
        // controllers synced and the query re-run.
        prevSpanRangeImageButton.setOnClickListener { v: View? ->
            if (timeSpanRangeController?.moveToPrevSpanRange() == true) {
                updateTimeInControllers(timeSpanRangeController!!)

                runAsyncQueryStatistics()
            }
        }

        // Mirrors the previous-button handler: it syncs the other controllers and re-queries only
        // when moveToNextSpanRange reports a move.
        nextSpanRangeImageButton.setOnClickListener { v: View? ->
            if (timeSpanRangeController?.moveToNextSpanRange() == true) {
                updateTimeInControllers(timeSpanRangeController!!)

                runAsyncQueryStatistics()
            }
        }

        val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        statisticsLayout.setWeightDefault(3f)
        statisticsLayout.setGravity(Gravity.FILL)
        statisticsLayout.setOrientation(LinearLayout.HORIZONTAL)

        // One item view per statistic, added to the flow layout in statistics order. The holders
        // use the same index so results map by position.
        statisticViewHolders = arrayOfNulls<StatisticViewHolder>(statistics.size)
        for (i in statistics.indices) {
            val view1: View
            if ("GB".equals("argus", true))
                view1 = inflater.inflate(R.layout.item_workout_statistic, null, false)
            else {
                if (i == 1) {
                    view1 = inflater.inflate(R.layout.item_big_insights_statistic, null, false)
                } else {
                    view1 = inflater.inflate(R.layout.item_insights_statistic, null, false)
                }
            }
            val textViewStatisticTitle = view1.findViewById<TextView>(R.id.text_view_statistic_title)
            val textViewStatisticValue = view1.findViewById<TextView>(R.id.text_view_statistic_value)
            textViewStatisticTitle.text = statistics[i].title
            val params = FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            params.weight = 1f
            view1.setLayoutParams(params)
            statisticViewHolders!![i] = StatisticViewHolder(textViewStatisticValue)
            statisticsLayout.addView(view1)
        }

        // Starts on the progress page until the first results arrive.
        insightsViewSwitcher?.displayedChild = HEADER_PAGE_PROGRESS_BAR
    }

    private fun initForApps() {
        // set app-specific layout
        if ("GB".equals("ihr", true) || "GB".equals("GB", true)) {
            // default layout
        } else {
            // remove background view
            view?.background = null

            // hide graph/list view switcher
            requireView().findViewById<ConstraintLayout>(R.id.graphOrListStateLayout).visibility = View.GONE

            requireView().findViewById<CheckablesGroup>(R.id.checkables_group_insights_statistic_spans).background = null;
            requireView().findViewById<ConstraintLayout>(R.id.graphOrListStateLayout).visibility = View.GONE

        }
    }

    private fun initDefaultGraphOrListState() {
        val controller = GraphOrListState.create(DEFAULT_GRAPH_OR_LIST_STATE, this)
        setGraphOrListState(controller)
    }

    /**
     * Ignores checked changes made in code. Setting clicked lets a logged-out user's own choice
     * pass canEnterSpanRange.
     */
    private fun onUserChooseSpan(checkableId: Int) {
        if (ignoreCheckedChange)
            return

        val timeSpanRangeController = cachedControllers[checkableId]

        clicked = true
        checkSpanItemAndSetupSpan(timeSpanRangeController, checkableId, false)
    }

    /**
     * Only a MONTH source propagates: its month is copied into the day and week controllers, so
     * stepping months moves them too. The other span types change nothing. The casts assume
     * cachedControllers still holds the types put in by onCreate.
     */
    private fun updateTimeInControllers(sourceController: TimeSpanRangeController) {
        val dayController = cachedControllers[R.id.checkable_span_day] as DaySpanRangeController
        val weekController = cachedControllers[R.id.checkable_span_week] as WeekSpanRangeController
        when (sourceController.spanType) {
            SpanType.DAY -> {
            }
            SpanType.WEEK -> {
            }
            SpanType.MONTH -> {
                val month = sourceController.month
                dayController.month = month
                weekController.month = month
            }
            SpanType.YEAR -> {
            }
        }
    }

    /**
     * Afterwards only the checkable with checkedId is checked and disabled; every other one is
     * unchecked and enabled. Example: with the week id, day, month and year become enabled and
     * unchecked, while week becomes checked and disabled.
     */
    private fun handleCheckablesState(group: CheckablesGroup, checkedId: Int) {
        this.ignoreCheckedChange = true

        for (checkable in group.checkables) {
            val checkView = checkable as View
            val enabled = checkView.id != checkedId
            if (checkView.isEnabled != enabled) {
                checkView.isEnabled = enabled
            }
            val isChecked = checkable.isChecked
            if (isChecked == enabled) {
                checkable.isChecked = !enabled
            }
        }
        this.ignoreCheckedChange = false
    }

    /**
     * Sets click listeners of the graph/list view switcher buttons.
     */
    private fun initGraphViewListViewSwitcher() {
        graphViewButton?.setOnClickListener {
            setGraphOrListState(GraphState(this))
        }

        listViewButton?.setOnClickListener {
            setGraphOrListState(ListState(this))
        }
    }

    /**
     * Each switch initialises the new state and reports it to the parent, if the parent listens.
     */
    private fun setGraphOrListState(controller: GraphOrListState) {
        this@IHRInsightsStatisticsFragment.graphOrListState = controller
        this.onGraphOrListStateChanged()
    }

    private fun onGraphOrListStateChanged() {
        this.graphOrListState.init()
        getGraphOrListStateChangedListener()?.onGraphOrListStateChanged(this.graphOrListState)
    }

    /**
     * Nulls the view-bound references so that refreshResultsViews renders nothing once the view is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        insightsViewSwitcher = null
        statisticViewHolders = null
    }

    /**
     * Stored as a weak reference. A null listener or a collected one makes the dependent steps
     * behave as if there is no listener.
     */
    fun setOnInsightStatisticsFragmentSpanRangeControllerChangeListener(listener: OnTimeSpanRangeChangedListener?) {
        weakListener = WeakReference(listener)
    }

    private fun refreshDisplayedSpanRangeString() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return
        // INVISIBLE rather than GONE, so the container keeps its layout space when there is no
        // controller.
        val visibility = if (timeSpanRangeController != null) View.VISIBLE else View.INVISIBLE
        if (spanRangeContainer.visibility != visibility) {
            spanRangeContainer.visibility = visibility
        }
        displayedSpanRangeTextView.text = timeSpanRangeController?.formatSpanRange()
    }

    /**
     * Returns false for a logged-out user unless the call follows a click. Otherwise it asks the
     * listener, and returns true when there is none. Example: logged out, clicked true, no
     * listener gives true and resets clicked to false.
     */
    private fun canEnterSpanRange(timeSpanRangeController: TimeSpanRangeController?): Boolean {
        val listener = if (weakListener != null) weakListener!!.get() else null
        if (SessionController.isUserLoggedIn() || clicked) {
            clicked = false
            return listener == null || listener.shouldChangeTimeSpanRangeController(activity, this, timeSpanRangeController)
        }
        return false
    }

    /**
     * Lets the listener configure each of the four checkables for its cached controller. onResume,
     * onViewCreated and premium status updates run this again.
     */
    private fun setupSpanRangeViews() {
        if (!isFragmentVisible)
            return

        // Returns when weakListener is null or its referent has been cleared.
        val listener = if (weakListener != null) weakListener!!.get() ?: return else return
        val context = activity
        val ids = intArrayOf(R.id.checkable_span_day, R.id.checkable_span_week, R.id.checkable_span_month, R.id.checkable_span_year)
        var iIds = 0
        val idsLen = ids.size
        while (iIds < idsLen) {
            val id = ids[iIds]
            val view = spansGroup.findViewById<View>(id)
            val controller = cachedControllers[id]
            listener.setupTimeSpanRangeViewForController(context, this, controller, view as Checkable)
            ++iIds
        }
    }

    @IdRes
    private fun checkableIdForSpanRangeController(contoller: TimeSpanRangeController?): Int {
        return when (contoller) {
            is DaySpanRangeController -> R.id.checkable_span_day
            is WeekSpanRangeController -> R.id.checkable_span_week
            is MonthSpanRangeController -> R.id.checkable_span_month
            is YearSpanRangeController -> R.id.checkable_span_year
            else -> R.id.checkable_span_week
        }
    }

    /**
     * Swaps the controller and re-queries only when the controller differs by identity or forced
     * is true. The listener is notified whenever informListener is true, even if nothing changed.
     */
    private fun setupSpanRangeController(timeSpanRangeController: TimeSpanRangeController?, informListener: Boolean, forced: Boolean) {
        val listener = if (weakListener != null) weakListener!!.get() else null
        if (this.timeSpanRangeController !== timeSpanRangeController || forced) {
            this.timeSpanRangeController = timeSpanRangeController
            runAsyncQueryStatistics()
        }
        if (informListener && listener != null) {
            listener.onChangeTimeSpanRangeController(activity, this, this.timeSpanRangeController)
        }
    }

    private fun runAsyncQueryStatistics() {
        // Does nothing until the service is bound and the results listener exists. The query run
        // in onServiceConnected covers any call made before that.
        val listener = onStatisticsQueryResultsListener
        if (syncService == null || listener == null) {
            return
        }
        // Removing before posting restarts the delay. With rapid queries, the progress page
        // appears only once the delay passes after the latest one.
        mainThreadHandler.removeCallbacks(showProgressBarRunnable)
        mainThreadHandler.postDelayed(showProgressBarRunnable, SHOW_PROGRESS_DELAY);
        Log.d(LOG_TAG, "runAsyncQueryStatistics() executed")
        // Without a controller, both bounds are null on either query path.
        val spanRange = if (timeSpanRangeController != null) timeSpanRangeController!!.spanRange else null
        // The type "bloodpressure", in any letter case, is averaged locally from raw check-ins.
        // Every other type uses the service's statistics query with the tag filter.
        if (this.type.equals("bloodpressure", true)) {
            runQueryForSupplementaryData(if (spanRange != null) spanRange.fromTimestamp else null, if (spanRange != null) spanRange.toTimestamp else null)
        } else {
            syncService!!.queryCheckInsStatisticsAsynchronously(this.statistics.toArray(arrayOfNulls<Statistic>(this.statistics.size)), this.type, this.subtype, if (spanRange != null) spanRange.fromTimestamp else null, if (spanRange != null) spanRange.toTimestamp else null, this.tagIdsToFilterBy, listener)
        }

        val listener1: TimeSpanFilteringListener? = getParentTimeSpanFilteringListener()
        // The parent fragment receives the current controller's filtering data, or null when there
        // is no controller.
        listener1?.filterData(timeSpanRangeController?.createFilteringData())
        // Disables the arrows and every span checkable while the query runs. refreshResultsViews
        // enables them again when results arrive.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            nextSpanRangeImageButton.isEnabled = false
            prevSpanRangeImageButton.isEnabled = false
            for (from in spansGroup.checkables) {
                (from as View).isEnabled = false
            }
        }
    }


    /**
     * Custom timestamps on every other controller are reset before the permission check, even when
     * entry is refused. A refusal re-checks the current controller's checkable and leaves the
     * current controller in place.
     */
    private fun checkSpanItemAndSetupSpan(timeSpanRangeController: TimeSpanRangeController?, checkableId: Int, forced: Boolean, customTimestamp: Long? = null) {
        // Evaluated before any timestamp is touched. It also consumes the clicked flag.
        val canEnterSpanRange = canEnterSpanRange(timeSpanRangeController)
        setCustomTimestamp(timeSpanRangeController, customTimestamp)
        if (!canEnterSpanRange) {
            val view = this.timeSpanRangeController
            handleCheckablesState(spansGroup, checkableIdForSpanRangeController(view))
        } else {
            handleCheckablesState(spansGroup, checkableId)
            setupSpanRangeController(timeSpanRangeController, true, forced)
        }
    }

    private fun setCustomTimestamp(timeSpanRangeController: TimeSpanRangeController?, customTimestamp: Long?) {
        // The target controller's own custom timestamp is kept. It is replaced only when a new
        // customTimestamp is given.
        resetCustomTimestamps(timeSpanRangeController)
        if (customTimestamp != null && timeSpanRangeController != null)
            timeSpanRangeController.setCustomTimestamp(customTimestamp)
    }

    private fun resetCustomTimestamps(excludeTimeSpanController: TimeSpanRangeController?) {
        // Every cached controller except the excluded one has its custom timestamp reset. With a
        // null exclude, all of them are reset.
        cachedControllers.filterValues { timeSpanRangeController ->
            timeSpanRangeController != excludeTimeSpanController
        }.forEach { (_, timeSpanRangeController) ->
            timeSpanRangeController.resetCustomTimestamp()
        }
    }

    /**
     * Fetches every check-in of the type and subtype and keeps those whose timestamp lies within
     * both bounds inclusively. A null bound leaves that side open. Each statistic's property is
     * summed and divided by the match count. Example: values 10 and 20 in range give 30 / 2 =
     * 15.0. With no match, each entry is 0.0 / 0, which is NaN.
     */
    private fun runQueryForSupplementaryData(startCheckInsTimestamp: Long?, endCheckInsTimestamp: Long?) {
        // averages the statistic properties of the check-ins inside the given time range
        syncService!!.queryCheckInsByTypeAsynchronously(this.type, this.subtype) { t: CheckInsCursor? ->
            var average = Array<Number>(statistics.size, { 0 })
            var size = statistics.size
            for (i in 0 until size) {
                average[i] = 0
            }
            var _correctCount = 0
            var size2 = 0
            // A null cursor counts as zero matches. The finally block closes the cursor even if
            // reading throws.
            if (t != null) {
                try {
                    if (t.count > 0) {
                        size2 = t.count
                        for (i in 0 until size2) {
                            val checkIn = t.getObjectAtPosition(i)
                            if (checkIn != null)
                                if (checkIn.timeStamp >= (startCheckInsTimestamp
                                                ?: checkIn.timeStamp)
                                        && checkIn.timeStamp <= (endCheckInsTimestamp
                                                ?: checkIn.timeStamp)) {
                                    val checkInObject = CheckIn(checkIn.primaryValues, checkIn.secondaryValues)
                                    var size1 = statistics.size
                                    for (i1 in 0 until size1) {
                                        val s = statistics[i1]
                                        average[i1] = average[i1].toDouble() + checkInObject.getPropertyAsDouble(s.property)
                                    }
                                    _correctCount++
                                }
                        }
                    }
                } finally {
                    if (!t.isClosed)
                        t.close()
                }

            }

            size = statistics.size
            for (i in 0 until size) {
                average[i] = average[i].toDouble() / _correctCount
            }
            // The averages go through the same results listener as the service statistics query.
            onStatisticsQueryResultsListener!!.onQueryResults(average)
        }
    }

    private fun refreshResultsViews(result: UserProfile?) {
        // result!! throws when the profile is null. The formatters receive units before any value
        // is formatted.
        userProfile = result!!
        for (statistic in statistics) {
            val formatter = statistic.valueFormatter
            if (formatter is UnitDependantNumberFormatter) {
                formatter.setUnitsType(userProfile.unitsOrDefault ?: UnitsType.DEFAULT)
            } else if (formatter is GlucoseFormatter) {
                formatter.setUnits(userProfile.glucoseUnitsOrDefault)
            }
        }

        if (statisticViewHolders != null && insightsViewSwitcher != null) {
            // Missing results are treated as an empty array, so every holder shows EMPTY_STAT.
            if (lastResults == null) {
                lastResults = arrayOf()
            }
            var i = 0
            val holdersLen = statisticViewHolders!!.size
            while (i < holdersLen) {
                var statisticStringValue: CharSequence? = EMPTY_STAT
                var statisticValue = SpannableStringBuilder()
                // An entry is formatted only if it exists and is not null. Otherwise the holder
                // keeps EMPTY_STAT.
                if (i < lastResults!!.size && lastResults!![i] != null) {
                    val formatter = statistics[i].valueFormatter

                    formatter.setPreciseFormat(true, 1)
                    statisticStringValue = formatter.format(lastResults!![i].toDouble(), null)
                }

                if ("GB".equals("argus", true) &&
                        !this.type.equals("weight", true) &&
                        !this.type.equals("bloodpressure", true)) {
                    if (statisticStringValue!!.isNotEmpty()) {
                        val statisticValueParts = statisticStringValue.toString().split(":")
                        val typeFace: Typeface = TextUtils.loadTypefaceFromAssets(activity, getString(R.string.font_path_league_gothic_regular))

                        if (statisticValueParts.size == 3) {
                            statisticValue = SpannableStringBuilder()
                            statisticValue.append(statisticValueParts[0])
                            var dontCharSpan = statisticValue.length
                            statisticValue.setSpan(CustomTypefaceSpan(typeFace), 0, dontCharSpan, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

                            statisticValue.append(" H")
                            statisticValue.setSpan(CustomTypefaceSpan(typeFace), dontCharSpan, dontCharSpan+2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                            statisticValue.setSpan(RelativeSizeSpan(0.65f), dontCharSpan, dontCharSpan+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                            statisticValue.append(" ")
                            statisticValue.append(statisticValueParts[1])

                            dontCharSpan = statisticValue.length
                            statisticValue.append(" MIN")
                            statisticValue.setSpan(CustomTypefaceSpan(typeFace), dontCharSpan, dontCharSpan+4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                            statisticValue.setSpan(RelativeSizeSpan(0.65f), dontCharSpan, dontCharSpan+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } else if (statisticValueParts.size == 2) {
                            statisticValue = SpannableStringBuilder()
                            statisticValue.append(statisticValueParts[0])
                            val dontCharSpan = statisticValue.length
                            statisticValue.setSpan(CustomTypefaceSpan(typeFace), 0, dontCharSpan, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

                            statisticValue.append(" MIN")
                            statisticValue.setSpan(CustomTypefaceSpan(typeFace), dontCharSpan, dontCharSpan+4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                            statisticValue.setSpan(RelativeSizeSpan(0.65f), dontCharSpan, dontCharSpan+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                    statisticViewHolders!![i]!!.valueTextView.text = statisticValue
                } else {
                    statisticViewHolders!![i]!!.valueTextView.text = statisticStringValue
                }

                i++
            }
            // Both flags stay false without a controller, which disables both arrows below.
            var hasNextSpanRange = false
            var hasPrevSpanRange = false
            if (timeSpanRangeController != null) {
                hasNextSpanRange = timeSpanRangeController!!.hasNextSpanRange()
                hasPrevSpanRange = timeSpanRangeController!!.hasPrevSpanRange()
            }
            refreshDisplayedSpanRangeString()
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                nextSpanRangeImageButton.isEnabled = hasNextSpanRange
                prevSpanRangeImageButton.isEnabled = hasPrevSpanRange
                // Enables every checkable except the checked one, undoing the disabling done in
                // runAsyncQueryStatistics.
                for (checkable in spansGroup.checkables) {
                    val view = checkable as View
                    view.isEnabled = view.id != spansGroup.checkedId
                }

                if (insightsViewSwitcher!!.displayedChild != HEADER_PAGE_STATISTICS)
                    insightsViewSwitcher!!.displayedChild = HEADER_PAGE_STATISTICS
            }
        }
    }

    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        // Each premium status update re-runs setupSpanRangeViews so the listener can reconfigure
        // the checkables.
        setupSpanRangeViews()
    }

    fun moveOntoNextSpan(spanType: SpanType, timestamp: Long) {
        // Maps the given span type to the checkable it moves to; WEEK and MONTH go to day, and
        // YEAR goes to month. forced is true, so the query re-runs even if that span is already
        // selected. Example: MONTH with timestamp t gives the day controller custom timestamp t
        // after the other controllers are reset.
        val nextSpanItem = when (spanType) {
            SpanType.DAY -> R.id.checkable_span_year
            SpanType.WEEK -> R.id.checkable_span_day
            SpanType.MONTH -> R.id.checkable_span_day
            SpanType.YEAR -> R.id.checkable_span_month
        }

        val timeSpanController = cachedControllers[nextSpanItem]

        checkSpanItemAndSetupSpan(timeSpanController, nextSpanItem, true, timestamp)
    }

    fun onFilteringTagsChanged(tagIdsToFilterBy: List<String>) {
        // Replaces the tag filter and re-queries. Only the service statistics path uses the tags.
        this.tagIdsToFilterBy = tagIdsToFilterBy
        runAsyncQueryStatistics()
    }

    /**
     * Graph mode hides the statistics layout and underlines the graph button, then forwards the
     * switch to the parent owner.
     */
    override fun switchToGraphView() {
        /* Graph view logic */
        listViewButtonUnderline.visibility = View.GONE
        graphViewButtonUnderline?.visibility = View.VISIBLE
        statisticsLayout.visibility = View.GONE
        getParentGraphOrListStateOwner()?.switchToGraphView()
    }

    override fun switchToListView() {
        /* List view logic */
        listViewButtonUnderline.visibility = View.VISIBLE
        graphViewButtonUnderline?.visibility = View.GONE
        statisticsLayout.visibility = View.VISIBLE
        getParentGraphOrListStateOwner()?.switchToListView()
    }

    /**
     * Pure pass-through to the parent owner. Nothing happens if the parent is not a
     * GraphOrListStateOwner.
     */
    override fun loadListItems(items: List<InsightListItem>) {
        getParentGraphOrListStateOwner()?.loadListItems(items)
    }

    override fun loadGraphItems(items: List<InsightGraphItem>, filteringData: TimeSpanFilteringInput) {
        getParentGraphOrListStateOwner()?.loadGraphItems(items, filteringData)
    }

    fun onUnitsTypeChanged(unitsType: String) {
        // Only GlucoseFormatter instances change here. The profile reload then runs
        // refreshResultsViews, which applies the profile's glucose units last before redrawing.
        for (statistic in statistics) {
            val formatter = statistic.valueFormatter
            if (formatter is GlucoseFormatter) {
                formatter.setUnits(unitsType)
            }
        }

        disposeOnDetach(getUser().subscribe({
            refreshResultsViews(it)
        }, { e -> logOnError(e) }))
    }

    /**
     * Cancels the pending progress switch and stores the results. It then loads the profile before
     * rendering; the subscription is disposed on detach.
     */
    private inner class OnStatisticsQueryResultsListenerImplementation : CheckInsSyncService.OnQueryResultsListener<Array<Number>> {
        override fun onQueryResults(results: Array<Number>?) {
            mainThreadHandler.removeCallbacks(showProgressBarRunnable)
            lastResults = results
            disposeOnDetach(getUser().subscribe({ refreshResultsViews(it) }, { e -> logOnError(e) }))
        }
    }

    private inner class ServiceConnectionImplementation : ServiceConnection {

        /**
         * Ignored once onDestroy has set serviceConnection to null. Otherwise it keeps the
         * service, listens for check-in changes and runs the first query.
         */
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)")

            if (serviceConnection != null) {
                syncService = (binder as CheckInsSyncServiceBinder).service
                syncService?.addOnCheckInsChangeListener(onCheckInOnDatabaseChangeListener)
                runAsyncQueryStatistics()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)")

            // Clears the service so that queries stop. It rebinds with the same flags while the
            // fragment still holds its connection.
            syncService = null
            if (serviceConnection != null) {
                val context = AppContextProvider.getContext()
                val intent = Intent(context, CheckInsSyncService::class.java)
                context.bindService(intent, serviceConnection!!, Context.BIND_IMPORTANT or Context.BIND_ABOVE_CLIENT or Context.BIND_AUTO_CREATE)
            }
        }
    }

    companion object {
        private val LOG_TAG = "IHRInsightsStatisticsFragment"
        private val ARGUMENT_TYPE = "Type"
        private val ARGUMENT_SUBTYPE = "Subtype"
        private val ARGUMENT_STATISTICS = "Statistics"
        /**
         * Shown in a value view when no result exists for that statistic.
         */
        private val EMPTY_STAT: CharSequence = "\u22C5\u22C5\u22C5"
        private val DEFAULT_GRAPH_OR_LIST_STATE = GraphOrListStateType.LIST

        /**
         * Child indices of view_switcher_statistics: 1 is the progress page and 0 is the
         * statistics page.
         */
        private val HEADER_PAGE_PROGRESS_BAR = 1
        private val HEADER_PAGE_STATISTICS = 0

        private val DEFAULT_SPAN = R.id.checkable_span_week

        /**
         * Milliseconds, as passed to Handler.postDelayed.
         */
        private val SHOW_PROGRESS_DELAY = 200L
        @JvmStatic
        val defaultGroupingMode: CheckInsGroupingMode = ByDayGroupingMode()
        @JvmStatic
        val defaultSpanType = SpanType.WEEK

        @JvmStatic
        fun newInstance(type: String, subtype: String?, statistics: List<InsightsStatistic>?): IHRInsightsStatisticsFragment {
            Log.d(LOG_TAG, "creating fragment...")
            Asserts.assertNotNull("Type cannot be null!", type)
            val args = Bundle()
            args.putString(ARGUMENT_TYPE, type)
            if (subtype != null) {
                args.putString(ARGUMENT_SUBTYPE, subtype)
            }
            if (statistics != null && !statistics.isEmpty()) {
                val statisticsToCopy = ArrayList<InsightsStatistic>(statistics.size)
                statisticsToCopy.addAll(statistics)
                args.putParcelableArrayList(ARGUMENT_STATISTICS, statisticsToCopy)
            }

            val fragment = IHRInsightsStatisticsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
