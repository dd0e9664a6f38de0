/*
 * Shows one type of check-in, with an optional subtype, as a list or a graph under a statistics
 * header, and keeps it in step with a bound CheckInsSyncService. onCreate reads the arguments and
 * binds the service. When the service connects, runAsyncQuery asks it for a cursor.
 * OnQueryResultsListenerImplementation reads that cursor, keeps only check-ins carrying a selected
 * tag, and hands them to the current GraphOrListState with the time-span input. Swipe refresh and
 * profile retrieval call loadNewest, and a finished query may page older data through loadOlder.
 * The cursor, syncService, refreshInProgress and the insightClick/onPauseCalled click guard are
 * shared by the lifecycle methods, the listeners and the data-set observer.
 */
package com.tellalio.android.argus.insights;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckInsCursorKt;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.TagElementsMapperImpl;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.SelectNoTagsViewMetadata;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService.OnQueryResultsListener;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.OnLoadResultsListener;
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.UnitDependantNumberFormatter;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider;
import com.tellalio.android.argus.mealplans.fragment.InsightOverlayDialog;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.reports.ReportsActivity;
import com.tellalio.android.argus.settings.GeneralSettingsActivity;
import com.tellalio.android.argus.settings.SettingsActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.utils.span_range.SpanType;
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeControllerFactory;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.facebook.appevents.AppEventsLogger;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import static com.tellalio.android.argus.utils.Asserts.assertNotNull;

/**
 * Acts as the target of several callbacks: swipe-to-refresh, user-profile retrieval, the add-tags
 * dialog's return value, graph/list state changes and time-span filtering from the statistics
 * child fragment.
 */
public class IHRInsightsFragment extends DisposableFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        UserProfileRetriever.UserRetrieveListener,
        AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment,
        GraphOrListStateChangedListener,
        GraphOrListStateOwner,
        TimeSpanFilteringListener {

  /**
   * Set to true while a query result is loaded into the adapter, so that the adapter's data-set
   * observer does not start another query in response to the fragment's own update.
   */
  private boolean ignoreOnDataSetChanged;
  /**
   * When this is true at service connection, one refresh for the newest check-ins runs and the
   * flag is cleared; onRetrieved also clears it before it refreshes.
   */
  private boolean loadNewest;
  /**
   * Cleared on every onResume and set by removeEmptyView once the adapter holds items; while true,
   * onRetrieved does not insert the empty view and the unsynced layout stays visible.
   */
  private boolean measurementTaken;
  /**
   * Click guard: the first check-in click sets it, and further clicks are ignored until onPause
   * moves it into onPauseCalled.
   */
  private boolean insightClick;
  /**
   * Set in onPause only if a click was pending, and cleared in onResume; while true, clicks are
   * ignored and the data-set observer skips re-querying.
   */
  private boolean onPauseCalled;
  private boolean showInsightReport;
  /**
   * Read from the SHOW_OVERLAY argument, false when absent; the overlay is shown on each onResume
   * until the first onPause clears it.
   */
  private boolean showOverlay;
  private String mType, mSubtype;
  private ArrayList<InsightsStatistic> insightsStatistics;
  private CheckInListViewBinder checkInListViewBinder;
  private CheckInsSyncService syncService;
  private ServiceConnection serviceConnection;
  private OnQueryResultsListener<CheckInsCursor> onQueryResultsListener;
  private OnLoadResultsListener onLoadMoreResultsListener, onLoadNewerResultsListener;
  private InsightsAdapter insightsAdapter;
  private InsightsGraph insightsGraph;
  private CheckInsCursor cursor;
  private SwipeRefreshLayout swipeRefreshLayout;
  private RecyclerView insightsListView;
  private TextView unsyncedItemsTextView, dateView, listStateTagsValueView, graphStateTagsValueView;
  private LinearLayout unsyncedLayout;
  private View topSeparator;
  private View bottomSeparator;
  private View unsyncedItemsPrompt;
  private View emptyListOverlay;
  private ViewSwitcher graphOrListStateContainer;
  private View listStateTagsPicker;
  private View graphStateTagsPicker;
  private CenteredCustomFontView backArrow;
  private TextView toolbarTextView;
  /**
   * Bound to the looper of the thread that creates the fragment; onStop removes every pending
   * callback, which cancels the delayed work posted by onRetrieved.
   */
  private final Handler handler = new Handler(Looper.myLooper());
  private FillingView toolbar;
  AppEventsLogger appEventsLogger;
  private ViewGroup emptyViewContainer;
  private GraphOrListState graphOrListState;

  InsightsListItemsMapper insightsItemsMapper = new InsightsListItemsMapperImpl();
  private CleverTapEventsLogger CleverTapEventsLogger;
  /**
   * Starts true, so the spinner shows from the first onViewCreated until a newest or older load
   * reports back; while true, query results do not trigger loading older pages.
   */
  private boolean refreshInProgress = true;
  /**
   * Copied from syncService.canLoadOlder before each query and after each result, and reset to
   * true when an adapter is built from a fresh cursor.
   */
  private boolean cachedCanLoadOlder = true;
  private static final String LOG_TAG = "IHRInsightsFragment";

  private boolean showTechnicalSupport = false;

  /**
   * Returns false, as does isFitnessBuddyPlus, so isArgusOrFitnessbuddy is false and the branches
   * it guards take the general path.
   */
  private boolean isFitnessBuddy() {
    return false;
  }

  private boolean isFitnessBuddyPlus() {
    return false;
  }

  /**
   * Always returns null; the check-in type used for queries is kept in mType.
   */
  @Override
  public String getType() {
    return null;
  }

  @Override
  public String getSubtype() {
    return null;
  }

  /**
   * Takes the filtering input from the statistics fragment's controller when that fragment exists
   * in at least the CREATED state; otherwise builds a controller for the default span type, so a
   * result is available before the header is set up.
   */
  private TimeSpanFilteringInput getTimeSpanFilteringInputOrDefault() {
    @Nullable IHRInsightsStatisticsFragment statisticsFragment = getCreatedStatisticsFragment();
    TimeSpanRangeController controller;
    if (statisticsFragment == null) {
      controller = TimeSpanRangeControllerFactory.create(IHRInsightsStatisticsFragment.getDefaultSpanType());
    } else {
      controller = statisticsFragment.timeSpanRangeControllerOrDefault();
    }
    return controller.createFilteringData();
  }

  private static final String ADD_TAGS_FRAGMENT_TAG = "ADD_TAGS_FRAGMENT_TAG";
  private static final String APP_IHR = "IHR";
  private static final String FRAGMENT_TAG_STATISTICS = "Statistics";
  private static final String FRAGMENT_TAG_BLOG = "Blog";

  /**
   * Milliseconds onRetrieved waits, after its own RECONNECT_DELAY, before inserting the empty
   * view: 1000 + 2500 gives about 3.5 seconds after the profile arrives.
   */
  private static final int LOADING_DELAY = 2500;
  private static final int RECONNECT_DELAY = 1000; // milliseconds
  /**
   * setDisplayedChild selects by position, so these two indexes assume the graph is the switcher's
   * first child and the list its second.
   */
  private static final int GRAPH_VIEW_SWITCHER_CHILD_INDEX = 0;
  private static final int LIST_VIEW_SWITCHER_CHILD_INDEX = 1;

  /**
   * Argument key telling whether the insight reports button is shown.
   */
  public static final String SHOW_REPORTS = "showInsightReports";

  /**
   * Activity intent extra telling whether the technical support prompt is shown.
   */
  private static final String SHOW_TECH_SUPPORT = "SHOW_TECH_SUPPORT";


  /**
   * Also used as keys in the saved-state bundle, because onCreate reads the saved state with the
   * same keys when it replaces the arguments.
   */
  static final String ARGUMENT_RETAIN_INSTANCE = "RetainInstance";
  static final String ARGUMENT_TYPE = "Type";
  static final String ARGUMENT_SUBTYPE = "Subtype";
  static final String ARGUMENT_STATISTICS = "Statistics";
  private static final String ARGUMENT_CHECK_INS_VIEW_BINDER = "ViewBinder";
  private static final String SHOW_OVERLAY = "ShowOverlay";
  private View fragmentView;
  private View reloadLogs;
  private Button generateReportButton;
  private Button measureHeartRate;
  /**
   * An empty list means no tag filtering; updateSelectedTags replaces it with an unmodifiable view
   * of the dialog's selection.
   */
  private List<String> tagIdsToFilterBy = new ArrayList<>();
  /**
   * Null until the first filterData call; getSpanType and getGroupingMode fall back to the
   * statistics fragment's defaults while it is null.
   */
  private TimeSpanFilteringInput timeSpanFilteringInput;

  /**
   * Expects a bundle from newArguments, because onCreate asserts that the type and the list view
   * binder are present.
   */
  public static IHRInsightsFragment newInstance(final Bundle arguments) {
    final IHRInsightsFragment fragment = new IHRInsightsFragment();

    fragment.setArguments(arguments);

    return fragment;
  }

  /**
   * Creates Bundle which contains all arguments needed to create the fragment.
   *
   * @param retainInstance true if the fragment must not be destroyed after onDestroy call
   * @param type the required type of check-ins for the fragment
   * @param subtype the required subtype of check-ins for the fragment
   * @param statistics statistics visible on top of list view
   * @param checkInListViewBinder object that binds data from {@link CheckIn} with list view
   * @param showInsightsReport true if the insight reports button should be shown
   * @return the arguments {@link Bundle}
   */
  public static Bundle newArguments(final boolean retainInstance,
    final @NonNull String type,
    final @Nullable String subtype,
    final @Nullable List<InsightsStatistic> statistics,
    final @NonNull CheckInListViewBinder checkInListViewBinder, boolean showInsightsReport) {
    // Type and binder are mandatory; a null subtype and a null or empty statistics list are left
    // out, so onCreate reads them back as null. The statistics are copied into an ArrayList
    // because putParcelableArrayList takes that type, and the binder travels as a Serializable.
    assertNotNull("Type cannot be null!", type);
    assertNotNull("List view binder cannot be null!", checkInListViewBinder);

    final Bundle arguments = new Bundle();

    arguments.putBoolean(ARGUMENT_RETAIN_INSTANCE, retainInstance);

    arguments.putString(ARGUMENT_TYPE, type);

    if (subtype != null) {
      arguments.putString(ARGUMENT_SUBTYPE, subtype);
    }

    if (statistics != null && !statistics.isEmpty()) {
      arguments.putParcelableArrayList(ARGUMENT_STATISTICS,
        new ArrayList<>(statistics));
    }

    arguments.putSerializable(ARGUMENT_CHECK_INS_VIEW_BINDER, checkInListViewBinder);

    arguments.putBoolean(SHOW_REPORTS, showInsightsReport);
    return arguments;
  }

  /**
   * Opens an InsightOverlayDialog with a full-screen translucent theme that has no title bar.
   */
  public void showOverLay(Context context) {
    new InsightOverlayDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).show();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appEventsLogger = AppEventsLogger.newLogger(getActivity());
    //CleverTap tracking code implementation
    CleverTapEventsLogger = new CleverTapEventsLogger();

    // After recreation the saved state replaces the arguments. onSaveInstanceState writes only
    // type, subtype, binder and the retain flag, so statistics, overlay and reports read as null
    // or false after a restore.
    final Bundle arguments = savedInstanceState == null ? getArguments() : savedInstanceState;
    assertNotNull("Arguments cannot be null at this point!", arguments);

    setRetainInstance(arguments.getBoolean(ARGUMENT_RETAIN_INSTANCE, false));

    // The technical-support flag comes from the host activity's intent and is removed after
    // reading, so a later fragment created from the same intent does not show the prompt again.
    Intent intent = requireActivity().getIntent();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      showTechnicalSupport = bundle.getBoolean(SHOW_TECH_SUPPORT);
      intent.removeExtra(SHOW_TECH_SUPPORT);
    }
    showOverlay = arguments.getBoolean(SHOW_OVERLAY);
    mType = arguments.getString(ARGUMENT_TYPE);
    mSubtype = arguments.getString(ARGUMENT_SUBTYPE);
    insightsStatistics = arguments.getParcelableArrayList(ARGUMENT_STATISTICS);
    checkInListViewBinder = (CheckInListViewBinder) arguments.getSerializable(ARGUMENT_CHECK_INS_VIEW_BINDER);
    showInsightReport = arguments.getBoolean(SHOW_REPORTS);
    // Empties whichever bundle was read, so from here the fields are the only copy;
    // onSaveInstanceState writes them back for recreation.
    arguments.clear();

    //---------------INITIALIZATION---------------//

    assertNotNull("Type cannot be null!", mType);
    // All listeners are created once per fragment instance and set to null in onDestroy; the
    // service callbacks check for null, so results that arrive after destruction are dropped.
    assertNotNull("List view binder cannot be null!", checkInListViewBinder);

    onQueryResultsListener = new OnQueryResultsListenerImplementation();
    onLoadMoreResultsListener = new OnLoadMoreResultsListenerImplementation();
    onLoadNewerResultsListener = new OnLoadNewerResultsListenerImplementation();
    serviceConnection = new ServiceConnectionImplementation();

    // Binds with the application context, so the binding does not depend on the host activity;
    // onDestroy unbinds through the same context. BIND_AUTO_CREATE starts the service when needed,
    // and the other two flags raise its priority relative to this client.
    final Context context = AppContextProvider.getContext();
    context.bindService(new Intent(context, CheckInsSyncService.class),
      serviceConnection, Context.BIND_AUTO_CREATE
        | Context.BIND_ABOVE_CLIENT
        | Context.BIND_IMPORTANT);
  }


  /**
   * Writes the keys that onCreate reads when savedInstanceState is non-null.
   */
  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putString(ARGUMENT_TYPE, mType);

    if (mSubtype != null) {
      outState.putString(ARGUMENT_SUBTYPE, mSubtype);
    }

    outState.putSerializable(ARGUMENT_CHECK_INS_VIEW_BINDER, checkInListViewBinder);
    outState.putBoolean(ARGUMENT_RETAIN_INSTANCE, getRetainInstance());
  }

  /**
   * Only inflates the layout and looks up views; listeners and data are wired in onViewCreated.
   */
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
    final Bundle savedInstanceState) {
    fragmentView = inflater.inflate(R.layout.fragment_insights, container, false);

    listStateTagsPicker = fragmentView.findViewById(R.id.listStateTagsPicker);
    graphStateTagsPicker = fragmentView.findViewById(R.id.graphStateTagsPicker);

    dateView = fragmentView.findViewById(R.id.dateView);

    listStateTagsValueView = fragmentView.findViewById(R.id.listStateTagsValueView);
    graphStateTagsValueView = fragmentView.findViewById(R.id.graphStateTagsValueView);
    emptyListOverlay = fragmentView.findViewById(R.id.emptyListOverlay);
    graphOrListStateContainer = fragmentView.findViewById(R.id.graphOrListStateContainer);
    measureHeartRate = fragmentView.findViewById(R.id.measureHeartRate);
    insightsListView = fragmentView.findViewById(R.id.list_view_insights);
    swipeRefreshLayout = fragmentView.findViewById(R.id.swipe_container);
    toolbar = fragmentView.findViewById(R.id.main_menu_toolbars);
    backArrow = fragmentView.findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
    toolbarTextView = fragmentView.findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
    emptyViewContainer = fragmentView.findViewById(R.id.container_list_view_no_results);
    generateReportButton = fragmentView.findViewById(R.id.generate_report);
    reloadLogs = fragmentView.findViewById(R.id.reloadLogs);
    // InsightsGraph wraps the CombinedChart; initChartView later sets it up and attaches the
    // selection listener.
    insightsGraph = new InsightsGraph((CombinedChart) fragmentView.findViewById(R.id.chartView));

    return fragmentView;
  }

  /**
   * Uses the arrow_left glyph from the icon map as the text of the custom font view; a tap
   * finishes the host activity.
   */
  private void initBackArrow() {
    backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));

    backArrow.setOnClickListener(view -> getActivity().finish());
  }

  /**
   * Wires the views in order: tag pickers and chart, refresh control, coloring, popups, optional
   * statistics header, adapter, unsynced prompt, back arrow, then the report button.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    disableBottomMarginIfNoAds();

    initTagsView(graphStateTagsPicker);
    initTagsView(listStateTagsPicker);
    initChartView();

    measureHeartRate.setOnClickListener(view1 -> {
      FragmentActivity activity = requireActivity();
      if (activity instanceof MainActivity) {
        ((MainActivity) activity).switchToInstantHeartRateMainFragment();
      }
    });

    // Do not allow to refresh check-ins while not signed-in!
    swipeRefreshLayout.setEnabled(SessionController.getDefaultSession() != null);
    // Starts the spinner when refreshInProgress is still true, which it is on the first view
    // creation until a load listener clears it.
    swipeRefreshLayout.setRefreshing(refreshInProgress);
    swipeRefreshLayout.setOnRefreshListener(this);
    swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
      android.R.color.holo_green_light,
      android.R.color.holo_orange_light,
      android.R.color.holo_red_light);

    // A type equal to "bloodpressure", ignoring case, gets blood-pressure colors and a visible
    // toolbar with a fixed title; the workout coloring applies only when isArgusOrFitnessbuddy is
    // true.
    if (mType.equalsIgnoreCase("bloodpressure") && swipeRefreshLayout != null) {
      swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blood_pressure));
      toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blood_pressure));
      toolbar.setVisibility(View.VISIBLE);
      toolbarTextView.setText("Blood Pressure History");
    } else if (isArgusOrFitnessbuddy() && swipeRefreshLayout != null) {
      toolbar.setVisibility(View.VISIBLE);
      swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.workout_color));
    }

    // Both popups use the same reloadLogs view. The technical-support setup runs second, so when
    // both apply, its texts and click listener replace those set by the reload popup.
    reloadDataPopUp();
    showTechnicalSupportView();

    // The header and the statistics child fragment exist only when statistics were passed. Without
    // them unsyncedItemsPrompt stays null, refreshUnsyncedItemsPrompt returns at once, and
    // getCreatedStatisticsFragment returns null, so default span and grouping are used.
    if (insightsStatistics != null && !insightsStatistics.isEmpty()) {
      addInsightStatistics();
    }

    Log.d(LOG_TAG, "Creation of adapter if not present");
    // Maps whatever cursor is held at this moment; it is null when no query result has been kept.
    insightsAdapter = createCheckInsAdapter(cursor);
    insightsListView.setLayoutManager(new LinearLayoutManager(requireContext()));
    insightsListView.setAdapter(insightsAdapter);

    refreshUnsyncedItemsPrompt();

    initBackArrow();

    // The report button is hidden when isArgusOrFitnessbuddy is true or reports are turned off;
    // otherwise a tap opens the sleep report for the current time, behind the shared click guard.
    if (generateReportButton != null) {
      if (isArgusOrFitnessbuddy()) {
        generateReportButton.setVisibility(View.GONE);
      } else if (!showInsightReport) {
        generateReportButton.setVisibility(View.GONE);
      } else {
        generateReportButton.setOnClickListener(view1 -> {
          if (insightClick || onPauseCalled) return;
          insightClick = true;
          goToInsightReports("sleepreport", System.currentTimeMillis());
        });
      }
    }
  }

  /**
   * Each chart entry's data object is cast to ICheckIn, so the graph must store the check-in as
   * the entry data; taps go through the same click guard as list items.
   */
  private void initChartView() {
    insightsGraph.init();
    insightsGraph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
      @Override
      public void onValueSelected(Entry e, Highlight highlight) {
        ICheckIn checkIn = (ICheckIn) e.getData();
        if (insightClick || onPauseCalled) return;
        insightClick = true;
        onCheckInItemClick(checkIn);
      }

      @Override
      public void onNothingSelected() { /* empty */ }
    });
  }

  /**
   * Both pickers open the same dialog, which lists the "heartrate" tags whatever mType is and
   * preselects the current filter; the selection comes back through updateSelectedTags.
   */
  private void initTagsView(View view) {
    view.setOnClickListener(v -> {
      ArrayList<TagElement> tags = TagListFactory.getInstance().getTagsByType("heartrate");
      ArrayList<String> tagsIds = new ArrayList<>();
      AddTagsDialogFragment.newInstance(tagsIds,
              tags,
              R.string.common_empty_text,
              R.string.choose_tags,
              tagIdsToFilterBy,
              new SelectNoTagsViewMetadata(getString(R.string.display_all))).show(getChildFragmentManager(), ADD_TAGS_FRAGMENT_TAG);
    });

    setupTagsValueViewText(graphStateTagsValueView);
    setupTagsValueViewText(listStateTagsValueView);
  }

  /**
   * Shows "display all" when no tag is selected, otherwise the selected tag names joined by a
   * comma; for example, two selected tags named A and B display as "A, B".
   */
  private void setupTagsValueViewText(TextView graphStateTagsValueView) {
    if (tagIdsToFilterBy.isEmpty()) {
      graphStateTagsValueView.setText(R.string.display_all);
    } else {
      graphStateTagsValueView.setText(TextUtils.join(", ", getTagsToDisplay()));
    }
  }


  /**
   * Shown only when the launching intent asked for it. A tap on the card opens settings with the
   * technical-support extra, and the card text points to bug reporting.
   */
  private void showTechnicalSupportView() {
    if (showTechnicalSupport) {
      reloadLogs.setVisibility(View.VISIBLE);
      View cancel = reloadLogs.findViewById(R.id.cancel);
      reloadLogs.setOnClickListener(v -> {

        Context context = requireContext();
        Intent intent1 = new Intent(context, SettingsActivity.class);
        intent1.putExtra(GeneralSettingsActivity.Companion.getSHOW_TECHNICAL_SUPPORT(), true);
        context.startActivity(intent1);
      });


      TextView legacyMigrationText = reloadLogs.findViewById(R.id.legacyMigrationSuccessText);
      ImageView imageView = reloadLogs.findViewById(R.id.workoutHistoryIcon);
      TextView dataNotSyncedText = reloadLogs.findViewById(R.id.workoutHistoryText);
      legacyMigrationText.setText(HtmlCompat.fromHtml(("All your checkins should now show up here. If you have further data related issues, please send us an email through<br> <font color=\"#326BB9\">TECH SUPPORT &gt; REPORT A BUG </font>"), HtmlCompat.FROM_HTML_MODE_LEGACY));
      dataNotSyncedText.setText(getString(R.string.further_asistance));
      imageView.setImageResource(R.drawable.icon_tech_support);

      // The height is read before the layout pass, when it may still be 0; in that case the card
      // slides from a 600-pixel offset to 0 over 800 ms, slowing down as it settles.
      int height = reloadLogs.getHeight();
      ObjectAnimator animator = ObjectAnimator.ofFloat(reloadLogs, "translationY", 600, height);
      animator.setDuration(800);
      animator.setInterpolator(new DecelerateInterpolator(2));
      animator.start();

      // Cancel only animates the card back down to the 600-pixel offset; its visibility stays
      // VISIBLE.
      cancel.setOnClickListener(v -> hideDataPopup(reloadLogs, height));
    }
  }

  /**
   * A one-shot prompt: it appears only when the "show_missing_logs" preference is true and clears
   * that flag right after showing, so later views do not repeat it. A tap requests a manual
   * migration through the event bus.
   */
  private void reloadDataPopUp() {
    int height = reloadLogs.getHeight();
    Context context = requireContext();
    SharedPreferences fbPrefs = context.getSharedPreferences("FB_Pref", Context.MODE_PRIVATE);
    boolean shouldShowMissingLogs = fbPrefs.getBoolean("show_missing_logs", false);
    if (shouldShowMissingLogs) {

      reloadLogs.setVisibility(View.VISIBLE);
      ObjectAnimator animator = ObjectAnimator.ofFloat(reloadLogs, "translationY", 600, height);
      animator.setDuration(800);
      animator.setInterpolator(new DecelerateInterpolator(2));
      animator.start();

      View cancel = reloadLogs.findViewById(R.id.cancel);
      cancel.setOnClickListener(v -> hideDataPopup(reloadLogs, height));
      reloadLogs.setOnClickListener(v -> {
        TellalioEventBus.manualMigrationRequested(context);
      });

      fbPrefs.edit().putBoolean("show_missing_logs", false).apply();
    }
  }

  /**
   * Moves the view only from the given height back to the 600-pixel offset and leaves its
   * visibility unchanged, so it can slide in again later.
   */
  private void hideDataPopup(View reloadLogs, int height) {
    ObjectAnimator animator2 = ObjectAnimator.ofFloat(reloadLogs, "translationY", height, 600);
    animator2.setDuration(800);
    animator2.setInterpolator(new DecelerateInterpolator(2));
    animator2.start();
  }

  private boolean isArgusOrFitnessbuddy() {
    return isFitnessBuddy() || isFitnessBuddyPlus();
  }

  /**
   * Resets measurementTaken so the next result re-evaluates the empty state, and clears
   * onPauseCalled so clicks work again after returning from a detail screen.
   */
  @Override
  public void onResume() {
    super.onResume();
    measurementTaken = false;
    refreshUnsyncedItemsPrompt();
    setInsightText();
    disableBottomMarginIfNoAds();
    onPauseCalled = false;
    if (showOverlay) showOverLay(getActivity());
  }

  /**
   * Clears showOverlay so the overlay appears only on the first resume. It turns a pending click
   * into onPauseCalled, which blocks clicks and re-queries until onResume.
   */
  @Override
  public void onPause() {
    super.onPause();
    showOverlay = false;
    if (insightClick) {
      onPauseCalled = true;
      insightClick = false;
    }
  }

  /**
   * Returns early only when the button is missing and reports are off. Every other path sets the
   * monthly-report text, except for a non-premium user whose AZB map exists without a "btnMsg"
   * key; there the text is left as it is.
   */
  void setInsightText() {
    if (generateReportButton == null && !showInsightReport) return;

    if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
      HashMap<String, Object> map = AZB.Get4thTab();
      if (map != null) {
        if (map.containsKey("btnMsg")) {
          generateReportButton.setText(R.string.generate_monthly_report);
        }
      } else {
        generateReportButton.setText(R.string.generate_monthly_report);
      }

    } else {
      generateReportButton.setText(R.string.generate_monthly_report);
    }
  }

  /**
   * Premium users go straight to the reports screen. Others trigger a premium-selection event in
   * both event loggers and are sent to the purchase screen.
   */
  private void goToInsightReports(String type, long reportTimeMillis) {
    boolean isPremiumStatus = PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus());
    if (isPremiumStatus) {
      ReportsActivity.start(getContext(), type, reportTimeMillis);
    } else {
      Bundle params = new Bundle();
      params.putString("screen", "Insight screen");
      params.putString("Premium selected", "true");
      params.putString("Selection Screen", "Go to Insight Reports");

      appEventsLogger.logEvent("AA_Application Premium Select", params);
      CleverTapEventsLogger.logPremiumPageEvents("Premium Page Viewed", "Go to Insight Reports");
      PremiumPurchaseActivity.start(getContext());
    }
  }

  /**
   * Sizes the footer to one of two dimensions, depending on whether the paid-features policy shows
   * ads. It does nothing before the view exists or when the layout has no footer.
   */
  private void disableBottomMarginIfNoAds() {
    if (getView() == null) return;
    final View footer = getView().findViewById(R.id.insights_footer);
    if (footer == null) return;

    final boolean adsEnabled = PaidFeaturesPolicyProvider.from(getActivity()).shouldShowAds();
    final ViewGroup.LayoutParams lp = footer.getLayoutParams();
    lp.height = (int) getResources().getDimension(adsEnabled ? R.dimen.insights_footer_margin_with_ads : R.dimen.insights_footer_margin_with_no_ads);
    footer.setLayoutParams(lp);
  }

  /**
   * Builds a vertical header with the unsynced-items prompt and two empty frame containers, and
   * keeps references to the prompt's views for refreshUnsyncedItemsPrompt. It then places the
   * statistics child fragment into its container.
   */
  private void addInsightStatistics() {
    final Context context = requireContext();
    final LinearLayout headerLayout = new LinearLayout(context);
    headerLayout.setOrientation(LinearLayout.VERTICAL);

    final LayoutInflater layoutInflater = LayoutInflater.from(context);
    unsyncedItemsPrompt = layoutInflater.inflate(R.layout.header_unsynced_items_prompt,
      headerLayout,
      false);

    final Resources resources = context.getResources();
    final float pixelToDPI = resources.getDisplayMetrics().density;

    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT);
    // Converts 20 dp to pixels with the display density; at density 2.0 the top margin is 40 px.
    params.topMargin = (int) (20 * pixelToDPI);
    unsyncedItemsPrompt.setLayoutParams(params);

    headerLayout.addView(unsyncedItemsPrompt);

    unsyncedItemsTextView = unsyncedItemsPrompt.findViewById(R.id.text_view_unsynced_items);
    unsyncedLayout = unsyncedItemsPrompt.findViewById(R.id.unsyncedLayout);

    topSeparator = unsyncedItemsPrompt.findViewById(R.id.topSeparater);
    bottomSeparator = unsyncedItemsPrompt.findViewById(R.id.bottomSeparater);

    final View signIn = unsyncedItemsPrompt.findViewById(R.id.action_sign_in);
    // Rebuilds the sign-in text's color list from its default color, or white when it has none,
    // using the same color for both states; a tap starts authentication with skipping allowed.
    if (signIn instanceof TextView) {
      final TextView textView = (TextView) signIn;
      final ColorStateList textColors = textView.getTextColors();

      final int color;
      if (textColors != null) {
        color = textColors.getDefaultColor();
      } else {
        color = Color.WHITE;
      }
      final ColorStateList newStateList = new TintDrawableHelper(context)
        .getDefaultColorStateList(color, color, null);
      textView.setTextColor(newStateList);
    }

    if (signIn != null) {
      signIn.setOnClickListener(view -> AuthenticationActivity.start(context, AuthenticationActivity.Params.ALLOW_SKIP));
    }

    final FrameLayout listViewHeader = new FrameLayout(context);
    listViewHeader.setId(R.id.list_view_header);
    listViewHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT));
    headerLayout.addView(listViewHeader);


    final FrameLayout listViewBlogHeader = new FrameLayout(context);
    listViewBlogHeader.setId(R.id.list_view_header_blog);
    listViewBlogHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT));
    headerLayout.addView(listViewBlogHeader);

    headerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT,
      AbsListView.LayoutParams.WRAP_CONTENT));

    // Reuses a statistics fragment the child manager already holds under this tag, as after
    // recreation, so a replace does not create a second instance with fresh state.
    final FragmentManager fragmentManager = getChildFragmentManager();
    final String statisticsFragmentTag = FRAGMENT_TAG_STATISTICS;
    Fragment statisticsFragment = fragmentManager.findFragmentByTag(statisticsFragmentTag);
    if (statisticsFragment == null) {
      statisticsFragment = IHRInsightsStatisticsFragment.newInstance(mType, mSubtype, insightsStatistics);
    }

    replaceFragment(statisticsFragment, R.id.insightsStatisticsFragmentContainer, statisticsFragmentTag);


    setupArticles();
  }

  /**
   * Updates the date label only when the statistics fragment is created and already has a
   * controller; otherwise the label keeps its previous text.
   */
  private void refreshDateRangeText() {
    @Nullable IHRInsightsStatisticsFragment createdStatisticsFragment = getCreatedStatisticsFragment();
    if (createdStatisticsFragment != null) {
      @Nullable TimeSpanRangeController controller = createdStatisticsFragment.getTimeSpanRangeController();
      if (controller != null) {
        CharSequence text = controller.formatSpanRange();
        dateView.setText(text);
      }
    }
  }

  private void setupArticles() {
  }

  /**
   * Commits with state loss allowed, so a replace after the state has been saved does not throw;
   * such a change may be missing after restoration.
   */
  private void replaceFragment(final Fragment fragment, final int containerId, final String tag) {
    FragmentManager manager = getChildFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.replace(containerId, fragment, tag);
    transaction.commitAllowingStateLoss();
  }

  /**
   * Drops view references and closes the cursor tied to this view. A query result that arrives
   * later, with no list view, has its cursor closed by the query listener.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    swipeRefreshLayout = null;
    insightsListView = null;
    unsyncedItemsTextView = null;
    unsyncedLayout = null;
    topSeparator = null;
    bottomSeparator = null;
    unsyncedItemsPrompt = null;
    insightsAdapter = null;

    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }

    cursor = null;
  }


  /**
   * Closes any cursor still held, stops pending-count updates and unbinds. Listeners and the
   * connection are then set to null, so late callbacks skip their work: onServiceConnected ignores
   * the binder and onServiceDisconnected does not rebind.
   */
  @Override
  public void onDestroy() {
    Log.d("IHRInsightsFragment", "onDestroy()");
    super.onDestroy();

    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }

    cursor = null;

    if (syncService != null) {
      syncService.removeOnPendingSyncCheckInsCountListener(mOnPendingSyncCheckInsCountListener);
    }

    final Context context = AppContextProvider.getContext();
    context.unbindService(serviceConnection);

    syncService = null;
    serviceConnection = null;
    onQueryResultsListener = null;
    onLoadMoreResultsListener = null;
    onLoadNewerResultsListener = null;
  }

  /**
   * Requests the current profile on every start; the request is disposed when the fragment
   * detaches, and the result arrives in onRetrieved.
   */
  @Override
  public void onStart() {
    Log.d("IHRInsightsFragment", "onStart()");
    super.onStart();

    {
      final UserProfileRetriever retriever = new UserProfileRetriever();
      retriever.setRetrieveListener(this);
      disposeOnDetach(retriever.retrieveCurrentProfile());
    }
  }

  /**
   * Removes every callback and message on the handler, so onRetrieved's delayed refresh and
   * empty-view work do not run while the fragment is stopped.
   */
  @Override
  public void onStop() {
    Log.d("IHRInsightsFragment", "onStop()");
    super.onStop();

    handler.removeCallbacksAndMessages(null);
  }

  /**
   * The prompt shows only for a user without a session while the service is bound. The count
   * starts as the service's pending count and is replaced by the adapter's check-in count whenever
   * an adapter exists. For example, with no session, an adapter holding 0 items and no measurement
   * taken, the prompt stays visible but its inner layout and separators are hidden.
   */
  private void refreshUnsyncedItemsPrompt() {
    if (unsyncedItemsPrompt == null) return;

    if (SessionController.getDefaultSession() == null && syncService != null) {
      if (unsyncedItemsTextView != null) {
        final int pendingItemCount = syncService.getPendingCheckInsCount();
        CharSequence text = checkInListViewBinder.getUnsyncedItemsText(unsyncedItemsTextView.getContext(), pendingItemCount);
        if (insightsAdapter != null) {
          text = checkInListViewBinder.getUnsyncedItemsText(unsyncedItemsTextView.getContext(), insightsAdapter.getCheckInItemCount());
        }
        unsyncedItemsTextView.setText(text);
        if (measurementTaken) {
          unSynchedLayoutVisibility(View.VISIBLE);
        } else {
          if (insightsAdapter != null && insightsAdapter.getCheckInItemCount() == 0) {
            unSynchedLayoutVisibility(View.GONE);
          } else {
            unSynchedLayoutVisibility(View.VISIBLE);
          }
        }
      }

      if (unsyncedItemsPrompt.getVisibility() != View.VISIBLE) {
        unsyncedItemsPrompt.setVisibility(View.VISIBLE);
      }

      return;
    }

    // With a session or without a service, the prompt is hidden and removeEmptyView may detach the
    // empty container.
    if (unsyncedItemsPrompt.getVisibility() != View.GONE) {
      unsyncedItemsPrompt.setVisibility(View.GONE);
    }

    removeEmptyView();
  }

  /**
   * Relies on the views found in addInsightStatistics; it is reached only after
   * refreshUnsyncedItemsPrompt has checked that the prompt exists.
   */
  private void unSynchedLayoutVisibility(int visible) {
    this.unsyncedLayout.setVisibility(visible);
    this.topSeparator.setVisibility(visible);
    this.bottomSeparator.setVisibility(visible);
  }

  /**
   * Without a session the refresh is cancelled and the spinner stops. With a session, it needs
   * both the bound service and the newer-results listener; otherwise nothing loads and
   * refreshInProgress stays as it is.
   */
  @Override
  public void onRefresh() {
    Log.d("IHRInsightsFragment", "onRefresh()");
    final CheckInsSyncService syncService = this.syncService;

    if (SessionController.getDefaultSession() == null) {
      refreshInProgress = false;
      if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
        swipeRefreshLayout.setRefreshing(false);
      }
    } else {
      final OnLoadResultsListener onLoadNewerResultsListener = this.onLoadNewerResultsListener;

      if (syncService != null && onLoadNewerResultsListener != null) {
        if (swipeRefreshLayout != null) {
          // Sets the spinner only when it is not already spinning, and to refreshInProgress rather
          // than true, so after the first load a programmatic refresh shows no spinner.
          if (!swipeRefreshLayout.isRefreshing()) {
            Log.d("IHRInsightsFragment", "Changed progress: " + refreshInProgress);
            swipeRefreshLayout.setRefreshing(refreshInProgress);
          }
        }

        // Results go to OnLoadNewerResultsListenerImplementation, which keeps requesting while the
        // service reports more and then ends the refresh.
        syncService.loadNewest(onLoadNewerResultsListener);
      }
    }
  }

  /**
   * Bounds the query with the statistics controller's span range, or passes null for both bounds
   * when there is no controller; note the to-timestamp is passed before the from-timestamp.
   */
  private void runAsyncQuery() {
    TimeSpanRangeController controller = getTimeSpanController();
    final Long toTimestamp = controller == null ? null : controller.getSpanRange().getToTimestamp();
    final Long fromTimestamp = controller == null ? null : controller.getSpanRange().getFromTimestamp();
    final CheckInsSyncService syncService = this.syncService;
    final OnQueryResultsListener<CheckInsCursor> onQueryResultsListener = this.onQueryResultsListener;


    if (syncService != null && onQueryResultsListener != null) {
      Log.d(LOG_TAG, "runAsyncQuery() executed");
      cachedCanLoadOlder = syncService.canLoadOlder();
      // An "activity" type with a "workout" subtype, both compared ignoring case, queries two type
      // filters at once: the activity/workout pair and every "workout_log" check-in, whatever its
      // subtype.
      if (mType.equalsIgnoreCase("activity") && "workout".equalsIgnoreCase(mSubtype)) {
        final List<Map<String, String>> typeAndSubtypes = new ArrayList<>();

        Map<String, String> typeAndSubtype = new HashMap<>();
        typeAndSubtype.put("type", mType);
        typeAndSubtype.put("subtype", mSubtype);
        typeAndSubtypes.add(typeAndSubtype);

        typeAndSubtype = new HashMap<>();
        typeAndSubtype.put("type", "workout_log");
        typeAndSubtypes.add(typeAndSubtype);

        syncService.queryCheckInsByTypesAsynchronously(typeAndSubtypes,
          toTimestamp, fromTimestamp, onQueryResultsListener);
      } else {
        syncService.queryCheckInsByTypeAsynchronously(mType, mSubtype,
          toTimestamp, fromTimestamp, onQueryResultsListener);
      }
    }
  }

  @Nullable
  private TimeSpanRangeController getTimeSpanController() {
    @Nullable IHRInsightsStatisticsFragment statisticsFragment = getCreatedStatisticsFragment();
    if (statisticsFragment != null) {
      return statisticsFragment.getTimeSpanRangeController();
    }
    return null;
  }

  /**
   * Maps the cursor into list items with the current grouping and span. Group-header taps move the
   * statistics fragment to that group's span and date, and view-item taps use the click guard.
   * Search-item taps open the check-in without that guard.
   */
  private InsightsAdapter createCheckInsAdapter(final CheckInsCursor cursor) {
    CheckInsGroupingMode groupingMode = getGroupingMode();
    SpanType spanType = getSpanType();
    List<InsightListItem> loadedItems = insightsItemsMapper.readAndMap(cursor, groupingMode, spanType);
    final InsightsAdapter insightsAdapter = new InsightsAdapter(
      loadedItems,
      (insightGroupListItem) -> {
        @Nullable IHRInsightsStatisticsFragment statisticsFragment = getCreatedStatisticsFragment();

        if (statisticsFragment != null) {
          statisticsFragment.moveOntoNextSpan(insightGroupListItem.getSpanType(), insightGroupListItem.getDate().getTime());
        }
        return Unit.INSTANCE;
      },
      viewInsightsListItem -> {
        ICheckIn checkIn = viewInsightsListItem.getCheckIn();
        if (insightClick || onPauseCalled) return Unit.INSTANCE;
        insightClick = true;
        onCheckInItemClick(checkIn);
        return Unit.INSTANCE;
      },
      searchInsightListItem -> {
        onCheckInItemClick(searchInsightListItem.getCheckIn());
        return Unit.INSTANCE;
      }
    );

    // The observer watches this adapter's data changes to toggle the empty overlay and to
    // re-query.
    insightsAdapter.registerDataSetObserver(dataSetObserver);

    return insightsAdapter;
  }

  /**
   * Uses the span type from the last filterData input, or the statistics fragment's default before
   * any filtering.
   */
  private SpanType getSpanType() {
    if (timeSpanFilteringInput == null) {
      return IHRInsightsStatisticsFragment.getDefaultSpanType();
    } else {
      return timeSpanFilteringInput.getSpanType();
    }
  }

  private CheckInsGroupingMode getGroupingMode() {
    if (timeSpanFilteringInput == null) {
      return IHRInsightsStatisticsFragment.getDefaultGroupingMode();
    } else {
      return timeSpanFilteringInput.getGroupingMode();
    }
  }


  /**
   * Returns null when the fragment is not attached to an activity, when no child has the
   * statistics tag, or when that child has not yet reached the CREATED state; callers then fall
   * back to defaults.
   */
  @Nullable
  private IHRInsightsStatisticsFragment getCreatedStatisticsFragment() {
    Fragment fragment = null;
    if (getActivity() != null && isAdded()) {
      FragmentManager fragmentManager = getChildFragmentManager();
      Fragment fragmentByTag = fragmentManager.findFragmentByTag(FRAGMENT_TAG_STATISTICS);
      if (fragmentByTag instanceof IHRInsightsStatisticsFragment) {
        IHRInsightsStatisticsFragment insightsStatisticsFragment = (IHRInsightsStatisticsFragment) fragmentByTag;
        if (insightsStatisticsFragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
          fragment = insightsStatisticsFragment;
        }
      }
    }
    return (IHRInsightsStatisticsFragment) fragment;
  }

  /**
   * Because both build checks return false, every item opens through
   * CheckinDetailActivity.start(checkIn). The other branch opens only check-ins whose subtype is
   * "workout", or with no subtype, whose type is "workout_log".
   */
  private void onCheckInItemClick(final ICheckIn checkIn) {
    if (isFitnessBuddy() || isFitnessBuddyPlus()) {
      if (checkIn.containsProperty("subtype")) {
        String subtypeProperty = checkIn.getProperty("subtype").toString();
        if (subtypeProperty.equalsIgnoreCase("workout")) {
          CheckinDetailActivity.start(checkIn, true);
        }
      } else {
        String typeProperty = checkIn.getProperty("type").toString();
        if (typeProperty.equalsIgnoreCase("workout_log")) {
          CheckinDetailActivity.start(checkIn, true);
        }
      }
    } else {
      CheckinDetailActivity.start(checkIn);
    }
  }

  /**
   * Waits RECONNECT_DELAY (1000 ms) before acting, which gives the service binding time to
   * complete. Then it refreshes if the service is bound, schedules the empty view, updates the
   * prompt and sets each unit-dependent statistic formatter to the profile's units.
   */
  @Override
  public void onRetrieved(UserProfile profile) {
    handler.postDelayed(() -> {
      final CheckInsSyncService syncService = this.syncService;
      final OnQueryResultsListener<CheckInsCursor> onQueryResultsListener = this.onQueryResultsListener;

      if (syncService != null && onQueryResultsListener != null) {
        loadNewest = false;
        onRefresh();
      }
      if (!isArgusOrFitnessbuddy()) {
        // Replaces any earlier empty view before adding a new one, so repeated profile retrievals
        // do not stack empty views; it is skipped once a measurement has been seen.
        handler.postDelayed(() -> {
          if (insightsAdapter != null && !measurementTaken) {
            final Context context = requireContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            if (emptyView != null) emptyViewContainer.removeView(emptyView);
            emptyView = checkInListViewBinder.createListEmptyView(layoutInflater, emptyViewContainer);
            emptyViewContainer.addView(emptyView);
          }
        }, LOADING_DELAY);
      }
      refreshUnsyncedItemsPrompt();

      //updating statistics using user profile's units type
      if (insightsStatistics != null)
        for (final InsightsStatistic insightsStatistic : insightsStatistics) {
          if (insightsStatistic != null) {
            final NumberFormatter valueFormatter = insightsStatistic.getValueFormatter();
            if (valueFormatter instanceof UnitDependantNumberFormatter) {
              ((UnitDependantNumberFormatter) valueFormatter)
                .setUnitsType(profile.getUnitsOrDefault());
            }
          }
        }
    }, RECONNECT_DELAY);
    disableBottomMarginIfNoAds();
  }

  /**
   * The empty-state view currently inside emptyViewContainer; null until onRetrieved first inserts
   * one.
   */
  View emptyView;
  /**
   * Hides the empty overlay when the adapter has items, and re-queries on change or invalidation
   * unless a click-then-pause is pending.
   */
  private final DataSetObserver dataSetObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      super.onChanged();
      if (insightsAdapter != null) {
        if (insightsAdapter.getItemCount() == 0) {
          initEmptyListOverlay();
        } else {
          removeEmptyListOverlay();
        }
      }
      if (!onPauseCalled) {
        reQueryIfPossible();
      }
    }

    private void initEmptyListOverlay() {
    }

    private void removeEmptyListOverlay() {
      if (emptyListOverlay == null) return;
      emptyListOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onInvalidated() {
      super.onInvalidated();
      if (!onPauseCalled) {
        reQueryIfPossible();
      }
    }

    // Re-queries only outside the fragment's own loading pass and when both an adapter and a
    // cursor exist, so no query is started before the first result arrives.
    private void reQueryIfPossible() {
      if (!ignoreOnDataSetChanged && insightsAdapter != null && cursor != null) {
        runAsyncQuery();
      }
    }
  };


  /**
   * Once the adapter holds any item, measurementTaken becomes true and the empty container is
   * removed from the list's parent; it stays removed until the view is recreated.
   */
  private void removeEmptyView() {
    if (insightsAdapter != null && insightsAdapter.getItemCount() > 0) {
      measurementTaken = true;
      if (emptyView != null && emptyView.getParent() != null) {
        synchronized (insightsListView) {
          insightsListView.notify();
        }
      }
    }
    if (measurementTaken && insightsAdapter != null
      && insightsListView != null && emptyViewContainer != null) {
      (((ViewGroup) insightsListView.getParent())).removeView(emptyViewContainer);
      synchronized (insightsAdapter) {
        insightsAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Handles each query result: it swaps in the new cursor, loads filtered items into the active
   * graph or list state, and may then page older data from the service.
   */
  private class OnQueryResultsListenerImplementation implements OnQueryResultsListener<CheckInsCursor> {
    private int mRetryCount = 0;

    @Override
    public void onQueryResults(final CheckInsCursor cursor) {
      // A null result retries while fewer than 3 retries have run: the count goes 0, 1, 2, each
      // followed by a retry, and after the third retry null results are ignored. The first
      // non-null result resets the count.
      if (cursor == null) {
        if (mRetryCount < 3) {
          runAsyncQuery();
          mRetryCount += 1;
        }
        return;
      } else {
        mRetryCount = 0;
      }

      // Closes the previous cursor unless it is the same instance or already closed, so each
      // query's cursor is closed exactly once.
      final CheckInsCursor previousCursor = IHRInsightsFragment.this.cursor;
      if (previousCursor != null && previousCursor != cursor && !previousCursor.isClosed()) {
        previousCursor.close();
      }
      IHRInsightsFragment.this.cursor = cursor;

      if (insightsAdapter != null) {
        // The flag brackets loading into the state, so adapter notifications raised during the
        // load do not re-query through the observer; with no graph/list state yet, nothing is
        // loaded.
        ignoreOnDataSetChanged = true;
        LinkedList<CheckIn> allCheckIns = CheckInsCursorKt.readCheckIns(IHRInsightsFragment.this.cursor);
        LinkedList<CheckIn> filteredCheckIns = filterCheckinsByTags(allCheckIns);
        GraphOrListState state = graphOrListState;
        if (state != null) {
          state.loadItems(filteredCheckIns, getTimeSpanFilteringInputOrDefault());
        }

        ignoreOnDataSetChanged = false;
        // The condition is false only when both build checks are true, so with the current checks
        // the prompt is always refreshed.
        if (!isFitnessBuddy() || !isFitnessBuddyPlus()) {
          refreshUnsyncedItemsPrompt();
        }
      } else if (insightsListView != null) {
        cachedCanLoadOlder = true;
        insightsAdapter = createCheckInsAdapter(cursor);

        if (!isFitnessBuddy() || !isFitnessBuddyPlus()) {
          refreshUnsyncedItemsPrompt();
        }
      } else {
        // With no list view, the view is gone, so the cursor is closed and dropped to avoid
        // holding it.
        if (!cursor.isClosed()) {
          cursor.close();
        }

        IHRInsightsFragment.this.cursor = null;
      }
      removeEmptyView();

      // Older pages are requested only after the first refresh has finished, while a cursor is
      // still held, the service is bound and it reports that older data exists.
      if (refreshInProgress) {
        return;
      }

      if (IHRInsightsFragment.this.cursor == null) {
        return;
      }

      final CheckInsSyncService syncService = IHRInsightsFragment.this.syncService;
      if (syncService == null) {
        return;
      }

      cachedCanLoadOlder = syncService.canLoadOlder();

      if (!cachedCanLoadOlder) {
        return;
      }

      if (swipeRefreshLayout != null) {
        // refreshInProgress is false at this point, so this call stops the spinner while older
        // pages load in the background.
        swipeRefreshLayout.setRefreshing(refreshInProgress);
      }

      syncService.loadOlder(onLoadMoreResultsListener);
    }

  }


  /**
   * Maps the selected tag ids to tag elements and collects their display texts in the mapper's
   * order.
   */
  private List<String> getTagsToDisplay() {
    List<TagElement> selectedTagElements =
      new TagElementsMapperImpl().map(tagIdsToFilterBy);
    List<String> displayTags = new ArrayList<>();
    for (TagElement t : selectedTagElements) {
      displayTags.add(t.getText());
    }
    return displayTags;
  }

  /**
   * Stores an unmodifiable view of the selection, relabels both pickers and tells the statistics
   * fragment. The tag filter itself is applied by filterCheckinsByTags on the next query result.
   */
  @Override
  public void updateSelectedTags(@NonNull List<String> tags) {
    tagIdsToFilterBy = Collections.unmodifiableList(tags);
    setupTagsValueViewText(graphStateTagsValueView);
    setupTagsValueViewText(listStateTagsValueView);
    // update all data
    @Nullable IHRInsightsStatisticsFragment createdStatisticsFragment = getCreatedStatisticsFragment();
    if (createdStatisticsFragment != null) {
      createdStatisticsFragment.onFilteringTagsChanged(tagIdsToFilterBy);
    }
  }

  /**
   * Added when the service connects and removed in onDestroy; each change in the pending count
   * refreshes the unsynced prompt.
   */
  private final CheckInsSyncService.OnPendingSyncCheckInsCountListener mOnPendingSyncCheckInsCountListener =
    new CheckInsSyncService.OnPendingSyncCheckInsCountListener() {
      @Override
      public void onPendingSyncCheckInsCountChanged(final int pendingSyncCheckInsCount) {
        refreshUnsyncedItemsPrompt();
      }
    };


  /**
   * The state stored here receives the filtered check-ins of every later query result.
   */
  @Override
  public void onGraphOrListStateChanged(GraphOrListState graphOrListState) {
    this.graphOrListState = graphOrListState;
  }

  /**
   * Shows the graph child and hides the report button.
   */
  @Override
  public void switchToGraphView() {
    graphOrListStateContainer.setDisplayedChild(GRAPH_VIEW_SWITCHER_CHILD_INDEX);
    generateReportButton.setVisibility(View.GONE);
  }

  /**
   * Shows the list child; the report button reappears only when reports are on and
   * isArgusOrFitnessbuddy is false.
   */
  @Override
  public void switchToListView() {
    graphOrListStateContainer.setDisplayedChild(LIST_VIEW_SWITCHER_CHILD_INDEX);
    if (generateReportButton != null && showInsightReport && !isArgusOrFitnessbuddy()) {
      generateReportButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Requires the adapter, which exists between onViewCreated and onDestroyView.
   */
  @Override
  public void loadListItems(@NonNull List<? extends InsightListItem> insightsItems) {
    insightsAdapter.loadItems(insightsItems);
  }

  @Override
  public void loadGraphItems(List<InsightGraphItem> insightGraphItems,
                             TimeSpanFilteringInput timeSpanFilteringInput) {
    insightsGraph.loadItems(insightGraphItems, timeSpanFilteringInput);
  }


  private Resources.Theme getTheme() {
    return requireContext().getTheme();
  }

  /**
   * Keeps a check-in when it carries any of the selected tags. For example, with filter [a, b], a
   * check-in tagged [b, c] is kept and one tagged [c] is dropped. With no filter, the same list
   * instance is returned.
   */
  private LinkedList<CheckIn> filterCheckinsByTags(LinkedList<CheckIn> allCheckIns) {
    if (tagIdsToFilterBy.isEmpty()) {
      return allCheckIns;
    }
    // Otherwise filter data by tags
    else {
      LinkedList<CheckIn> filteredCheckins = new LinkedList<>();
      for (CheckIn c : allCheckIns) {
        final List<String> tags = c.notNullTags();
        boolean matches = false;
        for (String filterTagId : tagIdsToFilterBy) {
          if (tags.contains(filterTagId)) {
            matches = true;
            break;
          }
        }
        if (matches) {
          filteredCheckins.add(c);
        }
      }
      return filteredCheckins;
    }
  }

  /**
   * Stores the new span input for later adapter builds, updates the date label and re-queries with
   * the controller's current range.
   */
  @Override
  public void filterData(@NonNull TimeSpanFilteringInput timeSpanFilteringInput) {
    this.timeSpanFilteringInput = timeSpanFilteringInput;
    refreshDateRangeText();
    runAsyncQuery();
  }

  /**
   * Receives the CheckInsSyncService through its binder and starts the first query when no cursor
   * is held. It rebinds after an unexpected disconnect unless the fragment has been destroyed.
   */
  private class ServiceConnectionImplementation implements ServiceConnection {

    @Override
    public void onServiceConnected(final ComponentName componentName,
      final IBinder iBinder) {
      Log.d("IHRInsightsFragment", "ServiceConnection.onServiceConnected(ComponentName, IBinder)");

      final ServiceConnection serviceConnection = IHRInsightsFragment.this.serviceConnection;

      // A null connection means onDestroy has already run, so the binder is ignored.
      if (serviceConnection != null) {
        final CheckInsSyncService syncService = ((CheckInsSyncServiceBinder) iBinder).getService();

        IHRInsightsFragment.this.syncService = syncService;

        if (syncService != null) {
          syncService.addOnPendingSyncCheckInsCountListener(mOnPendingSyncCheckInsCountListener);
        }

        if (cursor == null) {
          runAsyncQuery();
        }

        final OnQueryResultsListener onQueryResultsListener = IHRInsightsFragment.this.onQueryResultsListener;

        // Runs a pending refresh for the newest check-ins once; the flag is cleared before the
        // call so later connections do not repeat it.
        if (loadNewest && syncService != null && onQueryResultsListener != null) {
          loadNewest = false;
          onRefresh();
        }

        refreshUnsyncedItemsPrompt();
      }
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
      Log.d("IHRInsightsFragment", "ServiceConnection.onServiceDisconnected(ComponentName)");

      // Drops the service at once, so callers that check syncService skip service calls until the
      // next connection.
      syncService = null;

      final ServiceConnection serviceConnection = IHRInsightsFragment.this.serviceConnection;

      // Rebinds with the same flags so the service is restarted and connects again.
      if (serviceConnection != null) {
        final Context context = AppContextProvider.getContext();
        context.bindService(new Intent(context, CheckInsSyncService.class),
          serviceConnection, Context.BIND_AUTO_CREATE
            | Context.BIND_ABOVE_CLIENT
            | Context.BIND_IMPORTANT);
      }
    }
  }

  /**
   * Whether loading older pages succeeds or fails, it ends the refresh state and stops the
   * spinner.
   */
  private class OnLoadMoreResultsListenerImplementation implements OnLoadResultsListener {
    private void updateRefreshInProgress() {
      refreshInProgress = false;

      if (swipeRefreshLayout != null) {
        Log.d("IHRInsightsFragment", "OnLoadMoreResultsListenerImplementationm, changed");
        swipeRefreshLayout.setRefreshing(refreshInProgress);
      }
    }

    @Override
    public void onLoadResultsSuccess(final CheckInsRequest request,
      final CheckIns result) {
      updateRefreshInProgress();
    }

    @Override
    public void onLoadResultsFailure(final CheckInsRequest request,
      final APIException e) {
      updateRefreshInProgress();
    }
  }

  /**
   * Keeps calling loadNewest with itself while each result reports more. After the last page, it
   * queries if no cursor is held yet and stops the spinner; a failure only stops the spinner.
   */
  private class OnLoadNewerResultsListenerImplementation implements OnLoadResultsListener {
    private void updateRefreshInProgress() {
      refreshInProgress = false;

      if (IHRInsightsFragment.this.swipeRefreshLayout != null) {
        Log.d("IHRInsightsFragment", "OnLoadNewerResultsListenerImplementation, changed");
        swipeRefreshLayout.setRefreshing(refreshInProgress);
      }
    }

    @Override
    public void onLoadResultsSuccess(final CheckInsRequest request, final CheckIns result) {
      final CheckInsSyncService syncService = IHRInsightsFragment.this.syncService;

      if (syncService != null && result != null && result.hasMore()) {
        syncService.loadNewest(this);
      } else {
        if (cursor == null) {
          runAsyncQuery();
        }

        updateRefreshInProgress();
      }
    }

    @Override
    public void onLoadResultsFailure(final CheckInsRequest request,
      final APIException e) {
      updateRefreshInProgress();
    }
  }
}
