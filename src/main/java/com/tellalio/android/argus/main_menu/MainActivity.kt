/*
 * Hosts the app's main screen: a pager of tab fragments driven by a bottom TabLayout, a floating
 * menu for adding check-ins, a coaching chat button and a loading spinner. onCreate wires the
 * views and view models and builds the pager adapter first. When UserProfileRetriever delivers a
 * profile, onRetrieved binds the tabs to the pager and installs their custom icon views. Later
 * profile emissions repeat that rebuild only when the units or glucose units changed. A separate
 * broadcast for a connected blood glucose meter starts a BGMDeviceManager sync, whose records come
 * back through onRecordsAvailable and are stored by BGMSyncManager, which raises notifications.
 */
package com.tellalio.android.argus.main_menu

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.bgOnboardings.SetBGRangeActivity
import com.tellalio.android.argus.bloodGlucoseMeter.BGMDeviceManager
import com.tellalio.android.argus.bloodGlucoseMeter.BGMRecord
import com.tellalio.android.argus.bloodGlucoseMeter.BGMSyncManager
import com.tellalio.android.argus.bloodGlucoseMeter.BGMSyncManagerListener
import com.tellalio.android.argus.bloodGlucoseMeter.MeterDataAPI
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity
import com.tellalio.android.argus.chat.ChatActivity
import com.tellalio.android.argus.check_ins.CheckinDetailActivity
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.timeline.formatters.GlucoseFormatter
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireGetStartedActivity
import com.tellalio.android.argus.coaching.CoachingChatFabViewModel
import com.tellalio.android.argus.coaching.diabetesCoaching.offer.DiabetesCoachingOfferActivity
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.db.StatisticMethod
import com.tellalio.android.argus.db.StatisticType
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.fab.FabOptionMenuItem
import com.tellalio.android.argus.fab.FloatingActionMenuView
import com.tellalio.android.argus.glucose.GlucoseFragment
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.insights.InsightsStatistic
import com.tellalio.android.argus.insights.InsightsStatisticsContainer
import com.tellalio.android.argus.moreTab.MoreFragment
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters
import com.tellalio.android.argus.rate.GBRateUsController
import com.tellalio.android.argus.rate.TechnicalSupportPresenter
import com.tellalio.android.argus.streak.StreakService
import com.tellalio.android.argus.tracking.steps.ArgusNotificationManager
import com.tellalio.android.argus.tutorial.GBTutorialActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.utils.computingSingle
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.LoggingActivity
import com.tellalio.android.argus.view.FabWithCounter
import com.tellalio.android.argus.widget.NavigationItem
import com.tellalio.android.argus.widget.NonSwipableViewPager
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.tabs.TabLayout
import io.reactivex.Single
import kotlin.jvm.JvmStatic

/**
 * The interfaces are met by the overrides further down. The page-change callbacks are empty, so
 * registering this activity as a pager listener in setupViewPager has no effect of its own.
 */
class MainActivity : BaseMainActivity(), UserProfileRetriever.UserRetrieveListener,
    ViewPager.OnPageChangeListener, TechnicalSupportPresenter.Screen,
    InsightsStatisticsContainer, MeterDataAPI, Loadable {

    /**
     * Built on first use, after resources are available. setupTabIcons binds item i to tab i, so
     * this order must match the pages of MainScreenViewPager. The library item has separate off
     * and on drawables; the other four are font icons named by string.
     */
    private val tabItems: List<TabItem> by lazy {
        listOf(
            FontIconTabItem(
                getString(R.string.glucose_tab_item_title),
                "argus-GB-glucose2",
                R.color.bottom_bar_normal_icon_color,
                R.color.gb_bottom_bar
            ),
            FontIconTabItem(
                getString(R.string.insights_tab_item_title),
                "argus-running-history",
                R.color.bottom_bar_normal_icon_color,
                R.color.gb_bottom_bar
            ),
            FontIconTabItem(
                getString(R.string.plans_tab_item_title),
                "argus-FB-tab-plans-OFF",
                R.color.bottom_bar_normal_icon_color,
                R.color.gb_bottom_bar
            ),
            DrawableIconTabItem(
                getString(R.string.library_tab_item_title),
                R.drawable.library_off,
                R.drawable.library_on,
                R.color.bottom_bar_education_icon_color,
                R.color.bottom_bar_normal_icon_color,
                R.color.gb_bottom_bar
            ),
            FontIconTabItem(
                getString(R.string.more_tab_item_title),
                "argus-main-nav",
                R.color.bottom_bar_normal_icon_color,
                R.color.gb_bottom_bar
            )
        )
    }

    /**
     * Scoped to this activity through viewModels(), so it outlives configuration changes. Its
     * LiveData drives the chat button, loader and error toasts, and its streams trigger
     * navigation.
     */
    private val coachingChatFabViewModel: CoachingChatFabViewModel by viewModels()

    /**
     * Set in onCreate before the meter broadcast is watched, so the null-checked calls in that
     * watcher find it.
     */
    private var bgmManager: BGMDeviceManager? = null

    private val viewModel: GBMainActivityViewModel by viewModels()

    /**
     * Opened in onCreate from the PREF file.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Created in onCreate, then replaced on every logFacebookEvent call.
     */
    private lateinit var eventsLogger: AppEventsLogger


    /**
     * Set by setupViewPager in onCreate. onActivityResult checks isInitialized before using it.
     */
    private lateinit var mainPageFragmentAdapter: MainScreenViewPager
    private var rateUsController: GBRateUsController? = null
    /**
     * Stays null until the first profile arrives. The unit comparisons in watchForUserChanges and
     * the food gate in handleAddFoodClicked both read it.
     */
    private var userProfile: UserProfile? = null
    /**
     * Filled by setupStatistics and handed out by provideInsights.
     */
    var statistics: MutableList<InsightsStatistic>? = null
    /**
     * setupProducts fills this only while it is empty, so repeated calls never add entries twice.
     */
    private val products = ArrayList<String>()
    private val goalsService = GoalsService.Default()
    private lateinit var tabs: NavigationItem
    /**
     * Defaults to "mg/dL" until a profile sets it. setupStatistics reads it at call time, so
     * statistics built in onCreate use this default.
     */
    private var mUnitsType: String = "mg/dL"
    /**
     * Holds the registered tab listener so initFields can remove it before adding a new one. That
     * keeps exactly one listener across repeated profile updates.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    /**
     * Holds the same kind of reference for hidePlusIcon, which runs on every onResume.
     */
    private var fabPageChangeListener: ViewPager.OnPageChangeListener? = null
    private val userRepository: UserProfileRepository = UserProfileRepositoryImpl()


    /**
     * setContentView must come before setupFab and setupViewPager because both look up views by
     * id. setupCoachingChatFabViewModel subscribes to the navigation streams before setupFab wires
     * the chat click. setupViewPager runs before profile retrieval starts, so
     * mainPageFragmentAdapter is set by the time onRetrieved reaches initFields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(getActivity())
        // ADJUST_PAN pans the window to keep the focused field visible instead of resizing the
        // layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.activity_main)
        setupViewModel()
        setupCoachingChatFabViewModel()
        prefs = getSharedPreferences(PREF, Context.MODE_PRIVATE)
        setupFab()
        eventsLogger = AppEventsLogger.newLogger(this)
        setupProducts()

        // Fetches the rater config inside a Single. Only a non-null map creates rateUsController.
        // Until then, onResume skips the rate dialog. Errors are only logged, and the subscription
        // is tracked in disposables.
        computingSingle(
            Single.fromCallable {
                AZB.getTwoStepRater()
            })
            .subscribe(
                { gbRater ->
                    if(gbRater != null) {
                        setupRater(gbRater)
                    }
                },
                {
                    logOnError(it)
                }).apply { disposables.add(this) }

        watchForUserChanges()
        setupViewPager()

        // Reports back through onRetrieved on this activity. The returned disposable is released
        // when the activity is destroyed.
        val disposable = UserProfileRetriever()
            .setRetrieveListener(this)
            .retrieveFromProfileRepository()

        disposeOnDestroy(disposable)

        bgmManager = BGMDeviceManager(null, this, applicationContext)
        watchForBGMDeviceConnected()
    }

    private fun setupViewModel() {
        lifecycle.addObserver(viewModel)
    }

    private fun watchForBGMDeviceConnected() {
        // Reacts to the app-wide "blood_glucose_meter_connected" event. An intent without a meter
        // id is ignored.
        BaseApplication.watchForEvent("blood_glucose_meter_connected") { intent ->
            val deviceId: String? = intent.getStringExtra("blood_glucose_meter_id")

            deviceId?.let { bgmDeviceId ->
                bgmManager?.connectAndSyncWithDeviceId(bgmDeviceId)
                // Set so the records the manager reads are delivered to onRecordsAvailable.
                bgmManager?.dataListener = this@MainActivity

                // Scanning starts here below API 31, or when BLUETOOTH_CONNECT is not denied. The
                // request is made only on API 31+ (S), where that permission is granted at runtime.
                // Request code 2 is not handled in this class.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED)
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        ActivityCompat.requestPermissions(this, BLUETOOTH_PERMISSIONS_S, 2)
                }
                else
                    bgmManager?.startScanForGlucoseMeasurements()
            }
        }
    }

    private fun setupCoachingChatFabViewModel() {
        // Page index 1 also hides this button, both in the page listener from hidePlusIcon and in
        // the tab listener from initFields. Whichever runs last decides what is shown.
        coachingChatFabViewModel.chatFabVisibilityLiveData.observe(this) {
            findViewById<FabWithCounter>(R.id.chatFab).visibility =
                if (it) View.VISIBLE else View.GONE
        }
        // Drives the same full-screen loader that setLoadingVisible toggles.
        coachingChatFabViewModel.loadingLiveData.observe(this) {
            setLoadingVisible(it)
        }
        // An empty counter text clears the badge instead of showing an empty one.
        coachingChatFabViewModel.chatFabCounterTextLiveData.observe(this) { counterText ->
            if (counterText.isEmpty()) {
                findViewById<FabWithCounter>(R.id.chatFab).clearCounterText()
            } else {
                findViewById<FabWithCounter>(R.id.chatFab).counterText = counterText
            }
        }

        // Each emission opens one screen. The three navigation subscriptions live until onDestroy.
        coachingChatFabViewModel.diabetesCoachingOfferActivityNavigation.subscribe({
            DiabetesCoachingOfferActivity.start(this)
        }, {
            logOnError(it)
        }).apply { disposeOnDestroy(this) }

        coachingChatFabViewModel.chatActivityNavigation.subscribe({
            // Started for a result with request code 16. onActivityResult tells the view model the
            // comments were read only when the result is RESULT_OK.
            ChatActivity.startForResult(this, CHECK_IF_USER_READ_THE_CHAT_COMMENTS)
        }, {
            logOnError(it)
        }).apply { disposeOnDestroy(this) }

        coachingChatFabViewModel.questionnaireActivityNavigation.subscribe({
            ClientQuestionnaireGetStartedActivity.start(true)
        }, {
            logOnError(it)
        }).apply { disposeOnDestroy(this) }



        // Each error message from the view model is shown as a long error toast.
        coachingChatFabViewModel.errorToastLiveData.observe(this) {
            ToastUtils.makeErrorToast(this, it, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Does nothing if the pager view is not found.
     */
    fun switchToPage(position: Int) {
        findViewById<NonSwipableViewPager>(R.id.view_pager)?.setCurrentItem(position)
    }

    /**
     * Opens LoggingActivity as a separate screen and leaves the pager page unchanged.
     */
    fun switchToInstantHeartRateMainFragment() {
        startActivity(Intent(this, LoggingActivity::class.java))
    }

    private fun initFirstLaunch() {
        val glucoseBuddyParameters: GlucoseBuddyParameters = GlucoseBuddyParameters(this)
        if (!glucoseBuddyParameters.isTutorialSeen) {
            val adapter = findViewById<NonSwipableViewPager>(R.id.view_pager).adapter

            val glucoseFragment = adapter
                ?.instantiateItem(findViewById<NonSwipableViewPager>(R.id.view_pager), mainPageFragmentAdapter.glucoseFragmentIndex) as? GlucoseFragment

            if (glucoseFragment != null) {
                GBTutorialActivity.start(this, glucoseFragment.checkInsCount)
            } else {
                GBTutorialActivity.start(this, 0)
            }
            glucoseBuddyParameters.setIsFirstLaunch(false)
            glucoseBuddyParameters.isTutorialSeen = true
            glucoseBuddyParameters.isSplashScreenDisplayed = false
        }
    }

    /**
     * If neither the units nor the glucose units differ from the stored profile, only the stored
     * profile and mUnitsType are updated. Otherwise onRetrieved reruns and rebuilds the tabs, and
     * it is onRetrieved that stores the new profile. Example: stored glucose units "mg/dL" and an
     * emission with "mmol/L" take the full path. On the first emission the stored profile is null,
     * so the comparisons run against null and normally take the full path too.
     */
    private fun watchForUserChanges() {
        disposables.add(
            TestProfileRepositoryImpl.userProfileChanges().subscribe(
                {
                    if(!unitsChanged(it) && !glucoseUnitsChanged(it))
                    {
                        userProfile = it
                        setMUnitsType(it.glucoseUnitsOrDefault)
                    }
                    else
                    {
                        setMUnitsType(it.glucoseUnitsOrDefault)
                        onRetrieved(it)
                    }
                },
                {
                    logOnError(it)
                }
            )
        )
    }

    /**
     * A stored profile of null compares as null, so any non-null glucose units count as a change.
     */
    private fun glucoseUnitsChanged(userProfile: UserProfile): Boolean{
        return userProfile.glucoseUnits != this.userProfile?.glucoseUnits
    }

    /**
     * Same comparison for the general units field.
     */
    private fun unitsChanged(userProfile: UserProfile): Boolean {
        return userProfile.units != this.userProfile?.units
    }

    /**
     * A new StreakService is built on every resume. hidePlusIcon swaps in a fresh page listener.
     * The rate dialog shows only when the rater config has loaded and the controller says it is
     * due.
     */
    override fun onResume() {
        super.onResume()
        StreakService(this).onAppOpened()
        hidePlusIcon()
        rateUsController?.apply {
            if(shouldShowRateUsDialog())
                showRateUsDialog(this@MainActivity)
        }
    }

    /**
     * With server IDs, the "productIds" string is split on commas and trailing empty pieces are
     * dropped before the first two entries are taken. Example: "a,b," becomes ["a","b"]. An empty
     * string splits to [""], which drops to an empty array, so nothing is added. Without server
     * IDs, two built-in IDs are used.
     */
    private fun setupProducts() {
        val productIDs: HashMap<String, String>? = AZB.GetProductIds()
        if (products.isEmpty()) {
            if(productIDs != null) {
                val productIDsFromServer: String = productIDs["productIds"]!!
                val productIDsFromServerList: Array<String> =
                    productIDsFromServer.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                if (!productIDsFromServerList.isEmpty()) {
                    products.add(productIDsFromServerList[0])
                    products.add(productIDsFromServerList[1])
                }
            }
            else{
                products.add("com.fitnessbuddy.premium.glucosebuddy.1m.10usd.int")
                products.add("com.fitnessbuddy.premium.glucosebuddy.1y.40usd.int")
            }
        }
    }

    private fun setupRater(gbRater: Map<String, Any>) {
        rateUsController = GBRateUsController(gbRater)
    }

    /**
     * Clicks on the chat button go to the view model, which picks the screen through the
     * navigation streams subscribed in setupCoachingChatFabViewModel.
     */
    private fun setupFab() {
        setupFabMenu()
        coachingChatFabViewModel.setupChatFab()
        val chatFab = findViewById<FabWithCounter>(R.id.chatFab)
        chatFab.setOnFabClick {
            coachingChatFabViewModel.onChatFabClick()
        }
    }

    /**
     * Seven entries, each with a label, icon name and color. Every entry except calories logs a
     * check-in event before opening its screen. Most open AddMultiCheckinActivity with a type
     * string. Weight goes through a defined deep-link activity, and activity opens
     * SelectMovableActivity.
     */
    private fun setupFabMenu() {
        val menuItems = listOf(
            FabOptionMenuItem(
                R.string.new_fab_glucose,
                "argus-GB-glucose2",
                R.color.new_fab_glucose
            ) {
                logFacebookEvent("Multi Add")
                AddMultiCheckinActivity.start(this, "glucose")
            },
            FabOptionMenuItem(
                R.string.new_fab_a1c,
                "water",
                R.color.new_fab_a1c
            ) {
                logFacebookEvent("A1c")
                AddMultiCheckinActivity.start(this, "a1c")
            },
            FabOptionMenuItem(
                R.string.new_fab_medicine,
                "argus-GB-medication",
                R.color.new_fab_medicine
            ) {
                logFacebookEvent("Medicine")
                AddMultiCheckinActivity.start(this, "medicine")
            },
            FabOptionMenuItem(
                R.string.blood_pressure_text,
                "GB-bloodpressure",
                R.color.new_fab_blood_pressure
            ) {
                logFacebookEvent("Blood Pressure")
                AddMultiCheckinActivity.start(
                    this,
                    "bloodpressure"
                )
            },
            FabOptionMenuItem(
                R.string.new_fab_calories,
                "argus-GB-carbs",
                R.color.new_fab_calories
            ) { handleAddFoodClicked() },
            FabOptionMenuItem(
                R.string.new_fab_body_weight,
                "weight",
                R.color.new_fab_weight
            ) {
                logFacebookEvent("Body Weight")
                ParseDeepLinkActivity.startDefinedActivity(
                    "weight",
                    this
                )
            },
            FabOptionMenuItem(
                R.string.new_fab_activity,
                "activities",
                R.color.new_fab_activities
            ) {
                logFacebookEvent("Activity")
                startActivity(Intent(this, SelectMovableActivity::class.java))
            }
        )

        val menu: FloatingActionMenuView = findViewById(R.id.fab_menu)
        menu.createViewForMenuItems(menuItems)
    }

    /**
     * The add-food deep link, labelled by the current meal time of day, opens only when a profile
     * is loaded and a calorie goal is set. Otherwise the goal weight setup opens. The && skips the
     * goal check while userProfile is null.
     */
    private fun handleAddFoodClicked(): Boolean {
        val activityDefinition = ActivityDefinitionsProvider.getInstance()
            .getActivityForType("consumedcalories", null)

        if (userProfile != null && goalsService.isGoalSet(activityDefinition!!)) {
            return ParseDeepLinkActivity.launchDeepLinkActivity(
                this,
                DeepLinkUtils.getAddFoodUri(MealTimeHelper.getMealLabelByTimeOfDay())
            )
        }
        GoalWeightSetupActivity.start(this, false)
        return false
    }

    /**
     * Logs AA_CHECK_IN_INITIATE with an "Activity" parameter naming the chosen menu entry, for
     * example "A1c".
     */
    private fun logFacebookEvent(activity: String) {
        eventsLogger = AppEventsLogger.newLogger(this)
        val bundle = Bundle()
        bundle.putString("Activity", activity)
        eventsLogger.logEvent(AA_CHECK_IN_INITIATE, bundle)
    }

    /**
     * Runs each time the activity becomes visible, including on return from the chat screen, so
     * the unread badge is refreshed.
     */
    override fun onStart() {
        super.onStart()
        coachingChatFabViewModel.refreshUnreadCommentCount()
    }

    private fun setMUnitsType(mUnitsType: String) {
        this.mUnitsType = mUnitsType
    }

    /**
     * Called by the retriever and by watchForUserChanges when the units changed. The units are set
     * first. The profile is then stored, and initFields rebinds the tabs and reinstalls the tab
     * listener.
     */
    override fun onRetrieved(userProfile: UserProfile) {
        setMUnitsType(userProfile.glucoseUnitsOrDefault)
        coachingChatFabViewModel.refreshUnreadCommentCountOnProfileReceived(userProfile)
        setupUserProfile(userProfile)
        initFields()
    }

    /**
     * The returned Boolean comes from the static UserProfile.getPremiumStatus(), not from the
     * argument.
     */
    private fun setupUserProfile(userProfile: UserProfile): Boolean {
        this.userProfile = userProfile
        return PremiumStatus.isPremium(UserProfile.getPremiumStatus())
    }

    /**
     * TabLayout must already hold its tabs from setupWithViewPager. Otherwise getTabAt returns
     * null and that item's view is never attached. Each item gets a freshly inflated custom_tab.
     * Only the tab for the current page starts active.
     */
    private fun setupTabIcons() {
        KeyboardUtils.hideKeyboard(getActivity())
        tabItems.forEachIndexed { index, tabItem ->
            val inflater: LayoutInflater = LayoutInflater.from(this)
            val customTabView = inflater.inflate(R.layout.custom_tab, null)
            // Reassigned on every pass, so after the loop this holds the last item's view.
            tabs = customTabView.findViewById(R.id.action_tabs)
            tabItem.bind(tabs)
            val tab: TabLayout.Tab? = findViewById<TabLayout>(R.id.toolbar_tab_view).getTabAt(index)
            tab?.customView = customTabView
            if (findViewById<NonSwipableViewPager>(R.id.view_pager).currentItem == index) {
                tabs.setActive(true)
            }
            tabs.setOnClickListener {
                // index is captured per pass, so each tab's click moves the pager to its own page.
                findViewById<NonSwipableViewPager>(R.id.view_pager).setCurrentItem(index)
                KeyboardUtils.hideSoftKeyboard(tabs)
            }
        }
    }

    /**
     * setupStatistics runs before the adapter is created, so provideInsights returns a list from
     * the moment the adapter exists.
     */
    private fun setupViewPager() {
        setupStatistics()
        mainPageFragmentAdapter = MainScreenViewPager(
            supportFragmentManager,
            viewModel.isEducationLibraryTabShown(),
            this
        )
        findViewById<NonSwipableViewPager>(R.id.view_pager).adapter = mainPageFragmentAdapter
        findViewById<NonSwipableViewPager>(R.id.view_pager).addOnPageChangeListener(this)
    }

    /**
     * Runs again on each profile update with changed units. The old tab listener is removed first
     * so selections are not handled twice.
     */
    private fun initFields() {
        setupViewPagerAdapter()
        tabSelectedListener?.let { findViewById<TabLayout>(R.id.toolbar_tab_view).removeOnTabSelectedListener(it) }
        findViewById<TabLayout>(R.id.toolbar_tab_view).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                findViewById<NonSwipableViewPager>(R.id.view_pager).setCurrentItem(tab.position)
                // Inside apply, findViewById is the custom view's own lookup, which finds that
                // tab's NavigationItem. Lookups meant for the activity are qualified with
                // this@MainActivity.
                tab.customView?.apply {
                    val tabItem = findViewById<NavigationItem>(R.id.action_tabs)
                    tabItem.setActive(true)
                    if (this@MainActivity.findViewById<NonSwipableViewPager>(R.id.view_pager).currentItem ==
                        mainPageFragmentAdapter.plansTabIndex
                    ) {
                        // Only the plans tab switches its font icon to the ON variant on
                        // selection.
                        tabItem.setTextIcon("argus-FB-tab-plans-ON")
                    }
                    if (this@MainActivity.findViewById<NonSwipableViewPager>(R.id.view_pager).currentItem == 1) {
                        this@MainActivity.findViewById<FabWithCounter>(R.id.chatFab).visibility = View.GONE
                    }
                }

                // Selecting page 1 while the stored low bound reads "--" opens SetBGRangeActivity,
                // so the range is set before that page is used.
                if (findViewById<NonSwipableViewPager>(R.id.view_pager).currentItem == 1 && GlucoseBuddyParameters(
                        getActivity()
                    ).bgLowValue == "--"
                ) {
                    val intent = Intent(getActivity(), SetBGRangeActivity::class.java)
                    startActivity(intent)
                }
            }

            // Only clears the active state. Icon text set on selection is left as it is.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.apply {
                    findViewById<NavigationItem>(R.id.action_tabs)
                        .setActive(false)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        }.also { tabSelectedListener = it })
    }

    /**
     * Keeps up to 5 offscreen pages alive. setupWithViewPager rebuilds the tabs from the adapter,
     * so setupTabIcons must run after it to attach the custom views.
     */
    private fun setupViewPagerAdapter() {
        findViewById<NonSwipableViewPager>(R.id.view_pager).offscreenPageLimit =
            VIEW_PAGER_OFFSCREEN_PAGE_LIMIT
        findViewById<TabLayout>(R.id.toolbar_tab_view).setupWithViewPager(findViewById<NonSwipableViewPager>(R.id.view_pager))
        setupTabIcons()
    }

    /**
     * Replaces the previous listener on every call, so one listener sets the menu's visibility per
     * selected page.
     */
    private fun hidePlusIcon() {
        fabPageChangeListener?.let { findViewById<NonSwipableViewPager>(R.id.view_pager).removeOnPageChangeListener(it) }
        findViewById<NonSwipableViewPager>(R.id.view_pager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                // Example: selecting insightsTabIndex hides the add menu. Selecting page 1 also
                // hides the chat button, and no other page shows it again from here.
                override fun onPageSelected(position: Int) {
                    findViewById<FloatingActionMenuView>(R.id.fab_menu).visibility = getFabMenuVisibility(position)
                    val tabItem = position == 1
                    if (tabItem) {
                        findViewById<FabWithCounter>(R.id.chatFab).visibility = View.GONE
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageScrollStateChanged(state: Int) {}
            }.also { fabPageChangeListener = it })
    }

    // The fab menu is hidden on the insights, plans and reports tabs and shown on the others.
    private fun getFabMenuVisibility(tabPosition: Int): Int {
        return if (tabPosition == mainPageFragmentAdapter.insightsTabIndex
            || tabPosition == mainPageFragmentAdapter.plansTabIndex
            || tabPosition == mainPageFragmentAdapter.reportsTabIndex
        ) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Returns this activity for helpers that expect an Activity, such as UiUtils and
     * KeyboardUtils.
     */
    override fun getActivity(): Activity {
        return this
    }

    /**
     * The chat result is handled before the adapter check because it doesn't need the pager. Other
     * results go only to the fragment of the current page. A 1002 result on the glucose page goes
     * to GlucoseFragment, and any result on the more page goes to MoreFragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CHECK_IF_USER_READ_THE_CHAT_COMMENTS && resultCode == Activity.RESULT_OK) {
            coachingChatFabViewModel.onUserReadChatComments()
        }
        if (!::mainPageFragmentAdapter.isInitialized) {
            return
        }
        if (requestCode == 1002) {
            if (findViewById<NonSwipableViewPager>(R.id.view_pager) != null
                && findViewById<NonSwipableViewPager>(R.id.view_pager).currentItem == mainPageFragmentAdapter.glucoseFragmentIndex
            ) {
                (mainPageFragmentAdapter.getItem(mainPageFragmentAdapter.glucoseFragmentIndex) as GlucoseFragment).onActivityResult(
                    requestCode,
                    resultCode,
                    data
                )
            }
        }
        if (findViewById<NonSwipableViewPager>(R.id.view_pager) == null) {
            (mainPageFragmentAdapter.getItem(mainPageFragmentAdapter.glucoseFragmentIndex) as GlucoseFragment).onActivityResult(
                requestCode,
                resultCode, data
            )
        } else if (findViewById<NonSwipableViewPager>(R.id.view_pager).currentItem == mainPageFragmentAdapter.moreFragmentIndex) {
            (mainPageFragmentAdapter.getItem(mainPageFragmentAdapter.moreFragmentIndex) as MoreFragment).onActivityResult(
                requestCode,
                resultCode,
                data
            )
        }
    }

    override fun onDestroy() {
        // Removes this activity from the transition manager before the base class tears it down.
        ViewUtils.removeActivityFromTransitionManager(this)
        super.onDestroy()
    }

    override fun getCheckInCount(): Int {
        return super.getCheckInCount()
    }



    /**
     * Moves to the main thread and creates a new BGMSyncManager for each batch of records. A
     * finished sync posts a count notification, for example 3 records give "3 measurements
     * synced". Each synced check-in posts its value and opens its detail screen.
     */
    override fun onRecordsAvailable(records: List<BGMRecord>) {
        runOnUiThread {
            BGMSyncManager(this.applicationContext, object : BGMSyncManagerListener {

                override fun onRecordsSynced(totalRecords: Int) {
                    ArgusNotificationManager.createBluetoothPairingNotification(
                        this@MainActivity,
                        "Sync Complete", "$totalRecords measurements synced"
                    )
                }

                override fun onCheckinSynced(checkin: ICheckIn) {
                    ArgusNotificationManager.createBluetoothPairingNotification(
                        this@MainActivity,
                        "New Glucose Reading", "${checkin.value}"
                    )

                    openCheckinDetails(checkin)
                }
            }).newGlucoseReadings(records)
        }
    }

    /**
     * Starts the detail screen from the check-in alone, without passing this activity.
     */
    fun openCheckinDetails(checkin: ICheckIn) {
        CheckinDetailActivity.start(checkin)
    }

    /**
     * The three statistics are the minimum, average and maximum of "value": low, average and high
     * glucose. They are all formatted in the units current at call
     * time.
     */
    override fun setupStatistics() {
        val countFormatter = GlucoseFormatter(mUnitsType)

        val lowBloodGlucoseStatistic = InsightsStatistic(
            getString(R.string.insights_title_low_blood_glucose),
            StatisticMethod.MIN, StatisticType.VALUE, "value", countFormatter
        )
        val averageBloodGlucoseStatistic = InsightsStatistic(
            getString(R.string.insights_title_average_blood_glucose),
            StatisticMethod.AVERAGE,
            StatisticType.VALUE,
            "value", countFormatter
        )
        val highBloodGlucoseStatistic = InsightsStatistic(
            getString(R.string.insights_title_high_blood_glucose),
            StatisticMethod.MAX,
            StatisticType.VALUE, "value", countFormatter
        )

        // Copies into an ArrayList so the field holds a mutable list, replacing any earlier set.
        statistics = ArrayList(
            listOf(
                lowBloodGlucoseStatistic, averageBloodGlucoseStatistic,
                highBloodGlucoseStatistic
            )
        )
    }

    fun setupAds() {

    }

    /**
     * Returns null until setupStatistics has run.
     */
    override fun provideInsights(): MutableList<InsightsStatistic>? {
        return statistics
    }

    /**
     * GONE rather than INVISIBLE, so the hidden loader takes no layout space.
     */
    override fun setLoadingVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
        }
    }

    /**
     * These three callbacks are empty; page changes are handled by the listener from hidePlusIcon.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    companion object {
        /**
         * PREF names the preferences file opened in onCreate; PREF_ACTIVATE_ACCOUNT and
         * PREF_PREMIUM_KIT are public keys not read in this class.
         */
        const val PREF_ACTIVATE_ACCOUNT = "mActivateAccount"
        val PREF_PREMIUM_KIT = "GB_PREMIUM_KIT"
        val PREF = "GB_Preferences"
        private const val AA_CHECK_IN_INITIATE = "AA_Check_In_Initiate"
        private const val VIEW_PAGER_OFFSCREEN_PAGE_LIMIT = 5
        /**
         * Request code for the chat screen, matched in onActivityResult.
         */
        private const val CHECK_IF_USER_READ_THE_CHAT_COMMENTS = 16
        /**
         * Intent extra key written by createStartingIntent(context, pagerPos).
         */
        private const val PAGER_POSITION = "PagerPosition"

        /**
         * Requested together at runtime only on API 31+, where both permissions are granted at
         * runtime.
         */
        val BLUETOOTH_PERMISSIONS_S = arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
        )

        /**
         * Builds the base intent and adds the page position under PAGER_POSITION.
         */
        @JvmStatic
        fun createStartingIntent(
            context: Context,
            pagerPos: Int
        ): Intent {
            return createStartingIntent(context)
                .apply {
                    putExtra(
                        PAGER_POSITION,
                        pagerPos
                    )
                }
        }

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(createStartingIntent(context))
        }

        fun startWithUpgradeStarterKit(
            activity: Activity,
            mainScreenIntentExtras: Bundle
        ) {
            throw RuntimeException("Not implemented for this app.")
        }

        /**
         * The given flags replace any flags on the intent, and the extras are merged in before the
         * start.
         */
        @JvmStatic
        fun startWithFlags(
            context: Context,
            flags: Int,
            extras: Bundle
        ) {
            context.startActivity(
                createStartingIntent(context)
                    .apply {
                        this.flags = flags
                        putExtras(
                            extras
                        )
                    }
            )
        }

        /**
         * Base intent shared by every factory above.
         */
        private fun createStartingIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }
    }
}
