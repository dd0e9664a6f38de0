/*
 * Shows check-ins of one type and optional subtype as a list or chart, read from a bound
 * CheckInsSyncService and narrowed by a time span and by selected tags. onCreate binds the
 * service; once it connects, runAsyncQuery requests a cursor, and
 * OnQueryResultsListenerImplementation filters it by tag and passes it to graphOrListState, which
 * calls back loadListItems or loadGraphItems. The child IHRInsightsStatisticsFragment owns the
 * time span and reports changes through filterData, which re-queries. onRefresh pages newer server
 * data and then older pages, while the fragment owns the current cursor and closes it when it is
 * replaced or destroyed.
 */
package com.tellalio.android.argus.insights

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.DataSetObserver
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.AbsListView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.CheckIns
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.MutableCheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.CheckInsRequest
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.CheckinDetailActivity
import com.tellalio.android.argus.check_ins.TagElementsMapperImpl
import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment
import com.tellalio.android.argus.check_ins.details.sections.fragments.SelectNoTagsViewMetadata
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.check_ins.sync.OnLoadResultsListener
import com.tellalio.android.argus.check_ins.timeline.formatters.GlucoseFormatter
import com.tellalio.android.argus.check_ins.timeline.formatters.UnitDependantNumberFormatter
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.heart_rate_details.HeartRateDetailsActivity
import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider
import com.tellalio.android.argus.mealplans.fragment.InsightOverlayDialog
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.reports.ReportsActivity
import com.tellalio.android.argus.settings.GeneralSettingsActivity
import com.tellalio.android.argus.settings.SettingsActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.span_range.SpanType
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeControllerFactory
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedList

import kotlin.jvm.JvmStatic

/**
 * Open base class: subclasses may override runAsyncQuery and provideQueryResultsListenerImpl. The
 * implemented interfaces let the refresh layout, the tags dialog, the profile retriever and the
 * statistics fragment call back into it, and the companion's newArguments builds the Bundle that
 * onCreate reads.
 */
open class BaseInsightFragment : DisposableFragment(), SwipeRefreshLayout.OnRefreshListener,
    UserProfileRetriever.UserRetrieveListener, AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment,
    GraphOrListStateChangedListener, GraphOrListStateOwner,
    TimeSpanFilteringListener {
    /**
     * Set in onCreate, and only when the fragment already has an activity; otherwise it stays
     * null.
     */
    var appEventsLogger: AppEventsLogger? = null

    /**
     * Turns a cursor into list items inside createCheckInsAdapter; it is public and mutable, so it
     * can be replaced before results arrive.
     */
    var insightsItemsMapper: InsightsListItemsMapper =
        InsightsListItemsMapperImpl()
    /**
     * Built by checkInListViewBinder in createEmptyViewAfterDelay and added to emptyViewContainer;
     * the previous one is removed first, so at most one is attached.
     */
    var emptyView: View? = null
    /**
     * Read from the arguments or saved state in onCreate and written back in onSaveInstanceState;
     * it supplies the unsynced-items text and the empty-list view.
     */
    private var checkInListViewBinder: CheckInListViewBinder? = null
    private var emptyViewContainer: ViewGroup? = null
    /**
     * The prompt views below exist only after addInsightStatistics has run, which needs a
     * non-empty statistics list; refreshUnsyncedItemsPrompt returns early while the prompt is
     * null, and onDestroyView clears all of them.
     */
    private var unsyncedItemsPrompt: View? = null
    private var unsyncedItemsTextView: TextView? = null
    private var unsyncedLayout: LinearLayout? = null
    private var topSeparator: View? = null
    private var bottomSeparator: View? = null
    /**
     * Set in onServiceConnected and cleared on disconnect or destroy; every query, refresh and
     * paging path checks it before use.
     */
    var syncService: CheckInsSyncService? = null
    private var serviceConnection: ServiceConnection? = null
    /**
     * Latest query result, owned by this fragment: it is closed when a different cursor replaces
     * it, in onDestroyView and in onDestroy.
     */
    var cursor: CheckInsCursor? = null
    private var cleverTapEventsLogger: CleverTapEventsLogger? = null

    /**
     * Starts true so the spinner shows on the first view; only the load listeners set it false,
     * and while it is true the query results never trigger loading of older pages.
     */
    var refreshInProgress = true
    /**
     * When true at connection time, onServiceConnected clears it and runs onRefresh once.
     */
    private var loadNewest = false
    /**
     * Snapshot of syncService.canLoadOlder(), taken in runAsyncQuery and again when results
     * arrive.
     */
    var cachedCanLoadOlder = true
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var insightsListView: RecyclerView? = null
    /**
     * Replaced by an empty adapter in onViewCreated, created from a cursor only when it is null
     * while the list view exists, and cleared in onDestroyView.
     */
    internal var insightsAdapter: InsightsAdapter? = null
        get() = field
        set(insightsAdapter) {
            field = insightsAdapter
        }

    /**
     * Held true while results are loaded into the adapter, so the data set observer does not
     * answer that load with another query and start a loop.
     */
    var ignoreOnDataSetChanged = false
    /**
     * Given by the statistics fragment through onGraphOrListStateChanged; query results reach the
     * list and chart only while it is non-null.
     */
    var graphOrListState: GraphOrListState? = null
    /**
     * Uses the statistics fragment's controller when that fragment exists; otherwise it builds a
     * controller for the default span type, so a filter is always available, even before the child
     * is created.
     */
    val timeSpanFilteringInputOrDefault: TimeSpanFilteringInput
        get() = (createdStatisticsFragment?.timeSpanRangeControllerOrDefault()
            ?: TimeSpanRangeControllerFactory
                .create(IHRInsightsStatisticsFragment.defaultSpanType))
            .createFilteringData()
    private var insightsGraph: InsightsGraph? = null
    /**
     * Overwritten in onCreate with the type from the arguments or saved state.
     */
    private var mType: String = "heartrate"
    private var mSubtype: String? = null
    /**
     * A non-empty list makes onViewCreated build the header and the statistics fragment; its
     * formatters are updated when units change.
     */
    private var insightsStatistics: ArrayList<InsightsStatistic>? = null
    private var fragmentView: View? = null
    /**
     * These three listeners are assigned in onCreate before the service is bound, so they exist by
     * the time onServiceConnected can run a query.
     */
    private lateinit var onLoadMoreResultsListener: OnLoadResultsListener
    private lateinit var onLoadNewerResultsListener: OnLoadResultsListener
    private lateinit var onQueryResultsListener: CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>
    /**
     * Read from the arguments in onCreate, shown on resume and cleared on pause, so the overlay
     * appears on the first resume only.
     */
    private var showOverlay = false
    private var generateReportButton: Button? = null
    private var showInsightReport = false
    /**
     * Taken from the launching activity's intent extras in onCreate; when true, onViewCreated
     * shows the technical-support popup.
     */
    private var showTechnicalSupport = false
    /**
     * Last filter received through filterData; while it is null, spanType and groupingMode fall
     * back to the statistics fragment's defaults.
     */
    private var timeSpanFilteringInput: TimeSpanFilteringInput? = null
    /**
     * Empty means no tag filtering, shown as the display_all label; it is replaced with an
     * unmodifiable list by updateSelectedTags.
     */
    private var tagIdsToFilterBy: List<String> = ArrayList<String>()
    /**
     * Registered with the service on connection and removed in onDestroy; each change in the
     * pending-sync count redraws the unsynced prompt.
     */
    private val mOnPendingSyncCheckInsCountListener: CheckInsSyncService.OnPendingSyncCheckInsCountListener =
        CheckInsSyncService.OnPendingSyncCheckInsCountListener { refreshUnsyncedItemsPrompt() }
    /**
     * Set when a tap starts opening a screen, which blocks further taps. If onPause follows such a
     * tap, onPauseCalled takes over and insightClick is cleared; onResume then clears
     * onPauseCalled, so taps are ignored from the click until the next resume.
     */
    private var insightClick: Boolean = false
    private var onPauseCalled = false
    /**
     * Casts the context to an Activity and shows the full-screen translucent overlay dialog unless
     * that activity is finishing.
     */
    private fun showOverLay(context: Context?) {
        val activity = context as Activity?
        if (!activity!!.isFinishing) {
            val dialog = InsightOverlayDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
            dialog.show()
        }
    }

    /**
     * Must run after onCreateView has created insightsGraph. Each chart entry carries its
     * MutableCheckIn as data, so a tap opens that check-in under the same click guard as list
     * taps.
     */
    private fun initChartView() {
        insightsGraph!!.init()
        insightsGraph!!.onChartValueSelectedListener = object : OnChartValueSelectedListener {
            override fun onValueSelected(entry: Entry, h: Highlight) {
                val checkIn: MutableCheckIn = entry.data as MutableCheckIn
                if (!insightClick && !onPauseCalled) {
                    insightClick = true
                    onCheckInItemClick(checkIn)
                }
            }

            override fun onNothingSelected() {}
        }
    }

    private val userProfileRepository: UserProfileRepository =
        UserProfileRepositoryImpl()

    /**
     * Called once for the graph picker and once for the list picker; both open the same dialog,
     * and each call also redraws both tag labels.
     */
    private fun initTagsView(tagsPicker: View?) {
        if (isFitnessBuddy || isFitnessBuddyPlus) {
            requireView().findViewById<ConstraintLayout?>(R.id.listStateTagsPicker)?.visibility = View.GONE
        }
        tagsPicker!!.setOnClickListener {
            val tagElementsFactory: TagListFactory =
                TagListFactory.getInstance()

            var groups: MutableList<String> = ArrayList<String>()
            // The dialog always offers the heartrate tags, whatever mType is, with the current
            // selection preselected and an empty group list.
            var children: List<TagElement> = tagElementsFactory.getTagsByType("heartrate")
            val selectedChildren: List<String> = tagIdsToFilterBy
            val selectNoTagsViewText = getString(R.string.display_all)
            val noTagsViewMetaData: SelectNoTagsViewMetadata = SelectNoTagsViewMetadata(selectNoTagsViewText)
            AddTagsDialogFragment.newInstance(
                groups,
                children,
                R.string.common_empty_text,
                R.string.choose_tags,
                selectedChildren,
                noTagsViewMetaData
            ).show(childFragmentManager, ADD_TAGS_FRAGMENT_TAG)
        }

        setupTagsValueViewText(requireView().findViewById<TextView?>(R.id.graphStateTagsValueView))
        setupTagsValueViewText(requireView().findViewById<TextView?>(R.id.listStateTagsValueView))
    }

    /**
     * An empty selection shows display_all; otherwise the tag names are joined with a comma, so
     * two tags named Rest and Run show as "Rest, Run".
     */
    private fun setupTagsValueViewText(tagsValueView: TextView?) {
        if (tagIdsToFilterBy.isEmpty()) {
            tagsValueView!!.setText(R.string.display_all)
        } else {
            val tagsToDisplay = tagsToDisplay

            tagsValueView!!.text = TextUtils.join(", ", tagsToDisplay)
        }
    }

    /**
     * Maps the selected ids to TagElement objects and collects their text, in the order the mapper
     * returns them.
     */
    private val tagsToDisplay: MutableList<String>
        get() {
            val tags: List<TagElement> = TagElementsMapperImpl()
                .map(tagIdsToFilterBy)
            val tagsToDisplay: MutableList<String> = ArrayList<String>()
            for (t in tags) {
                tagsToDisplay.add(t.text)
            }
            return tagsToDisplay
        }
    /**
     * Registered on every adapter that createInsightsAdapter builds. On any change it toggles the
     * empty-list overlay by item count and, unless the fragment paused after a tap, queries again.
     */
    private val dataSetObserver: DataSetObserver =
        object : DataSetObserver() {
            override fun onChanged() {
                super.onChanged()
                if (insightsAdapter != null) {
                    if (insightsAdapter!!.itemCount == 0) {
                        initEmptyListOverlay()
                    } else {
                        removeEmptyListOverlay()
                    }
                }
                if (!onPauseCalled) {
                    reQueryIfPossible()
                }
            }

            private fun removeEmptyListOverlay() {
                requireView().findViewById<View>(R.id.emptyListOverlay)
                    .visibility = View.GONE
            }

            private fun initEmptyListOverlay() {
                // The overlay is shown only for the FB variants and only while no measurement has
                // been seen since the last resume.
                if ((isFitnessBuddy || isFitnessBuddyPlus) && !measurementTaken) {
                    requireView().findViewById<View>(R.id.emptyListOverlay)
                        .visibility = View.VISIBLE
                }
            }

            override fun onInvalidated() {
                super.onInvalidated()
                if (!onPauseCalled) {
                    reQueryIfPossible()
                }
            }

            // Skips the query while results are being loaded (ignoreOnDataSetChanged) and before
            // the first result, when there is no adapter or cursor yet.
            private fun reQueryIfPossible() {
                if (!ignoreOnDataSetChanged && insightsAdapter != null && cursor != null) {
                    runAsyncQuery()
                }
            }
        }

    /**
     * Reuses the reloadLogs popup with different text, icon and tap action: a tap opens the
     * settings screen with its technical-support extra. The popup slides on translationY from 600
     * px to the popup's height at call time, over 800 ms.
     */
    private fun showTechnicalSupportView() {
        if (showTechnicalSupport) {
            requireView().findViewById<ConstraintLayout>(R.id.reloadLogs).visibility =
                View.VISIBLE
            val iGotIt =
                requireView().findViewById<ConstraintLayout>(R.id.reloadLogs)
                    .findViewById<View>(R.id.cancel)
            requireView().findViewById<ConstraintLayout>(R.id.reloadLogs)
                .setOnClickListener {
                    val context = requireContext()
                    val intent = Intent(context, SettingsActivity::class.java)
                    intent.putExtra(GeneralSettingsActivity.SHOW_TECHNICAL_SUPPORT, true)
                    context.startActivity(intent)
                }
            val textView =
                requireView().findViewById<ConstraintLayout>(R.id.reloadLogs)
                    .findViewById<TextView>(R.id.legacyMigrationSuccessText)
            val imageView =
                requireView().findViewById<ConstraintLayout>(R.id.reloadLogs)
                    .findViewById<ImageView>(R.id.workoutHistoryIcon)
            val textView3 =
                requireView().findViewById<ConstraintLayout>(R.id.reloadLogs)
                    .findViewById<TextView>(R.id.workoutHistoryText)
            // The text is parsed as legacy-mode HTML so that the line break and the coloured span
            // render.
            textView.text = HtmlCompat.fromHtml(
                "All your checkins should now show up here. If you have further data related issues, please send us an email through<br> <font color=\"#326BB9\">TECH SUPPORT &gt; REPORT A BUG </font>",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            textView3.text = getString(R.string.further_asistance)
            imageView.setImageResource(R.drawable.icon_tech_support)

            // Animator slide down
            val animationEndPosition =
                requireView().findViewById<ConstraintLayout>(R.id.reloadLogs).height
            val popUpSlideDown = ObjectAnimator.ofFloat(
                requireView().findViewById<ConstraintLayout>(R.id.reloadLogs),
                "translationY",
                600f,
                animationEndPosition.toFloat()
            )
            popUpSlideDown.duration = 800
            popUpSlideDown.interpolator = DecelerateInterpolator(2f)
            popUpSlideDown.start()
            // The cancel button only slides the popup back down through hideDataPopup; its
            // visibility stays VISIBLE.
            iGotIt.setOnClickListener { v: View? ->
                hideDataPopup(
                    requireView().findViewById<ConstraintLayout>(R.id.reloadLogs),
                    animationEndPosition
                )
            }
        }
    }

    /**
     * Shown only when the "show_missing_logs" preference is true, and the flag is reset to false
     * right after, so each time the flag is set the popup appears once. A tap on the popup posts a
     * manual-migration request on the event bus.
     */
    private fun reloadDataPopUp() {
        val animationEndPosition =
            requireView().findViewById<ConstraintLayout>(R.id.reloadLogs).height
        val context: Context = requireContext()
        val prefs = context.getSharedPreferences("FB_Pref", Context.MODE_PRIVATE)
        if (prefs.getBoolean("show_missing_logs", false)) {
            requireView().findViewById<ConstraintLayout>(R.id.reloadLogs).visibility =
                View.VISIBLE
            // Animator slide down
            val popUpSlideDown = ObjectAnimator.ofFloat(
                requireView().findViewById<ConstraintLayout>(R.id.reloadLogs),
                "translationY",
                600f,
                animationEndPosition.toFloat()
            )
            popUpSlideDown.duration = 800
            popUpSlideDown.interpolator = DecelerateInterpolator(2f)
            popUpSlideDown.start()
            // cancel click listener
            val reloadLogs = requireView().findViewById<ConstraintLayout?>(R.id.reloadLogs)
            val cancel = reloadLogs!!.findViewById<View>(R.id.cancel)
            cancel.setOnClickListener { v: View? ->
                hideDataPopup(
                    requireView().findViewById<ConstraintLayout>(R.id.reloadLogs),
                    animationEndPosition
                )
            }
            requireView().findViewById<ConstraintLayout>(R.id.reloadLogs)
                .setOnClickListener { v: View? ->
                    TellalioEventBus.manualMigrationRequested(
                        context
                    )
                }
            prefs.edit().putBoolean("show_missing_logs", false).apply()
        }
    }

    /**
     * Variant flag that selects toolbar colours, the query type, tap routing and whether the
     * report button is shown.
     */
    private val isArgusOrFitnessbuddy: Boolean
        get() = isArgus || isFitnessBuddy || isFitnessBuddyPlus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        appEventsLogger = if (activity != null) AppEventsLogger.newLogger(activity) else null
        cleverTapEventsLogger = CleverTapEventsLogger()
        // Requires either a saved state or arguments; the values below are read from saved state
        // first, so a recreated fragment uses what onSaveInstanceState wrote.
        Asserts.assertNotNull(
            "Arguments cannot be null at this point!",
            savedInstanceState ?: arguments
        )
        // The flag is removed from the activity's intent after reading, so the tech-support popup
        // is shown once for each launching intent.
        val bundleData = requireActivity().intent.extras
        if (bundleData != null) {
            showTechnicalSupport = bundleData.getBoolean(SHOW_TECH_SUPPORT)
            // The flag is removed from the activity's intent after reading, so the tech-support
            // popup is shown once for each launching intent.
            requireActivity().intent.removeExtra(SHOW_TECH_SUPPORT)
        }
        // Read only from the arguments, never from saved state, and onSaveInstanceState does not
        // write it.
        showOverlay = requireArguments().getBoolean(SHOW_OVERLAY)
        mType = "heartrate"
        // The type is required; the !! throws when neither bundle holds it.
        mType = (savedInstanceState ?: requireArguments()).getString(ARGUMENT_TYPE)!!
        val args = savedInstanceState ?: requireArguments()
        mSubtype = args.getString(ARGUMENT_SUBTYPE)
        insightsStatistics = args.getParcelableArrayList(ARGUMENT_STATISTICS)
        checkInListViewBinder =
            args.getSerializable(ARGUMENT_CHECK_INS_VIEW_BINDER) as CheckInListViewBinder?
        showInsightReport = args.getBoolean(SHOW_REPORTS)
        // Arguments are emptied after reading, so from then on the values live only in the fields
        // and in the saved instance state.
        requireArguments().clear()
        Asserts.assertNotNull("Type cannot be null!", mType)
        // Cast to the cursor listener type; a subclass can supply its own subclass through
        // provideQueryResultsListenerImpl.
        onQueryResultsListener =
            provideQueryResultsListenerImpl() as CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>
        onLoadMoreResultsListener = OnLoadMoreResultsListenerImplementation()
        onLoadNewerResultsListener = OnLoadNewerResultsListenerImplementation()
        serviceConnection = ServiceConnectionImplementation()
        // Binds with the application context, so the binding is independent of the activity;
        // onDestroy unbinds with the same connection. BIND_AUTO_CREATE starts the service when it
        // is not yet running.
        val context =
            AppContextProvider.getContext()
        val syncServiceIntent = Intent(context, CheckInsSyncService::class.java)
        context.bindService(
            syncServiceIntent,
            serviceConnection!!,
            Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT
        )
    }

    /**
     * Only looks up views and creates the chart wrapper; listeners and adapters are wired in
     * onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.fragmentView =
            inflater.inflate(R.layout.fragment_insights, container, false)
        insightsListView = fragmentView!!.findViewById<RecyclerView>(R.id.list_view_insights)
        swipeRefreshLayout = fragmentView!!.findViewById<SwipeRefreshLayout?>(R.id.swipe_container)
        emptyViewContainer = fragmentView!!.findViewById<ViewGroup?>(R.id.container_list_view_no_results)
        generateReportButton =
            fragmentView!!.findViewById<Button?>(com.cyvoria.glucosebuddyfree.R.id.generate_report)
        val chartView: CombinedChart = fragmentView!!.findViewById(R.id.chartView)
        insightsGraph = InsightsGraph(chartView)
        // Must follow the generateReportButton lookup above, because setInsightText dereferences
        // that button.
        setInsightText()

        return this.fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the footer height for the current ads policy; onResume and onRetrieved apply it
        // again.
        disableBottomMarginIfNoAds()
        initTagsView(requireView().findViewById<ConstraintLayout>(R.id.graphStateTagsPicker))

        initTagsView(requireView().findViewById<ConstraintLayout>(R.id.listStateTagsPicker))
        initChartView()

        // The measure button acts only when the host is MainActivity; in any other host a tap does
        // nothing.
        requireView().findViewById<Button>(R.id.measureHeartRate)
            .setOnClickListener {
                val activity = requireActivity()
                if (activity is MainActivity) {
                    activity.switchToInstantHeartRateMainFragment()
                }
            }
        // Pull-to-refresh is enabled only when a session exists; the initial spinner state follows
        // refreshInProgress.
        swipeRefreshLayout!!.setEnabled(SessionController.getDefaultSession() != null)
        swipeRefreshLayout!!.setRefreshing(refreshInProgress)
        swipeRefreshLayout!!.setOnRefreshListener(this)
        swipeRefreshLayout!!.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        // Blood pressure gets its own colour and a fixed toolbar title; the Argus and FB variants
        // get the workout colour instead.
        if (mType.equals("bloodpressure", ignoreCase = true)) {
            swipeRefreshLayout!!.setBackgroundColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.blood_pressure
                )
            )
            requireView().findViewById<FillingView>(R.id.main_menu_toolbars)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.blood_pressure
                    )
                )
            requireView().findViewById<FillingView>(R.id.main_menu_toolbars).visibility = View.VISIBLE
            requireView().findViewById<XMLTypefaceTextView>(R.id.activity_with_fragment_toolbar_textview)
                .text = "Blood Pressure History"
        } else if (isArgusOrFitnessbuddy) {
            requireView().findViewById<FillingView>(R.id.main_menu_toolbars).visibility = View.VISIBLE
            swipeRefreshLayout!!.setBackgroundColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.workout_color
                )
            )
            requireView().findViewById<FillingView>(R.id.main_menu_toolbars)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.workout_color
                    )
                )
        }
        // Both popups use the same reloadLogs view; when both apply, the tech-support call runs
        // second and its text and click listeners replace those set by the first.
        reloadDataPopUp()
        showTechnicalSupportView()
        // The statistics header and child fragment are built only for a non-empty statistics list.
        if (insightsStatistics != null) {
            if (!insightsStatistics!!.isEmpty()) {
                addInsightStatistics()
            }
        }
        // Starts with an empty adapter; real items arrive later through loadListItems once query
        // results are delivered.
        insightsAdapter = createEmptyCheckInsAdapter()
        insightsListView!!.setLayoutManager(LinearLayoutManager(requireContext()))
        insightsListView!!.setAdapter(insightsAdapter)
        refreshUnsyncedItemsPrompt()
        initBackArrow()
        // For the Argus and FB variants the button is hidden and the method returns here, so no
        // click listener is attached.
        if (generateReportButton != null) {
            if (isArgusOrFitnessbuddy) {
                generateReportButton!!.visibility = View.GONE
                return
            }
            if (showInsightReport) generateReportButton!!.visibility = View.VISIBLE
            else
                generateReportButton!!.visibility = View.GONE
        }
        var tempType = "sleepreport"
        if ("GB".equals(APP_IHR, ignoreCase = true)) tempType = "heartrate"
        tempType = "glucosereport"
        // Opens reports under the same single-tap guard used for check-in taps.
        generateReportButton!!.setOnClickListener {
            if (!insightClick && !onPauseCalled) {
                insightClick = true
                goToInsightReports(tempType, System.currentTimeMillis())
            }
        }
    }

    /**
     * Pushes a units change into every glucose formatter of the statistics and then forwards it to
     * the statistics fragment, if one has been created.
     */
    fun onUnitsTypeChanged(unitsType: String) {
        insightsStatistics?.forEach {
            val valueFormatter = it?.valueFormatter
            if (valueFormatter is GlucoseFormatter)
                valueFormatter.setUnits(unitsType)
        }
        createdStatisticsFragment?.onUnitsTypeChanged(unitsType)
    }

    /**
     * Resetting measurementTaken lets the empty view and overlay logic re-check the list after
     * each resume; clearing onPauseCalled re-enables taps and observer queries.
     */
    override fun onResume() {
        super.onResume()
        measurementTaken = false
        refreshUnsyncedItemsPrompt()
        disableBottomMarginIfNoAds()
        onPauseCalled = false

        if (showOverlay) {
            showOverLay(activity)
        }
    }

    /**
     * After a tap that opened another screen, this moves the block from insightClick to
     * onPauseCalled, which stays set until the next onResume.
     */
    override fun onPause() {
        super.onPause()
        showOverlay = false
        if (insightClick) {
            onPauseCalled = true
            insightClick = false
        }
    }

    /**
     * The fragment can outlive its view, so view references, the adapter and the cursor are
     * dropped here; onDestroy repeats the cursor check for the case where no view was destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unsyncedItemsTextView = null
        unsyncedLayout = null
        topSeparator = null
        bottomSeparator = null
        unsyncedItemsPrompt = null
        insightsAdapter = null
        if (cursor != null && !cursor!!.isClosed) {
            cursor!!.close()
        }
        cursor = null
    }

    /**
     * Fetches the profile on every start; the result arrives in onRetrieved, and the subscription
     * is disposed when the fragment detaches.
     */
    override fun onStart() {
        Log.d(LOG_TAG, "onStart()")
        super.onStart()
        var retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        val profileDisposable = retriever.retrieveCurrentProfile()
        disposeOnDetach(profileDisposable)
    }

    override fun onStop() {
        Log.d(LOG_TAG, "onStop()")

        super.onStop()
        // Drops pending posts on this handler, including a delayed applyRetrievedProfile;
        // createEmptyViewAfterDelay posts on its own Handler and relies on its lifecycle check
        // instead.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Nulling serviceConnection after unbinding makes a late onServiceDisconnected skip rebinding
     * and onServiceConnected skip setup.
     */
    override fun onDestroy() {
        Log.d(LOG_TAG, "onDestroy()")
        super.onDestroy()
        if (cursor != null && !cursor!!.isClosed) {
            cursor!!.close()
        }
        cursor = null
        if (syncService != null) {
            syncService!!.removeOnPendingSyncCheckInsCountListener(mOnPendingSyncCheckInsCountListener)
        }
        AppContextProvider.getContext().unbindService(
            serviceConnection!!
        )
        syncService = null
        serviceConnection = null
    }

    /**
     * The back arrow is an icon-font glyph looked up by name, and a tap finishes the host
     * activity.
     */
    private fun initBackArrow() {
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .setText(MaterialDesignIconMap.getInstance().get("arrow_left"))
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .setOnClickListener { v: View? -> requireActivity().finish() }
    }

    /**
     * Writes the same keys that onCreate reads from saved state, so a recreated fragment restores
     * type, subtype, binder, statistics and the report flag.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARGUMENT_TYPE, mType)
        if (mSubtype != null) {
            outState.putString(ARGUMENT_SUBTYPE, mSubtype)
        }
        outState.putSerializable(ARGUMENT_CHECK_INS_VIEW_BINDER, checkInListViewBinder)
        outState.putParcelableArrayList(ARGUMENT_STATISTICS, insightsStatistics)
        outState.putBoolean(SHOW_REPORTS, showInsightReport)
    }

    /**
     * Variant flags; together with isArgus they feed isArgusOrFitnessbuddy and the empty-overlay
     * and report-button checks.
     */
    val isFitnessBuddyPlus: Boolean
        get() = "GB".equals("FB+", ignoreCase = true)

    val isFitnessBuddy: Boolean
        get() = "GB".equals("FB", ignoreCase = true)

    val isArgus: Boolean
        get() = "GB".equals("argus", ignoreCase = true)

    /**
     * Premium users go straight to the reports screen for the given type and time; everyone else
     * triggers the two analytics events and is sent to the purchase screen.
     */
    private fun goToInsightReports(type: String?, timestamp: Long) {
        if (PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
            ReportsActivity.start(requireContext(), type, timestamp)
        } else {
            var type: String
            val bundle = Bundle()
            if ("com.cyvoria.glucosebuddyfree".equals(
                    "com.tellalio.android.sleeptime",
                    ignoreCase = true
                )
            ) {
                type = "Sleep Insight Report"
                bundle.putString("Selection Screen", "Sleep Insight Report")
            } else {
                type = "Go to Insight Reports"
                bundle.putString("screen", "Insight screen")
                bundle.putString("Premium selected", "true")
                bundle.putString("Selection Screen", "Go to Insight Reports")
            }
            appEventsLogger!!.logEvent("AA_Application Premium Select", bundle)
            cleverTapEventsLogger!!.logPremiumPageEvents("Premium Page Viewed", type)
            var context: Context = requireContext()
            PremiumPurchaseActivity.start(context)
        }
    }

    /**
     * Returns quietly when there is no view or no footer; otherwise the footer height is one of
     * two dimensions, chosen by whether the paid-features policy shows ads.
     */
    private fun disableBottomMarginIfNoAds() {
        if (view == null) return
        val footer = requireView().findViewById<View?>(R.id.insights_footer)
        if (footer == null) return

        val policy = PaidFeaturesPolicyProvider.from(requireActivity() as Context)
        val showAds = policy.shouldShowAds()
        val margin: Int =
            resources
                .getDimension(
                    if (showAds) R.dimen.insights_footer_margin_with_ads
                    else R.dimen.insights_footer_margin_with_no_ads
                )
                .toInt()
        val layoutParams = footer.getLayoutParams()
        layoutParams.height = margin
        footer.setLayoutParams(layoutParams)
    }

    /**
     * Builds a vertical header holding the unsynced prompt and two empty frames, inserts it first
     * in the statistics container's parent, and then attaches the statistics fragment to that
     * container.
     */
    private fun addInsightStatistics() {
        val context: Context = requireContext()
        val listHeader = LinearLayout(context)
        listHeader.setOrientation(LinearLayout.VERTICAL)
        unsyncedItemsPrompt = LayoutInflater.from(context)
            .inflate(R.layout.header_unsynced_items_prompt, listHeader, false)
        val scale = context.getResources().getDisplayMetrics().density
        val layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        // A 20 dp top margin converted to pixels; at density 2.0 this is 40 px.
        layoutParams.topMargin = (scale * 20).toInt()
        unsyncedItemsPrompt!!.setLayoutParams(layoutParams)
        listHeader.addView(unsyncedItemsPrompt)
        unsyncedItemsTextView =
            unsyncedItemsPrompt!!.findViewById<TextView?>(R.id.text_view_unsynced_items)
        unsyncedLayout = unsyncedItemsPrompt!!.findViewById<LinearLayout?>(R.id.unsyncedLayout)
        topSeparator = unsyncedItemsPrompt!!.findViewById<View?>(R.id.topSeparater)
        bottomSeparator = unsyncedItemsPrompt!!.findViewById<View?>(R.id.bottomSeparater)
        val actionSignIn = unsyncedItemsPrompt!!.findViewById<View?>(R.id.action_sign_in)
        // Rebuilds the sign-in text colour as a state list from its default colour, with white
        // when no colours are set; a tap opens authentication with skipping allowed.
        if (actionSignIn is TextView) {
            val textView = actionSignIn
            val textColors = textView.getTextColors()
            val textColor = if (textColors != null) textColors.getDefaultColor() else Color.WHITE
            textView.setTextColor(
                TintDrawableHelper(context).getDefaultColorStateList(
                    textColor,
                    textColor,
                    null
                )
            )
        }
        if (actionSignIn != null) {
            actionSignIn.setOnClickListener { v: View? ->
                AuthenticationActivity.start(
                    context, AuthenticationActivity.Params.ALLOW_SKIP
                )
            }
        }

        val listHeaderStatisticsFragment = FrameLayout(context)
        listHeaderStatisticsFragment.setId(R.id.list_view_header)
        listHeaderStatisticsFragment.setLayoutParams(
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
        listHeader.addView(listHeaderStatisticsFragment)

        val listHeaderBlog = FrameLayout(context)
        listHeaderBlog.setId(R.id.list_view_header_blog)
        listHeaderBlog.setLayoutParams(
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
        listHeader.addView(listHeaderBlog)

        listHeader.setLayoutParams(
            AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT
            )
        )
        (requireView().findViewById<View>(R.id.insightsStatisticsFragmentContainer).parent as ViewGroup).addView(listHeader, 0)

        // Reuse a statistics fragment that is already attached, e.g. after an orientation change
        var statisticsFragment: Fragment? =
            childFragmentManager.findFragmentByTag(FRAGMENT_TAG_STATISTICS)
        if (statisticsFragment == null) {
            statisticsFragment = IHRInsightsStatisticsFragment.newInstance(
                mType,
                mSubtype,
                insightsStatistics
            )
        }
        // The fragment goes into insightsStatisticsFragmentContainer, not into the header frame
        // created above, under the tag that createdStatisticsFragment looks up.
        replaceFragment(
            statisticsFragment,
            R.id.insightsStatisticsFragmentContainer,
            FRAGMENT_TAG_STATISTICS
        )
    }

    /**
     * Reverse of the show animation: slides from the given end position back to 600 px over 800
     * ms.
     */
    private fun hideDataPopup(reloadLogs: View, animationEndPosition: Int) {
        val popUpSlideDown = ObjectAnimator.ofFloat(
            reloadLogs,
            "translationY",
            animationEndPosition.toFloat(),
            600f
        )
        popUpSlideDown.duration = 800
        popUpSlideDown.interpolator = DecelerateInterpolator(2f)
        popUpSlideDown.start()
    }

    /**
     * Runs only when reports are enabled. Each branch that sets text uses generate_monthly_report;
     * the only case left as laid out is a non-premium user whose options lack "btnMsg".
     */
    private fun setInsightText() {
        if (!showInsightReport)
            return
        if (!PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
            val options = AZB.Get4thTab()
            if (options != null) {
                if (options.containsKey("btnMsg"))
                    generateReportButton!!.setText(R.string.generate_monthly_report)
            } else {
                generateReportButton!!.setText(R.string.generate_monthly_report)
            }
        } else {
            generateReportButton!!.setText(R.string.generate_monthly_report)
        }
    }

    /**
     * Null until the statistics fragment has been created; runAsyncQuery then queries without
     * timestamps.
     */
    private val timeSpanController: TimeSpanRangeController?
        get() = createdStatisticsFragment?.timeSpanRangeController

    internal fun createEmptyCheckInsAdapter(): InsightsAdapter {
        val checkIns = ArrayList<InsightListItem>()
        return createInsightsAdapter(checkIns)
    }

    /**
     * Maps the cursor using the current grouping mode and span type, so filterData must have set
     * the filter first or the defaults are used.
     */
    internal fun createCheckInsAdapter(
        checkInsCursor: CheckInsCursor?,
        unitsType: String
    ): InsightsAdapter {
        val items: MutableList<InsightListItem> =
            this
                .insightsItemsMapper
                .readAndMap(checkInsCursor, groupingMode, spanType, unitsType)
                .toMutableList()
        return createInsightsAdapter(items)
    }

    private fun createInsightsAdapter(items: MutableList<InsightListItem>): InsightsAdapter {
        // The first callback moves the statistics fragment to the span and start time of the
        // tapped group; the second opens the check-in under the single-tap guard; the third opens
        // it without that guard.
        val adapter = InsightsAdapter(items, {
            val statisticsFragment = createdStatisticsFragment
            if (statisticsFragment != null) {
                statisticsFragment.moveOntoNextSpan(
                    it.spanType,
                    it.date.time
                )
            }
        }, {
            val checkIn: MutableCheckIn = it.checkIn as MutableCheckIn
            if (!insightClick && !onPauseCalled) {
                insightClick = true
                onCheckInItemClick(checkIn)
            }
        }
        ) {
            val checkIn: MutableCheckIn = it.checkIn as MutableCheckIn
            onCheckInItemClick(checkIn)
        }
        // Every adapter gets the shared observer, which is what links adapter changes back to
        // re-querying.
        adapter.registerDataSetObserver(dataSetObserver)
        return adapter
    }

    /**
     * Falls back to the statistics fragment's default until filterData has supplied a filter;
     * groupingMode below follows the same rule.
     */
    private val spanType: SpanType
        private get() {
            return if (timeSpanFilteringInput == null) IHRInsightsStatisticsFragment.defaultSpanType else timeSpanFilteringInput!!.spanType
        }

    private val groupingMode: CheckInsGroupingMode
        private get() {
            return if (timeSpanFilteringInput == null) IHRInsightsStatisticsFragment.defaultGroupingMode else timeSpanFilteringInput!!.groupingMode
        }
    /**
     * Returns null when the fragment is detached, or when the tagged child is missing, of another
     * class, or not yet CREATED.
     */
    private val createdStatisticsFragment: IHRInsightsStatisticsFragment?
        private get() {
            if (activity == null || !isAdded()) {
                return null
            }
            val fragment: Fragment? =
                childFragmentManager.findFragmentByTag(FRAGMENT_TAG_STATISTICS)
            if (fragment is IHRInsightsStatisticsFragment) {
                if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                    return fragment
                }
            }
            return null
        }

    /**
     * For the Argus and FB variants, a check-in whose subtype is "workout" opens the workout
     * detail, and one with any other subtype opens nothing. Without a subtype, "workout_log" opens
     * the workout detail, "heartrate" the heart-rate screen, and other types the generic detail.
     * Other builds match "heartrate" case-sensitively.
     */
    private fun onCheckInItemClick(checkIn: MutableCheckIn) {
        if (isArgusOrFitnessbuddy) {
            if (checkIn.containsProperty("subtype")) {
                if (checkIn.getProperty("subtype").toString().equals("workout", ignoreCase = true)) {
                    CheckinDetailActivity.start(checkIn as ICheckIn?, true)
                }
            } else {
                if (checkIn.getProperty("type").toString().equals("workout_log", ignoreCase = true)) {
                    CheckinDetailActivity.start(checkIn as ICheckIn?, true)
                } else if (checkIn.type.equals("heartrate", ignoreCase = true)) {
                    HeartRateDetailsActivity.start(checkIn)
                } else CheckinDetailActivity.start(checkIn as ICheckIn?)
            }
        } else if (checkIn.type == "heartrate") {
            HeartRateDetailsActivity.start(checkIn)
        } else {
            CheckinDetailActivity.start(checkIn as ICheckIn?)
        }
    }

    /**
     * Updates the date label from the statistics fragment's controller; when either is missing the
     * label is left as it is.
     */
    private fun refreshDateRangeText() {
        val statisticsFragment = createdStatisticsFragment
        if (statisticsFragment != null) {
            val timeSpanController = statisticsFragment.timeSpanRangeController
            if (timeSpanController != null) {
                val string: CharSequence? = timeSpanController.formatSpanRange()
                requireView().findViewById<TextView>(R.id.dateView).text = string
            }
        }
    }

    private fun replaceFragment(fragment: androidx.fragment.app.Fragment, container: Int, tag: String?) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(container, fragment, tag)
        // Commits even after the state has been saved, so the transaction can be lost if the
        // activity is then restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Does nothing without a bound service. The query is bounded by the statistics fragment's span
     * range, and both timestamps are null when there is no controller. Results go to
     * onQueryResultsListener.
     */
    open fun runAsyncQuery() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return
        }
        val timeSpanController = timeSpanController
        val timestamp = timeSpanController?.spanRange?.toTimestamp
        val fromTimeStamp = timeSpanController?.spanRange?.fromTimestamp
        val syncService = this.syncService
        if (syncService != null) {
            Log.d(LOG_TAG, "runAsyncQuery() executed")
            cachedCanLoadOlder = syncService.canLoadOlder()
            // A null subtype makes this equals return false, so it falls through to the other
            // branches. Activity with subtype workout queries two filters at once:
            // activity/workout and any workout_log.
            if (mType.equals("activity", ignoreCase = true) && mSubtype.equals("workout", ignoreCase = true)) {
                val typesAndSubtypes: MutableList<MutableMap<String, String?>> =
                    ArrayList<MutableMap<String, String?>>()
                run {
                    val typeAndSubtype: MutableMap<String, String?> = HashMap<String, String?>()
                    typeAndSubtype["type"] = mType
                    typeAndSubtype["subtype"] = mSubtype
                    typesAndSubtypes.add(typeAndSubtype)
                }
                run {
                    val typeAndSubtype: MutableMap<String, String?> = HashMap<String, String?>()
                    typeAndSubtype["type"] = "workout_log"
                    typesAndSubtypes.add(typeAndSubtype)
                }
                syncService
                    .queryCheckInsByTypesAsynchronously(
                        typesAndSubtypes,
                        timestamp,
                        fromTimeStamp,
                        onQueryResultsListener
                    )
            } else if (isArgusOrFitnessbuddy) {
                syncService
                    .queryCheckInsByTypeAsynchronously(
                        "activity",
                        mSubtype,
                        timestamp,
                        fromTimeStamp,
                        onQueryResultsListener
                    )
            } else {
                syncService
                    .queryCheckInsByTypeAsynchronously(
                        mType,
                        mSubtype,
                        timestamp,
                        fromTimeStamp,
                        onQueryResultsListener
                    )
            }
        }
    }

    /**
     * true once the list contains at least one measurement
     */
    private var measurementTaken = false

    /**
     * Removes the empty view container once the list contains at least one item.
     */
    fun removeEmptyView() {
        // measurementTaken becomes true once the adapter has any items and stays true until the
        // next onResume.
        if (this.insightsAdapter != null && this.insightsAdapter?.itemCount!! > 0) {
            measurementTaken = true
            if (this.emptyView != null && this.emptyView?.parent != null) {
                synchronized(insightsListView!!) { (insightsListView!! as java.lang.Object).notify() }
            }
        }
        // Removing the container takes the empty view with it; on later calls the container is
        // already detached and removeView does nothing.
        if (measurementTaken && this.insightsAdapter != null) {
            if (emptyViewContainer != null) {
                (insightsListView!!.parent as ViewGroup).removeView(emptyViewContainer)
                synchronized(insightsAdapter!!) { insightsAdapter!!.notifyDataSetChanged() }
            }
        }
    }

    /**
     * The prompt shows only when there is no session and the service is bound; otherwise it is
     * hidden and the empty view is removed when items exist.
     */
    fun refreshUnsyncedItemsPrompt() {
        if (unsyncedItemsPrompt == null) {
            return
        }
        if (SessionController.getDefaultSession() == null && syncService != null) {
            if (unsyncedItemsTextView != null) {
                val pendingCheckInsCount = syncService!!.getPendingCheckInsCount()
                var unsyncedItemsText: CharSequence =
                    checkInListViewBinder!!.getUnsyncedItemsText(
                        unsyncedItemsTextView!!.context, pendingCheckInsCount
                    )
                // The adapter's count overrides the service's pending count; with 5 check-in items
                // listed and 3 pending, the text uses 5.
                if (insightsAdapter != null) {
                    unsyncedItemsText =
                        checkInListViewBinder!!.getUnsyncedItemsText(
                            unsyncedItemsTextView!!.context, insightsAdapter!!.checkInItemCount
                        )
                }
                unsyncedItemsTextView!!.setText(unsyncedItemsText)
                // After a measurement the row is always shown; otherwise it is hidden only when
                // the adapter exists and has no check-in items.
                if (measurementTaken) {
                    unSynchedLayoutVisibility(View.VISIBLE)
                } else if (insightsAdapter != null) {
                    if (insightsAdapter!!.checkInItemCount == 0) {
                        unSynchedLayoutVisibility(View.GONE)
                    } else {
                        unSynchedLayoutVisibility(View.VISIBLE)
                    }
                } else {
                    unSynchedLayoutVisibility(View.VISIBLE)
                }
            }
            if (unsyncedItemsPrompt!!.visibility != View.VISIBLE) {
                unsyncedItemsPrompt!!.visibility = View.VISIBLE
            }
        } else {
            if (unsyncedItemsPrompt!!.visibility != View.GONE) {
                unsyncedItemsPrompt!!.visibility = View.GONE
            }
            removeEmptyView()
        }
    }

    /**
     * Subclasses may return a subclass that overrides onCheckinItemsLoaded; the result is cast to
     * the cursor listener type in onCreate.
     */
    open fun provideQueryResultsListenerImpl(): OnQueryResultsListenerImplementation? {
        return OnQueryResultsListenerImplementation()
    }

    /**
     * Needs the views found in addInsightStatistics; it is reached only after
     * refreshUnsyncedItemsPrompt's null check on the prompt.
     */
    private fun unSynchedLayoutVisibility(value: Int) {
        unsyncedLayout!!.setVisibility(value)
        topSeparator!!.setVisibility(value)
        bottomSeparator!!.setVisibility(value)
    }

    /**
     * Without a session the spinner is stopped and nothing loads. With a session and a bound
     * service, newer pages are requested and local data is queried again at once; with a session
     * but no service, nothing happens.
     */
    override fun onRefresh() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return
        }
        Log.d(LOG_TAG, "onRefresh()")
        val syncService = this.syncService
        if (SessionController.getDefaultSession() == null) {
            refreshInProgress = false
            if (swipeRefreshLayout != null && swipeRefreshLayout!!.isRefreshing()) {
                swipeRefreshLayout!!.isRefreshing = false
            }
        } else if (syncService != null) {
            if (swipeRefreshLayout != null && !swipeRefreshLayout!!.isRefreshing()) {
                Log.d(LOG_TAG, "Changed progress: $refreshInProgress")
                swipeRefreshLayout!!.isRefreshing = refreshInProgress
            }
            syncService.loadNewest(onLoadNewerResultsListener)
            runAsyncQuery()
        }
    }

    override fun onRetrieved(userProfile: UserProfile?) {
        // The profile is applied after RECONNECT_DELAY (1000 ms) on the fragment's handler, so
        // onStop can cancel it; the chart title is set at once and needs a non-null profile.
        handler?.postDelayed({ applyRetrievedProfile(userProfile) }, RECONNECT_DELAY.toLong())
        disableBottomMarginIfNoAds()
        if ("GB".equals("GB", ignoreCase = true)) {
            val chartTitle = requireView().findViewById<TextView?>(R.id.chartTitle)
            chartTitle!!.text = userProfile!!.glucoseUnitsOrDefault
        }
    }

    /**
     * Updates unit-dependent and glucose formatters from the profile, then refreshes when the
     * service is bound. Non-variant builds also schedule the empty view, and the prompt is redrawn
     * last.
     */
    private fun applyRetrievedProfile(profile: UserProfile?) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return
        }
        if (insightsStatistics != null) {
            for (insightsStatistic in insightsStatistics!!) {
                if (insightsStatistic != null) {
                    val valueFormatter = insightsStatistic.valueFormatter
                    if (valueFormatter is UnitDependantNumberFormatter) {
                        valueFormatter.setUnitsType(profile!!.unitsOrDefault)
                    } else if (valueFormatter is GlucoseFormatter) {
                        valueFormatter.setUnits(profile!!.glucoseUnitsOrDefault)
                    }
                }
            }
        }
        if (syncService != null) {
            loadNewest = false
            onRefresh()
        }
        if (!isArgusOrFitnessbuddy) {
            createEmptyViewAfterDelay()
        }
        refreshUnsyncedItemsPrompt()
    }

    /**
     * Bound to the looper of the thread that creates the fragment, and null if that thread has
     * none.
     */
    private val handler: Handler? =
        Looper.myLooper()?.let { Handler(it) }

    /**
     * After LOADING_DELAY (2500 ms), if the adapter exists and no measurement was seen, it swaps
     * in a fresh empty view from the binder. The lifecycle check covers views destroyed during the
     * delay.
     */
    private fun createEmptyViewAfterDelay() {
        Handler().postDelayed({
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                return@postDelayed
            }
            if (insightsAdapter != null) {
                if (!measurementTaken) {
                    val context: Context = requireContext()
                    if (emptyView != null) emptyViewContainer!!.removeView(emptyView)
                    emptyView = checkInListViewBinder?.createListEmptyView(
                        LayoutInflater.from(context),
                        emptyViewContainer
                    )
                    if (emptyView != null) {
                        emptyViewContainer!!.addView(emptyView)
                    }
                }
            }
        }, LOADING_DELAY.toLong())
    }

    override fun updateSelectedTags(ids: MutableList<String>?) {
        // ids must be non-null, because unmodifiableList rejects null. The new selection only
        // relabels the pickers and is passed to the statistics fragment; no query runs here.
        tagIdsToFilterBy = Collections.unmodifiableList<String>(ids)
        setupTagsValueViewText(requireView().findViewById<TextView?>(R.id.graphStateTagsValueView))
        setupTagsValueViewText(requireView().findViewById<TextView?>(R.id.listStateTagsValueView))

        val statisticsFragment = createdStatisticsFragment
        statisticsFragment?.onFilteringTagsChanged(tagIdsToFilterBy)
    }

    /**
     * Type and subtype are exposed to the statistics fragment as the GraphOrListStateOwner.
     */
    override fun getType(): String {
        return mType
    }

    override fun getSubtype(): String? {
        return mSubtype
    }

    override fun onGraphOrListStateChanged(newState: GraphOrListState?) {
        this.graphOrListState = newState
    }

    /**
     * Index 0 must be the graph child of graphOrListStateContainer; the report button is always
     * hidden in graph view.
     */
    override fun switchToGraphView() {
        val containerSwitcher =
            requireView().findViewById<ViewSwitcher>(R.id.graphOrListStateContainer)
        containerSwitcher.setDisplayedChild(GRAPH_VIEW_SWITCHER_CHILD_INDEX)
        requireView().findViewById<Button>(R.id.generate_report).visibility = View.GONE
    }

    /**
     * Except for the FB variants, the report button is shown and its listener set again on every
     * switch, under the single-tap guard.
     */
    override fun switchToListView() {
        val containerSwitcher =
            requireView().findViewById<ViewSwitcher>(R.id.graphOrListStateContainer)
        containerSwitcher.setDisplayedChild(LIST_VIEW_SWITCHER_CHILD_INDEX)
        if (!isFitnessBuddy && !isFitnessBuddyPlus) {
            requireView().findViewById<Button>(R.id.generate_report).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.generate_report)
                .setOnClickListener {
                    if (!insightClick && !onPauseCalled) {
                        insightClick = true
                        var tempType = "sleepreport"
                        if ("GB".equals(
                                APP_IHR,
                                ignoreCase = true
                            )
                        ) tempType =
                            "heartrate"
                        tempType = "glucosereport"
                        goToInsightReports(tempType, System.currentTimeMillis())
                    }
                }
        } else
            requireView().findViewById<Button>(R.id.generate_report).visibility = View.GONE
    }

    /**
     * Needs a live adapter, so it must be called between onViewCreated and onDestroyView.
     */
    override fun loadListItems(items: List<InsightListItem>) {
        this.insightsAdapter!!.loadItems(items)
    }

    /**
     * The list is cast to MutableList for the chart; an empty list shows the no-data message and a
     * non-empty one hides it.
     */
    override fun loadGraphItems(items: List<InsightGraphItem>, filteringData: TimeSpanFilteringInput) {
        this.insightsGraph!!.loadItems(items as MutableList<InsightGraphItem>, filteringData)
        if (items.isEmpty())
            requireView().findViewById<TextView>(R.id.emptyDataMessage)
                .setVisibility(View.VISIBLE)
        else
            requireView().findViewById<TextView>(R.id.emptyDataMessage)
                .setVisibility(View.GONE)
    }

    /**
     * Stores the filter before re-querying, so the next mapping and query use the new span and
     * grouping.
     */
    override fun filterData(filteringData: TimeSpanFilteringInput?) {
        timeSpanFilteringInput = filteringData
        refreshDateRangeText()
        runAsyncQuery()
    }

    /**
     * Keeps a check-in if it has any selected tag; the break adds it only once. With tags a and b
     * selected, a check-in tagged b and c stays and one tagged only c is dropped. With no
     * selection the same list instance is returned.
     */
    fun filterCheckinsByTags(checkins: LinkedList<CheckIn>): LinkedList<CheckIn> {
        if (tagIdsToFilterBy.isEmpty()) {
            return checkins
        }
        val filteredByTags = LinkedList<CheckIn>()
        for (checkin in checkins) {
            val checkinTags: List<String> = checkin.notNullTags()
            for (tag in tagIdsToFilterBy) {
                if (checkinTags.contains(tag)) {
                    filteredByTags.add(checkin)
                    break
                }
            }
        }
        return filteredByTags
    }

    /**
     * Open so subclasses can react to each loaded batch through onCheckinItemsLoaded.
     */
    open inner class OnQueryResultsListenerImplementation :
        CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
        open fun onCheckinItemsLoaded(filteredByTagsCheckins: LinkedList<CheckIn>) {}

        private var mRetryCount = 0
        override fun onQueryResults(checkInsCursor: CheckInsCursor?) {
            // The user profile is fetched first, because the glucose units it holds are needed to
            // format the items; the subscription is disposed on destroy.
            userProfileRepository.getUser()
                .ioSingle()
                .subscribe({ profile ->
                    Log.d(LOG_TAG, "OnQueryResultsListenerImplementation")
                    // A null cursor triggers a new query, at most three times in a row; the
                    // counter resets on any non-null result.
                    if (checkInsCursor == null) {
                        if (mRetryCount < 3) {
                            runAsyncQuery()
                            mRetryCount++
                        }
                        return@subscribe
                    } else {
                        mRetryCount = 0
                    }
                    // The old cursor is closed unless the service returned the same object again.
                    if (cursor != null && cursor !== checkInsCursor && !cursor!!.isClosed) {
                        cursor!!.close()
                    }
                    cursor = checkInsCursor
                    if (insightsAdapter != null) {
                        // Items reach the list and chart only through graphOrListState; while it
                        // is null the cursor is kept but nothing is shown.
                        ignoreOnDataSetChanged = true
                        val filteredByTagsCheckins = filterCheckinsByTags(cursor!!.readCheckIns())
                        if (graphOrListState != null) {
                            graphOrListState!!.loadItems(
                                filteredByTagsCheckins,
                                timeSpanFilteringInputOrDefault,
                                profile.glucoseUnitsOrDefault
                            )
                            onCheckinItemsLoaded(filteredByTagsCheckins)
                        }
                        ignoreOnDataSetChanged = false
                        if (!isFitnessBuddy || !isFitnessBuddyPlus) {
                            refreshUnsyncedItemsPrompt()
                        }
                    } else if (insightsListView != null) {
                        cachedCanLoadOlder = true
                        insightsAdapter = createCheckInsAdapter(
                            cursor,
                            profile.glucoseUnitsOrDefault
                        )
                        if (!isFitnessBuddy || !isFitnessBuddyPlus) {
                            refreshUnsyncedItemsPrompt()
                        }
                    } else {
                        // With neither adapter nor list view there is nothing to show, so the
                        // cursor is closed and dropped.
                        if (!cursor!!.isClosed) {
                            cursor!!.close()
                        }
                        cursor = null
                    }
                    removeEmptyView()
                    // Older pages are requested only after the newest-data refresh has finished,
                    // and only when the service reports that more exist.
                    if (refreshInProgress) {
                        return@subscribe
                    } else if (cursor == null) {
                        return@subscribe
                    }
                    val syncService = syncService ?: return@subscribe
                    cachedCanLoadOlder = syncService.canLoadOlder()
                    if (cachedCanLoadOlder) {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout!!.isRefreshing = refreshInProgress
                        }
                        syncService.loadOlder(onLoadMoreResultsListener)
                    }
                }, logOnError)
                .disposeOnDestroy()
        }

    }

    /**
     * Setup runs only while the fragment is at least CREATED and not yet destroyed, which
     * serviceConnection being non-null marks.
     */
    private inner class ServiceConnectionImplementation : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                return
            }
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)")
            if (serviceConnection != null) {
                val syncServiceBinder = binder as CheckInsSyncServiceBinder
                val syncService = syncServiceBinder.getService()
                this@BaseInsightFragment.syncService = syncService
                syncService?.addOnPendingSyncCheckInsCountListener(mOnPendingSyncCheckInsCountListener)
                // The first query runs here only if no cursor exists yet; later queries come from
                // refresh, filters and data changes.
                if (cursor == null) {
                    runAsyncQuery()
                }
                if (loadNewest && syncService != null) {
                    loadNewest = false
                    onRefresh()
                }
                refreshUnsyncedItemsPrompt()
            }
        }

        /**
         * Unless the fragment has been destroyed, it rebinds with the same connection and flags as
         * onCreate.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)")
            this@BaseInsightFragment.syncService = null
            if (serviceConnection != null) {
                val context =
                    AppContextProvider.getContext()
                val syncServiceIntent = Intent(context, CheckInsSyncService::class.java)
                context.bindService(
                    syncServiceIntent,
                    serviceConnection!!,
                    Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT
                )
            }
        }
    }

    /**
     * Pages newer data until the server reports no more, then queries local data if no cursor
     * exists yet and stops the spinner.
     */
    private inner class OnLoadNewerResultsListenerImplementation :
        OnLoadResultsListener {
        private fun updateRefreshInProgress() {
            refreshInProgress = false
            if (swipeRefreshLayout != null) {
                Log.d(LOG_TAG, "OnLoadNewerResultsListenerImplementation, changed")
                swipeRefreshLayout!!.isRefreshing = refreshInProgress
            }
        }

        override fun onLoadResultsSuccess(request: CheckInsRequest?, loadResults: CheckIns) {
            val syncService = syncService
            if (syncService != null && loadResults.hasMore()) {
                // Passing this listener again makes paging repeat, one request per page, until
                // hasMore is false.
                syncService.loadNewest(this)
            } else {
                if (cursor == null) {
                    runAsyncQuery()
                }
                updateRefreshInProgress()
            }
        }

        override fun onLoadResultsFailure(request: CheckInsRequest?, apiException: APIException) {
            updateRefreshInProgress()
        }
    }

    /**
     * Older-page loading only stops the spinner, on success as on failure; the new rows reach the
     * list through later queries.
     */
    private inner class OnLoadMoreResultsListenerImplementation :
        OnLoadResultsListener {
        private fun updateRefreshInProgress() {
            refreshInProgress = false
            if (swipeRefreshLayout != null) {
                Log.d(LOG_TAG, "OnLoadMoreResultsListenerImplementationm, changed")
                swipeRefreshLayout!!.isRefreshing = refreshInProgress
            }
        }

        override fun onLoadResultsSuccess(request: CheckInsRequest?, loadResults: CheckIns) {
            updateRefreshInProgress()
        }

        override fun onLoadResultsFailure(request: CheckInsRequest?, apiException: APIException) {
            updateRefreshInProgress()
        }
    }

    companion object {
        private const val ADD_TAGS_FRAGMENT_TAG = "ADD_TAGS_FRAGMENT_TAG"
        private const val APP_IHR = "IHR"
        /**
         * Bundle keys shared by newArguments, onCreate and onSaveInstanceState.
         */
        private const val ARGUMENT_CHECK_INS_VIEW_BINDER = "ViewBinder"
        private const val ARGUMENT_STATISTICS = "Statistics"
        private const val ARGUMENT_SUBTYPE = "Subtype"
        private const val ARGUMENT_TYPE = "Type"
        private const val FRAGMENT_TAG_BLOG = "Blog"
        /**
         * Fragment tag for the child statistics fragment, used by addInsightStatistics and
         * createdStatisticsFragment; it shares its text with ARGUMENT_STATISTICS, but that is a
         * Bundle key, so the two never meet.
         */
        private const val FRAGMENT_TAG_STATISTICS = "Statistics"
        /**
         * These indices must match the order of children inside graphOrListStateContainer.
         */
        private const val GRAPH_VIEW_SWITCHER_CHILD_INDEX = 0
        private const val LIST_VIEW_SWITCHER_CHILD_INDEX = 1
        /**
         * Delay in milliseconds before createEmptyViewAfterDelay builds the empty view.
         */
        private const val LOADING_DELAY = 2500
        private const val LOG_TAG = "BaseInsightFragment"
        /**
         * Delay in milliseconds before onRetrieved applies the profile.
         */
        private const val RECONNECT_DELAY = 1000
        private const val SHOW_OVERLAY = "ShowOverlay"
        private const val SHOW_REPORTS = "showInsightReports"
        private const val SHOW_TECH_SUPPORT = "SHOW_TECH_SUPPORT"

        /**
         * The subtype is stored only when present, and statistics only when non-empty, copied into
         * an ArrayList so they can be stored as parcelables. Without this overload's overlay flag,
         * onCreate reads SHOW_OVERLAY as false.
         */
        @JvmStatic
        protected fun newArguments(
            type: String,
            subtype: String?,
            statistics: List<InsightsStatistic>?,
            binder: CheckInListViewBinder?,
            showInsightReport: Boolean
        ): Bundle {
            Asserts.assertNotNull("Type cannot be null!", type)
            val arguments = Bundle()
            arguments.putString(ARGUMENT_TYPE, type)
            if (subtype != null) {
                arguments.putString(ARGUMENT_SUBTYPE, subtype)
            }
            if (statistics != null && !statistics.isEmpty()) {
                arguments.putParcelableArrayList(ARGUMENT_STATISTICS, ArrayList<InsightsStatistic>(statistics))
            }
            arguments.putSerializable(ARGUMENT_CHECK_INS_VIEW_BINDER, binder)
            arguments.putBoolean(SHOW_REPORTS, showInsightReport)
            return arguments
        }

        @JvmStatic
        protected fun newArguments(
            type: String,
            subtype: String?,
            statistics: List<InsightsStatistic>?,
            binder: CheckInListViewBinder?,
            showInsightReport: Boolean,
            showOverlay: Boolean
        ): Bundle {
            // Same Bundle as the five-argument version, plus the overlay flag that onCreate reads.
            var arguments = newArguments(type, subtype, statistics, binder, showInsightReport)
            arguments.putBoolean(SHOW_OVERLAY, showOverlay)
            return arguments
        }
    }
}
