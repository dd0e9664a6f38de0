/*
 * Shows one day's food log as an expandable list grouped by meal type, under a header with a date
 * bar, previous and next day buttons and a two-page chart pager. The fragment binds to
 * CheckInsSyncService and, separately, loads the user profile; listeners are created only once the
 * profile arrives, and reloadService runs whenever both the connection and the listeners exist,
 * whichever comes last. The query listeners store the day's exercise calories and food check-in,
 * then refreshData rebuilds the list adapter and pushes the same check-in to the meal chart and
 * pie chart pages. Edits returned by child activities and deletions made by long press both change
 * the shared checkin through CaloriesManager.editCheckin, save it with CheckinSyncServiceAPI and
 * refresh. A local "checkin" broadcast or a change of day triggers a new query.
 */
package com.tellalio.android.argus.calories.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CaloriesRecipeRequest;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.AddRecipeItemsActivity;
import com.tellalio.android.argus.calories.activity.CopyMealActivity;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.QuickAddActivity;
import com.tellalio.android.argus.calories.common.CalorieFoodItemWrapper;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.common.TransparentViewStateManager;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckinDetailFragment;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.premium.AssetManager;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Represent diary fragment under dashboard.
 */
public  class ConsumedCaloriesDiaryFragment extends CheckinDetailFragment implements UserProfileRetriever.UserRetrieveListener {


    /**
     * Receives the "consumedcalories" query for currentDate. It is built in createListeners and
     * set to null in onDestroyView.
     */
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener;
    /**
     * Receives the "calories" query for currentDate, from which the exercise calories are read.
     */
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryExercisesResultsListener;
    /**
     * Set in onServiceConnected and cleared on disconnect or in onDestroyView, so every use checks
     * it for null first.
     */
    protected CheckInsSyncService checkInsSyncService;
    /**
     * Rebuilt on every refreshData. It is null before the first refresh and after onDestroyView,
     * which onChildClick checks.
     */
    protected @Nullable DairyCaloriesAdapter caloriesAdapter;
    /**
     * The day being shown. It defaults to now, is replaced in onCreate from saved state or
     * arguments, moves one day at a time through the arrow buttons, and is saved in
     * onSaveInstanceState.
     */
    protected Date currentDate = new Date();
    private CenteredCustomFontView btnNext;
    private CenteredCustomFontView btnPrevious;
    private LinearLayout mDotView;
    private TextView lblDate;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * rootView anchors the bottom popup; pageDot1 and pageDot2 are the indicators for the two
     * pager pages.
     */
    private View rootView, pageDot1, pageDot2;


    /**
     * The diary list. The header holding the date bar and chart pager is added to it in
     * onCreateView.
     */
    protected ExpandableListView mainView;
    /**
     * Built in createHeaderView. getMealChartFragment creates one lazily if it is still null, and
     * onDestroyView clears it.
     */
    protected DashboardPagerAdapter dashboardPagerAdapter;
    protected View.OnClickListener nextDayPressed;
    protected View.OnClickListener previousDayPressed;
    /**
     * The day's consumedcalories check-in. It holds the last non-null row of the query, or a fresh
     * one from CaloriesManager.createCheckinForFood. Deletes and edits change this object, then
     * save it.
     */
    protected CheckIn checkin;
    /**
     * Set when this fragment is used as a check-in detail fragment; a footer is then added to the list.
     */
    private boolean isDetailFragment = false;
    /**
     * Creates an instance of this class.
     */
    public static ConsumedCaloriesDiaryFragment newInstance() {

        // The date stored here is read back in onCreate, so a fresh instance opens on the current
        // day.
        ConsumedCaloriesDiaryFragment fragment = new ConsumedCaloriesDiaryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CURRENT_DATE_KEY, new Date());
        fragment.setArguments(bundle);
        // The instance is not retained across activity recreation, so the shown day survives only
        // through onSaveInstanceState.
        fragment.setRetainInstance(false);
        return fragment;
    }

    @Override
    public boolean shouldShowFragment() {
        // The diary is always shown, whatever the check-in data.
        return true;
    }

    public static final String STATE_EXTRA_KEY = "state";
    public static final String CURRENT_DATE_KEY = "CURRENT_DATE_KEY";

    /**
     * The same request code is used for QuickAddActivity and EditEntryActivity, and
     * onActivityResult reacts only to it.
     */
    private static int RESULT_CODE_EDIT = 1006;
    /**
     * A non-premium user may save a meal as a recipe only while the server lists fewer recipes
     * than this. With 4 existing recipes the recipe screen opens; with 5 or more the upgrade
     * dialog shows.
     */
    private static final int NON_PREMIUM_RECIPE_LIMIT = 5;
    private static final String LOG_TAG = ConsumedCaloriesDiaryFragment.class.getSimpleName();

    protected ViewPager dashboardViewPager;
    /**
     * The page chosen last in onPageSelected. When scrolling settles, it decides which indicator
     * dot is filled.
     */
    private int focusedPage = 0;
    public static final String TAG = ConsumedCaloriesDiaryFragment.class.getSimpleName();
    protected static final String FOOD_TYPE_EXTRA_KEY = "food_type";
    /**
     * Group and child position of the last tapped row. onActivityResult uses it to find the item
     * to update when an edit comes back with a unit.
     */
    private Pair<Integer, Integer> selectedRow;
    /**
     * The activeCalories value of the day's first exercise row, or 0 when there is none. Each
     * refresh passes it to the meal chart.
     */
    private Integer totalExerciseCalories = 0;
    private ServiceConnection serviceConnection;
    private Context applicationContext;
    /**
     * Set when onActivityResult has already refreshed the list, so that the following onResume
     * skips its own reload. onPause clears it.
     */
    private boolean isRefreshHandled = false;
    /**
     * mIndex and mTopOffset hold the list's first visible position and that row's top offset in
     * pixels. They are captured before the adapter is replaced and restored with
     * setSelectionFromTop.
     */
    private int mIndex = 0;
    private int mTopOffset = 0;

    @Override
    public String getDetailFragmentTag() {
        // Calling this also marks the fragment as a detail fragment. The footer is added only if
        // this happens before onCreateView.
        isDetailFragment = true;
        return TAG;
    }

    @Override
    public Editability getEditability() {
        // The diary offers no edit mode through the detail-fragment framework; edits go through
        // the child activities instead.
        return CheckinDetailFragment.Editability.NONE;
    }

    @Override
    public void fillData(Bundle fragmentArgs, CheckInFragmentsDescriptor fragmentsDescriptor) {
        super.fillData(fragmentArgs, fragmentsDescriptor);
        // Expects a non-empty parcelable list under "CHECKINS_KEY" and uses its first entry.
        ArrayList checkins = fragmentArgs.getParcelableArrayList("CHECKINS_KEY");
        // Stores the first check-in's timestamp under CURRENT_DATE_KEY in the same bundle, so
        // onCreate opens the diary on that check-in's day.
        fragmentArgs.putSerializable(CURRENT_DATE_KEY, new Date(((ICheckIn) checkins.get(0)).getTimeStamp()));
    }

    protected UserProfile userProfile;

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // The profile is needed by the meal chart's fetchData, so the listeners that call it are
        // created only now.
        this.userProfile = userProfile;
        createListeners();
        // Does nothing if the service is not bound yet; in that case onServiceConnected runs the
        // query, because the listeners now exist.
        reloadService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so the day the user moved to survives recreation.
        // Either bundle must be non-null, which newInstance ensures through its arguments.
        Bundle bundle = savedInstanceState;
        if (savedInstanceState == null) {
            bundle = getArguments();
        }
        if (bundle.getSerializable(CURRENT_DATE_KEY) != null) {
            currentDate = (Date) bundle.getSerializable(CURRENT_DATE_KEY);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity());
        // Listens for local "checkin" broadcasts so the day reloads when check-ins change. The
        // receiver is unregistered in onDestroyView.
        localBroadcastManager.registerReceiver(receiver, new IntentFilter("checkin"));

        UserProfileRetriever profileRetriever = new UserProfileRetriever();
        profileRetriever.setRetrieveListener(this);
        // The profile arrives asynchronously in onRetrieved. The handle returned here goes to
        // disposeOnDetach.
        disposeOnDetach(profileRetriever.retrieveCurrentProfile());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the shown day across recreation; onCreate reads it back first.
        outState.putSerializable(CURRENT_DATE_KEY, currentDate);
    }

    /**
     * Creates initial listeners.
     */

   protected void createListeners() {
        // Only the first exercise row is read. Its activeCalories, or 0 when the day has none, is
        // kept for later refreshes and pushed to the meal chart at once. The cursor is closed in
        // finally even when reading throws.
        onQueryExercisesResultsListener = (cursor) -> {
            // Reset first so that a day without exercise does not keep the previous day's value.
            totalExerciseCalories = 0;
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        ICheckIn eCheckIn = cursor.getObjectAtPosition(0);
                        if (eCheckIn != null) {
                            CheckIn exercise = new CheckIn(eCheckIn.getPrimaryValues(), eCheckIn.getSecondaryValues());
                            if (exercise.containsProperty("activeCalories")) {
                                totalExerciseCalories = exercise.getPropertyAsInteger("activeCalories");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            // The meal chart is updated here directly, separately from the food query's
            // refreshData, so the exercise total shows even if the food result comes later.
            ConsumedCaloriesMealChartFragment fragment = getMealChartFragment();
            if (fragment != null) {
                fragment.setExerciseCalories(totalExerciseCalories);
                fragment.fetchData(userProfile);
            }
        };

        // Every row is read, and each non-null row overwrites checkin. With two rows for the day,
        // the check-in from the second row is kept.
        onQueryResultsListener = (cursor) -> {
            // Cleared so that the previous day's check-in never carries over to a day without
            // data.
            checkin = null;
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            ICheckIn eCheckIn = cursor.getObjectAtPosition(i);
                            if (eCheckIn != null) {
                                checkin = new CheckIn(eCheckIn.getPrimaryValues(), eCheckIn.getSecondaryValues());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

            // When the day has no check-in, an empty one is built in memory so the list still
            // shows its meal groups. It is stored through putCheckIns only when
            // createCheckinForDateIfNotExists is set and the service is bound.
            if(checkin == null) {
                checkin = CaloriesManager.createCheckinForFood(currentDate);
                if (createCheckinForDateIfNotExists && checkInsSyncService != null) {
                    checkInsSyncService.putCheckIns(checkin, true);
                }
            }

            // Runs whether or not the query found data, so the list always matches currentDate.
            refreshData();
        };
    }


    /**
     * Returns page 0 of the pager adapter. If the header has not built the adapter yet, one is
     * created first. getItem also calls the fragmentCreatedAtIndex hook.
     */
    private ConsumedCaloriesMealChartFragment getMealChartFragment() {
        if(dashboardPagerAdapter == null) {
            dashboardPagerAdapter = new DashboardPagerAdapter(getChildFragmentManager());
        }
        return (ConsumedCaloriesMealChartFragment)dashboardPagerAdapter.getItem(0);
    }

    protected View createHeaderView(View view, View rootView) {
        mDotView = (LinearLayout) view.findViewById(R.id.layoutdots);

        lblDate = (TextView)view.findViewById(R.id.txt_date);

        // This formats the current time, not currentDate; refreshDateBar overwrites the label with
        // currentDate on each refresh.
        String dateStr = DateUtils.getFormattedForCurrentTimeZone("EEEE  MMM dd, yyyy");
        lblDate.setText(dateStr);

        btnNext = (CenteredCustomFontView) view.findViewById(R.id.right_button);
        btnPrevious = (CenteredCustomFontView) view.findViewById(R.id.left_button);

        btnNext.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        // The arrow buttons show glyphs from the icon font map rather than images.
        btnNext.setText(ArgusIconMap.getInstance().get("next").toString());
        btnPrevious.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        btnPrevious.setText(ArgusIconMap.getInstance().get("prev").toString());

        // The listeners are kept in fields so that onDestroyView can release them.
        previousDayPressed = v -> previousDayPressed();

        nextDayPressed = v -> nextDayPressed();

        btnPrevious.setOnClickListener(previousDayPressed);
        btnNext.setOnClickListener(nextDayPressed);

        // This replaces any adapter made earlier by getMealChartFragment, so chart access
        // afterwards reaches the pages this pager shows.
        dashboardPagerAdapter = new DashboardPagerAdapter(getChildFragmentManager());
        dashboardViewPager = (ViewPager) view.findViewById(com.cyvoria.glucosebuddyfree.R.id.viewpager);
        dashboardViewPager.setAdapter(dashboardPagerAdapter);
        // With two pages, an offscreen limit of 1 keeps the other chart page alive while one is
        // visible.
        dashboardViewPager.setOffscreenPageLimit(1);

        pageDot1 = view.findViewById(R.id.view1);
        pageDot2 = view.findViewById(R.id.view2);

        dashboardViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                focusedPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle state, so the dots change only once a swipe settles. Landing
                // on page 1 fills the second dot and hollows the first.
                if(state == 0) {
                    if (focusedPage == 0) {
                        pageDot1.setBackgroundResource(R.drawable.pageing_indicator_circle);
                        pageDot2.setBackgroundResource(R.drawable.holo_circle);
                    } else if (focusedPage == 1) {
                        pageDot1.setBackgroundResource(R.drawable.holo_circle);
                        pageDot2.setBackgroundResource(R.drawable.pageing_indicator_circle);
                    }
                }
                // This runs on every scroll-state change, snapping the pager to the page chosen
                // last.
                dashboardViewPager.setCurrentItem(focusedPage);
            }
        });
        dashboardPagerAdapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Diary ASD", "Create View");
        // Removes child fragments left over from an earlier view before the new pager adapter
        // supplies its own chart fragments.
        clearFragmentTransactions();
        rootView = inflater.inflate(getMainLayout(), container, false);
        mainView = rootView.findViewById(R.id.dairy_list_view);
        setupListView();

        serviceConnection = new ServiceConnectionImplementation();
        // The service is bound through the application context and unbound through the same
        // context in onDestroyView. BIND_AUTO_CREATE starts the service if it is not running.
        applicationContext = getActivity().getApplicationContext();
        if (applicationContext != null) {
            applicationContext.bindService(new Intent(applicationContext, CheckInsSyncService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
        }

        // The header is inflated without a parent and added to the list as a header row, so it
        // scrolls with the diary.
        View meView = createHeaderView(inflater.inflate(R.layout.cell_calories_pager, null), rootView);
        if(meView != null) {
            mainView.addHeaderView(meView);
        }

        // The footer is added only when getDetailFragmentTag has marked this as a check-in detail
        // fragment.
        if(isDetailFragment) {
            View footer = inflater.inflate(R.layout.calories_footer_layout, null, false);
            mainView.addFooterView(footer);
        }
        // Hides the host's dimming overlay in case an earlier popup left it visible.
        showTransparentView(false);
        return rootView;
    }

    private void clearFragmentTransactions() {
        // Committing with state loss avoids an exception if the host's state has already been
        // saved.
        if (getChildFragmentManager().getFragments() != null) {
            FragmentTransaction fm = getChildFragmentManager().beginTransaction();
            for (Fragment f : getChildFragmentManager().getFragments()) {
                fm.remove(f);
            }
            fm.commitAllowingStateLoss();
        }
    }

    private static final long DELAY = 2000L;

    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload once when onActivityResult has just refreshed from the edited check-in.
        if (isRefreshHandled) {
            return;
        }
        Handler handler = new Handler();
        // The list is redrawn at once from the check-in in memory; a fresh query follows 2000 ms
        // later through the Handler.
        handler.postDelayed(() -> reloadService(), DELAY);
        refreshData();
    }

    /* Saves the list scroll position */
    @Override
    public void onPause() {
        super.onPause();
        isRefreshHandled = false;
        // Records the scroll position on pause, with an offset of 0 when no row is laid out.
        mIndex = mainView.getFirstVisiblePosition();
        View v = mainView.getChildAt(0);
        mTopOffset = (v == null) ? 0 : v.getTop();
    }

    protected void reloadService() {
        if (checkInsSyncService != null && currentDate != null) {
            // Both queries use the day number that CaloriesManager.countTimeStampInDays computes
            // from currentDate; refreshDateBar compares days the same way. Exercise comes from the
            // "calories" type and food from "consumedcalories", and the results arrive later
            // through the two listeners.
            checkInsSyncService.queryCheckInsByTypeAsynchronously("calories", null, CaloriesManager.countTimeStampInDays(currentDate.getTime(), null), onQueryExercisesResultsListener);
            checkInsSyncService.queryCheckInsByTypeAsynchronously("consumedcalories", null, CaloriesManager.countTimeStampInDays(currentDate.getTime(), null), onQueryResultsListener);
        }
    }

    protected void setupListView() {
        // Child rows are separated by the divider color, groups by white, with a 1-pixel height.
        mainView.setChildDivider(ContextCompat.getDrawable(requireContext(), R.color.divider_color));
        mainView.setDivider(getResources().getDrawable(R.color.white));
        mainView.setDividerHeight(1);
    }

    private void previousDayPressed() {
        // Moves back one day. The chart gets the new date before the query, and the list updates
        // when the query listeners fire.
        currentDate = DateUtils.getFromDate(currentDate, "D", -1);
        ConsumedCaloriesMealChartFragment chartFragment = getMealChartFragment();
        if(chartFragment != null) {
            chartFragment.setDate(currentDate);
        }
        reloadService();
    }

    private void nextDayPressed() {
        // Moves forward one day. refreshDateBar hides this button on the current day, so the
        // buttons cannot go past today.
        currentDate = DateUtils.getFromDate(currentDate, "D", 1);
        ConsumedCaloriesMealChartFragment chartFragment = getMealChartFragment();
        if(chartFragment != null) {
            chartFragment.setDate(currentDate);
        }
        reloadService();
    }

    private void refreshDateBar() {
        String dateContentStr = DateUtils.getFormatedDateString(currentDate, "EEEE  MMM dd, yyyy");
        lblDate.setText(dateContentStr);

        // Equal day numbers mean the shown day is today, so the next button is hidden. INVISIBLE
        // keeps its space, so the date label does not shift.
        if (CaloriesManager.countTimeStampInDays(currentDate.getTime(), null) ==
        CaloriesManager.countTimeStampInDays(new Date().getTime(), null)) {
            btnNext.setVisibility(View.INVISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The day's budget is the profile's calorie budget plus the meal chart's exercise calories.
     * With a budget of 1800 and 300 exercise calories, it returns 2100.
     */
    int getTotalCalories(UserProfile userProfile) {
        ConsumedCaloriesMealChartFragment mealChartFragment = getMealChartFragment();
        if(mealChartFragment == null) {
            return CaloriesManager.getBudgetCalorie(userProfile);
        } else {
            int exerciseCal = mealChartFragment.getExerciseCalories();
            return CaloriesManager.getBudgetCalorie(userProfile) + exerciseCal;
        }
    }

    /**
     * Overridable factory, so a subclass can supply its own diary adapter.
     */
    public DairyCaloriesAdapter getDairyAdapter(Map<String, CaloriesCheckInDataModel> adapterData){
        return new DairyCaloriesAdapter(adapterData, getActivity());
    }

  protected void refreshData() {
        // Captures the scroll position so the rebuilt list reopens at the same row.
        mIndex = mainView.getFirstVisiblePosition();
        View v = mainView.getChildAt(0);
        mTopOffset = (v == null) ? 0 : v.getTop();
        refreshDateBar();

        // Groups the check-in's food items by meal name. The adapter looks each group up by the
        // names in CaloriesManager.MEAL_ORDER.
        Map<String, CaloriesCheckInDataModel> mealGroupList = CaloriesManager.logsGroupByMealType(checkin);

        // A new adapter is made on each refresh instead of updating the old one, so the groups
        // always reflect the current checkin.
        caloriesAdapter = getDairyAdapter(mealGroupList);
        mainView.setAdapter(caloriesAdapter);
        caloriesAdapter.notifyDataSetChanged();
        mainView.setSelectionFromTop(mIndex, mTopOffset);

        //Expaned Group of Listview
        mainView.expandGroup(0);
        mainView.expandGroup(1);
        mainView.expandGroup(2);
        mainView.expandGroup(3);

        // Listview Group click listener
        mainView.setOnGroupClickListener((parent, v1, groupPosition, id) -> {
            return true;
        });


        mainView.setOnChildClickListener((parent, v1, groupPosition, childPosition, id)
                -> onChildClick(parent, v1, groupPosition, childPosition, id));

        // Listview on child long press listener
        mainView.setOnItemLongClickListener((parent, itemView, position, id)
                -> onChildLongPressed(parent, itemView, position, id));

        //find meal fragment and sets check in data
        ConsumedCaloriesMealChartFragment chartFragment = getMealChartFragment();
        // isAdded and the activity check keep a callback that arrives after detaching from
        // touching the chart.
        if(chartFragment != null && isAdded() && getActivity() != null) {
            chartFragment.setCheckIn(checkin);
            chartFragment.setGroupedMeal(mealGroupList);
            chartFragment.setExerciseCalories(totalExerciseCalories);
            if(userProfile != null) {
                chartFragment.fetchData(userProfile);
            }
        }

        //finds pie chart fragment and sets check in data
        ConsumedCaloriesPieChartFragment pieChartFragment = getPieChartFragment();
        // The pie chart reads its own totals from the check-in on refresh.
        if(pieChartFragment != null && isAdded() && getActivity() != null) {
            pieChartFragment.setCheckin(checkin);
            pieChartFragment.refresh();
        }


        // The second page is offered only when carbs, protein and fat add up to more than 0.
        // Values are parsed from their string form, so numbers and numeric strings both work. For
        // example carbs 20, protein 5 and fat 0 give 25, so the dots show; when all are missing
        // the sum is 0 and showOnePage runs.
        if (checkin != null) {
            //set page count form calories breakdown
            if (checkin.containsProperty("nutrition")) {
                Map map = (Map) checkin.getProperty("nutrition");
                if (map != null && map.size() > 0) {
                    float carbs = map.get(CaloriesManager.TOTAL_CARBS) != null ? Float.parseFloat(map.get(CaloriesManager.TOTAL_CARBS).toString()) : 0;
                    float protein = map.get(CaloriesManager.PROTEIN) != null ? Float.parseFloat(map.get(CaloriesManager.PROTEIN).toString()) : 0;
                    float fat = map.get(CaloriesManager.TOTAL_FAT) != null ? Float.parseFloat(map.get(CaloriesManager.TOTAL_FAT).toString()) : 0;
                    float totalCarbs = carbs + protein + fat;
                    if(totalCarbs > 0) {
                        dashboardPagerAdapter.setNumberOfPages(2);
                        mDotView.setVisibility(View.VISIBLE);
                        // Returning false lets the pager handle swipes itself.
                        dashboardViewPager.setOnTouchListener((v1, event) -> {
                            return false;
                        });

                    } else {
                        showOnePage();
                    }
                } else {
                    showOnePage();
                }
            } else {
                showOnePage();
            }
        }
    }

    protected ConsumedCaloriesPieChartFragment getPieChartFragment() {
        // Page 1 of the pager is always the pie chart.
        return (ConsumedCaloriesPieChartFragment) dashboardPagerAdapter.getItem(1);
    }

    /**
     * Does nothing here; subclasses can override it to react when there is no macro breakdown.
     */
    protected void showOnePage() {
    }

    protected boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int
            childPosition, long id) {
        // Before the first refresh there are no rows to act on, and the click is still consumed.
        if (caloriesAdapter == null) return true;
        selectedRow = new Pair<>(groupPosition, childPosition);
        //handles click on listview row
        FoodSearchData fd
                = (FoodSearchData) caloriesAdapter.getChild(groupPosition, childPosition);


        // A null type counts as "food". Only the type "quick", in any case, opens the quick-add
        // editor.
        String foodType = fd.getType() != null ? fd.getType() : "food";
        if(foodType.equalsIgnoreCase("quick")) {
            //handles click for Quickadd item
            Intent editIntent = new Intent(getActivity(), QuickAddActivity.class);
            ObjectMapper mapper = new ObjectMapper();
            try {
                // The item is passed as JSON. If serialization fails, only a log entry is written
                // and no screen opens.
                editIntent.putExtra("data", mapper.writeValueAsString(fd));
                startActivityForResult(editIntent, RESULT_CODE_EDIT);
            } catch (JsonProcessingException e) {
                Log.e(LOG_TAG, "JsonProcessingException while listview click", e);
            }
        } else {
            //handles click for Food item
            Intent editIntent = new Intent(getActivity(), EditEntryActivity.class);
            ObjectMapper mapper = new ObjectMapper();
            try {

                // The entry's own id is sent, or its parentId when it has none.
                editIntent.putExtra("id", fd.getId() != null ? fd.getId() : fd.getParentId());
                editIntent.putExtra("type", fd.getType() != null ? fd.getType() : "food");
                editIntent.putExtra(STATE_EXTRA_KEY, CaloriesManager.SAVE);
                editIntent.putExtra("data", mapper.writeValueAsString(fd));
                startActivityForResult(editIntent, RESULT_CODE_EDIT);
            } catch (JsonProcessingException e) {
                Log.e(LOG_TAG, "JsonProcessingException while listview click", e);
            }
        }
        // Always returns true so the list does not apply its own click handling.
        return true;
    }



    protected boolean onChildLongPressed(AdapterView<?> parent, View v, int position, long id) {

        //Handles long click on listview item
        int listPosition = ExpandableListView.getPackedPositionType(id);
        // Only child rows get the delete dialog; long presses on meal headers are consumed without
        // action.
        if (listPosition == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

            AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
            alertbox.setMessage(R.string.delete_message);

            // No button click listener
            alertbox.setNegativeButton(R.string.action_no,
                    (arg0, arg1) -> arg0.cancel());

            // Yes button click listener
            alertbox.setPositiveButton(R.string.action_yes,
                    (arg0, arg1) -> {
                        ExpandableListView lv = (ExpandableListView) parent;
                        ExpandableListAdapter adapter = lv.getExpandableListAdapter();
                        // The flat position is converted to group and child when Yes is pressed,
                        // then the item is read from the adapter that is in place at that time.
                        long pos = lv.getExpandableListPosition(position);
                        int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                        int childPosition = ExpandableListView.getPackedPositionChild(pos);
                        FoodSearchData fd = (FoodSearchData) adapter.getChild(groupPosition, childPosition);

                        mIndex = mainView.getFirstVisiblePosition();
                        View v1 = mainView.getChildAt(0);
                        mTopOffset = (v1 == null) ? 0 : v1.getTop();

                        // The item is flagged as deleted rather than removed. editCheckin applies
                        // the flag to checkin, which is then saved and redrawn.
                        fd.setDeleted(true);
                        CaloriesManager.editCheckin(checkin, fd);
                        CheckinSyncServiceAPI.createOrUpdateCheckin(getActivity(), checkin);
                        refreshData();
                    });

            alertbox.show();
        }


        // Always consumes the long press, so a normal click does not follow.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the edit request code is handled; any other result leaves
        // the diary unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_CODE_EDIT) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // A result without a "data" extra is ignored.
                if(data.getStringExtra("data") != null) {
                    FoodSearchData foodData = mapper.readValue(data.getStringExtra("data"), FoodSearchData.class);

                    // When a unit is returned, the item at selectedRow in the current adapter is
                    // changed in place: unit, serving weight, number of servings, name and
                    // nutrition. Without a unit, the returned item itself is passed to
                    // editCheckin.
                    if(data.getStringExtra("unit") != null) {
                        Bundle extras = data.getExtras();
                        String unit = extras.getString("unit");
                        String servingWeight = extras.getString("servingWeight");
                        String numberOfServings = extras.getString("numberOfServings");

                        if(selectedRow != null && caloriesAdapter != null) {
                            // Set before the refresh, so the onResume that follows the result
                            // skips its delayed reload.
                            isRefreshHandled = true;
                            FoodSearchData item = (FoodSearchData) caloriesAdapter.getChild(selectedRow.first, selectedRow.second);

                            ServingSizeData sd = new ServingSizeData();
                            sd.setUnit(unit);
                            sd.setServingWeight(servingWeight);
                            item.setServingSize(sd);
                            item.setNumberOfServings(Double.parseDouble(numberOfServings));

                            item.setName(foodData.getName());
                            item.setNutrition(foodData.getNutrition());

                            CaloriesManager.editCheckin(checkin, item);
                            CheckinSyncServiceAPI.createOrUpdateCheckin(getActivity(), checkin);
                            refreshData();
                        }
                    } else {
                        isRefreshHandled = true;
                        CaloriesManager.editCheckin(checkin, foodData);
                        CheckinSyncServiceAPI.createOrUpdateCheckin(getActivity(), checkin);
                        refreshData();
                    }
                }
            } catch (IOException e) {
                // JSON parsing errors are only logged, and the diary keeps its previous data.
                Log.e(LOG_TAG, "Exception while handling onactivity result ", e);
            }
        }

    }

    /**
     * Shows a bottom popup for one meal group with copy and save actions. The host's overlay dims
     * the screen while the popup is open, and every dismissal path hides it again.
     */
    public void showPopup(String foodType, CaloriesCheckInDataModel grpCheckins) {

        // Bring up transparent view
        showTransparentView(true);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.calories_dialog_view, null);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();

        // The popup spans the display width, is 450 pixels high and is focusable, so a touch
        // outside closes it.
        final PopupWindow popup = new PopupWindow(layout, width, 450, true);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setContentView(layout);

        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        RelativeLayout copyMeal = (RelativeLayout) layout.findViewById(R.id.copyMeal);
        RelativeLayout saveMeal = (RelativeLayout) layout.findViewById(R.id.saveMeal);
        CenteredCustomFontView imageView = (CenteredCustomFontView) layout.findViewById(R.id.save_btn);
        imageView.setText(ArgusIconMap.getInstance().get("import").toString());

        // The click handlers later cast this list to ArrayList for DataWrapper, so getData has to
        // return an ArrayList.
        final List<FoodSearchData> listOfFoodData = grpCheckins.getData();

        copyMeal.setOnClickListener((v) -> {
            //show copy meal listview with today and yesterday date.
            Intent intent = new Intent(getActivity(), CopyMealActivity.class);
            // The copy screen gets the meal name in lower case and all of that meal's items.
            intent.putExtra(FOOD_TYPE_EXTRA_KEY, foodType.toLowerCase());
            intent.putExtra("data", new DataWrapper((ArrayList<FoodSearchData>) listOfFoodData));
            startActivity(intent);

            // Records an analytics event for the copy.
            new CleverTapEventsLogger().logEvent("Calories - Copy Meal");

            popup.dismiss();
            showTransparentView(false);
        });

        saveMeal.setOnClickListener((v) -> {
            saveMealClick(listOfFoodData, popup);
        });

        imageView.setOnClickListener((v) -> {
            saveMealClick(listOfFoodData, popup);
        });

        popup.setOnDismissListener(() -> showTransparentView(false));
    }

    /**
     * Premium users go straight to the recipe screen. Others first fetch their recipe list, and
     * saveMeal applies the limit. If the request fails, an asset event is logged and the premium
     * purchase screen opens, provided the activity is not finishing.
     */
    private void saveMealClick(final List<FoodSearchData> listOfFoodData, PopupWindow popup){
        // save to meals
        // create intent and pass this data object to activity
        if(PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())){
            showRecipeIntent(listOfFoodData);
        } else {
            CaloriesRecipeRequest request = new CaloriesRecipeRequest("", "GET");
            API.getInstance().asyncCallRequest(request, new API.OnAPIAsyncResponse<CaloriesFoodSearchModel>() {

                @Override
                public void onAPIRequestSuccess(APIRequest<CaloriesFoodSearchModel> request, CaloriesFoodSearchModel response) {
                    saveMeal(response, listOfFoodData);

                }

                @Override
                public void onAPIRequestFailure(APIRequest<CaloriesFoodSearchModel> request, APIException exception) {
                    Log.e(LOG_TAG, "Exception in failure of CaloriesRecipeRequest : ", exception);

                    FragmentActivity activity = getActivity();
                    AssetManager.logEvent(activity, ConsumedCaloriesDiaryFragment.class.getName(), "0", "");

                    CleverTapEventsLogger logger = new CleverTapEventsLogger();
                    if(ContextUtils.isNotFinishing(activity)) {
                        logger.logPremiumPageEvents("Premium Page Viewed", "Calories Save Meal");
                        PremiumPurchaseActivity.start(activity);
                    }
                }
            });
        }
        // The popup closes at once, before the asynchronous recipe request answers.
        popup.dismiss();
        showTransparentView(false);
    }

    private void saveMeal(CaloriesFoodSearchModel model, List<FoodSearchData> listOfFoodData) {
        try {
            if (ContextUtils.isNotFinishing(getActivity())) {


                // The server's recipe list is copied only so it can be counted against the limit.
                List<?> list = new ArrayList<>(model.getData());

                if (list.size() >= NON_PREMIUM_RECIPE_LIMIT) {

                    CaloriesManager.showAlertDialog(getString(R.string.recipe_limit),
                            getString(R.string.upgrade_recipes),
                                    getActivity(),
                                    ConsumedCaloriesDiaryFragment.class.getName(),
                                    "");

                } else {
                    showRecipeIntent(listOfFoodData);
                }

            }
        } catch (Exception e) {
            // Any error while handling the response is only logged, so the user sees neither
            // screen.
            Log.e(LOG_TAG, "Exception while handling success response: ", e);
        }
    }

    private void showRecipeIntent(List<FoodSearchData> listOfFoodData) {
        Intent recipeIntent = new Intent(getActivity(), AddRecipeItemsActivity.class);
        recipeIntent.putExtra("data", new DataWrapper((ArrayList<FoodSearchData>) listOfFoodData));
        // Sends false for "recipe", since the items come from a diary meal.
        recipeIntent.putExtra("recipe", false);
        startActivity(recipeIntent);
    }

    private void showTransparentView(boolean show) {
        // Hosts that do not implement TransparentViewStateManager get no overlay, and the call
        // does nothing.
        if(!(getActivity() instanceof TransparentViewStateManager)) return;

        int visible = View.GONE;
        if (show) {
            visible = View.VISIBLE;
        }
        ((TransparentViewStateManager)getActivity()).showTransparentView(visible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the service, then nulls serviceConnection so that late onServiceConnected or
        // onServiceDisconnected calls, which check it, neither store the service nor rebind.
        if (serviceConnection != null) {
            applicationContext.unbindService(serviceConnection);
        }
        localBroadcastManager.unregisterReceiver(receiver);
        checkInsSyncService = null;
        serviceConnection = null;
        onQueryResultsListener = null;
        // Empties the pager's fragment list and detaches the adapter, so the chart fragments are
        // released along with the view.
        dashboardPagerAdapter.clear();
        dashboardPagerAdapter.notifyDataSetChanged();
        dashboardPagerAdapter = null;
        caloriesAdapter = null;
        dashboardViewPager.setAdapter(null);
        dashboardViewPager.clearOnPageChangeListeners();
        dashboardViewPager = null;
        nextDayPressed = null;
        previousDayPressed = null;
        // Only asks the runtime to run garbage collection.
        System.gc();
    }

    /**
     * Groups are the meal names in CaloriesManager.MEAL_ORDER; the children of a group are the
     * FoodSearchData items of that meal's entry in adapterData. Each lookup expects adapterData to
     * hold an entry for every MEAL_ORDER name.
     */
    public class DairyCaloriesAdapter extends BaseExpandableListAdapter {

        public Context context;
        public Map<String, CaloriesCheckInDataModel> adapterData;


        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public DairyCaloriesAdapter(Map<String, CaloriesCheckInDataModel> adapterData,
                                    Context context) {

            this.adapterData = adapterData;
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String type = CaloriesManager.MEAL_ORDER[groupPosition];
            return adapterData.get(type).getData().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // A child's id is its position inside its group.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String type = CaloriesManager.MEAL_ORDER[groupPosition];
            return adapterData.get(type).getData().size();
        }
        /**
         * True when childPosition is past the last item in the group, and false for a negative
         * group. With 3 items, position 3 gives true and position 2 gives false.
         */
        public boolean isAddFoodCell(int groupPosition, int chilPosition) {

            boolean result = false;

            if (groupPosition < 0)  {
                result = false;
            } else {
                String type = CaloriesManager.MEAL_ORDER[groupPosition];

                if (chilPosition > adapterData.get(type).getData().size() - 1) {
                    result = true;
                }
            }

            return result;

        }
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            CalorieFoodItemWrapper foodItemWrapper;
            // A new row stores its CalorieFoodItemWrapper in the view tag, and recycled rows reuse
            // it.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.cell_child_recent_list, null);

                foodItemWrapper = new CalorieFoodItemWrapper(convertView,
                        getActivity(), false);
                convertView.setTag(foodItemWrapper);
            } else
                foodItemWrapper = (CalorieFoodItemWrapper) convertView.getTag();

            RelativeLayout progressLayout = (RelativeLayout) convertView.findViewById(R.id.progressLayout);
            RelativeLayout foodLayout = (RelativeLayout) convertView.findViewById(R.id.foodLayout);

            // Both layouts are reset on every bind, because a recycled row may still show the
            // progress layout.
            progressLayout.setVisibility(View.GONE);
            foodLayout.setVisibility(View.VISIBLE);

            String type = CaloriesManager.MEAL_ORDER[groupPosition];
            FoodSearchData foodData = adapterData.get(type).getData().get(childPosition);
            foodItemWrapper.populateFrom(foodData);
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return CaloriesManager.MEAL_ORDER[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return CaloriesManager.MEAL_ORDER.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.cell_group_diary_list, null);
            }

            String currentSection = CaloriesManager.MEAL_ORDER[groupPosition];

            CaloriesCheckInDataModel chechinList = adapterData.get(currentSection);

            // The meal total is read as an integer from its string form, so 250 is shown as "250".
            int totalCalories = Integer.parseInt(chechinList.getTotalCal().toString());

             TextView txtVw = (TextView) convertView
                     .findViewById(R.id.cell_diary_meal_type);
             TextView addBtnTxtVw = convertView.findViewById(R.id.add_diary);
             TextView caloriesTxtVw = convertView.findViewById(R.id.cell_dairy_calories);
             CenteredCustomFontView importBtn = (CenteredCustomFontView)convertView.findViewById(R.id.import_cell);

            importBtn.setText(ArgusIconMap.getInstance().get("layers").toString());

            // The meal action button appears only for meals that have items.
            if(getChildrenCount(groupPosition) > 0) {
                importBtn.setVisibility(View.VISIBLE);
            } else {
                importBtn.setVisibility(View.GONE);
            }

            // Copies the group's name and data into final locals for the click lambdas.
            final String foodType = currentSection;
            final CaloriesCheckInDataModel grpCheckins = chechinList;

            importBtn.setOnClickListener((v) -> {
                showPopup(foodType, grpCheckins);
            });

            addBtnTxtVw.setOnClickListener((v) -> {
                Intent foodIntent = new Intent(getActivity(), AddFoodActivity.class);
                foodIntent.putExtra(FOOD_TYPE_EXTRA_KEY,
                        CaloriesManager.MEAL_ORDER[groupPosition].toLowerCase());
                // The add screen receives the meal name in lower case and the checkin as it is
                // when the button is tapped.
                foodIntent.putExtra("checkin", checkin);
                startActivity(foodIntent);

            });

            txtVw.setText(CaloriesManager.MEAL_ORDER[groupPosition].toUpperCase());

            caloriesTxtVw.setText("" + totalCalories);

            return convertView;
        }

    }

    /**
     * Called by DashboardPagerAdapter.getItem every time a page is requested. It does nothing
     * here, so subclasses can override it.
     */
    protected void fragmentCreatedAtIndex(final int fragmentIndex, final Fragment createdFragment) {

    }

    /**
     * Layout ids are supplied through overridable methods so that subclasses can change the screen
     * while keeping this logic.
     */
    protected int getMainLayout() {
        return R.layout.fragment_consumed_calories;
    }

    protected int getMealFragmentLayoutId() {
        return R.layout.cell_group_header;
    }

    protected int getPieChartFragmentLayoutId() {
        return R.layout.fragment_piechart_view;
    }

    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(LOG_TAG + "ASD", "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            // Ignores a connection that completes after onDestroyView has released the fragment's
            // connection.
            if (serviceConnection != null) {
                final CheckInsSyncServiceBinder binder = (CheckInsSyncServiceBinder) service;
                checkInsSyncService = binder.getService();
                // Queries only if the listeners exist. Otherwise onRetrieved runs the first query
                // once the profile arrives.
                if (onQueryResultsListener != null) {
                    reloadService();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");

            // After a disconnect the service reference is dropped, and the service is bound again
            // while the fragment still holds its connection.
            checkInsSyncService = null;

            if (serviceConnection != null) {
                applicationContext.bindService(
                        new Intent(applicationContext, CheckInsSyncService.class),
                        serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
            }
        }
    }

    /**
     * Holds the two chart fragments, created once in the constructor, and getItem always returns
     * those same instances. This lets getMealChartFragment and getPieChartFragment reach them by
     * position.
     */
    protected class DashboardPagerAdapter extends FragmentPagerAdapter {

        private final ConsumedCaloriesMealChartFragment mMealFragment;
        private final ConsumedCaloriesPieChartFragment mPieChartFragment;
        private List<Fragment> fragments;
        /**
         * Page count recorded by refreshData through setNumberOfPages and returned by
         * getNumberOfPages.
         */
        private int numberOfPages = 2;

        public int getNumberOfPages() {
            return  numberOfPages;
        }

        public void setNumberOfPages(int numberOfPages) {
            this.numberOfPages = numberOfPages;
        }

        public DashboardPagerAdapter(FragmentManager fm) {
            super(fm);
            mMealFragment = ConsumedCaloriesMealChartFragment.newInstance(getMealFragmentLayoutId());
            mPieChartFragment = ConsumedCaloriesPieChartFragment.newInstance(getPieChartFragmentLayoutId());
            fragments = new ArrayList<>(Arrays.asList(mMealFragment, mPieChartFragment));
        }

        @Override
        public Fragment getItem(int position) {
            final Fragment fragment = fragments.get(position);
            fragmentCreatedAtIndex(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void clear() {
            // Empties the list, so getCount becomes 0. onDestroyView calls this before dropping
            // the adapter.
            fragments.clear();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and request its items again.
            return POSITION_NONE;
        }

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only while the fragment is at least CREATED. It turns off check-in creation
            // first, so a reload triggered by a broadcast never stores an empty day.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                createCheckinForDateIfNotExists = false;
                reloadService();
            }
        }
    };
    /**
     * When true, a day with no consumedcalories check-in gets one stored through putCheckIns. The
     * broadcast receiver sets it back to false.
     */
    public boolean createCheckinForDateIfNotExists = false;

}
