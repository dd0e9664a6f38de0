/*
 * Shows one day's food diary as a collapsing header, which holds a calorie ring and a chart pager,
 * above an expandable list. In the list, groups below index 4 are meals taken from
 * CaloriesManager.MEAL_ORDER, then come an exercise group and a water group. The sync service
 * returns the day's check-ins to a query listener, which groups them by "type-subtype" into
 * exerciseData. The adapter, the water cup row and the meal photo thumbnails all read from that
 * map. Cup taps insert or delete water check-ins and patch the map locally before refreshing,
 * while foods chosen in the add-food flow return through onActivityResult and are merged into the
 * day's check-in.
 */
package com.tellalio.android.argus.calories.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.GoPremiumPresenter;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.MicroNutritionActivity;
import com.tellalio.android.argus.calories.banner.PremiumBannerView;
import com.tellalio.android.argus.calories.common.CalorieFoodItemWrapper;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.preview.MealPreviewActivity;
import com.tellalio.android.argus.calories.utils.ShareDetails;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.foodDetection.CaloriesCheckinUpdateFoodDetectionUseCase;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl;
import com.tellalio.android.argus.googlefit.SensorsGoogleFitStepCounter;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.preferences.SharedPreferencesHelper;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ServiceBinderHelper;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.CircleProgress;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.tellalio.android.instantheartrate.utils.Utils;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class FoodDiaryFragment extends ConsumedCaloriesDiaryFragment {

    /**
     * Tag used for the debug message when the adapter runs before a user profile exists.
     */
    private static final String LOG_TAG = FoodDiaryFragment.class.getSimpleName();
    private View fragmentView;
    /**
     * Milliseconds in one hour; exercise durations at or above this use the hours-and-minutes
     * format.
     */
    private final static long HOUR = 3600000l; //3600000
    private View viewGraphLayout;
    /**
     * Extra key under which the current date's epoch milliseconds are passed to the micronutrition
     * screen.
     */
    private final static String DATE_KEY = "DATE_KEY";
    /**
     * Bundle key that keeps the last chosen meal across fragment recreation.
     */
    private final static String MEAL_KEY = "MEAL_KEY";
    /**
     * Meal group that shows the share banner on its last cell; -1 means no group, and
     * getDairyAdapter sets 0 to 3 from the most recently added food's meal.
     */
    private int bannerGroupPosition = -1;
    private final static String KEY_CALORIE_DETAIL_BANNER = "calories-detail-share-banner";
    /**
     * The exercise group follows the meal groups, so any group index below this is a meal. This
     * holds only while MEAL_ORDER has this many entries, because getGroupCount adds exactly two
     * groups after the meals.
     */
    private final static int EXERCISE_GROUP_INDEX = 4;
    /**
     * The water group is always the one directly after the exercise group.
     */
    private final static int WATER_GROUP_INDEX = EXERCISE_GROUP_INDEX + 1;
    private HeaderStikkyAnimator materialLikeAnimator;
    private PremiumBannerView bannerView;
    private HashMap<String, Object> bannerData;
    private String shareText;
    private String shareSubject;
    /**
     * Receives the asynchronous check-in query issued in reloadService and rebuilds exerciseData
     * from it; createListeners assigns it.
     */
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryCheckinsResultsListener;
    /**
     * Day's check-ins grouped by the key type + "-" + subtype, for example "drink-water" or
     * "activity-running". A food check-in with a null subtype lands under "food-null" because Java
     * string concatenation prints null as "null".
     */
    private HashMap<String,ArrayList> exerciseData;
    /**
     * Meal the next batch of selected foods is filed under; when null, getMeal falls back to the
     * label for the current time of day.
     */
    private String meal;
    private ServiceBinderHelper helper;
    private SensorsGoogleFitStepCounter googleFitStepCounter;
    private GoPremiumPresenter goPremiumPresenter;
    private View headerView;
    /**
     * Handles food-detection results; onActivityResult forwards every activity result to it.
     */
    private CaloriesCheckinUpdateFoodDetectionUseCase foodDetectionUseCase = new CaloriesCheckinUpdateFoodDetectionUseCase();

    /**
     * Stores the creation time under the "CURRENT_DATE_KEY" argument so the diary opens on the day
     * it was created.
     */
    public static FoodDiaryFragment newInstance(){
        FoodDiaryFragment foodDiaryFragment = new FoodDiaryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CURRENT_DATE_KEY", new Date());
        foodDiaryFragment.setArguments(bundle);
        return foodDiaryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; a fresh one starts with meal null and relies
        // on the time-of-day fallback.
        if (savedInstanceState != null) {
            meal = savedInstanceState.getString(MEAL_KEY, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the layout and the fields used below, mainView and
        // dashboardViewPager among them, so this call must come first.
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        googleFitStepCounter = new SensorsGoogleFitStepCounter(
            requireContext().getApplicationContext(),
            new GoogleFitServiceImpl()
        );
        ((ImageView) fragmentView.findViewById(R.id.mamaIcon)).setVisibility(View.VISIBLE);
        // The banner view is resumed in onResume, so it must be found here before the fragment
        // resumes.
        bannerView = fragmentView.findViewById(R.id.banner_view);
        // Inflated with a null parent and added as a list footer, so it scrolls after the last
        // group.
        View footerView = inflater.inflate(R.layout.footer_food_diary, null, false);
        mainView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.food_diary_background_color));
        mainView.addFooterView(footerView);

        headerView = fragmentView.findViewById(R.id.headerView);
        final View goPremiumButton = fragmentView.findViewById(com.cyvoria.glucosebuddyfree.R.id.image_go_premium);
        goPremiumPresenter = new GoPremiumPresenter(requireContext(), goPremiumButton);

        // Needs dashboardViewPager from the superclass and viewGraphLayout for its callbacks.
        // viewGraphLayout is only assigned two lines below, which works because callbacks fire
        // after onCreateView returns.
        setupViewPagerChangeListener();

        viewGraphLayout = fragmentView.findViewById(R.id.graphLayout);

        final CircleProgress circleProgress = fragmentView.findViewById(R.id.diary_header_circle);
        // Both ends of the ring gradient use the same white, so the progress arc is drawn in one
        // flat color.
        final int color = getColor(android.R.color.white);
        circleProgress.setColorFrom(color);
        circleProgress.setColorTo(color);
        circleProgress.setBlankProgressColor(R.color.translucent_white);
        final CenteredCustomFontView rightNavigationButton = fragmentView.findViewById(R.id.right_button1);
        final CenteredCustomFontView leftNavigationButton = fragmentView.findViewById(R.id.left_button1);
        int textColor = ContextCompat.getColor(getActivity(), R.color.white);
        rightNavigationButton.setTextColor(textColor);
        // The navigation arrows are glyphs from the icon font, looked up by name, rather than
        // images.
        rightNavigationButton.setText(ArgusIconMap.getInstance().get("next").toString());
        leftNavigationButton.setTextColor(textColor);
        leftNavigationButton.setText(ArgusIconMap.getInstance().get("prev").toString());

        leftNavigationButton.setOnClickListener(previousDayPressed);
        rightNavigationButton.setOnClickListener(nextDayPressed);

        // Opens the micronutrition screen for the day currently shown, passing its epoch
        // milliseconds under DATE_KEY.
        fragmentView.findViewById(R.id.btnMore).setOnClickListener(v -> {
            final Intent intent = new Intent(getActivity(), MicroNutritionActivity.class);
            intent.putExtra(DATE_KEY, currentDate.getTime());
            startActivity(intent);
        });
        // Banner settings read once per view creation; getChildView applies them only when it
        // inflates a new cell.
        bannerData = AZB.getCalorieDetailShareBanner();

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the chosen meal so an add-food result that arrives after recreation is still filed
        // under the same meal.
        outState.putString(MEAL_KEY, meal);
    }

    private void setupViewPagerChangeListener() {
        // Fades the graph layout as the header pager is swiped.
        dashboardViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On page 0 the fade runs twice as fast as the swipe. An offset of 0.25 gives
                // alpha 0.5, and the graph reaches 0 halfway through the swipe.
                if (position == 0) {
                    viewGraphLayout.setAlpha(1 - positionOffset * 2);
                } else {
                    // On later pages alpha follows the offset directly, so the graph fades back in
                    // as the swipe toward the next page completes.
                    viewGraphLayout.setAlpha(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Resolves a color resource against the host activity; used by the adapter and WaterView.
     */
    private int getColor(final int colorId) {
        return ContextCompat.getColor(getActivity(), colorId);
    }

    @Override
    protected boolean onChildClick(final ExpandableListView adapterView, final View view, final int group, final int child, final long id) {

        // The child view is disabled before anything else so a second tap is ignored while the
        // first is handled. getChildView sets cells enabled again each time it binds them.
        if (caloriesAdapter != null && view.isEnabled()) {
            view.setEnabled(false);
            if (group < EXERCISE_GROUP_INDEX) {
                // The trailing add-food cell of a meal group is consumed here and does nothing;
                // its own buttons handle adding food.
                if (caloriesAdapter.isAddFoodCell(group, child)) {
                    return true;
                }
                FoodSearchData foodSearchData = (FoodSearchData) caloriesAdapter.getChild(group, child);
                // A food with no type is treated as "food"; only entries typed "foodname" open the
                // meal preview, keyed by the food's statusId and the check-in's timestamp.
                String type = foodSearchData.getType() == null ? "food" : foodSearchData.getType();
                if (type.equalsIgnoreCase("foodname")) {
                    MealPreviewActivity.start(getActivity(),
                            foodSearchData.statusId,
                            checkin.getTimeStamp());
                } else if (!caloriesAdapter.isAddFoodCell(group, child)) {
                    return super.onChildClick(adapterView, view, group, child, id);
                }
            } else if (group == EXERCISE_GROUP_INDEX) {
                // The child index is looked up in filteredExercises, which is the same ordering
                // the adapter used to draw the rows. Clicks therefore map to the right key as long
                // as exerciseData has not been replaced in between.
                String exerciseTypeSubtype = this.filteredExercises().get(child);
                ArrayList<CheckIn> checkIns = exerciseData.get(exerciseTypeSubtype);
                // An exercise row may stand for several check-ins of one type and subtype; the
                // detail screen shows only the first of them.
                CheckinDetailActivity.start(checkIns.get(0));
            }
        }
        // The click is always reported as consumed, including for the water group and for a
        // disabled view.
        return true;
    }

    /**
     * Opens the add-food screen for one meal, passing the meal name and the day's check-in.
     */
    private void startFoodActivityStandalone(final String foodType) {
        Intent i = new Intent(getActivity(), AddFoodActivity.class);
        i.putExtra("food_type", foodType);
        i.putExtra("checkin", checkin);
        startActivity(i);
    }

    @Override
    protected boolean onChildLongPressed(AdapterView<?> adapterView, final View view, int position, long id) {
        if (caloriesAdapter != null) {
            ExpandableListView expList = (ExpandableListView) adapterView;
            // Converts the flat list position into a packed group/child position so it can be
            // checked against the group layout.
            long pos = expList.getExpandableListPosition(position);

            final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
            final int childPosition = ExpandableListView.getPackedPositionChild(pos);
            // A negative group means the position belongs to no group or child, such as the list
            // footer, so the long press is not handled.
            if (groupPosition < 0) {
                return false;
            }
            // Only real food rows get the superclass long-press behaviour; add-food cells and the
            // exercise and water groups return false.
            if ((groupPosition < EXERCISE_GROUP_INDEX)
                    && !caloriesAdapter.isAddFoodCell(groupPosition, childPosition)) {
                return super.onChildLongPressed(adapterView, view, position, id);
            }
        }
        return false;
    }

    @Override
    public void fragmentCreatedAtIndex(int index, Fragment frag) {
        // Only the first pager page, the meal chart, reports calories and progress back to the
        // header.
        if (index == 0) {
            ConsumedCaloriesMealChartFragment chartFragment = (ConsumedCaloriesMealChartFragment) frag;
            chartFragment.setOnConsumedCaloriesMealChartFragmentUpdated(new ConsumedCaloriesMealChartFragment.IConsumedCaloriesMealChartFragmentListerner() {
                @Override
                public void onCalorieUpdated(String calories) {
                    if (fragmentView != null) {
                        TextView textView = fragmentView.findViewById(R.id.diary_header_calorie_remaining);
                        textView.setText(calories);
                        TextView textTitleView = fragmentView.findViewById(com.cyvoria.glucosebuddyfree.R.id.diary_header_calorie_remaining_title);

                        // The chart passes remaining calories as a numeric string. A negative
                        // value switches the title to the "over" text and shows the magnitude, so
                        // "-150" displays as 150.
                        if (Integer.parseInt(calories) < 0) {
                            textTitleView.setText(getString(R.string.over_cal));
                            textView.setText("" + Math.abs(Integer.parseInt(calories)));
                        } else {
                            textView.setText(calories);
                            textTitleView.setText(getString(R.string.remaining_cal));
                        }
                    }
                }

                @Override
                public void onProgressUpdate(float progressPercent) {
                    if (fragmentView != null) {
                        final CircleProgress circleProgress = fragmentView.findViewById(R.id.diary_header_circle);
                        // The chart reports a fraction, so a value of 0.42 animates the ring to
                        // 42.
                        circleProgress.animateTo(progressPercent * 100, 0);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the premium banner it is on the calorie screen each time the fragment resumes.
        bannerView.onResume("calorie");
    }

    @Override
    protected View createHeaderView(View refreshable, View fragmentView) {
        // The superclass is given the header view from the layout instead of the passed argument.
        // Null is returned because StikkyHeader, set up in onViewCreated, places the header.
        refreshable = fragmentView.findViewById(R.id.headerView);
        super.createHeaderView(refreshable, fragmentView);
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds to the sync service and asks it to load the newest check-ins once connected;
        // onDestroyView disconnects it.
        helper = new ServiceBinderHelper(binderService -> {
            binderService.loadNewest(null);
        });
        helper.connect();
        materialLikeAnimator = createAnimator();
        // Pins headerView over mainView and collapses it down to 83dp while the list scrolls,
        // driven by the animator built below. Touches behind the header are not passed through.
        StikkyHeaderBuilder.stickTo(mainView)
                .setHeader(headerView)
                .minHeightHeader(Utils.getInstance(getActivity()).dp2px(83))
                .animator(materialLikeAnimator)
                .allowTouchBehindHeader(false)
                .build();
    }

    private HeaderStikkyAnimator createAnimator() {
        return new HeaderStikkyAnimator() {
            @Override
            public AnimatorBuilder getAnimatorBuilder() {
                // Target offset for the top layout: 16dp down, no horizontal move.
                Point localPoint = new Point(0, Utils.getInstance(FoodDiaryFragment.this.getActivity()).dp2px(16) );
                Rect localRect = new Rect();
                getHeader().findViewById(R.id.left_button).getLocalVisibleRect(localRect);

                // The graph shrinks to a quarter of its width and moves right by half the freed
                // space, centring the shrunken graph where it was. A 400px-wide graph gives a size
                // of 100 and a shift of 150.
                int sizeOfGraphLayout = (int) Math.round(getHeader().findViewById(R.id.graphLayout).getWidth() * 0.25);
                int translatedGraphLayout = Math.round(getHeader().findViewById(R.id.graphLayout).getWidth() - sizeOfGraphLayout) / 2;
                int translatedHeight;
                // The resource lookup needs an attached fragment. When detached, the host activity
                // is finished if there is one and no vertical shift is used.
                if (isAdded() && getActivity() != null) {
                    translatedHeight = getResources().getDimensionPixelSize(R.dimen.diary_header_circle_minized_y);
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    translatedHeight = 0;
                }
                // Screens with a density strictly between 3.4 and 4.0 get no vertical shift for
                // the collapsed graph.
                translatedHeight = Utils.density > 3.4 && Utils.density <  4.0 ? 0 : translatedHeight;
                return AnimatorBuilder.create()
                    .applyTranslation(getHeader().findViewById(R.id.graphLayout), translatedGraphLayout, translatedHeight)
                    .applyFade(getHeader().findViewById(com.cyvoria.glucosebuddyfree.R.id.viewpager), -0.5f)
                    .applyTranslation(getHeader().findViewById(R.id.toplayout), localPoint)
                    .applyFade(getHeader().findViewById(R.id.layoutdots), 0.0f)
                    .applyFade(getHeader().findViewById(com.cyvoria.glucosebuddyfree.R.id.diary_header_calorie_remaining_title), 0.0f)
                    .applyFade(getHeader().findViewById(R.id.diary_header_calorie_remaining), 0.0f)
                    .applyFade(getHeader().findViewById(R.id.btnMore), 0.0f)
                    .applyScale(getHeader().findViewById(R.id.graphLayout), 0.25f, 0.25f)
                    .applyFade(getHeader().findViewById(R.id.toplayout), 0.0f)
                    .applyFade(fragmentView.findViewById(R.id.toplayout1), 1f);
            }

            // Once the full top layout has faded out completely, the compact toplayout1 bar is
            // shown in its place; while any of it is visible, the bar stays hidden.
            @Override
            public void onScroll(int y) {
                super.onScroll(y);
                if (getHeader().findViewById(R.id.toplayout).getAlpha() > 0) {
                    fragmentView.findViewById(R.id.toplayout1).setVisibility(View.INVISIBLE);
                } else {
                    fragmentView.findViewById(R.id.toplayout1).setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the service binding made in onViewCreated.
        helper.disconnect();
        materialLikeAnimator = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        goPremiumPresenter.onPause();
    }

    @Override
    protected void reloadService() {
        super.reloadService();
        // The query covers the single day that contains currentDate, expressed as a day count. The
        // results arrive in onQueryCheckinsResultsListener.
        if (checkInsSyncService != null  && currentDate != null) {
            checkInsSyncService.queryCheckInsByTypeAsynchronously(null, null,
                CaloriesManager.countTimeStampInDays(currentDate.getTime(), null), onQueryCheckinsResultsListener);
        }
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // Exercise and water groups are re-expanded on every refresh so their rows stay visible;
        // meal groups keep whatever expansion they have.
        mainView.expandGroup(EXERCISE_GROUP_INDEX);
        mainView.expandGroup(WATER_GROUP_INDEX);
        // The compact header's arrows copy the visibility of the full header's arrows, so both
        // hide together on the first or last reachable day.
        fragmentView.findViewById(R.id.left_button1).setVisibility(fragmentView.findViewById(R.id.left_button).getVisibility());
        fragmentView.findViewById(R.id.right_button1).setVisibility(fragmentView.findViewById(R.id.right_button).getVisibility());
        // Writes the abbreviated weekday and the "month day" date into the two header labels; the
        // weekday is padded with four leading spaces.
        final String formatedDayOfWeek = DateUtils.getFormatedDateString(currentDate,"EEE");
        final String formatedDate = DateUtils.getFormatedDateString(currentDate, "MMM dd");
        ((TextView)fragmentView.findViewById(R.id.txt_date_part1)).setText("    " + formatedDayOfWeek);
        ((TextView)fragmentView.findViewById(R.id.txt_date_part2)).setText(formatedDate);
    }

    @Override
    protected void createListeners() {
        super.createListeners();
        // Replaces exerciseData with a fresh map on each non-null result, so check-ins missing
        // from the latest query disappear. A null cursor leaves the previous map untouched.
        onQueryCheckinsResultsListener = checkInsCursor -> {
            if (checkInsCursor != null) {
                try {
                    exerciseData = new HashMap<>();
                    if (checkInsCursor.getCount() > 0) {
                        for (int i = 0; i < checkInsCursor.getCount(); i++) {
                            ICheckIn iCheckIn = checkInsCursor.getObjectAtPosition(i);
                            if (iCheckIn != null) {
                                CheckIn checkIn = new CheckIn(iCheckIn.getPrimaryValues(), iCheckIn.getSecondaryValues());
                                // Only water drinks, activities, step counts and foods are kept;
                                // every other check-in type is dropped.
                                if ((checkIn.getType().equalsIgnoreCase("drink")
                                        && checkIn.getSubtype().equalsIgnoreCase("water"))
                                        || checkIn.getType().equalsIgnoreCase("activity")
                                        || checkIn.getType().equalsIgnoreCase("steps")
                                        || checkIn.getType().equalsIgnoreCase("food")) {
                                    // Check-ins with the same type and subtype share one list, so
                                    // one exercise row can cover several sessions.
                                    String key = checkIn.getType() + "-" + checkIn.getSubtype();
                                    if (exerciseData.containsKey(key)) {
                                        ArrayList<CheckIn> val = exerciseData.get(key);
                                        val.add(checkIn);
                                        exerciseData.put(key, val);
                                    } else {
                                        ArrayList<CheckIn> value = new ArrayList<>();
                                        value.add(checkIn);
                                        exerciseData.put(key, value);
                                    }
                                }
                            }
                        }
                    }
                    // Redraws the list so the exercise and water groups, the photo thumbnails and
                    // the burned-calorie header pick up the new map.
                    if (caloriesAdapter != null) {
                        caloriesAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The cursor is always closed here once processed, whether or not reading it
                    // succeeded.
                    if (!checkInsCursor.isClosed()) {
                        checkInsCursor.close();
                    }
                }
            }
        };
    }

    @Override
    protected void setupListView() {
        // Dividers are drawables but their height is zero, so no gap is drawn between rows; the
        // cell backgrounds supply the visual separation.
        mainView.setChildDivider(ContextCompat.getDrawable(requireContext(), R.color.divider_color));
        mainView.setDivider(ContextCompat.getDrawable(requireContext(), R.color.food_diary_background_color));
        mainView.setDividerHeight(0);
    }

    /**
     * True when the weight goal is above the profile's current weight. With no goal the value is
     * 0, so the result is false, as it is when the profile or its weight is missing.
     */
    private boolean isGainWeight() {
        AZGoal goal = GoalCache.Companion.getInstance().getGoal("weight", null);
        double value = (goal != null ? goal.getValue().doubleValue() : 0d);
        return (userProfile != null && userProfile.getWeight() != null && value > userProfile.getWeight());
    }

    /**
     * Exercise row keys: every key in exerciseData except water and status photos. The order is
     * the HashMap's key order, and both the adapter and onChildClick index into it.
     */
    private List<String> filteredExercises() {
        if (this.exerciseData != null) {
            // A new list is built, so removing keys here leaves exerciseData intact.
            List<String> retVal = new ArrayList<String>(exerciseData.keySet());
            retVal.remove("drink-water");
            retVal.remove("food-null");
            return retVal;
        }
        return new ArrayList<>();
    }

    /**
     * Returns the stored list itself when one exists, so callers that add to it change
     * exerciseData directly; otherwise it returns a new, unstored empty list.
     */
    private ArrayList<CheckIn> getWaterCheckins() {
        if (this.exerciseData != null) {
            ArrayList<CheckIn> cups = this.exerciseData.get("drink-water");
            if (cups != null) {
                return cups;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Status check-ins are foods stored under "food-null"; PhotoView looks up meal photos among
     * them by remote id.
     */
    private ArrayList<CheckIn> getStatusCheckins() {
        if (this.exerciseData != null) {
            ArrayList<CheckIn> cups = this.exerciseData.get("food-null");
            if (cups != null) {
                return cups;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Burned calories shown in the exercise header, summed over every non-water, non-status list
     * and rounded at the end.
     */
    private int getExerciseCalories() {
        float retVal = 0;
        List<String> exercics = this.filteredExercises();
        for (String typeAndSubtype : exercics) {
            ArrayList<CheckIn> checkIns = this.exerciseData.get(typeAndSubtype);
            if (checkIns == null) {
                checkIns = new ArrayList<>();
            }
            for (CheckIn checkin: checkIns) {
                if (checkin.getType().equals("activity")) {
                    float calories = checkin.getCalories() == null ? 0 : checkin.getCalories();
                    retVal += calories;
                } else  if (checkin.getType().equals("steps")) {
                    float basalCalories = checkin.getBasalCalories() == null ? 0 : checkin.getBasalCalories();
                    float calories = checkin.getCalories() == null ? 0 : checkin.getCalories();
                    float activityCalories = calories > basalCalories ? calories - basalCalories : 0;
                    retVal += activityCalories;
                }
            }
        }
        return Math.round(retVal);
    }

    private void addWater() {
        // Each cup is its own check-in with value 1, so the cup count is the number of
        // "drink-water" check-ins.
        CheckIn cup = new CheckIn("drink", "water");
        cup.setValue(1d);
        APIObjectUtils.tryAttachCurrentUserIdToCheckIn(cup);
        // The cup is sent for insertion and also added to the local list below, so the UI shows it
        // without waiting for the next query.
        CheckinSyncServiceAPI.insertCheckin(getActivity(), cup);
        ArrayList<CheckIn> cups = this.getWaterCheckins();
        cups.add(cup);
        if (exerciseData == null) {
            exerciseData = new HashMap<>();
        }
        // Putting the list back matters when getWaterCheckins returned a new empty list that was
        // not yet stored in the map.
        exerciseData.put("drink-water", cups);
        refreshData();
    }

    private void deleteWaterCheckins(ArrayList<CheckIn> waters) {
        // Each cup is copied with its version raised by one before the delete is sent; the
        // originals in the list are not changed.
        ICheckIn[] swaters = new ICheckIn[waters.size()];
        int cnt = 0;
        for (ICheckIn water : waters) {
            CheckIn checkIn = new CheckIn(water.getPrimaryValues(), water.getSecondaryValues());
            checkIn.setVersion(checkIn.getVersion() + 1);
            swaters[cnt++] = checkIn;
        }
        CheckinSyncServiceAPI.deleteCheckins(getActivity(), swaters);
        ArrayList<CheckIn> cups = this.getWaterCheckins();
        // The cups are removed from the local list using CheckIn equality, so the water row
        // shrinks straight away.
        cups.removeAll(waters);
        exerciseData.put("drink-water", cups);
        refreshData();
    }

    /**
     * Linear search for the photo entry with the given statusId; returns -1 when there is none.
     */
    private int indexOfPhoto(ArrayList<HashMap<String, String>> photos, String statusId) {
        int idx = 0;
        for (HashMap<String, String> item : photos) {
            if (item.get("statusId").equals(statusId)) {
                return idx;
            }
            idx++;
        }
        return -1;
    }

    /**
     * Builds one thumbnail entry per distinct statusId among a meal's foods, summing their
     * calculated calories. Two foods with statusId "s1" at 120 and 80 give a single entry with
     * calories "200". Foods without a statusId are skipped.
     */
    private ArrayList<HashMap<String, String>> getPhotoFor(CaloriesCheckInDataModel checkInDataModel) {
        ArrayList<HashMap<String, String>> retVal = new ArrayList<>();
        List<FoodSearchData> foods = checkInDataModel.getData();
        for (FoodSearchData food : foods) {
            if (food.statusId != null) {
                int idx = (indexOfPhoto(retVal, food.statusId));
                if (idx > -1) {
                    HashMap<String, String> photo = retVal.get(idx);
                    Object savedVal = photo.get("calories");
                    // Summing needs both values to be present; if the stored value is null, later
                    // foods for that photo are not added.
                    if (food.getCalculatedCalories() != null && savedVal != null) {
                        String newVal = ((Integer)(Integer.parseInt(savedVal.toString()) + Integer.parseInt(food.getCalculatedCalories()))).toString();
                        photo.put("calories", newVal);
                        retVal.set(idx, photo);
                    }
                } else {
                    HashMap<String, String> photo = new HashMap<>();
                    photo.put("calories", food.getCalculatedCalories());
                    photo.put("statusId", food.statusId);
                    retVal.add(photo);
                }
            }
        }
        return retVal;
    }

    @Override
    protected void showOnePage() {
        // Going to a single page resets the pie chart fragment when one exists.
        final ConsumedCaloriesPieChartFragment fragment = getPieChartFragment();
        if (fragment != null) {
            fragment.reset();
        }
    }

    @Override
    public DairyCaloriesAdapter getDairyAdapter(Map<String, CaloriesCheckInDataModel> models) {
            // The banner goes under the meal of the most recently added food, which is the last
            // map in the check-in's "foods" list.
            if (checkin != null && checkin.containsProperty("foods")) {
                final List<HashMap> savedData = (ArrayList<HashMap>) checkin.getProperty("foods");
                if (savedData.isEmpty()) {
                    return new CalorieAppDairyAdapter(models, getActivity());
                }
                int size = savedData.size();
                HashMap recentAdded = savedData.get(size - 1);
                if (recentAdded.containsKey("meal")) {
                    // Meals other than these four leave bannerGroupPosition at its previous value.
                    switch (recentAdded.get("meal").toString()) {
                        case "breakfast":
                            bannerGroupPosition = 0;
                            break;
                        case "lunch":
                            bannerGroupPosition = 1;
                            break;
                        case "dinner":
                            bannerGroupPosition = 2;
                            break;
                        case "snack":
                            bannerGroupPosition = 3;
                            break;
                    }
                }
            }

        return new CalorieAppDairyAdapter(models, getActivity());
    }

    private void checkPermissions(Runnable runnable) {
        // Below Android 6.0 the GET_ACCOUNTS permission is requested before running the action;
        // from 6.0 on the action runs directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PermissionsHandler.withContextOf(this)
                .tryToObtain(Permission.GET_ACCOUNTS, runnable::run, this::onGoogleFitAuthorizationFailed);
        } else {
            runnable.run();
        }
    }

    private void onGoogleFitAuthorizationFailed() {
        Toast.makeText(getActivity(), R.string.google_fit_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Enabling goes through the permission check and then authorization, and the stored flag is
     * only set once authorization succeeds. Disabling broadcasts the change and stores false
     * straight away.
     */
    private void handleStepCounterChange(boolean isGoogleFitEnabled) {
        if (isGoogleFitEnabled) {
            checkPermissions(this::authorizeGoogleFitClient);
        } else {
            getActivity().sendBroadcast(new Intent("com.tellalio.android.argus.service_step_counting_method_changed"));
            SharedPreferencesHelper.setUseGoogleFit(isGoogleFitEnabled);
        }
    }

    private void authorizeGoogleFitClient() {
        // Authorization success triggers the enable broadcast, and failure shows the error toast.
        // The subscription is disposed when the fragment detaches.
        disposeOnDetach(googleFitStepCounter.authorize(getActivity()).subscribe(this::sendEnableGoogleFitBroadcast, it -> onGoogleFitAuthorizationFailed()));
    }

    private void sendEnableGoogleFitBroadcast() {
        // The flag is stored before the broadcast goes out and the list is redrawn, so the promo
        // cell's preference check already sees Google Fit in use.
        SharedPreferencesHelper.setUseGoogleFit(true);
        Toast.makeText(getActivity(), "Google Fit connected!", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(
            "com.tellalio.android.argus.service_step_counting_method_changed");
        intent.putExtra("googleFit", true);
        getActivity().sendBroadcast(intent);
        if (caloriesAdapter != null) {
            caloriesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result other than request codes 1011 and 1006 is taken as the Google Fit
        // account chooser's: connecting again with the granted account enables the integration,
        // then switches the step source. Request 1011 carries the selected foods under "data" and
        // the meal under "Selected_Meal_Type".
        if (resultCode == Activity.RESULT_OK && requestCode != 1011 && requestCode != 1006) {
            authorizeGoogleFitClient();
        } else if (requestCode == 1011 && resultCode == Activity.RESULT_OK && data != null) {
            // The "data" extra is a DataWrapper holding the chosen foods.
            DataWrapper dw = (DataWrapper) data.getSerializableExtra("data");
            // The meal is only replaced when the result names one, so an earlier or saved choice
            // still applies otherwise.
            if (data.getStringExtra("Selected_Meal_Type") != null) {
                meal = data.getStringExtra("Selected_Meal_Type");
            }
            // Results with no wrapper, no list or an empty list add nothing.
            final boolean isDataResultValid = dw != null && dw.getList() != null && (!dw.getList().isEmpty());
            if (isDataResultValid) {
                addSelectedFood(meal, dw);
            }
        }
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Every result, including those handled above, is also passed to food detection. The
            // host activity must be a DisposableActivity or this cast throws.
            foodDetectionUseCase.handleDetectionResult((DisposableActivity)activity, requestCode, resultCode, data);
        }
    }

    private void addSelectedFood(String meal, DataWrapper dw) {
        this.meal = meal;
        final Map<String, List<FoodSearchData>> selectedFoods = new HashMap<>();
        // All selected foods go under a single meal, the chosen one or the time-of-day fallback.
        selectedFoods.put(getMeal(), dw.getList());
        // Without a check-in for the day the selection is dropped; otherwise the check-in is
        // updated and sent for create-or-update.
        if (checkin != null) {
            CaloriesManager.updateCheckin(checkin, selectedFoods);
            CheckinSyncServiceAPI.createOrUpdateCheckin(getActivity(), checkin);
        }
    }

    private String getMeal() {
        return this.meal == null ? MealTimeHelper.getMealLabelByTimeOfDay() : this.meal;
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_food_diary;
    }

    @Override
    protected int getMealFragmentLayoutId() {
        return R.layout.fragment_food_diary_meal_chart;
    }

    @Override
    protected int getPieChartFragmentLayoutId() {
        return R.layout.fragment_food_diary_pie_chart;
    }

    /**
     * Adapter for the diary list: meal groups use the superclass's meal data plus one extra
     * add-food row, followed by the exercise and water groups built from exerciseData.
     */
    public class CalorieAppDairyAdapter extends DairyCaloriesAdapter {

        CalorieAppDairyAdapter(final Map<String, CaloriesCheckInDataModel> c, final Context context) {
            super(c, context);
        }

        @Override
        public int getGroupCount() {
            // Two groups beyond the meals: exercise, then water.
            return CaloriesManager.MEAL_ORDER.length + 2;
        }

        @Override
        public Object getGroup(final int groupPosition) {
            if (groupPosition < EXERCISE_GROUP_INDEX) {
                return CaloriesManager.MEAL_ORDER[groupPosition];
            } else {
                // Groups after the meals have no model object, so a placeholder name is returned.
                return "group" + groupPosition;
            }
        }

        @Override
        public int getChildrenCount(final int groupPosition) {
            if (groupPosition < EXERCISE_GROUP_INDEX) {
                // A meal with foods gets one extra child at the end for the add-food cell; an
                // empty meal has no children and shows an add button in its header instead.
                int res = super.getChildrenCount(groupPosition);
                if (res > 0) {
                    res++;
                }
                return res;
            } else if (groupPosition == EXERCISE_GROUP_INDEX) {
                return filteredExercises().size();
            } else {
                // The water group always has one child, the row of cups.
                return 1;
            }
        }

        private TextView getHeaderTitle(View v) {
            return (TextView) v.findViewById(R.id.header_title);
        }

        private TextView getHeaderSubTitle(View v) {
            return (TextView) v.findViewById(R.id.header_Subtitle);
        }

        private TextView getHeaderCalories(View v) {
            return (TextView) v.findViewById(R.id.header_calories);
        }

        private ImageView getHeaderIcon(View v) {
            return (ImageView) v.findViewById(R.id.header_icon);
        }

        private ImageView getEmoticon(View v) {
            return (ImageView) v.findViewById(R.id.header_emoticon);
        }

        private ImageButton getHeaderAddButton(View v) {
            return (ImageButton) v.findViewById(R.id.header_add);
        }

        private CenteredCustomFontView getHeaderImport(View v) {
            return  (CenteredCustomFontView) v.findViewById(R.id.header_import);
        }

        private View getImageContainer(View v) {
            return v.findViewById(R.id.image_container);
        }

        private LinearLayout getThumbnailContainer(View v) {
            return (LinearLayout) v.findViewById(R.id.thumnail_container);
        }

        private View getHeaderContainer(View v) {
            return v.findViewById(R.id.header_container);
        }

        private View getCellContainer(View v) {
            return v.findViewById(R.id.cell_container);
        }

        /**
         * Breakfast, lunch and dinner have their own icons; any other type, snacks included, uses
         * the snacks icon.
         */
        public void updateIconForType(String type, View v) {
            ImageView headerIcon = getHeaderIcon(v);
            final int idResource;
            switch (type) {
                case "breakfast":
                    idResource = R.drawable.cm_breakfast;
                    break;
                case "lunch":
                    idResource = R.drawable.cm_lunch;
                    break;
                case "dinner":
                    idResource = R.drawable.cm_dinner;
                    break;
                default:
                    idResource = R.drawable.cm_snacks;
                    break;
            }
            Drawable drawable = ResourcesCompat.getDrawable(FoodDiaryFragment.this.getResources(), idResource, context.getTheme());
            headerIcon.setImageDrawable(drawable);
        }

        private  String capitalize(String str)
        {
            // Upper-cases the first character. The string must be non-empty, because charAt(0)
            // throws on an empty string.
            return Character.toUpperCase(str.charAt(0)) + str.substring(1);
        }

        public void updateCalories(int kcal, String type, View v, int childrenCount) {
            // The recommended share cannot be computed without a profile, so the header keeps its
            // defaults until one loads.
            if (userProfile== null) {
                Log.d(LOG_TAG, "User profile not initialized yet!");
                return;
            }
            TextView headerTitle = getHeaderTitle(v);
            TextView headerSubTitle = getHeaderSubTitle(v);
            TextView headerCalories = getHeaderCalories(v);
            ImageView headerIcon = getHeaderIcon(v);
            ImageButton headerAddButton = getHeaderAddButton(v);
            ImageView emoticon = getEmoticon(v);
            CenteredCustomFontView headerImport = getHeaderImport(v);
            long recomendedCal = 0;
            // Each meal's target is a fixed share of the day's total. If getTotalCalories returns
            // 2000, breakfast gets 500, lunch 600, dinner 700, and anything else 200.
            switch (type) {
                case "breakfast":
                    recomendedCal = Math.round(getTotalCalories(userProfile) * 0.25);
                    break;
                case "lunch":
                    recomendedCal = Math.round(getTotalCalories(userProfile) * 0.3);
                    break;
                case "dinner":
                    recomendedCal = Math.round(getTotalCalories(userProfile) * 0.35);
                    break;
                default:
                    recomendedCal = Math.round(getTotalCalories(userProfile) * 0.1);
                    break;
            }
            if (childrenCount > 0){
                headerAddButton.setVisibility(View.INVISIBLE);
                headerImport.setVisibility(View.VISIBLE);
                headerSubTitle.setText(Math.round(kcal) + " Cal");
                headerIcon.setVisibility(View.VISIBLE);
                emoticon.setVisibility(View.VISIBLE);
                headerCalories.setVisibility(View.VISIBLE);
                // With a 600 target, 750 shows "150 CAL OVER" in red and 450 shows "150 CAL UNDER"
                // in green.
                if (kcal > recomendedCal) {
                    headerCalories.setText(HtmlCompat.fromHtml(kcal - recomendedCal + " CAL <font color='#ff0000'>OVER</font>", 0));
                } else {
                    headerCalories.setText(HtmlCompat.fromHtml(recomendedCal - kcal +" CAL <font color='#00ff00'>UNDER</font>", 0));
                }

                // When gaining weight, the "under" face shows once intake is above 200 below the
                // target. With a 600 target, 450 shows "under" and 350 shows "over".
                if (isGainWeight()) {
                    if (kcal > recomendedCal - 200) {
                        emoticon.setImageDrawable(ResourcesCompat.getDrawable(FoodDiaryFragment.this.getResources(), R.drawable.cm_emoticon_under, context.getTheme()));
                    } else {
                        emoticon.setImageDrawable(ResourcesCompat.getDrawable(FoodDiaryFragment.this.getResources(), R.drawable.cm_emoticon_over, context.getTheme()));
                    }
                } else {
                    // Otherwise the "under" face shows while intake stays below 200 above the
                    // target. With a 600 target, 750 shows "under" and 850 shows "over".
                    if ((kcal < (recomendedCal + 200))) {
                        emoticon.setImageDrawable(ResourcesCompat.getDrawable(FoodDiaryFragment.this.getResources() ,R.drawable.cm_emoticon_under, context.getTheme()));
                    } else {
                        emoticon.setImageDrawable(ResourcesCompat.getDrawable(FoodDiaryFragment.this.getResources(), R.drawable.cm_emoticon_over, context.getTheme()));
                    }
                }
                // This check runs last and overrides both cases above: any non-snack meal under
                // 200 gets the "over" face.
                if (kcal < 200  && !type.equalsIgnoreCase("snack")) {
                    emoticon.setImageDrawable(ResourcesCompat.getDrawable(FoodDiaryFragment.this.getResources(), R.drawable.cm_emoticon_over, context.getTheme()));
                }
            } else {
                headerAddButton.setVisibility(View.VISIBLE);
                headerImport.setVisibility(View.INVISIBLE);
                // With no foods the header invites adding the meal and shows only its recommended
                // amount.
                headerSubTitle.setText("Recommended: " + recomendedCal + " Cal");
                emoticon.setVisibility(View.INVISIBLE);
                headerCalories.setVisibility(View.INVISIBLE);
                headerTitle.setText("Add " + capitalize(type));
            }
            updateIconForType(type, v);
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView,
                                 final ViewGroup parent) {

            // A new header is inflated each time this is called, so no state carries over between
            // groups.
            View retVal = LayoutInflater.from(FoodDiaryFragment.this.getActivity()).inflate(R.layout.header_food_diary, null);

            TextView headerTitle = getHeaderTitle(retVal);
            TextView headerSubTitle = getHeaderSubTitle(retVal);
            TextView headerCalories = getHeaderCalories(retVal);
            ImageView headerIcon = getHeaderIcon(retVal);
            ImageButton headerAddButton = getHeaderAddButton(retVal);
            CenteredCustomFontView headerImport = getHeaderImport(retVal);
            View imageContainer = getImageContainer(retVal);
            imageContainer.setVisibility(View.GONE);
            View headerContainer = getHeaderContainer(retVal);

            if (groupPosition < EXERCISE_GROUP_INDEX) {
                headerTitle.setVisibility(View.VISIBLE);
                headerIcon.setVisibility(View.VISIBLE);
                headerSubTitle.setVisibility(View.VISIBLE);
                final String type = CaloriesManager.MEAL_ORDER[groupPosition];
                CaloriesCheckInDataModel checkInDataModel = adapterData.get(type);
                // The meal total is read through its string form and parsed as an integer.
                int kcal = Integer.parseInt(checkInDataModel.getTotalCal().toString());
                ArrayList<HashMap<String, String>> photos = getPhotoFor(checkInDataModel);
                // Meals with photographed foods show one thumbnail per status photo; a tap opens
                // the meal preview for that status check-in.
                if (photos.size() > 0) {
                    imageContainer.setVisibility(View.VISIBLE);
                    PhotoView photoView = new PhotoView(getThumbnailContainer(retVal), context, photos);
                    photoView.generateView();
                    photoView.setOnPhotoViewListener(checkIn -> MealPreviewActivity.start(context, checkIn.getRemoteId(), checkIn.getTimeStamp()));

                    imageContainer.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.cell_inset_stroked));
                }

                headerImport.setText(ArgusIconMap.getInstance().get("copy").toString());

                int childrenCount = getChildrenCount(groupPosition);
                if (childrenCount > 0) {
                    headerImport.setVisibility(View.VISIBLE);
                } else {
                    headerImport.setVisibility(View.GONE);
                }

                // The copy icon opens the superclass's popup for this meal and its model.
                headerImport.setOnClickListener(view -> showPopup(type, checkInDataModel));

                // Tapping the add button or anywhere on the header opens the add-food screen for
                // this meal.
                headerAddButton.setOnClickListener(view -> headerClicked(groupPosition));

                retVal.setOnClickListener(view -> headerClicked(groupPosition));
                headerTitle.setText(capitalize(CaloriesManager.MEAL_ORDER[groupPosition]));
                headerCalories.setText(String.format(Locale.getDefault(), "%d", kcal));
                // updateCalories runs after the plain calorie count is set, so its over/under text
                // replaces it when the meal has foods.
                updateCalories(kcal, type, retVal, childrenCount);
                // A meal with less than 1 calorie hides the copy button, the emoticon and the
                // calorie text, whatever updateCalories set.
                if (kcal < 1) {
                    headerImport.setVisibility(View.GONE);
                    getEmoticon(retVal).setVisibility(View.GONE);
                    headerCalories.setVisibility(View.GONE);
                }

            } else {
                // Groups after the meals start as the exercise header showing burned calories; the
                // water group then overrides parts of it.
                headerCalories.setVisibility(View.GONE);
                headerAddButton.setVisibility(View.GONE);
                getEmoticon(retVal).setVisibility(View.GONE);
                headerTitle.setText(R.string.exercise);
                headerSubTitle.setText(String.format(getString(R.string.cal_burned), getExerciseCalories()));
                headerImport.setVisibility(View.GONE);
                Drawable drawable = ResourcesCompat.getDrawable(FoodDiaryFragment.this.getResources(), R.drawable.cm_exercise, context.getTheme());
                headerIcon.setImageDrawable(drawable);
                // The water header replaces the title, shows the cup count, hides the icon and
                // subtitle, and shrinks to 40dp.
                if (groupPosition == WATER_GROUP_INDEX) {
                    headerCalories.setVisibility(View.VISIBLE);
                    headerCalories.setText(String.format(getString(R.string.cups), FoodDiaryFragment.this.getWaterCheckins().size()));
                    getHeaderIcon(retVal).setVisibility(View.GONE);
                    headerTitle.setText(R.string.water);
                    headerSubTitle.setVisibility(View.GONE);
                    ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
                    layoutParams.height = Utils.getInstance(context).dp2px(40);
                    headerContainer.setLayoutParams(layoutParams);
                }
                headerContainer.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.cell_top_rounded_with_stoke));
            }

            // A group with children gets a top-rounded header that joins its cells; an empty
            // group's header is rounded on its own with the given radius.
            final int childrenCount = getChildrenCount(groupPosition);
            if (childrenCount > 0) {
                headerContainer.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.cell_top_rounded_with_stoke));
            } else {
                final int cornerRadius = getResources().getDimensionPixelSize(R.dimen.diary_header_corner_radius);
                final int strokeColor = -1;
                ViewUtils.setRoundedBackgroundToView(headerContainer,cornerRadius, strokeColor);
            }

            return retVal;
        }

        /**
         * Total duration in seconds over all check-ins, skipping null durations, rounded to a
         * whole second.
         */
        public long getDuration(ArrayList<CheckIn> checkIns) {
            double totalTimeInSeconds = 0;
            for (CheckIn checkIn : checkIns) {
                if (checkIn.getDuration() != null) {
                    totalTimeInSeconds += checkIn.getDuration();
                }
            }
            return Math.round(totalTimeInSeconds);
        }
        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                                 final View convertView, final ViewGroup parent) {

            View cell;
            final CalorieFoodItemWrapper wrapper;
            // Banner content is applied only when a new cell is inflated. Recycled cells keep what
            // their wrapper already holds, found through the view tag.
            if (convertView == null) {
                cell = LayoutInflater.from(FoodDiaryFragment.this.getActivity()).inflate(R.layout.cell_food_diary, null);
                wrapper = new CalorieFoodItemWrapper(cell, FoodDiaryFragment.this.getActivity(), false);
                if (bannerData != null &&  bannerData.containsKey(KEY_CALORIE_DETAIL_BANNER)) {
                    final HashMap banner = (HashMap) bannerData.get(KEY_CALORIE_DETAIL_BANNER);
                    Objects.requireNonNull(banner);
                    if (banner.containsKey("backgroundUrl")) {
                        ImageViewTarget imageTarget = new ImageViewTarget(wrapper.getBannerBackground());
                        // Whitespace is stripped from the URL before loading.
                        String url = banner.get("backgroundUrl").toString().replaceAll("\\s", "");
                        PicassoImageLoader.getInstance().load(url).transform(new BitmapBorderTransformation(5, 0)).into(imageTarget);
                    }
                    if (banner.containsKey("text")) {
                        wrapper.getBannerText().setText(banner.get("text").toString());
                    }
                    if (banner.containsKey("text-color")) {
                        // The text color may come with or without a leading '#'; both forms are
                        // passed to Color.parseColor with one.
                        if (banner.get("text-color").toString().contains("#")) {
                            wrapper.getBannerText().setTextColor(Color.parseColor(banner.get("text-color").toString()));
                        } else {
                            wrapper.getBannerText().setTextColor(Color.parseColor("#" + banner.get("text-color").toString()));
                        }
                    }

                    // The share subject and text are stored on the fragment for the banner click
                    // handler set later in this method.
                    if (banner.containsKey("shareSubject")) {
                        shareSubject = banner.get("shareSubject").toString();
                    }

                    if (banner.containsKey("shareText")) {
                        shareText = banner.get("shareText").toString();
                    }
                }
                cell.setTag(wrapper);
            } else {
                cell = convertView;
                wrapper = (CalorieFoodItemWrapper) convertView.getTag();
            }

            // Undoes the setEnabled(false) that onChildClick applies, so a recycled cell can be
            // tapped again.
            cell.setEnabled(true);

            // Every section of the cell is hidden first, so a recycled cell never keeps the
            // previous group's layout.
            RelativeLayout exerciseLayout = (RelativeLayout) cell.findViewById(R.id.exerciseLayout);
            exerciseLayout.setVisibility(View.GONE);

            RelativeLayout foodLayout = (RelativeLayout) cell.findViewById(R.id.foodLayout);
            foodLayout.setVisibility(View.GONE);
            LinearLayout waterLayout = (LinearLayout) cell.findViewById(R.id.waterLayout);
            RelativeLayout googleFitView = (RelativeLayout) cell.findViewById(R.id.googleFitView);
            CenteredCustomFontView cross = (CenteredCustomFontView) cell.findViewById(com.cyvoria.glucosebuddyfree.R.id.cross);
            cross.setText(ArgusIconMap.getInstance().get("close"));
            waterLayout.setVisibility(View.GONE);
            googleFitView.setVisibility(View.GONE);

            if (groupPosition < EXERCISE_GROUP_INDEX) {
                foodLayout.setVisibility(View.VISIBLE);
                final String type = CaloriesManager.MEAL_ORDER[groupPosition];
                CaloriesCheckInDataModel caloriesCheckInDataModel = adapterData.get(type);
                Objects.requireNonNull(caloriesCheckInDataModel);
                List<FoodSearchData> foods = caloriesCheckInDataModel.getData();
                wrapper.getAddFood().setVisibility(View.GONE);
                wrapper.getRightLayout().setVisibility(View.VISIBLE);
                wrapper.getBannerLayout().setVisibility(View.GONE);

                // The share banner appears only on the add-food cell of the group chosen in
                // getDairyAdapter, and only when banner data exists.
                if (isLastChild && bannerGroupPosition == groupPosition
                        && bannerData != null && bannerData.containsKey(KEY_CALORIE_DETAIL_BANNER)) {
                    wrapper.getBannerLayout().setVisibility(View.VISIBLE);
                }
                // In a meal group the last child is always the add-food cell, matching the extra
                // row counted in getChildrenCount; the other rows map directly to foods by index.
                if (isLastChild) {
                    wrapper.getRightLayout().setVisibility(View.GONE);
                    wrapper.getAddFood().setVisibility(View.VISIBLE);
                    wrapper.showNextCell().setVisibility(View.VISIBLE);
                } else {
                    wrapper.populateFrom(foods.get(childPosition));
                    wrapper.showNextCell().setVisibility(View.GONE);
                }

            } else if (groupPosition == EXERCISE_GROUP_INDEX) {
                setupActivityView(childPosition, cell, wrapper, exerciseLayout, waterLayout, googleFitView, isLastChild);
            } else if (groupPosition == WATER_GROUP_INDEX) {
                wrapper.getBannerLayout().setVisibility(View.GONE);
                waterLayout.setVisibility(View.VISIBLE);
                googleFitView.setVisibility(View.GONE);

                // The cup row is rebuilt on every bind. It shows at least 8 cups and at most 16,
                // with room for one more than recorded: 3 recorded gives 8, 10 gives 11, and 20
                // gives 16.
                WaterView waterView = new WaterView(waterLayout, context);
                waterView.currentCheckin = FoodDiaryFragment.this.checkin;
                waterView.checkins = FoodDiaryFragment.this.getWaterCheckins();
                waterView.totalNumberOfCups = Math.min(16, Math.max(waterView.checkins.size() + 1, 8));
                waterView.setOnWaterChangeListner(new IWaterViewListener() {
                    @Override
                    public void onAddWater() {
                        addWater();
                    }

                    @Override
                    public void onDeleteWater(ArrayList<CheckIn> checkins) {
                        deleteWaterCheckins(checkins);
                    }
                });
                waterView.generateView();
            }

            final View container = getCellContainer(cell);

            // Only the last cell of a group gets a rounded background, with the first four of the
            // eight radii zero and the last four rounded; other cells use the inset stroke.
            if (isLastChild) {
                float cornerRadius =  getResources().getDimensionPixelSize(R.dimen.diary_header_corner_radius);
                ViewUtils.setRoundedBackgroundToView(container, new float[]{0,0,0,0,cornerRadius,cornerRadius,cornerRadius,cornerRadius}, -1);
            } else {
                container.setBackground(getResources().getDrawable(R.drawable.cell_inset_stroked));
            }

            wrapper.getBannerLayout().setOnClickListener(view -> {
                ShareDetails sd = new ShareDetails();
                sd.shareWithPermissions(0, getActivity(), shareSubject, shareText, false);
            });

            // The Google Fit promo cell starts the enable path.
            googleFitView.setOnClickListener(v -> handleStepCounterChange(true));

            // Closing the promo stores the dismissal, which the last-child check in
            // setupActivityView reads, and redraws the list.
            cross.setOnClickListener(view -> {
                SharedPreferencesHelper.setGoogleFitClose(true);
                if (caloriesAdapter != null) {
                    caloriesAdapter.notifyDataSetChanged();
                }
            });
            return cell;
        }

        private void setupActivityView(int childPosition, View cell, CalorieFoodItemWrapper wrapper, RelativeLayout exerciseLayout, LinearLayout waterLayout, RelativeLayout googleFitView, boolean isLastChild) {
            wrapper.getBannerLayout().setVisibility(View.GONE);
            String someExercise = filteredExercises().get(childPosition);
            // childPosition indexes filteredExercises, and the key must still be present in
            // exerciseData or requireNonNull throws.
            final ArrayList<CheckIn> value = Objects.requireNonNull(exerciseData.get(someExercise));

            exerciseLayout.setVisibility(View.VISIBLE);

            TextView exerciseName = cell.findViewById(R.id.cell_exercise_name);
            TextView exerciseCalories = cell.findViewById(R.id.cell_exercise_calories);
            CenteredCustomFontView icon = cell.findViewById(R.id.exerciseIcon);
            // The icon, title and value are taken from the first check-in of the group. A
            // definition must exist for that type and subtype.
            String type = value.get(0).getType();
            String subType = value.get(0).getSubtype();
            final ActivityDefinition def = Objects.requireNonNull(ActivityDefinitionsProvider.getInstance().getActivityForType(type, subType));
            exerciseName.setText(def.getTitle());
            icon.setText(ArgusIconMap.getInstance().get(def.getIcon()).toString());
            icon.setTextColor(def.getIconColor());
            Locale locale = Locale.getDefault();
            // Step rows show the first check-in's step count; when it has none, the label keeps
            // whatever text it already had.
            if (type.equalsIgnoreCase("steps")) {
                if (value.get(0).getSteps() != null) {
                    Integer steps = value.get(0).getSteps();
                    exerciseCalories.setText(String.format(locale,"%d", steps));
                }
            } else {
                // Durations are formatted as a time of day in UTC so the epoch offset reads as
                // elapsed time. 5400 seconds shows "1h 30 min" and 754 seconds shows "12min 34s".
                long time = 1000 * getDuration(value);
                DateFormat df;
                if (time >= HOUR) {
                    df = new SimpleDateFormat("h'h' mm 'min'", locale);
                } else {
                    df = new SimpleDateFormat("m'min' ss's'", locale);
                }
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String crunchifyResult = df.format(new Date(time));
                exerciseCalories.setText(crunchifyResult);
            }

            if (isLastChild) {
                // The last exercise row turns into the Google Fit promo unless Google Fit is
                // already configured, in use or dismissed.
                if (!SharedPreferencesHelper.getGoogleFitSettings() && !SharedPreferencesHelper.getUseGoogleFit() && !SharedPreferencesHelper.getGoogleFitClose()) {
                    wrapper.getBannerLayout().setVisibility(View.GONE);
                    waterLayout.setVisibility(View.GONE);
                    googleFitView.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }

        /**
         * Opens the add-food screen for the meal at this group.
         */
        private void headerClicked(int groupPosition) {
            startFoodActivityStandalone(CaloriesManager.MEAL_ORDER[groupPosition]);
        }

    }

    /**
     * Draws the water cups for one day in rows of eight. Filled cups can be tapped to delete, and
     * one empty cup can be tapped to add, but only when the shown day is today.
     */
    public class WaterView {
        /**
         * Number of cup slots to draw; the adapter sets it between 8 and 16.
         */
        private int totalNumberOfCups;
        /**
         * The day's check-in; its day decides whether the cups accept taps.
         */
        private CheckIn currentCheckin;
        private ArrayList<CheckIn> checkins;
        private LinearLayout container;
        private IWaterViewListener onWaterChangeListner;
        public void setOnWaterChangeListner(IWaterViewListener onWaterChangeListner) {
            this.onWaterChangeListner = onWaterChangeListner;
        }

        private Context context;

        WaterView(LinearLayout container, Context context) {
            this.container = container;
            this.context = context;
        }

        /**
         * The slot index goes into both tag and id; the delete handler reads the tag to know which
         * cup was tapped.
         */
        private ImageButton createGlassIcon(int tag) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1 );
            ImageButton imageButton = new ImageButton(context);
            imageButton.setImageResource(R.drawable.cm_water_empty);
            imageButton.setLayoutParams(layoutParams);
            imageButton.setBackgroundColor(0);
            imageButton.setTag(tag);
            imageButton.setId(tag);
            imageButton.setBackground(null);
            return imageButton;
        }

        /**
         * One horizontal row of cups; generateView adds a second row after the eighth cup.
         */
        LinearLayout createSubContainer() {
            LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 8);
            LinearLayout subContainer = new LinearLayout(context);
            subContainer.setOrientation(LinearLayout.HORIZONTAL);
            subContainer.setLayoutParams(layoutParams);
            subContainer.setBackgroundColor(getColor(R.color.transparent));
           return subContainer;
        }

        void generateView() {
            container.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            LinearLayout subContainer = createSubContainer();
            container.addView(subContainer);
            container.setBackgroundColor(getColor(R.color.transparent));
            // With no current check-in the day count is 0, which never matches today, so filled
            // cups get no delete handler.
            long startCheckin = (currentCheckin != null) ? currentCheckin.countTimestampInDays() : 0;
            long nowTimeStamp = System.currentTimeMillis();
            boolean addAdded = false;
            int i = 0;
            for (; i < totalNumberOfCups; i++) {
                CheckIn currentCup = checkins.size() > i ? checkins.get(i) : null;
                ImageButton glass = createGlassIcon(i);
                glass.setBackgroundColor(getColor(R.color.transparent));
                if (currentCup != null) {
                    glass.setImageResource(R.drawable.cm_water_full);
                    glass.setLayoutParams(lp);
                    ViewUtils.setSelectableItemBackground(glass, getActivity());
                    if (startCheckin == CaloriesManager.countTimeStampInDays(nowTimeStamp, null)) {
                        // Tapping a filled cup deletes it and every cup after it. Tapping index 2
                        // of 5 cups deletes cups 2, 3 and 4.
                        glass.setOnClickListener((view) -> {
                            int position = (int) view.getTag();
                            ArrayList<CheckIn> newArray = new ArrayList<>();
                            for (;position < checkins.size(); position++) {
                                newArray.add(checkins.get(position));
                            }
                            if (onWaterChangeListner != null) {
                                onWaterChangeListner.onDeleteWater(newArray);
                            }
                        });
                    }
                } else if (currentCheckin != null && !addAdded) {
                    if (currentCheckin.countTimestampInDays() == CaloriesManager.countTimeStampInDays((new Date().getTime()), null)) {
                        glass.setImageResource(R.drawable.cm_water_add);
                        glass.setLayoutParams(lp);
                        ViewUtils.setSelectableItemBackground(glass, getActivity());
                        glass.setOnClickListener(view -> {
                            if (onWaterChangeListner != null) {
                                onWaterChangeListner.onAddWater();
                            }
                        });
                        addAdded = true;
                    }
                }
                subContainer.addView(glass);
                // After the eighth cup, index 7, a second row is started.
                if (i == 7) {
                    subContainer = createSubContainer();
                    container.addView(subContainer);
                }
            }
            // When the second row is in use, invisible cups pad it to 16 so its cups line up with
            // the first row. With 11 slots, five invisible cups are added.
            if (i > 8) {
                for (int j = i; j < 16; j++) {
                    ImageButton glass = createGlassIcon(j);
                    glass.setBackgroundColor(getColor(R.color.transparent));
                    glass.setLayoutParams(lp);
                    glass.setVisibility(View.INVISIBLE);
                    ViewUtils.setSelectableItemBackground(glass, getActivity());
                    subContainer.addView(glass);
                }
            }
        }
    }

    /**
     * Shows one thumbnail per photographed status in a meal header, looking the status check-in up
     * in the "food-null" list by remote id.
     */
    public class PhotoView {
        private ArrayList<HashMap<String, String>> photos;
        private LinearLayout container;
        private Context context;
        private IPhotoViewListener onPhotoViewListener;
        /**
         * Searches the current status list each time, so a tap after exerciseData is replaced uses
         * the newest check-ins; returns null when there is no match.
         */
        CheckIn getStatusCheckinForId(String statusRemoteId) {
            List<CheckIn> checkIns = FoodDiaryFragment.this.getStatusCheckins();
            for (CheckIn checkIn : checkIns) {
                if (checkIn != null && checkIn.getRemoteId().equals(statusRemoteId)) {
                    return checkIn;
                }
            }
            return null;
        }

        PhotoView(LinearLayout container,  Context context, ArrayList<HashMap<String, String>> photos) {
            this.container = container;
            this.context = context;
            this.photos = photos;
        }
        public void setOnPhotoViewListener(IPhotoViewListener onPhotoViewListener) {
            this.onPhotoViewListener = onPhotoViewListener;
        }

        ImageButton createImageView(int i, String statusRemoteId) {
            View parent =  (View) container.getParent();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Usable width is the screen width minus four times the parent's left padding. With
            // 1080px and 20px padding, 1000px is shared between the photos.
            int width = displayMetrics.widthPixels - (parent.getPaddingLeft() * 4);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / photos.size(),LinearLayout.LayoutParams.MATCH_PARENT,  1);
            // Up to three photos split the width evenly with weight 1, so two photos get 500px
            // each. More than three get a fixed third, about 333px each, with no weight.
            lp = photos.size() > 3 ? new LinearLayout.LayoutParams(width / 3,LinearLayout.LayoutParams.MATCH_PARENT) : lp;
            ImageButton imageButton = new ImageButton(context);
            imageButton.setLayoutParams(lp);
            imageButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            imageButton.setTag(i);
            imageButton.setId(i);
            CheckIn checkIn = getStatusCheckinForId(statusRemoteId);
            // The image loads only when the status check-in is already known. Otherwise the button
            // stays blank but is still tappable once the check-in arrives.
            if (checkIn != null) {
                PicassoImageLoader.loadMeassuredImage(APIObjectUtils.getPhotoUri(checkIn), imageButton);
            }
            imageButton.setOnClickListener(view -> {
                CheckIn checkIn1 = getStatusCheckinForId(statusRemoteId);
                if (onPhotoViewListener != null && checkIn1 != null) {
                    onPhotoViewListener.onPhotoTapped(checkIn1);
                }
            });
            return imageButton;
        }

        void generateView() {
            container.removeAllViews();
            for (int i = 0; i < photos.size(); i++) {
                // The thumbnails are rebuilt on each call, one per photo entry, in the order
                // getPhotoFor produced.
                container.addView(createImageView(i, photos.get(i).get("statusId")));
            }
        }
    }

    /**
     * Callback from WaterView to the fragment, which performs the insert or delete and then
     * refreshes the list.
     */
    public interface IWaterViewListener {
        void onAddWater();
        void onDeleteWater(ArrayList<CheckIn> checkins);
    }

    /**
     * Callback from PhotoView when a thumbnail with a known status check-in is tapped.
     */
    public interface IPhotoViewListener {
        void onPhotoTapped(CheckIn checkIn);
    }

}
