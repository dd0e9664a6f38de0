/*
 * Shows the user's check-ins as day sections in a sticky-header list with paged loading, plus a
 * daily stats header and a timeline strip, and sends taps on entries to detail or edit screens. It
 * acts as the view for GlucosePresenter. Lifecycle callbacks, pull-to-refresh, scroll paging,
 * sticky-header changes and local broadcasts are passed to the presenter, which calls back through
 * the GlucoseContract.View methods to fill the adapter, header and timeline. The filter button
 * opens FiltersActivity with the current selection. The returned FilterData becomes a date range,
 * type, subtype and tag lists and a short label, and all of it goes back to the presenter. The
 * adapter, presenter and preferences are created in onViewCreated, and later callbacks dereference
 * them without further checks.
 */
package com.tellalio.android.argus.glucose

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.tellalio.android.ProviderCodeSetUpActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity
import com.tellalio.android.argus.addmulticheckin.FoodSelectionMode
import com.tellalio.android.argus.addmulticheckin.ui.CheckInItemViewType
import com.tellalio.android.argus.addmulticheckin.ui.FoodCheckInItem
import com.tellalio.android.argus.addmulticheckin.ui.MultiFoodCheckInItem
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.chat.UnreadChatCommentsCounter
import com.tellalio.android.argus.check_ins.CheckinDetailActivity
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory
import com.tellalio.android.argus.glucose.adapter.CheckinItemBinder
import com.tellalio.android.argus.glucose.adapter.CheckinsAdapter
import com.tellalio.android.argus.glucose.adapter.DaySection
import com.tellalio.android.argus.glucose.customview.GlucoseHeaderView
import com.tellalio.android.argus.glucose.customview.TimelineView
import com.tellalio.android.argus.glucose.customview.timeline.TimelineDot
import com.tellalio.android.argus.glucose.dataclass.GBTags
import com.tellalio.android.argus.glucose.dataclass.IntentValue
import com.tellalio.android.argus.glucose.dataclass.SubTypes
import com.tellalio.android.argus.glucose.model.stats.DailyStats
import com.tellalio.android.argus.main_menu.CGMActivity
import com.tellalio.android.argus.migration.resync_settings.ResyncActivity
import com.tellalio.android.argus.migration.resync_widget.ResyncWidget
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters
import com.tellalio.android.argus.preferences.ProjectPreferences
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl
import com.tellalio.android.argus.tutorial.GBTutorialActivity
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.LoggingActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.activity.UpgradeStarterKitActivity
import com.facebook.appevents.AppEventsLogger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.zakariya.stickyheaders.PagedLoadScrollListener
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

class GlucoseFragment : DisposableFragment(), GlucoseContract.View {

    private lateinit var prefs: SharedPreferences
    private lateinit var projectPrefs: ProjectPreferences
    /**
     * Created once in initCheckinsAdapter. showCheckins clears and refills it, and appendCheckins
     * adds each further page.
     */
    private lateinit var checkinsAdapter: CheckinsAdapter
    /**
     * Created on the first call to logFacebookEvent. Once it is set, that method skips logging, so
     * the initiate event is logged at most once per fragment instance.
     */
    private var mEventsLogger: AppEventsLogger? = null
    private var dialogUtils: DialogUtils? = null
    /**
     * Holds the notifier from the most recent onLoadMore call. appendCheckins reports every result
     * through it, so the paging listener knows whether to ask for more. It stays null until the
     * first page request.
     */
    var loadCompleteListener: PagedLoadScrollListener.LoadCompleteNotifier? = null
    /**
     * Set to this in onViewCreated and passed as the fragment that FiltersActivity.startForResult
     * launches from.
     */
    private var activityReference: GlucoseFragment? = null
    /**
     * Counts day sections, not individual check-ins, as of the latest showCheckins.
     * initFirstLaunch passes the current value to the tutorial screen.
     */
    var checkInsCount = 0
    var presenter: GlucosePresenter? = null
    private var emptyObserver: RVEmptyObserver? = null

    /**
     * types, subTypes, tags, selectedDate and selectedCheckInSubTypes hold the current filter
     * selection. Each FiltersActivity result replaces them, and a tap on the filter button sends
     * them back in IntentValue. selectedDate is only ever set to one of the range keys below, and
     * it stays empty until the first result arrives.
     */
    var types: ArrayList<String> = ArrayList()
    var subTypes: ArrayList<String> = ArrayList()
    var selectedCheckInSubTypes: ArrayList<SubTypes> = ArrayList()
    var tags: ArrayList<String> = ArrayList()
    var selectedDate: String = ""
    /**
     * Copy of the sections last given to showAllCheckins. It is the source that getAllTags scans.
     */
    private val tagsCheckin = ArrayList<DaySection>()
    /**
     * Display label for a single selected type, set by setfilterText. onActivityResult compares it
     * with "Display All" to decide whether to show "Custom".
     */
    var type: String = ""
    /**
     * tagsList, typeList, checkinTags and checkInSubTypes are rebuilt from scratch by getAllTags
     * every time it runs on a non-empty list.
     */
    var tagsList: ArrayList<String> = ArrayList()
    var typeList: ArrayList<String> = ArrayList()
    var checkinTags: ArrayList<GBTags> = ArrayList()
    var checkInSubTypes = ArrayList<SubTypes>()

    companion object {
        private const val TAG = "GlucoseFragment"
        // Passed as the threshold argument of PagedLoadScrollListener in setupEndlessScrolling.
        private const val VISIBLE_CHECKIN_TRESHOLD = 5
        private const val PREF_PREMIUM_KIT = "GB_PREMIUM_KIT"
        private const val HAVE_PROMO_CODE = "HavePromoCode"
        // Name of the SharedPreferences file that stores the starter-kit flag read in
        // showStarterKit.
        var PREF = "GB_Preferences"
        private const val INTENT_VALUE = "INTENT_VALUE"
        private const val LAST_START_DATE = "LAST_START_DATE"
        // lastStartDate and lastEndDate live in the companion, so the last custom range survives
        // across fragment instances in the same process. They are stored as dd/MM/yyyy text and
        // offered back to FiltersActivity.
        var lastStartDate = ""
        private const val LAST_END_DATE = "LAST_END_DATE"
        var lastEndDate = ""
        // The five constants below are the keys looked up in FilterData.dateRangeMap and stored
        // into selectedDate.
        private const val DISPLAY_ALL = "all"
        private const val CUSTOM = "custom"
        private const val WEEK = "week"
        private const val MONTH = "month"
        private const val YEAR = "year"

        fun newInstance(): GlucoseFragment {
            return GlucoseFragment()
        }
    }

    /**
     * Reloads through the presenter on the "checkin" and "profileUpdated" broadcasts registered in
     * onViewCreated. Broadcasts that arrive while the presenter is null are ignored.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (presenter != null) {
                presenter!!.onRefresh()
            }
        }
    }

    /**
     * Registered for both actions in onStart and removed in onStop, so these changes reach the
     * presenter only while the fragment is started. Any other action is ignored.
     */
    private val googleFitReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (presenter != null) {
                if (intent.action == "GOOGLE_FIT_DISABLED") {
                    presenter!!.onGoogleFitDisabled()
                } else if (intent.action == "GOOGLE_FIT_ENABLED") {
                    presenter!!.onGoogleFitEnabled()
                }
            }
        }
    }

    /**
     * Lazy so that requireActivity runs on first use, after the fragment is attached. The same
     * instance then serves every register and unregister call below.
     */
    private val localBroadcastManager by lazy {
        LocalBroadcastManager
            .getInstance(requireActivity())
    }

    /**
     * This method and the other header methods below look up GlucoseHeaderView each time and
     * delegate to it, so they need the fragment's view to exist.
     */
    override fun hideEstimatedA1C() {
        val glucoseHeaderView = requireView().findViewById<GlucoseHeaderView>(R.id.glucose_header_view)
        glucoseHeaderView.hideEstimatedA1C()
    }

    /**
     * Forwards the count only when the hosting activity implements UnreadChatCommentsCounter.
     * Otherwise the count is dropped.
     */
    override fun setUnreadChatCommentsCount(count: String) {
        val activity = requireActivity()
        if (activity is UnreadChatCommentsCounter) {
            activity.setUnreadChatCommentsCount(count)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_glucose, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        UiUtils.changeDrawableBackground(
            requireView().findViewById<View>(R.id.arcView) as LinearLayout,
            activity,
            R.color.white
        )

        KeyboardUtils.hideKeyboard(activity)
        // The layout manager is built first because both the sticky-header callback and the paging
        // listener attach to it.
        val stickyHeaderLayoutManager: StickyHeaderLayoutManager = setupStickyLayout()

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view_checkins)
        recyclerView.layoutManager = stickyHeaderLayoutManager
        // The presenter must exist before the adapter streams, the paging listener, the refresh
        // listener and the broadcasts can fire, because all of them call it with !!.
        presenter = GlucosePresenter(activity, this)
        initCheckinsAdapter()

        // prefs and projectPrefs are lateinit. They must be set before showStarterKit reads them
        // at the end of this method.
        prefs = requireActivity().getSharedPreferences(PREF, Context.MODE_PRIVATE)
        projectPrefs = ProjectPreferencesImpl()
        setupEndlessScrolling(stickyHeaderLayoutManager)
        // Called after the listeners are attached, so the first results from the presenter land in
        // a ready adapter.
        presenter!!.onViewCreated()

        activityReference = this

        val addGlucoseButton = requireView().findViewById<RelativeLayout>(R.id.addGlucose)
        // Logs the initiate event (at most once), locks the button through
        // UiUtils.temporaryLockView and opens LoggingActivity.
        addGlucoseButton.setOnClickListener {
            logFacebookEvent()
            UiUtils.temporaryLockView(requireView().findViewById(R.id.addGlucose))
            val glucoseLog =
                Intent(requireActivity(), LoggingActivity::class.java)
            startActivity(glucoseLog)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView)
            .setColorSchemeResources(
                R.color.glucose_fragment_loader_color
            )
        // Pull-to-refresh goes to onUserRefresh, while broadcasts go to onRefresh.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView).setOnRefreshListener {
            presenter!!.onUserRefresh()
        }
        // The same receiver is registered under two filters. The single unregisterReceiver call in
        // onDestroyView removes both registrations.
        localBroadcastManager.registerReceiver(
            receiver,
            IntentFilter("checkin")
        )
        localBroadcastManager.registerReceiver(
            receiver,
            IntentFilter("profileUpdated")
        )
        setupResyncWidget()

        // Runs last, once prefs and projectPrefs are set. checkInsCount is still whatever value it
        // holds at this point.
        showStarterKit(PremiumStatus.isPremium(UserProfile.getPremiumStatus()))
    }

    /**
     * A check-in counts as a BGM entry when getProperty returns a non-null value for "bgmName". A
     * null check-in gives false.
     */
    private fun isBGMCheckin(checkIn: ICheckIn?): Boolean {
        return checkIn?.getProperty("bgmName") != null
    }

    /**
     * Starts with an empty adapter; items arrive later through showCheckins and appendCheckins.
     * Both click subscriptions are tied to the fragment through disposeOnDestroy, and stream
     * errors go to logOnError.
     */
    private fun initCheckinsAdapter() {
        checkinsAdapter = CheckinsAdapter(ArrayList())
        val disposable = checkinsAdapter.onItemLongClicks
            .subscribe({

                // Deletion runs only from the dialog's positive callback, which passes the
                // long-pressed item's check-in to the presenter.
                dialogUtils = DialogUtils(this.context)
                dialogUtils!!.showAlertDialog(
                    "Delete entry",
                    "Are you sure you want to delete this entry?",
                    this.context,
                    {
                        presenter!!.onDeleteCheckin(it.checkIn)
                    },
                    "Ok",
                    "Cancel"
                )

            }, logOnError)
        disposeOnDestroy(disposable)

        val disposable1 = checkinsAdapter.onItemClicks
            .subscribe({
                val checkIn = it.checkIn

                // Branches are tried top to bottom and the first match wins, so their order
                // decides the screen. A glucose check-in with a bgmName property opens the detail
                // screen. A glucose check-in with subtype "continuous" and a non-empty
                // groupRemoteId opens the group editor, because the groupRemoteId branch comes
                // before the continuous-glucose branch.
                when {
                    CheckinItemBinder.TYPES_TO_OPEN_CHECKIN.contains(checkIn.type) -> {
                        CheckinDetailActivity.start(checkIn)
                    }

                    "glucose" == checkIn.type &&
                            isBGMCheckin(checkIn) -> {
                        CheckinDetailActivity.start(checkIn)
                    }

                    // The cast relies on the FOOD_ITEM view type. The editor opens for that one
                    // food, keyed by its remoteId, and the type passed is always
                    // "consumedcalories".
                    it.type == CheckInItemViewType.FOOD_ITEM -> {
                        val foodId = (it as FoodCheckInItem).foodItem.remoteId
                        AddMultiCheckinActivity.startForEditFood(
                            FoodSelectionMode.byFoodId(foodId, checkIn.timeStamp),
                            context,
                            "consumedcalories"
                        )
                    }

                    // A multi-food row opens the group editor using the row's own groupRemoteId
                    // and timeStamp rather than the check-in's.
                    it.type == CheckInItemViewType.MULTI_FOOD_ITEM -> {
                        val item = it as MultiFoodCheckInItem
                        AddMultiCheckinActivity.startForEditFood(
                            FoodSelectionMode.byGroupId(item.groupRemoteId, it.timeStamp),
                            context,
                            checkIn.type
                        )
                    }

                    !TextUtils.isEmpty(checkIn.groupRemoteId) -> {
                        AddMultiCheckinActivity.startForEditFood(
                            FoodSelectionMode.byGroupId(checkIn.groupRemoteId, checkIn.timeStamp),
                            context,
                            checkIn.type
                        )
                    }

                    "glucose" == checkIn.type && "continuous" == checkIn.subtype -> {
                        CheckinDetailActivity.start(checkIn)
                    }

                    else -> {
                        // Fallback: any check-in not matched above opens the editor keyed by its
                        // own remoteId and timeStamp.
                        AddMultiCheckinActivity.startForEditFood(
                            FoodSelectionMode.byCheckinId(
                                checkIn.remoteId,
                                checkIn.timeStamp
                            ), context, checkIn.type
                        )
                    }
                }
            }, logOnError)
        disposeOnDestroy(disposable1)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view_checkins)
        recyclerView.adapter = checkinsAdapter
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregisterReceiver call in onStop, so each start registers exactly once.
        localBroadcastManager.registerReceiver(
            googleFitReceiver,
            IntentFilter("GOOGLE_FIT_ENABLED")
        )
        localBroadcastManager.registerReceiver(
            googleFitReceiver,
            IntentFilter("GOOGLE_FIT_DISABLED")
        )
        presenter!!.onStart()
    }

    override fun onStop() {
        super.onStop()
        localBroadcastManager.unregisterReceiver(googleFitReceiver)
        presenter!!.onStop()
    }

    /**
     * Sync opens ResyncActivity. Hide is reported to the presenter instead of hiding the widget
     * here; the widget's visibility is only set through showSyncAgainOptionVisible.
     */
    private fun setupResyncWidget() {
        val syncWidget = requireView().findViewById<ResyncWidget>(R.id.resync_widget)
        syncWidget.setSyncWidgetListener(object : ResyncWidget.SyncWidgetListener {
            override fun onSync() {
                ResyncActivity.start(activity)
            }

            override fun onHide() {
                presenter!!.onHideSyncAgainView()
            }
        })
    }

    private fun logFacebookEvent() {
        // The null check on mEventsLogger makes this a one-time log; later taps find the logger
        // already set and skip it.
        if (mEventsLogger == null && activity != null) {
            mEventsLogger = AppEventsLogger.newLogger(requireActivity())
            val params = Bundle()
            params.putString("Activity", "Multi Add")
            mEventsLogger!!.logEvent("AA_Check_In_Initiate", params)
        }
    }

    private fun setupStickyLayout(): StickyHeaderLayoutManager {
        val layoutManager = StickyHeaderLayoutManager()
        // Only transitions into STICKY count, meaning that section's header is now pinned at the
        // top. Other transitions, such as STICKY to NATURAL, are ignored.
        layoutManager.setHeaderPositionChangedCallback { sectionIndex, header, oldPos, newPos ->
            val oldPosIsHeader = oldPos === StickyHeaderLayoutManager.HeaderPosition.NATURAL
                    && newPos === StickyHeaderLayoutManager.HeaderPosition.STICKY
            val oldPosWasTrailing = oldPos === StickyHeaderLayoutManager.HeaderPosition.TRAILING
                    && newPos === StickyHeaderLayoutManager.HeaderPosition.STICKY
            if (oldPosIsHeader || oldPosWasTrailing) {
                Log.d(TAG, "Section Changed: $sectionIndex")
                // sectionIndex is used directly as an index into the adapter items, and the cast
                // expects a DaySection there.
                val selectedSection =
                    checkinsAdapter.items[sectionIndex] as DaySection
                presenter!!.onDayChanged(selectedSection)
            }
        }
        return layoutManager
    }

    private fun setupEndlessScrolling(layoutManager: StickyHeaderLayoutManager) {
        // Each load request stores its notifier before asking the presenter for more.
        // appendCheckins later uses it to end that request.
        val endlessRecyclerViewScrollListener: PagedLoadScrollListener =
            object : PagedLoadScrollListener(layoutManager, VISIBLE_CHECKIN_TRESHOLD) {
                override fun onLoadMore(page: Int, loadComplete: PagedLoadScrollListener.LoadCompleteNotifier) {
                    loadCompleteListener = loadComplete
                    presenter!!.onLoadMoreRequested()
                }
            }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view_checkins)
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener)
    }

    /**
     * Undoes the registrations made in onViewCreated and showCheckins, then detaches the view from
     * the presenter. googleFitReceiver is not touched here because onStop already removed it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        localBroadcastManager.unregisterReceiver(receiver)
        emptyObserver?.let { checkinsAdapter.unregisterAdapterDataObserver(it) }
        emptyObserver = null
        presenter!!.detachView()
    }

    /**
     * Replaces the list content: clear, then appendCheckins, which also reports to a pending
     * paging notifier. For example, an empty list marks loading as exhausted. A fresh
     * RVEmptyObserver is built after the items are in, so its init reflects the new count. The
     * previous observer is unregistered first, so only one observer toggles the views. The first
     * section then drives onDayChanged; with no sections, an empty DailyStats clears the header.
     */
    override fun showCheckins(sections: List<DaySection>, profile: UserProfile) {
        checkInsCount = sections.size
        checkinsAdapter.clearItems()
        appendCheckins(sections)

        val observer = RVEmptyObserver(
            requireView().findViewById<View>(R.id.recycler_view_checkins) as RecyclerView,
            requireView().findViewById(R.id.emptyView)
        )
        emptyObserver?.let { checkinsAdapter.unregisterAdapterDataObserver(it) }
        emptyObserver = observer
        checkinsAdapter.registerAdapterDataObserver(observer)

        if (sections.isNotEmpty()) {
            presenter!!.onDayChanged(sections[0])
        } else {
            showDailyStats(DailyStats())
        }
    }

    /**
     * Rebuilds the tag and type lists from the given sections, then replaces the filter button's
     * click listener.
     */
    override fun showAllCheckins(checkIns: List<DaySection>) {
        tagsCheckin.clear()
        tagsCheckin.addAll(checkIns)
        getAllTags(tagsCheckin)

        requireView().findViewById<XMLTypefaceTextView>(R.id.filters)
            .setOnClickListener {
                // The intent is built inside the click listener, so it carries the selection
                // current at tap time. Request code 1002 is the one onActivityResult accepts.
                FiltersActivity.startForResult(requireActivity(),
                    activityReference!!, Intent(activity, (FiltersActivity())::class.java).apply {
                        putExtra(
                            INTENT_VALUE, IntentValue(
                                types,
                                subTypes,
                                tags,
                                selectedDate,
                                selectedCheckInSubTypes
                            )
                        )
                        putExtra(LAST_START_DATE, lastStartDate)
                        putExtra(LAST_END_DATE, lastEndDate)
                    }, 1002)
            }
    }

    /**
     * Returns the first element whose serverTag equals tag, ignoring case, or null when none
     * matches.
     */
    private fun findTagElementByServerTag(list: List<TagElement>, tag: String): TagElement? {
        for (element in list) {
            if (tag.equals(element?.serverTag, ignoreCase = true)) {
                return element
            }
        }
        return null
    }

    /**
     * Scans every check-in of every section. Activity check-ins add a capitalised type title, and
     * tagged check-ins add one GBTags per distinct tag label. The previous lists are cleared
     * first, but only when the input is non-empty, so an empty list leaves them as they were.
     */
    private fun getAllTags(tags: List<DaySection>?) {
        if (tags?.isNotEmpty()!!) {
            val startTagList = ArrayList<String>()
            startTagList.clear()
            tagsList.clear()
            typeList.clear()
            checkInSubTypes.clear()
            checkinTags.clear()
            for (daySection in tags) {
                val checkIns = daySection.checkIns
                for (checkIn in checkIns) {
                    if (checkIn != null) {
                        val type = checkIn.type
                        if (checkIn.type == "activity") {
                            val subtype = checkIn.subtype
                            if (subtype != null) {
                                // Only activity check-ins with a subtype that
                                // ActivityDefinitionsProvider recognises contribute a type entry.
                                val activityDefinition = ActivityDefinitionsProvider.getInstance()
                                    .getActivityForType(type, subtype)
                                if (activityDefinition != null) {
                                    // The title is normalised to an initial capital with the rest
                                    // lowercase; for example, "WALKING" becomes "Walking".
                                    val typeCheckin = ("${activityDefinition.title.substring(0, 1)
                                        .uppercase(Locale.getDefault())}" +
                                            activityDefinition.title.substring(1)
                                            .lowercase(Locale.getDefault()))

                                    typeList.add(typeCheckin)
                                    // checkInSubTypes gets one entry per matching check-in and is
                                    // not deduplicated, unlike typeList.
                                    checkInSubTypes.add(SubTypes(typeCheckin, activityDefinition.subtype))
                                }
                            }
                        }

                        // Tags are read only for types that TagListFactory has a list for.
                        // Check-ins of other types add no tags.
                        val list: ArrayList<TagElement>? =
                            TagListFactory.getInstance().getTagsByType(type)

                        if (list != null) {
                            // This local name hides the field of the same name, which is why the
                            // field is reached through this@GlucoseFragment below.
                            val checkinTags = checkIn.tags

                            if (checkinTags != null) {
                                for (tagCheckins in checkinTags) {
                                    val element =
                                        findTagElementByServerTag(list, tagCheckins)

                                    // A tag with no matching element is kept under its raw text
                                    // for both names. startTagList stops the same raw tag from
                                    // being added twice.
                                    if (element == null) {
                                        if (!startTagList.contains(tagCheckins)) {
                                            startTagList.add(tagCheckins)
                                            this@GlucoseFragment.checkinTags.add(
                                                GBTags(tagCheckins, tagCheckins, false)
                                            )
                                        }

                                        continue
                                    }

                                    // A known tag is deduplicated by its display text, so two
                                    // server tags that map to the same text yield one entry.
                                    if (!startTagList.contains(element.text)) {
                                        startTagList.add(element.text)
                                        this@GlucoseFragment.checkinTags.add(
                                            GBTags(element.text, tagCheckins, false)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (typeList.isNotEmpty()) {
                // distinct keeps the first occurrence and order, for example [Walking, Running,
                // Walking] becomes [Walking, Running].
                typeList = ArrayList(typeList.distinct())
            }
            if (startTagList.isNotEmpty()) {
                tagsList = ArrayList(startTagList.distinct())
            }
        }
    }

    /**
     * Acts only for a logged-in user. It always runs the tutorial check first. After that, a
     * pending promo code for a non-premium user takes precedence over the starter kit and the CGM
     * welcome screen.
     */
    private fun showStarterKit(isPremium: Boolean) {
        val parameters: GlucoseBuddyParameters = GlucoseBuddyParameters(activity)
        if (SessionController.isUserLoggedIn()) {
            initFirstLaunch()
            if (projectPrefs.isHavePromoCode && !isPremium) {
                ProviderCodeSetUpActivity.start(requireActivity(), true)
                // The promo flag is cleared after launching, so the provider-code screen opens
                // only once per flag.
                projectPrefs.isHavePromoCode = false
            } else {
                if (!prefs.getBoolean(PREF_PREMIUM_KIT, false) && !isPremium) {
                    // The flag is saved before launching, so the starter-kit screen is shown at
                    // most once for a non-premium user.
                    prefs.edit().putBoolean(PREF_PREMIUM_KIT, true).apply()
                    UpgradeStarterKitActivity.start(requireActivity())
                }
                if (parameters.isCGMWelcomeDisplayed()) {
                    // The welcome flag is cleared after the screen starts, so CGMActivity opens
                    // once per time the flag is set.
                    CGMActivity.start(requireActivity())
                    parameters.setIsCGMWelcomeDisplayed(false)
                }
            }
        }
    }

    private fun initFirstLaunch() {
        val parameters = GlucoseBuddyParameters(activity)
        // The tutorial opens only while isTutorialSeen is false. It then marks the tutorial as
        // seen and resets the first-launch and splash flags.
        if (!parameters.isTutorialSeen()) {
            GBTutorialActivity.start(requireActivity(), checkInsCount)
            parameters.setIsFirstLaunch(false)
            parameters.setTutorialSeen(true)
            parameters.setSplashScreenDisplayed(false)
        }
    }

    override fun appendCheckins(checkIns: List<DaySection>) {
        // Reports to the paging notifier only if a load request has been made. An empty page means
        // there is nothing more to load, and any other page ends the request normally.
        if (loadCompleteListener != null) {
            if (checkIns.isEmpty())
                loadCompleteListener!!.notifyLoadExhausted()
            else
                loadCompleteListener!!.notifyLoadComplete()
        }

        checkinsAdapter.addItems(checkIns)
    }

    override fun showDailyStats(calcualted: DailyStats) {
        val view = requireView().findViewById<GlucoseHeaderView>(R.id.glucose_header_view)
        view.showDailyStats(calcualted)
    }

    override fun showTimelineEvents(eventsFromCheckins: List<TimelineDot>) {
        val timelineView = requireView().findViewById<TimelineView>(R.id.timeline_view)
        timelineView.showTimelineEvents(eventsFromCheckins)
    }

    override fun showProgress(progressVisible: Boolean) {
        // The change is posted to the refresh view's queue. When it runs, the view is looked up
        // again through the nullable view, so it is skipped if the fragment's view is gone by
        // then.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView).post {
            val swipeRefreshView = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView)
            if (swipeRefreshView != null) {
                swipeRefreshView.isRefreshing = progressVisible
            }
        }
    }

    override fun setPremiumButtonVisible(visible: Boolean) {
        val view = requireView().findViewById<GlucoseHeaderView>(R.id.glucose_header_view)
        view.setPremiumButtonVisible(visible)
    }

    override fun showSyncAgainOptionVisible(visible: Boolean) {
        // GONE removes the widget from layout entirely instead of leaving blank space.
        requireView().findViewById<ResyncWidget>(R.id.resync_widget).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    override fun showEstimatedA1C(value: Double) {
        val glucoseHeaderView = requireView().findViewById<GlucoseHeaderView>(R.id.glucose_header_view)
        glucoseHeaderView.showEstimatedA1C(value)
    }

    override fun showUnknownEstimatedA1C() {
        val glucoseHeaderView = requireView().findViewById<GlucoseHeaderView>(R.id.glucose_header_view)
        glucoseHeaderView.showUnknownEstimatedA1C()
    }

    override fun setA1CButtonOpensPremium(shouldOpen: Boolean) {
        val glucoseHeaderView = requireView().findViewById<GlucoseHeaderView>(R.id.glucose_header_view)
        glucoseHeaderView.setA1CButtonOpensPremium(shouldOpen)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the filter request (1002) with RESULT_OK is handled. Any other result is ignored.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // The list is shown with progress before the payload is checked, even when the data
            // turns out to be missing or has no type.
            requireView().findViewById<ImageView>(R.id.emptyView).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView).visibility = View.VISIBLE
            showProgress(true)
            val data = data?.getSerializableExtra("data") as? FilterData
            if (data != null && data.type != null) {
                val datasPicked = data.dateRangeMap
                // If no range key matches, the defaults span 0 to Long.MAX_VALUE.
                var startDate: Long = 0
                var endDate = Long.MAX_VALUE
                if (datasPicked != null) {
                    // Keys are checked in a fixed order and each match overwrites the one before.
                    // For example, a map with week and custom ends as "custom" with the custom
                    // range. DISPLAY_ALL only sets selectedDate and keeps any earlier range; when
                    // it is the only key, the range stays 0 to Long.MAX_VALUE.
                    if (datasPicked.containsKey(WEEK)) {
                        selectedDate = WEEK
                        val range = datasPicked[WEEK]
                        if (range != null) {
                            startDate = range.startAndEndDate.first
                            endDate = range.startAndEndDate.second
                        }
                    }
                    if (datasPicked.containsKey(MONTH)) {
                        selectedDate = MONTH
                        val range = datasPicked[MONTH]
                        if (range != null) {
                            startDate = range.startAndEndDate.first
                            endDate = range.startAndEndDate.second
                        }
                    }
                    if (datasPicked.containsKey(YEAR)) {
                        selectedDate = YEAR
                        val range = datasPicked[YEAR]
                        if (range != null) {
                            startDate = range.startAndEndDate.first
                            endDate = range.startAndEndDate.second
                        }
                    }

                    if (datasPicked.containsKey(CUSTOM)) {
                        selectedDate = CUSTOM
                        // SimpleDateFormat uses the default locale and time zone. Only the custom
                        // range is saved for reuse in lastStartDate and lastEndDate.
                        val sdf = SimpleDateFormat("dd/MM/yyyy")
                        val range = datasPicked[CUSTOM]
                        if (range != null) {
                            startDate = range.startAndEndDate.first
                            endDate = range.startAndEndDate.second

                            lastStartDate = sdf.format(Date(startDate))
                            lastEndDate = sdf.format(Date(endDate))
                        }
                    }

                    if (datasPicked.containsKey(DISPLAY_ALL)) {
                        selectedDate = DISPLAY_ALL
                    }
                }

                // The lists are swapped for the ones in the result, not copied into.
                types.clear()
                subTypes.clear()
                types = (data.type as java.util.ArrayList<String>?)!!
                subTypes = (data.subtype as java.util.ArrayList<String>?)!!
                // type is reset so that a previous single-type label does not survive when the new
                // selection has several types or none.
                type = ""
                setfilterText(types!!)

                // Tags are replaced only when the result carries them; otherwise the previous tags
                // are kept and also sent to the presenter.
                if (data.tags != null) {
                    tags.clear()
                    tags = (data.tags as java.util.ArrayList<String>?)!!
                    getFilterTags(tags)
                }

                // The label is set several times and the last write wins: first setfilterText,
                // then getFilterTags, then "Custom" when both tags and types are chosen, and
                // finally the single-subtype title below.
                if (tags!!.isNotEmpty() && types!!.isNotEmpty() && "Display All" != type) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.filters).text =
                        "Custom"
                }

                if (data.selectedCheckInSubTypes != null) {
                    selectedCheckInSubTypes.clear()
                    selectedCheckInSubTypes =
                        (data.selectedCheckInSubTypes as java.util.ArrayList<SubTypes>?)!!
                    // The subtype title becomes the label only for exactly one selected subtype
                    // with a non-null subType, exactly one subType string and no tags.
                    if (selectedCheckInSubTypes.size == 1 && tags!!.isEmpty() &&
                        subTypes!!.size == 1 && null != selectedCheckInSubTypes.get(0).subType
                    ) {
                        requireView().findViewById<XMLTypefaceTextView>(R.id.filters).text =
                            selectedCheckInSubTypes.get(0).title
                    }
                }
                // The presenter receives the range, lists and selectedDate exactly as resolved
                // above.
                presenter?.onFilterChanged(startDate, endDate, types, subTypes, selectedDate, tags)
            }
        }
    }

    /**
     * More than one tag shows "Custom". A single tag shows the displayName of the collected
     * checkinTags entry whose serverType equals it, and if none matches, the label is left
     * unchanged.
     */
    private fun getFilterTags(tags: ArrayList<String>?) {
        if (tags != null) {
            if (tags.size > 1) {
                requireView().findViewById<XMLTypefaceTextView>(R.id.filters).text =
                    "Custom"
            } else if (tags.size == 1) {
                for (tagName in checkinTags) {
                    if (tagName.serverType.equals(tags.get(0))) {
                        requireView().findViewById<XMLTypefaceTextView>(R.id.filters).text =
                            tagName.displayName
                    }
                }
            }
        }
    }

    /**
     * Two or more types show "Custom", and none shows "Display All". A single type is mapped to a
     * label; a type not in the table is shown as its raw string and also stored in type.
     */
    private fun setfilterText(type: ArrayList<String>) {
        if (type.size > 1) {
            requireView().findViewById<XMLTypefaceTextView>(R.id.filters).text =
                "Custom"
        } else if (type.size == 1) {
            this.type = type[0]
            when (this.type) {
                "bloodpressure" -> {
                    this.type = "Blood Pressure"
                }

                "consumedcalories" -> {
                    this.type = "Calories"
                }

                "medicine" -> {
                    this.type = "Medicine"
                }

                "ketones" -> {
                    this.type = "Ketones"
                }

                "weight" -> {
                    this.type = "Weight"
                }

                "activity" -> {
                    this.type = "Exercise"
                }

                "all_types" -> {
                    this.type = "Display All"
                }

                "a1c" -> {
                    this.type = "A1C"
                }

                "glucose" -> {
                    this.type = " Blood Glucose"
                }
            }
            requireView().findViewById<XMLTypefaceTextView>(R.id.filters).text =
                this.type
        } else {
            requireView().findViewById<XMLTypefaceTextView>(R.id.filters).text =
                "Display All"
        }
    }

    /**
     * Keeps the empty image, refresh list, filter button and arrow in step with the adapter's item
     * count on every change, insert and removal.
     */
    private inner class RVEmptyObserver(
        private val recyclerView: RecyclerView,
        private val emptyView: View?
    ) : RecyclerView.AdapterDataObserver() {
        private fun checkIfEmpty() {
            // With both views present, zero items shows the empty image, and any other count shows
            // the list. The filter button and arrow are shown in both cases and hidden only when
            // the empty view or adapter is missing.
            if (emptyView != null && recyclerView.adapter != null) {
                val itemCount = recyclerView.adapter!!.itemCount
                emptyView.visibility = if (itemCount == 0) View.VISIBLE else View.GONE
                // INVISIBLE rather than GONE keeps the refresh view's space in the layout while
                // the empty image is shown.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView).visibility =
                    if (itemCount == 0) View.INVISIBLE else View.VISIBLE
                requireView().findViewById<XMLTypefaceTextView>(R.id.filters).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.downarrow).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<XMLTypefaceTextView>(R.id.filters).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.downarrow).visibility = View.GONE
            }
        }

        override fun onChanged() {
            checkIfEmpty()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            checkIfEmpty()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            checkIfEmpty()
        }

        init {
            // Runs once at construction, so the views match the current count before any change
            // event arrives.
            checkIfEmpty()
        }
    }
}
