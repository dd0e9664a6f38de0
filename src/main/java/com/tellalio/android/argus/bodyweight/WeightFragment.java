/*
 * Shows a user's body-weight check-ins as a list, under a sticky header that holds average, high
 * and low weight statistics. onCreate binds to CheckInsSyncService on the application context, and
 * once connected the fragment queries weight check-ins. Each result arrives in
 * OnQueryResultsListenerImplementation, which swaps the adapter's cursor and toggles the empty
 * message. Each resume subscribes to the user profile, and every emission rebuilds the statistics
 * child fragment and re-runs the query. Time-span filtering re-runs the query with a range, and
 * premium-status notifications rebuild the listener that decides whether the span range may
 * change.
 */
package com.tellalio.android.argus.bodyweight;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.adapters.CheckInsCursorListAdapter;
import com.tellalio.android.argus.check_ins.details.CompletionBodyWeightActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.insights.CheckInListViewBinder;
import com.tellalio.android.argus.insights.IHRInsightsStatisticsFragment;
import com.tellalio.android.argus.insights.InsightsStatistic;
import com.tellalio.android.argus.insights.TimeSpanFilteringListener;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.main_menu.TimeSpanChangeListenerFactory;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.CommonTags;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.utils.Utils;

import hell.views.Checkable;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Acts as its own statistics fragment's range-controller listener and as a premium-status watcher,
 * delegating range decisions to mTimeSpanRangeChangedListener.
 */
public class WeightFragment extends DisposableFragment implements OnTimeSpanRangeChangedListener, PremiumStatusHandler.PremiumWatcher, TimeSpanFilteringListener {
  /**
   * Shared by every row built in CheckInsCursorAdapter.getView, and each call to getOnClick
   * returns a new listener.
   */
  OnClickView clickView = new OnClickView();
  private static final String FRAGMENT_TAG_STATISTICS = "Statistics";
  private static final String LOG_TAG = "WeightFragment";

  /**
   * Stays true only while the query listener swaps the cursor, so mDataSetObserver does not answer
   * that swap with another query. Without it, result, changeCursor, onChanged and runAsyncQuery
   * would keep feeding each other.
   */
  private boolean mIgnoreOnDataSetChanged = false;
  private CheckInListViewBinder mCheckInListViewBinder;
  private ListView mInsightsListView;
  private CheckInsCursor mCursor;
  private CheckInsCursorListAdapter mCursorAdapter;
  private ArrayList<InsightsStatistic> mInsightsStatistics;

  private ServiceConnection mServiceConnection;
  private CheckInsSyncService mSyncService;
  private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mOnQueryResultsListener;

  private boolean mLoadNewest = false;
  private boolean mRefreshInProgress = true;
  private UserProfile userProfile;
  /**
   * Units the current statistics fragment was built with. addInsightStatistics compares them with
   * the profile's units to decide whether to build a new one.
   */
  private UnitsType mStatisticsUnits;
  private boolean isPremium = false;
  private OnTimeSpanRangeChangedListener mTimeSpanRangeChangedListener;

  private Context applicationContext;

  private View fragmentView;
  /**
   * False from each user emission until one second later, and shouldChangeTimeSpanRangeController
   * refuses changes while it is false.
   */
  private boolean isLoaded = false;
  /**
   * Raised on each resume so that only the newest profile subscription acts on emissions.
   */
  private int userSubscriptionGeneration;
  /**
   * Once any rows have been seen, this stays true until the next user emission, so later empty
   * results don't bring back the empty message.
   */
  private boolean measurementTaken = false;
  private RelativeLayout emptyTextMessage;

  /**
   * Uses an empty arguments bundle, because the fragment reads no arguments.
   */
  public static Fragment newInstance() {
    Bundle args = new Bundle();
    Fragment fragment = new WeightFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // An adapter kept from an earlier view is reused, so its cursor survives view recreation. If
    // the service isn't bound yet, mSyncService is null here, and onServiceConnected sets the
    // loader later.
    fragmentView = inflater.inflate(R.layout.fragment_weight_insight, container, false);
    Context context = fragmentView.getContext();

    mCheckInListViewBinder = new WeightCheckInListViewBinder();
    mInsightsListView = fragmentView.findViewById(R.id.list_view_insights);
    mInsightsListView.setHeaderDividersEnabled(true);

    Drawable separatorDrawable = mCheckInListViewBinder.createSeparatorDrawable(context);
    if (separatorDrawable != null) {
      mInsightsListView.setDivider(separatorDrawable);
      mInsightsListView.setDividerHeight(1);
    }
    CheckInsCursorListAdapter adapter = mCursorAdapter;
    if (adapter == null) {
      adapter = createCheckInsAdapter(getActivity(), mCursor);
    }
    mCursorAdapter = adapter;
    mCursorAdapter.setCheckInsFragmentsLoader(mSyncService);
    mInsightsListView.setAdapter(mCursorAdapter);
    emptyTextMessage = (RelativeLayout) fragmentView.findViewById(R.id.emptyMessage);
    // Hidden until the first query result decides whether the list is empty.
    emptyTextMessage.setVisibility(View.GONE);

    // The footer is added disabled and not clickable, and its click handler only reads the enabled
    // state.
    View footerView = inflater.inflate(R.layout.footer_food_diary, null, false);
    LinearLayout footer = footerView.findViewById(R.id.footerView);
    footerView.setClickable(false);
    footerView.setEnabled(false);
    footer.setOnClickListener(v -> footerView.isEnabled());
    mInsightsListView.addFooterView(footerView);

    View headerView = fragmentView.findViewById(R.id.headerView);
    CenteredCustomFontView backbtn = fragmentView.findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);

    backbtn.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
    if (backbtn != null) {
      backbtn.setOnClickListener(v -> {
        KeyboardUtils.hideKeyboard(getActivity());
        getActivity().finish();
      });
    }

    Button btnbeat = fragmentView.findViewById(R.id.btnRecord);
    if (btnbeat != null) {
      // Starts creating a new weight check-in, with no extra data.
      btnbeat.setOnClickListener(v ->
              CompletionBodyWeightActivity.startAndCreateCheckIn("weight", null));
    }
    // Pins headerView above the list with a 77dp minimum height. mMaterialLikeAnimator fades the
    // statistics and moves the record button while the list scrolls.
    StikkyHeaderBuilder.stickTo(mInsightsListView)
            .setHeader(headerView)
            .minHeightHeader(Utils.getInstance(getActivity()).dp2px(77))
            .animator(mMaterialLikeAnimator)
            .allowTouchBehindHeader(false)
            .build();
    return fragmentView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The application context outlives the fragment's activity, so bindService and unbindService
    // both use it.
    applicationContext = AppContextProvider.getContext();

    // Both are created before binding because the connection callbacks read them.
    mOnQueryResultsListener = new OnQueryResultsListenerImplementation();
    mServiceConnection = new ServiceConnectionImplementation();
    // The binding is made on the application context, so it does not depend on the hosting
    // activity's lifetime. It lasts until onDestroy unbinds it.
    applicationContext.bindService(new Intent(applicationContext, CheckInsSyncService.class), mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * The connection field is cleared after unbinding, and the connection callbacks check it, so
   * late callbacks skip their work. The cursor is closed here because the fragment is its last
   * holder.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (mServiceConnection != null) {
      applicationContext.unbindService(mServiceConnection);
      mServiceConnection = null;
    }
    if (mCursor != null) {
      mCursor.close();
    }
  }
  /**
   * Receives the sync service and hands it to the adapter as its loader. It starts the first query
   * and clears the service reference when the connection drops.
   */
  private class ServiceConnectionImplementation implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
      Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");

      // mServiceConnection is null after onDestroy, so a connection arriving afterwards leaves
      // the fragment's fields untouched.
      if (mServiceConnection != null) {
        CheckInsSyncServiceBinder checkInsSyncServiceBinder = (CheckInsSyncServiceBinder) binder;

        CheckInsSyncService syncService = checkInsSyncServiceBinder.getService();
        mSyncService = syncService;

        if (mCursorAdapter != null) {
          mCursorAdapter.setCheckInsFragmentsLoader(checkInsSyncServiceBinder.getService());
        }

        // Only the first connection starts a query; after a reconnect the existing cursor is kept.
        if (mCursor == null) {
          runAsyncQuery(null, null);
        }

        CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener = mOnQueryResultsListener;

        if (mLoadNewest && syncService != null && onQueryResultsListener != null) {
          mLoadNewest = false;
          onRefresh();
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
      // Clearing the loader keeps the adapter from calling a disconnected service.
      mSyncService = null;

      if (mCursorAdapter != null) {
        mCursorAdapter.setCheckInsFragmentsLoader(null);
      }

      // Rebinds after an unexpected disconnect, but only while the fragment still holds the
      // connection. onDestroy clears it so no rebind happens after unbinding.
      if (mServiceConnection != null) {
        applicationContext.bindService(new Intent(applicationContext, CheckInsSyncService.class), mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
      }
    }
  }

  @Override
  public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
    if (data != null) {
      isPremium = PremiumStatus.isPremium(data);
    }
    setTimeSpanRangeChangedListener();
  }

  private void setTimeSpanRangeChangedListener() {
    // Calls getResources, so the fragment must be attached when this runs.
    mTimeSpanRangeChangedListener = TimeSpanChangeListenerFactory.promptingUpgradeTo("com.cyvoria.glucosebuddyfree").create(getResources());
  }

  @Override
  public void onPause() {
    // Paired with addPremiumObserver in onResume, so the fragment gets premium notifications only
    // while resumed.
    PremiumStatusHandler.removePremiumObserver(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    PremiumStatusHandler.addPremiumObserver(this);

    // Each resume adds a new subscription, disposed on detach; only the latest one handles
    // emissions. Every emission resets the measurement and load flags and rebuilds the insights.
    final int subscriptionGeneration = ++userSubscriptionGeneration;
    disposeOnDetach(TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(user -> {
      if (subscriptionGeneration != userSubscriptionGeneration) return;
      this.userProfile = user;
      measurementTaken = false;
      isLoaded = false;

      setTimeSpanRangeChangedListener();

      addInsights();
      onRefresh();

      // Delays enabling span-range changes for 1000 ms after each emission.
      new Handler().postDelayed(() -> {
        isLoaded = true;
      }, 1000);
    }));
  }

  /**
   * Expects userProfile to be set, since the profile subscription calls this right after assigning
   * it. It returns early when no view exists yet.
   */
  void addInsights() {
    if (fragmentView == null) {
      return;
    }

    WeightFormatter recordsWeightFormatter = new WeightFormatter();
    recordsWeightFormatter.setUnitsType(userProfile.getUnitsOrDefault());

    // Three statistics, the average, maximum and minimum of the "value" field, share one formatter
    // set to the user's units. The list is kept in a field so addInsightStatistics can pass it to
    // a new statistics fragment.
    ArrayList<InsightsStatistic> statistics = mInsightsStatistics = new ArrayList<>();
    statistics.add(new InsightsStatistic(
            getString(R.string.insights_title_average_weight),
            StatisticMethod.AVERAGE,
            StatisticType.VALUE,
            "value",
            recordsWeightFormatter
    ));
    statistics.add(new InsightsStatistic(
            getString(R.string.insights_title_high_weight),
            StatisticMethod.MAX,
            StatisticType.VALUE,
            "value",
            recordsWeightFormatter
    ));
    statistics.add(new InsightsStatistic(
            getString(R.string.insights_title_low_weight),
            StatisticMethod.MIN,
            StatisticType.VALUE,
            "value",
            recordsWeightFormatter
    ));

    LinearLayout container = fragmentView.findViewById(R.id.header_insight_container);

    addInsightStatistics(container, getActivity());
  }

  /**
   * Does nothing until the service is bound, then asks for all weight check-ins with no time
   * range.
   */
  public void onRefresh() {
    Log.d(LOG_TAG, "onRefresh()");

    CheckInsSyncService syncService = mSyncService;

    if (syncService != null) {
      syncService.queryCheckInsByTypeAsynchronously("weight", null, mOnQueryResultsListener);
    }
  }

  /**
   * Handles each query result: it retries failed queries, swaps the adapter's cursor and decides
   * whether the empty message shows.
   */
  private class OnQueryResultsListenerImplementation implements CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
    /**
     * Counts consecutive null results, which are treated as failed queries, and is reset by any
     * real cursor.
     */
    private int mRetryCount = 0;

    @Override
    public void onQueryResults(CheckInsCursor cursor) {
      Log.d(LOG_TAG, "On Query Results");
      if (cursor == null) {
        // Three null results in a row raise the count from 0 to 3 and trigger three retries. A
        // fourth null finds 3 < 3 false and stops. The count rises even when runAsyncQuery can't
        // run because the service is unbound.
        if (mRetryCount < 3) {
          runAsyncQuery(null, null);
          ++mRetryCount;
        }

        return;
      }

      mRetryCount = 0;
      mCursor = cursor;

      // With an adapter, the cursor is swapped under the ignore flag. With only a list view, an
      // adapter is created and kept for onCreateView to attach. With neither, nothing could show
      // the cursor, so it is closed and dropped.
      if (mCursorAdapter != null) {
        mIgnoreOnDataSetChanged = true;
        mCursorAdapter.changeCursor(mCursor);
        mIgnoreOnDataSetChanged = false;
      } else if (mInsightsListView != null) {
        mCursorAdapter = createCheckInsAdapter(mInsightsListView.getContext(), mCursor);
      } else {
        if (!mCursor.isClosed()) {
          mCursor.close();
        }
        mCursor = null;
      }

      if (mCursorAdapter != null && mCursorAdapter.getCount() > 0) {
        measurementTaken = true;
      }

      if (mCursor != null) {
        // The empty message shows only when this result has no rows and no rows were seen since
        // the last profile emission. Header dividers are turned off with it.
        if ((mCursor.getCount() != 0) || (measurementTaken == true)) {
          emptyTextMessage.setVisibility(View.GONE);
          mInsightsListView.setHeaderDividersEnabled(true);
        } else {
          emptyTextMessage.setVisibility(View.VISIBLE);
          mInsightsListView.setHeaderDividersEnabled(false);
        }
      }

      if (mRefreshInProgress) {
        return;
      }
      CheckInsCursor checkInsCursor = mCursor;
    }
  }

  /**
   * Refuses every change until isLoaded is set, then lets the premium-aware listener decide.
   */
  @Override
  public boolean shouldChangeTimeSpanRangeController(
          Activity activity,
          IHRInsightsStatisticsFragment fragment,
          TimeSpanRangeController controller) {

    if (isLoaded) {
      return mTimeSpanRangeChangedListener.shouldChangeTimeSpanRangeController(activity, fragment, controller);
    } else {
      return false;
    }
  }

  @Override
  public void onChangeTimeSpanRangeController(
          Activity activity,
          IHRInsightsStatisticsFragment fragment,
          TimeSpanRangeController controller) {
    // Expects the listener to exist already; it is built on each premium notification and each
    // profile emission.
    mTimeSpanRangeChangedListener.onChangeTimeSpanRangeController(activity, fragment, controller);
  }

  @Override
  public void setupTimeSpanRangeViewForController(
          Activity activity,
          IHRInsightsStatisticsFragment fragment,
          TimeSpanRangeController controller,
          Checkable checkable) {
    if (mTimeSpanRangeChangedListener != null) {
      mTimeSpanRangeChangedListener.setupTimeSpanRangeViewForController(activity, fragment, controller, checkable);
    }
  }

  /**
   * On the first call the container has no list_view_header, so it gets two full-width frames: one
   * for statistics and one for the blog header. Later calls find the first frame by id and add
   * nothing.
   */
  private void addInsightStatistics(LinearLayout container, Context context) {
    FrameLayout listViewHeaderLayout = container.findViewById(R.id.list_view_header);
    if (listViewHeaderLayout == null) {
      listViewHeaderLayout = new FrameLayout(context);

      listViewHeaderLayout.setId(R.id.list_view_header);
      listViewHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

      container.addView(listViewHeaderLayout);

      FrameLayout listViewHeaderBlogLayout = new FrameLayout(context);
      listViewHeaderBlogLayout.setId(R.id.list_view_header_blog);
      listViewHeaderBlogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      container.addView(listViewHeaderBlogLayout);
    }

    // An existing statistics fragment found by tag is reused while the units stay the same. A new
    // one, made with the current statistics and units, gets this fragment as its range-controller
    // listener.
    Fragment insigtFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_STATISTICS);
    if (insigtFragment == null || mStatisticsUnits != userProfile.getUnitsOrDefault()) {
      mStatisticsUnits = userProfile.getUnitsOrDefault();
      insigtFragment = IHRInsightsStatisticsFragment.newInstance("weight", null , mInsightsStatistics);
      ((IHRInsightsStatisticsFragment) insigtFragment).setOnInsightStatisticsFragmentSpanRangeControllerChangeListener(this);
    }


    // commitAllowingStateLoss lets the replace run even after the host's state was saved, where
    // commit would throw. This matters because this path starts from an asynchronous profile
    // emission.
    replaceFragment(insigtFragment, R.id.list_view_header, FRAGMENT_TAG_STATISTICS);
  }

  private void replaceFragment(Fragment fragment, int containerViewId, String tag) {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

    transaction.replace(containerViewId, fragment, tag);
    transaction.commitAllowingStateLoss();
  }

  /**
   * max and min are passed straight to the service as the query's bounds. filterData passes a
   * span's end as max and its start as min, and other callers pass nulls. Nothing runs until both
   * the service and the listener exist.
   */
  private void runAsyncQuery(Long max, Long min) {
    CheckInsSyncService syncService = mSyncService;
    CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener = mOnQueryResultsListener;

    if (syncService != null && onQueryResultsListener != null) {
      Log.d(LOG_TAG, "runAsyncQuery() executed");

      syncService.queryCheckInsByTypeAsynchronously(
              "weight",
              null,
              max,
              min,
              onQueryResultsListener
      );
    }
  }

  /**
   * add observer to refresh view after data changed
   */
  private CheckInsCursorListAdapter createCheckInsAdapter(Context context, CheckInsCursor cursor) {
    // Every adapter this creates is watched by the same observer, so data changes in it start a
    // new query.
    CheckInsCursorAdapter cursorAdapter = new CheckInsCursorAdapter(context, cursor);
    cursorAdapter.registerDataSetObserver(mDataSetObserver);

    return cursorAdapter;
  }

  /**
   * Re-runs the unfiltered query when the adapter's data changes or becomes invalid for reasons
   * other than this fragment's own cursor swap.
   */
  private DataSetObserver mDataSetObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      super.onChanged();
      reQueryIfPossible();
    }

    @Override
    public void onInvalidated() {
      super.onInvalidated();
      reQueryIfPossible();
    }

    /**
     * Refresh after change data
     */
    private void reQueryIfPossible() {
      // Before the first result arrives, there is no cursor, so no query starts from here.
      if (!mIgnoreOnDataSetChanged && mCursorAdapter != null && mCursor != null) {
        runAsyncQuery(null, null);
      }
    }
  };

  private HeaderStikkyAnimator mMaterialLikeAnimator = new HeaderStikkyAnimator() {

    @Override
    public AnimatorBuilder getAnimatorBuilder() {
      // Fades the statistics container to fully transparent as the header collapses.
      return AnimatorBuilder.create()
              .applyFade(getHeader().findViewById(R.id.header_insight_container), 0);
    }


    @Override
    protected void onAnimatorReady() {
      super.onAnimatorReady();
    }

    @Override
    public void onScroll(int y) {
      super.onScroll(y);

      // The record button's bottom margin is max(40dp + y/2, 2dp), and y/2 truncates toward zero.
      // For example, if dp2px gives 120 for 40 and 6 for 2, then y = -100 gives 120 - 50 = 70. y =
      // -300 gives -30, which is raised to 6.
      int value = y / 2;
      Button floatingButton = getHeader().findViewById(R.id.btnRecord);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatingButton.getLayoutParams();
      layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
              layoutParams.rightMargin, Math.max(Utils.getInstance(getActivity()).dp2px(40) + value, Utils.getInstance(getActivity()).dp2px(2)));
      floatingButton.setLayoutParams(layoutParams);
    }
  };

  @Override
  public void filterData(TimeSpanFilteringInput timeSpanFilteringInput) {
    if (timeSpanFilteringInput != null) {
      runAsyncQuery(timeSpanFilteringInput.getSpanRange().getToTimestamp(),
              timeSpanFilteringInput.getSpanRange().getFromTimestamp());
    }
  }

  /**
   * Builds and fills list rows for weight check-ins. Each row shows the formatted weight, the date
   * of the check-in and a note icon.
   */
  private class WeightCheckInListViewBinder extends CheckInListViewBinder {

    @Override
    public WeightViewHolder createView(LayoutInflater layoutInflater, ViewGroup parent) {
      // The helper fields are set up on first use, before the tint helper below reads them.
      ensureFieldsAreInitialized(layoutInflater.getContext());

      View rootView = layoutInflater.inflate(R.layout.insights_list_item, parent, false);
      WeightViewHolder holder = new WeightViewHolder(rootView);

      // The go-to button is tinted with the control color, using black as the third color, and the
      // sleep-time icons are hidden on every row.
      int primaryColor = mTintDrawableHelper.getControlNormalColor();
      int blackColor = ContextCompat.getColor(layoutInflater.getContext(), android.R.color.black);
      Drawable drawable = mTintDrawableHelper.getControlDrawable(primaryColor, primaryColor, blackColor, R.drawable.button_go_to_mtrl_am_alpha);
      holder.goToUriImageButton.setImageDrawable(drawable);
      holder.sleeptimeIcons.setVisibility(View.GONE);
      return holder;
    }

    @Override
    public void renderView(ICheckIn checkIn, CheckInViewHolder holder1) {

      // With a profile, weights show one decimal place in the user's units. Without one, the
      // formatter keeps its defaults, and the null profile is only logged.
      WeightFormatter formatter = new WeightFormatter();

      if (userProfile != null) {
        formatter.setPreciseFormat(true, 1);
        formatter.setUnitsType(userProfile.getUnitsOrDefault());
      } else {
        Log.d("User Profile is null!!");
      }

      WeightViewHolder holder = (WeightViewHolder) holder1;
      ensureFieldsAreInitialized(holder.rootView.getContext());

      // A null check-in clears the title, subtitle and description, so a reused row shows no stale
      // text.
      if (checkIn == null) {
        holder.titleTextView.setText(null);
        holder.subtitleTextView.setText(null);
        holder.descriptionTextView.setText(null);
      } else {
        // Both date formats get this check-in's time zone before its timestamp is formatted,
        // because the formats are shared by every row.
        TimeZone timeZone = DateUtils.establishTimeZone(checkIn);
        mCurrentYearDateFormat.setTimeZone(timeZone);
        mOtherYearDateFormat.setTimeZone(timeZone);

        long timestamp = checkIn.getTimeStamp();
        holder.titleTextView.setText(formatter.format(Double.valueOf(checkIn.getValue())));

        String formattedTimestamp = getFormattedTimestamp(timestamp);
        holder.descriptionTextView.setText(formattedTimestamp);

        // An empty note shows the off icon and any other note shows the on icon.
        if (TextUtils.isEmpty(checkIn.getNote())) {
          holder.noteCheckable.setBackgroundResource(R.drawable.icon_note_off);
        } else {
          holder.noteCheckable.setBackgroundResource(R.drawable.icon_note_on);
        }

        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(WeightFragment.this.getActivity());
        holder.space.setVisibility(View.GONE);
      }
    }

    @Override
    public CharSequence getUnsyncedItemsText(Context context, int quantityOfUnsentCheckIns) {
      // The count is passed twice: once to pick the plural form and once as its format argument.
      return context.getResources().getQuantityString(R.plurals.unsynced_items_instant_heart_rate, quantityOfUnsentCheckIns, quantityOfUnsentCheckIns);
    }

    /**
     * The next three methods give the layout, message and picture for the empty view.
     */
    @Override
    protected int getEmptyViewLayoutId() {
      return R.layout.clean_slate_insights;
    }

    @Override
    protected int getEmptyViewMessageId() {
      return R.string.message_empty_insights_heartrate;
    }

    @Override
    protected int getEmptyViewDrawableId() {
      return R.drawable.heartrate_measurement_mockup;
    }

    /**
     * Looks up this row layout's views once, so rendering doesn't search the view tree again.
     */
    private class WeightViewHolder extends CheckInViewHolder {
      public final TextView titleTextView;
      public final TextView subtitleTextView;
      public final TextView descriptionTextView;
      public final ImageView noteCheckable;
      public final ImageButton goToUriImageButton;
      public final View space;
      public final View sleeptimeIcons;

      public WeightViewHolder(View rootView) {
        super(rootView);

        titleTextView = rootView.findViewById(R.id.text_view_title);
        subtitleTextView = rootView.findViewById(R.id.text_view_subtitle);
        descriptionTextView = rootView.findViewById(R.id.text_view_description);
        noteCheckable = rootView.findViewById(R.id.checkable_note);
        goToUriImageButton = (ImageButton) rootView.findViewById(R.id.img_go_to);
        space = rootView.findViewById(R.id.space);
        sleeptimeIcons = rootView.findViewById(R.id.sleeptime_icons_container);
      }
    }
  }


  /**
   * The listener reads the row's holder from the clicked view's tag and the position from the
   * holder. It then opens the detail screen for that check-in, and does nothing if there is no
   * adapter or no item.
   */
  public class OnClickView {
    public View.OnClickListener getOnClick() {
      return v -> {
        CheckInListViewBinder.CheckInViewHolder holder = (CheckInListViewBinder.CheckInViewHolder) v.getTag();
        if (mCursorAdapter != null) {
          ICheckIn ci = mCursorAdapter.getItem(holder.getPosition());
          if (ci != null) {
            CheckinDetailActivity.start(ci);
          }
        }

      };
    }
  }

  /**
   * Makes each row through mCheckInListViewBinder and connects it to the shared click handler.
   */
  private class CheckInsCursorAdapter extends CheckInsCursorListAdapter {
    private LayoutInflater mLayoutInflater;

    public CheckInsCursorAdapter(Context context, CheckInsCursor checkInsCursor) {
      super(context, checkInsCursor);
      mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
      CheckInListViewBinder.CheckInViewHolder viewHolder;
      // A new row's holder is stored as the tag on the root and on both buttons, so the click
      // listener can reach it from whichever view was tapped.
      if (convertView == null) {
        viewHolder = mCheckInListViewBinder.createView(mLayoutInflater, viewGroup);
        viewHolder.rootView.setTag(viewHolder);
        viewHolder.gobtn.setTag(viewHolder);
        viewHolder.mImageButton.setTag(viewHolder);

        viewHolder.rootView.setOnClickListener(clickView.getOnClick());
        viewHolder.gobtn.setOnClickListener(clickView.getOnClick());
        viewHolder.mImageButton.setOnClickListener(clickView.getOnClick());
      } else {
        viewHolder = (CheckInListViewBinder.CheckInViewHolder) convertView.getTag();
      }

      // Recycled rows still hold their earlier text, so the tag fields are cleared before
      // rendering.
      CommonTags.clearTextFields(viewHolder);

      // Updated on every bind because a recycled holder may now show a different position, and the
      // click listener relies on this position.
      viewHolder.setPosition(position);
      ICheckIn checkInsCursorData = getItem(position);
      mCheckInListViewBinder.renderView(checkInsCursorData, viewHolder);

      // The tags view is hidden before CommonTags.displayTags runs for this check-in.
      viewHolder.tagsView.setVisibility(View.GONE);
      CommonTags.displayTags(viewHolder, checkInsCursorData);
      return viewHolder.rootView;
    }
  }
}
