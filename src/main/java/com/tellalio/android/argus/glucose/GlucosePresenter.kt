/*
 * Runs the glucose timeline screen. It binds to a checkin sync service, and once the service is
 * ready it refreshes: it syncs a remote device, pages the newest checkins from the service, and
 * then combines the user profile with locally queried checkins into day sections that go to the
 * view. The filter state (filterTypes, filteredSubTypes, tagsToFilter, the date range and
 * filterChanged) is written by onFilterChanged and read by every query and paging call. Each Rx
 * subscription goes into one CompositeDisposable, which detachView clears. Premium status updates
 * choose the A1C calculator that onDayChanged feeds, and step syncing subscribes in onStart and
 * unsubscribes in onStop.
 */
package com.tellalio.android.argus.glucose

import android.app.Activity
import android.os.Looper
import android.text.TextUtils
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.addmulticheckin.model.CheckinProvider
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.CheckIns
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.Privacy
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.CheckInsRequest
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.chat.ChatService
import com.tellalio.android.argus.chat.ChatServiceImpl
import com.tellalio.android.argus.chat.UnreadChatCommentsCounter
import com.tellalio.android.argus.chat.UnreadCommentsRefresher
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.OnLoadResultsListener
import com.tellalio.android.argus.devices_and_apps.RemoteDevicesService
import com.tellalio.android.argus.glucose.a1c.A1CView
import com.tellalio.android.argus.glucose.a1c.A1C_Calculator
import com.tellalio.android.argus.glucose.a1c.NonPremiumA1C_Caltulator
import com.tellalio.android.argus.glucose.a1c.PremiumA1C_Calculator
import com.tellalio.android.argus.glucose.adapter.CheckinViewItemsGenerator
import com.tellalio.android.argus.glucose.adapter.DaySection
import com.tellalio.android.argus.glucose.model.TimelineEventGenerator
import com.tellalio.android.argus.glucose.model.stats.ActivityStatsGenerator
import com.tellalio.android.argus.glucose.model.stats.DailyStats
import com.tellalio.android.argus.glucose.model.stats.FoodStatsGenerator
import com.tellalio.android.argus.glucose.model.stats.GlucoseStatsGenerator
import com.tellalio.android.argus.glucose.model.stats.InsulinStatsGenerator
import com.tellalio.android.argus.glucose.model.stats.StatsGenerator
import com.tellalio.android.argus.glucose.service.EditFoodCheckinService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.googlefit.GoogleFitStepCounterImpl
import com.tellalio.android.argus.onboarding.LegacyAppDetector
import com.tellalio.android.argus.tracking.steps.AsyncStepsUpdater
import com.tellalio.android.argus.tracking.steps.GoogleFitStepsSyncer
import com.tellalio.android.argus.tracking.steps.StepsSyncer
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.Observer
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.ioMaybe
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import java.util.Arrays

/**
 * The default detector dereferences context with !!, so a null context is only allowed when a
 * detector is passed in.
 */
class GlucosePresenter(
    context: Activity?,
    private var view: GlucoseContract.View?,
    private val detector: LegacyAppDetector = LegacyAppDetector(context!!)
) : GlucoseContract.Presenter, Observer<PremiumStatus> {

    companion object {
        /**
         * Splits the comma list into nine type names. dropLastWhile only removes trailing empty
         * strings. This list stands in for the filter whenever "all_types" is chosen.
         */
        private val SUPPORTED_CHECKIN_TYPES = Arrays.asList(
            *"steps,consumedcalories,glucose,a1c,activity,bloodpressure,medicine,weight,ketones".split(",".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
        )
        private val LOG_TAG = GlucosePresenter::class.java.toString()
    }

    /**
     * startDate and endDate are read only by the date-scoped query in preprocessCheckins, which
     * runs once filterChanged is true.
     */
    var startDate: Long = 0
    var endDate: Long = 0
    private var context: Activity? = context
    var selectedDate = ""
    private val remoteDevicesService: RemoteDevicesService = RemoteDevicesService.Default()
    /**
     * Stays empty until setupStatsGenerators runs, either after a successful load or lazily in
     * onDayChanged.
     */
    private var statsGenerators: List<StatsGenerator> = ArrayList()
    private val eventGenerator = TimelineEventGenerator()
    private val generator = CheckinViewItemsGenerator()
    private val disposable = CompositeDisposable()
    /**
     * Restricts the local queries, the client-side type filters and the paging request alike.
     */
    private var filterTypes: List<String> = SUPPORTED_CHECKIN_TYPES
    private var filteredSubTypes: List<String> = ArrayList()
    /**
     * An empty list turns tag filtering off, because filterByTags then accepts every checkin.
     */
    private var tagsToFilter: List<String> = arrayListOf()
    /**
     * Becomes true only in the six-argument onFilterChanged, and no code in this class sets it
     * back to false.
     */
    var filterChanged = false
    private val chatService: ChatService = ChatServiceImpl()
    @Suppress("USELESS_CAST")
    private val unreadCommentsRefresher = UnreadCommentsRefresher(chatService, view as UnreadChatCommentsCounter?)
    private val googleFitService = GoogleFitServiceImpl()

    /**
     * Set while a page of older checkins is in flight, so that onLoadMoreRequested returns early
     * instead of overlapping requests.
     */
    private var isLoading = false
    /**
     * Null until the first premium status update arrives, and replaced after the old one is
     * released on each later update.
     */
    private var calcualtor: A1C_Calculator? = null

    /**
     * Assigned in onViewCreated, so onStart, onGoogleFitEnabled or onStop called before it throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var stepsSyncer: StepsSyncer
    private val existingFoods = ArrayList<FoodSearchData>()

    /**
     * Null until a load succeeds. It feeds GlucoseStatsGenerator and the unread comments refresh.
     */
    private var user: UserProfile? = null

    // Binding to a service
    private var serviceConnectionHelper: CheckinsSyncServiceConnectionHelper? = null
    /**
     * Both this field and service are set only by the service-ready callback, and
     * isServiceAvailable tests service for null.
     */
    private lateinit var serviceBinder: ICheckInsSyncService
    private var service: CheckInsSyncService? = null

    /**
     * The initial checkin load does not run here. It starts from the ready callback that
     * bindService eventually triggers.
     */
    override fun onViewCreated() {
        initializeCheckinService()
        val context = context
        stepsSyncer = GoogleFitStepsSyncer(context!!, GoogleFitStepCounterImpl(context))
        // Registering as observer is what creates calcualtor through update, and onDayChanged
        // dereferences that calculator with !!.
        PremiumStatusHandler.addPremiumObserver(this)
        view!!.showSyncAgainOptionVisible(shouldShowResyncWidget())
    }

    override fun onGoogleFitEnabled() {
        // Subscribes and syncs on the io scheduler. The result and any failure are only logged,
        // and the view is not touched.
        val disposableSubs = ioSingle(stepsSyncer.subscribeIfNeededAndSync(context!!)).subscribe({ subscribed ->
            if (subscribed) {
                Log.d(LOG_TAG, "Subscribed to GoogleFit steps")
            } else {
                Log.d(LOG_TAG, "Did not subscribe to GoogleFit steps")
            }
        }, { failure ->
            logOnError(failure)
        })
        disposable.add(disposableSubs)
    }

    override fun onGoogleFitDisabled() {
        unsubscribeFromGoogleFit()
    }

    /**
     * Does the same work as onGoogleFitEnabled, and it is paired with the unsubscribe in onStop.
     */
    override fun onStart() {
        val disposableSubs = ioSingle(stepsSyncer.subscribeIfNeededAndSync(context!!)).subscribe({ subscribed ->
            if (subscribed) {
                Log.d(LOG_TAG, "Subscribed to GoogleFit steps")
            } else {
                Log.d(LOG_TAG, "Did not subscribe to GoogleFit steps")
            }
        }, { failure ->
            logOnError(failure)
        })
        disposable.add(disposableSubs)
    }

    override fun onStop() {
        unsubscribeFromGoogleFit()
    }

    private fun unsubscribeFromGoogleFit() {
        // Success needs no action, so only a failure is logged.
        val disposableUnsubs = ioCompletable(stepsSyncer.unsubscribe()).subscribe({}, { failure ->
            logOnError(failure)
        })
        disposable.add(disposableUnsubs)
    }

    private fun shouldShowResyncWidget(): Boolean {
        // The widget shows only while legacy data exists and the user has not dismissed it through
        // onHideSyncAgainView.
        return detector.hasLegacyData() && !detector.isLegacySyncDismissed
    }

    private fun initializeCheckinService() {
        serviceConnectionHelper = CheckinsSyncServiceConnectionHelper(context)
        // Stores the bound service and binder before initialRefresh, because the load path reads
        // service through isServiceAvailable.
        serviceConnectionHelper!!.setOnServiceReadyListener { service, serviceBinder ->
            this@GlucosePresenter.serviceBinder = serviceBinder
            this.service = service
            initialRefresh()
        }
        serviceConnectionHelper!!.bindService()
    }


    private fun initialRefresh() {
        // Once the checkins are shown, this runs a steps sync, which manages its own progress
        // indicator.
        onRefresh(object : OnRefreshListener {
            override fun onRefreshed() {
                syncSteps()
            }
        })
    }

    fun onUserRefresh() {
        onRefresh(object : OnRefreshListener {
            override fun onRefreshed() {
                syncSteps()
            }
        })
    }

    /**
     * Uses the Empty listener, so progress is hidden only by the load callbacks themselves, and it
     * also refreshes unread comments.
     */
    fun onRefresh() {
        onRefresh(OnRefreshListener.Empty())
        refreshUnreadComments()
    }

    /**
     * A device returned by remoteDevicesService is synced first, and checkins load after that sync
     * completes or fails. The default listener just hides progress once the filtered load
     * finishes.
     */
    fun onRefresh(onRefreshed: OnRefreshListener = EndProgressRefreshListener()) {
        view!!.showProgress(true)

        disposable.add(ioMaybe(remoteDevicesService.getDexcom()).subscribe({ service ->
            disposable.add(ioCompletable(remoteDevicesService.syncDevice(service.service))
                .subscribe({ loadCheckinsIfServiceAvailable(onRefreshed) }, { failure ->
                    Log.e(failure)
                    // A failed device sync still goes on to load checkins. loadRecentCheckins
                    // shows progress again.
                    view!!.showProgress(false)
                    loadCheckinsIfServiceAvailable(onRefreshed)
                }))
        }) { failure ->
            Log.e(failure)
            view!!.showProgress(false)
            loadCheckinsIfServiceAvailable(onRefreshed)
        })
    }

    /**
     * When the service is not yet bound, only progress is hidden, and onRefreshed is not called.
     */
    private fun loadCheckinsIfServiceAvailable(onRefreshed: OnRefreshListener = OnRefreshListener.Empty()) {
        if (isServiceAvailable) {
            loadRecentCheckins(service!!, onRefreshed)
        } else {
            view!!.showProgress(false)
        }
    }

    private fun syncSteps() {
        // Does nothing unless the integration is enabled. Both the updater's action listener and
        // the subscription result hide progress.
        if (googleFitService.isIntegrationEnabled) {
            view!!.showProgress(true)
            val listener = AsyncStepsUpdater.ActionListener {
                view!!.showProgress(false)
            }
            context?.let {
                disposable.add(this.stepsSyncer.subscribeIfNeededAndSync(it, listener).subscribe({ subscribed ->
                    if (subscribed) {
                        Log.d(LOG_TAG, "Subscribed to GoogleFit steps")
                    } else {
                        Log.d(LOG_TAG, "Did not subscribe to GoogleFit steps")
                    }
                    view!!.showProgress(false)
                }, { error ->
                    view!!.showProgress(false)
                    logOnError(error)
                }))
            }
        }
    }

    /**
     * Queries every checkin of filterTypes and ignores the date, subtype and tag query used by
     * preprocessCheckins. Tags are filtered afterwards on the generated sections, and the result
     * goes to showAllCheckins.
     */
    private fun loadAllCheckins(service: CheckInsSyncService?) {
        disposable.add(
            Single.zip(
                this.getUser(),
                this.preprocessAllCheckins(service),
                BiFunction<UserProfile, List<ICheckIn>, Pair<UserProfile, List<ICheckIn>>>
                { first, second -> Pair(first, second) }
            )
                .map { pair ->
                    Pair(pair.first, filterItemsByTagInSections(generator.generateFromCheckins(pair.second, pair.first)))
                }
                .compose(SchedulersHelper.computingSingle())
                .subscribe({ state ->
                    context?.let {
                        // Fires on every completed load. Each successful newest batch runs this
                        // loader and loadUserAndCheckins, so it can fire twice per batch.
                        TellalioEventBus.initialCheckinLoadFinished(it)
                    }
                    val sections = state.second
                    this.user = state.first
                    // Runs after user is assigned, so that GlucoseStatsGenerator receives the
                    // freshly loaded profile.
                    setupStatsGenerators()
                    view!!.showAllCheckins(sections)
                    view!!.showProgress(false)
                }, { error -> Log.e(LOG_TAG, "loadAllUserAndCheckins", error) })
        )
    }

    /**
     * Changes each section in place through retainAll, then drops the sections left empty. For
     * example, with tags ["a"], a section holding items tagged [a] and [b] keeps only the first
     * item, and a section with only [b] is removed.
     */
    private fun filterItemsByTagInSections(daySections: List<DaySection>): List<DaySection> {
        for (section in daySections) {
            val items = section.items
            val list = items.filter { checkin ->
                filterByTags(checkin.checkIn, this.tagsToFilter)
            }
            section.items.retainAll(list)
        }
        return daySections.filter { section -> section.items.isNotEmpty() }
    }

    private fun filterByTags(checkIn: ICheckIn, tagsToFilter: List<String>): Boolean {
        if (tagsToFilter.isEmpty()) {
            return true
        } else if (checkIn.containsProperty("tags") && checkIn.getProperty("tags") != null) {
            for (tag in checkIn.tags) {
                if (tagsToFilter.contains(tag)) return true
            }
        }
        return false
    }


    /**
     * Follows the same pipeline as loadAllCheckins but uses preprocessCheckins, which respects
     * filterChanged. onRefreshed runs on both success and error, so a refresh listener is always
     * called once per completed load.
     */
    private fun loadUserAndCheckins(service: CheckInsSyncService?, onRefreshed: OnRefreshListener = OnRefreshListener.Empty()) {
        disposable.add(
            Single.zip(
                this.getUser(),
                this.preprocessCheckins(service),
                BiFunction<UserProfile, List<ICheckIn>, Pair<UserProfile, List<ICheckIn>>>
                { first, second -> Pair(first, second) }
            )
                .map { pair ->
                    Pair(pair.first, filterItemsByTagInSections(generator.generateFromCheckins(pair.second, pair.first)))
                }
                .compose(SchedulersHelper.computingSingle())
                .subscribe({ state ->
                    context?.let {
                        TellalioEventBus.initialCheckinLoadFinished(it)
                    }
                    val sections = state.second
                    this.user = state.first
                    // The cast holds because user was just assigned from state.first.
                    view!!.showCheckins(sections, user as UserProfile)
                    view!!.showProgress(false)
                    setupStatsGenerators()
                    onRefreshed.onRefreshed()
                }, { error ->
                    Log.e(LOG_TAG, "loadUserAndCheckins", error)
                    view!!.showProgress(false)
                    onRefreshed.onRefreshed()
                })
        )
    }

    /**
     * Rebuilds all four generators. When this is called from onDayChanged before any load,
     * GlucoseStatsGenerator gets a null user.
     */
    private fun setupStatsGenerators() {
        statsGenerators = listOf(
            GlucoseStatsGenerator(user),
            FoodStatsGenerator(),
            ActivityStatsGenerator(),
            InsulinStatsGenerator()
        )
    }

    /**
     * Turns the callback query into a stream: it emits each non-null object at cursor positions 0
     * until count, completes, and toList gathers them. Looper.myLooper() is read on the thread
     * that runs the create block and is null on a thread without a looper.
     */
    private fun preprocessAllCheckins(service: CheckInsSyncService?): Single<MutableList<ICheckIn>> {
        return Observable
            .create<ICheckIn> { emitter: ObservableEmitter<ICheckIn> ->
                service!!.queryByTypesCheckInsAsynchronously(filterTypes, {
                    cursor -> (0 until cursor.count).forEach {
                        cursor.getObjectAtPosition(it)?.let { emitter.onNext(it) }
                    }
                    emitter.onComplete()
                }, Looper.myLooper())
            }
            .compose(SchedulersHelper.computingObservable<ICheckIn>())
            .toList()
    }

    private fun preprocessCheckins(service: CheckInsSyncService?): Single<MutableList<ICheckIn>> {
        return Observable
            .create<ICheckIn> { emitter: ObservableEmitter<ICheckIn> ->
                if (!filterChanged) {

                    service!!.queryByTypesCheckInsAsynchronously(filterTypes, {
                            cursor -> (0 until cursor.count).forEach {
                        cursor.getObjectAtPosition(it)?.let { emitter.onNext(it) }
                    }
                    emitter.onComplete()
                    }, Looper.myLooper())

                } else {

                    service!!.queryByTypesDateCheckInsAsynchronously(filterTypes, filteredSubTypes as MutableList<String>, startDate,
                        endDate, tagsToFilter, {
                            // This query's cursor may be null, in which case the stream only
                            // completes and yields an empty list.
                            cursor -> cursor?.let {
                        (0 until cursor.count).forEach {
                            cursor.getObjectAtPosition(it)?.let { emitter.onNext(it) }
                        }
                    }
                    emitter.onComplete()
                    }, Looper.myLooper())
                }
            }
            .compose(SchedulersHelper.computingObservable<ICheckIn>())
            .filter {checkin -> filterTypes.contains(checkin.type)}
            .toList()

    }

    /**
     * Asks the service for the newest page, and the listener below handles each result.
     */
    private fun loadRecentCheckins(service: CheckInsSyncService, onRefreshed: OnRefreshListener = OnRefreshListener.Empty()) {
        view!!.showProgress(true)
        service.loadNewest(LoadRecentCheckinsListener(onRefreshed))
    }

    /**
     * Reuses itself for follow-up batches while hasMore is true, and each success runs both local
     * loads. For example, three batches give six local loads and three onRefreshed calls. A
     * failure runs only the filtered load.
     */
    private inner class LoadRecentCheckinsListener internal constructor(val onRefreshed: OnRefreshListener = OnRefreshListener.Empty()) : OnLoadResultsListener {
        override fun onLoadResultsSuccess(request: CheckInsRequest?, loadResults: CheckIns) {
            if (this@GlucosePresenter.isServiceAvailable && loadResults.hasMore()) {
                // more results are pending: request the next batch of newest checkins
                service!!.loadNewest(this)
            }


            //load the {@link CheckIn}s that we already have and show them
            loadUserAndCheckins(service, onRefreshed)
            loadAllCheckins(service)

        }

        override fun onLoadResultsFailure(request: CheckInsRequest?, apiException: APIException) {
            loadUserAndCheckins(service, onRefreshed)
        }
    }

    /**
     * Removes the premium observer first so that no new calculator is built during teardown.
     * Afterwards view is GlucoseContract.View.NULL, so later view!! calls still find a non-null
     * view. serviceConnectionHelper!! requires that onViewCreated has run.
     */
    override fun detachView() {
        PremiumStatusHandler.removePremiumObserver(this)
        disposable.clear()
        releaseCalcualtor()
        serviceConnectionHelper!!.unbindService()
        context = null
        view = GlucoseContract.View.NULL
    }

    private fun releaseCalcualtor() {
        if (calcualtor != null) {
            calcualtor!!.release()
        }
    }

    /**
     * isLoading keeps overlapping loadOlder calls out. After each successful page it immediately
     * requests the next one while more exist, passing the current type filter.
     */
    override fun onLoadMoreRequested() {
        if (isLoading) {
            return
        }
        Log.d(LOG_TAG, "onLoadMoreRequested")
        isLoading = true
        // Pages older checkins from the service, sending the current types as a comma-joined
        // string.
        service!!.loadOlder(object : OnLoadResultsListener {
            override fun onLoadResultsSuccess(request: CheckInsRequest?, loadResults: CheckIns) {
                Log.d(LOG_TAG,
                    "Loading more success with :" + loadResults.checkIns.size + " size, has more?: " + loadResults.hasMore())
                // isLoading is cleared here, before the async append finishes, so the recursive
                // call below can start the next page right away.
                val disposableUserFetch = getUser().subscribe({ user: UserProfile ->
                    val checkIns = loadResults.checkIns
                    appendCheckinsAsync(checkIns, user)
                    isLoading = false
                    if (loadResults.hasMore()) {
                        // Chains pages until the server reports no more. For example, four
                        // remaining pages give four sequential requests.
                        onLoadMoreRequested()
                    }
                }, { failure ->
                    logOnError(failure)
                })
                disposable.add(disposableUserFetch)
            }

            override fun onLoadResultsFailure(request: CheckInsRequest?,
                                              apiException: APIException) {
                Log.d(LOG_TAG, "Failure of loading more checkins")
                isLoading = false
                view!!.showProgress(false)
                apiException.printStackTrace()
                // An empty append hands the view a page with no sections after a failure.
                view!!.appendCheckins(emptyList())
            }
        }, flattenFilterTypes())
    }

    /**
     * Every load and page zips with or waits on this user Single.
     */
    private fun getUser() = TestProfileRepositoryImpl.getUser()

    private fun flattenFilterTypes(): String {
        // Joins with commas, so ["glucose","weight"] becomes "glucose,weight".
        val filterTypesBuilder = StringBuilder(TextUtils.join(",", filterTypes))
        return filterTypesBuilder.toString()
    }

    /**
     * Filters one page by type, builds its sections on the computation scheduler, then filters by
     * tag and appends. An error is only logged and progress stays as it was.
     */
    private fun appendCheckinsAsync(checkins: List<ICheckIn>, user: UserProfile) {
        disposable.add(
            Observable.fromIterable(checkins)
                .filter {checkin -> filterTypes.contains(checkin.type) }
                .toList()
                .map { checkins ->
                    generator.generateFromCheckins(checkins, user)
                }
                .compose(SchedulersHelper.computingSingle())
                .subscribe({ sections ->
                    val sectionList = filterItemsByTagInSections(sections)
                    view!!.appendCheckins(sectionList)
                    isLoading = false
                    view!!.showProgress(false)
                }, { error -> Log.e(LOG_TAG, "appendCheckinsAsync", error) })
        )
    }

    override fun onDayChanged(daySection: DaySection) {
        // One fresh DailyStats is filled by every generator in turn, so each generator adds to the
        // same object.
        val stats = DailyStats()
        val checkins = daySection.checkIns
        if (statsGenerators.isEmpty()) {
            setupStatsGenerators()
        }
        for (statsGenerator in statsGenerators) {
            statsGenerator.calculate(checkins, stats)
        }
        view!!.showDailyStats(stats)

        val events = eventGenerator.createEventsFromCheckins(checkins)
        view!!.showTimelineEvents(events)



        // Requires that a premium update has already created calcualtor.
        calcualtor!!.onDayChanged(daySection)
    }

    override fun onDeleteCheckin(checkin: ICheckIn) {
        // Food checkins ("consumedcalories", any case) are not deleted directly. They go through
        // the food editing service instead.
        if (checkin.type.equals("consumedcalories", ignoreCase = true)) {
            deleteFoodFromCheckin(checkin)
        } else {
            CheckinSyncServiceAPI.deleteCheckins(context, arrayOf(checkin))
        }
    }

    /**
     * Finds the day's food checkin by timestamp and keeps the foods whose groupId equals the
     * checkin's groupRemoteId, with a case-sensitive match. It starts the edit service with those
     * foods. The local disposable shadows the field, which is why the last line uses
     * this.disposable.
     */
    private fun deleteFoodFromCheckin(checkin: ICheckIn) {
        val disposable = CheckinProvider()
            .findFoodCheckinFromDay(context, checkin.timeStamp)
            .map { foodCheckin ->
                CaloriesManager.getFoodFromFoodCheckin(foodCheckin)
            }
            .flatMap { food ->
                Observable.fromIterable(food)
            }
            .filter { foodData ->
                checkin.groupRemoteId == foodData.groupId
            }
            .doOnNext { existingFoods.add(it) }
            .toList()
            .subscribe({ foods ->
                EditFoodCheckinService.start(context, foods, ArrayList(),
                    Privacy.DEFAULT_VALUE,
                    null, checkin.timeStamp)
            }, { failure ->
                logOnError(failure)
            })
        this.disposable.add(disposable)
    }

    override fun onHideSyncAgainView() {
        // Stores the dismissal, so shouldShowResyncWidget returns false from then on.
        detector.setLegacySyncDismissed()
        view!!.showSyncAgainOptionVisible(false)
    }

    override fun onFilterChanged(startDate: Long, endDate: Long, types: List<String>) {
        // Only the type list is applied here. The dates are not stored and filterChanged is left
        // unchanged.
        filterTypes = if (allTypesSelected(types)) SUPPORTED_CHECKIN_TYPES else types

        if (isServiceAvailable) {
            view!!.showProgress(true)
            loadRecentCheckins(service!!)
            // The sync time scope is set to null right after the reload request.
            service!!.setSyncTimeScope(null)
        }
    }

    override fun onFilterChanged(
        startDate: Long,
        endDate: Long,
        types: List<String>?,
        subTypes: List<String>?,
        selectedDate: String?,
        tags: List<String>?
    ) {
        // types and selectedDate must be non-null. A null subTypes keeps the previous subtypes,
        // while null or empty tags clear the tag filter.
        filterTypes = if (allTypesSelected(types!!)) SUPPORTED_CHECKIN_TYPES else types
        if (subTypes != null) filteredSubTypes = subTypes
        if (tags != null && tags.isNotEmpty()) tagsToFilter = tags else tagsToFilter = emptyList()
        this.selectedDate = selectedDate!!
        // From now on preprocessCheckins uses the date, subtype and tag query with the range
        // stored below.
        filterChanged = true
        this.startDate = startDate
        this.endDate = endDate
        if (isServiceAvailable) {
            loadRecentCheckins(service!!)
            service!!.setSyncTimeScope(null)
        }
    }


    private fun allTypesSelected(types: List<String>): Boolean {
        // True only for exactly ["all_types"]. ["all_types","glucose"] is used as a literal type
        // list.
        return types.size == 1 && "all_types" == types[0]
    }

    internal fun deleteFoodCheckin(chk: CheckIn, groupRemoteId: String) {
        if (chk.type.equals("consumedcalories", ignoreCase = true)) {
            val checkIn = chk as ICheckIn
            val foods = CaloriesManager.getFoodFromFoodCheckin(checkIn)
            for (foodData in foods) {
                // Foods with a null groupId are skipped, and a matching groupId is compared
                // without regard to case.
                if (foodData.groupId != null && foodData.groupId.equals(groupRemoteId, ignoreCase = true)) {
                    foodData.deleted = true
                    CaloriesManager.editCheckin(chk, foodData)
                }
            }

            // Saves the whole checkin once after the loop, even when no food matched the group.
            CheckinSyncServiceAPI.createOrUpdateCheckin(context, checkIn)
        }
    }

    private fun refreshUnreadComments() {
        // refresh may return null, and only a non-null disposable is tracked.
        unreadCommentsRefresher.refresh(user)?.let {
            disposable.add(it)
        }
    }

    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        val isPremium = PremiumStatus.isPremium(data)
        releaseCalcualtor()
        // The premium calculator also gets context. With a null view, calcualtor becomes null.
        calcualtor = if (isPremium) view?.let { PremiumA1C_Calculator(it as A1CView, context, AZB.getA1CEnabledValue()) } else view?.let { NonPremiumA1C_Caltulator(it as A1CView, AZB.getA1CEnabledValue()) }

        // The premium button shows only for non-premium users.
        view!!.setPremiumButtonVisible(!isPremium)
    }

    private val isServiceAvailable: Boolean
        get() = service != null


    /**
     * The default listener for onRefresh, which only hides progress once the filtered load
     * completes.
     */
    inner class EndProgressRefreshListener : OnRefreshListener {
        override fun onRefreshed() {
            view!!.showProgress(false)
        }
    }
}
