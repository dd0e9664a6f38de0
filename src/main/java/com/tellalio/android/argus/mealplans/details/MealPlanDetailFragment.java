/*
 * Shows one meal plan's detail screen: a hero image with name and title, day-by-day meal pagers in
 * a list header, recommendation rows, and a footer that either upsells premium or stays empty.
 * setupUi binds views, builds the sticky header and the list's header and footer, and then
 * initializeUi reads the fragment arguments and hands the plan id to the presenter. The presenter
 * answers through showMealPlan, setProgressVisible and isPremium. Premium status is read from the
 * user profile at each decision point, and update() also receives it once onResume has registered
 * the fragment as an observer. Choosing a plan ends in a local broadcast carrying its id, and
 * unless the screen was opened for the already selected plan, the hosting activity is finished.
 */
package com.tellalio.android.argus.mealplans.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.mealplans.MealViewPager;
import com.tellalio.android.argus.mealplans.fragment.CustomFragmentPagerAdapter;
import com.tellalio.android.argus.mealplans.model.DayPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.model.Recommendation;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.PremiumScreenActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.utils.Utils;
import com.facebook.appevents.AppEventsLogger;
import com.cyvoria.glucosebuddyfree.R;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.util.List;

/**
 * Implements the presenter's view contract, one click listener shared by start, see-more and
 * learn-more, and a premium watcher that PremiumStatusHandler notifies after onResume registers
 * it.
 */
public class MealPlanDetailFragment extends LazyFragment implements MealPlanDetailContract.View, View.OnClickListener, PremiumStatusHandler.PremiumWatcher {

    /**
     * Argument key for the plan id. initializeUi throws only if the whole arguments bundle is
     * missing; a missing key just yields a null id.
     */
    public static final String PLAN_ID = "planId";
    /**
     * Argument key for the selected flag. The same constant is also passed as the id to
     * changeMealPlans and sendBroadCast when the screen shows the already selected plan.
     */
    public static final String MEAL_PLAN_SELECTD="";
    /**
     * Entry-point label handed to whichever premium activity openPremiumScreen starts.
     */
    private static String MEAL_PLAN_ENTRY_POINT = "MEAL_PLAN";

    /**
     * Facebook event parameter key. The three values below record which button led to the premium
     * screen, and AA_APPLICATION_PREMIUM_SELECT is the event name.
     */
    private static final String KEY_SELECTION_SCREEN = "Selection Screen";
    private static final String SELECTION_SCREEN_VALUE_MANY_MORE = "Meal Plan Details-All Recipes";
    private static final String SELECTION_SCREEN_VALUE_LEARN_MORE = "Meal Plan Details - Learn More";
    private static final String SELECTION_SCREEN_VALUE_START_PLAN = "Meal Plan Details - Start Plan";
    private static final String AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select";


    @BindView(R.id.cross)
    protected CenteredCustomFontView crossview;
    @BindView(R.id.main_menu_toolbar)
    protected Toolbar toolbar;
    @BindView(com.tellalio.android.argus.R.id.mealName)
    protected TextView mealName;
    @BindView(com.tellalio.android.argus.R.id.recommenedList)
    protected ListView recommenedList;
    @BindView(com.tellalio.android.argus.R.id.startPlan)
    protected RelativeLayout startPlan;
    @BindView(R.id.imageview)
    protected ImageView mImageView;
    @BindView(com.tellalio.android.argus.R.id.full_screen_progress)
    protected View progress;
    @BindView(com.tellalio.android.argus.R.id.mealTitle)
    protected TextView mealTitle;

    private MealPlanData data;
    private MealPlanDetailContract.Presenter presenter;
    private TextView samplePlanText;
    private RelativeLayout learnMoreAboutMealPlan;
    private LinearLayout emptyView;
    private RecommenedInstructions recommenedInstructionsAdapter;
    private LinearLayout mealDayPagerView3;
    private LinearLayout mealDayPagerView4;
    private LinearLayout mealDayPagerView5;
    private LinearLayout mealDayPagerView6;
    private LinearLayout mealDayPagerView7;
    private TextView manyMore;
    /**
     * Read from the arguments in initializeUi and again in onActivityResult. When true, the start
     * and close controls are hidden, the edit menu is added, and the activity stays open after a
     * selection broadcast.
     */
    boolean mealPlanSelected=false;
    /**
     * Shared by the listeners of all seven pagers: it is set while any pager is being dragged, so
     * that pager's touch listener keeps its parent from intercepting.
     */
    boolean isPaging=false;

    private CleverTapEventsLogger cleverTapEventsHelper;

    /* Facebook Event Logger */
    private AppEventsLogger mEventsLogger;

    /**
     * Index i holds the pager for day i+1. showMealPlan indexes this array by day-plan position,
     * so a plan must carry no more than seven days.
     */
    private MealViewPager[] pagerViews = new MealViewPager[7];

    /**
     * The selected flag is not stored here, so getBoolean later returns false and the screen
     * behaves as a preview of an unselected plan.
     */
    public static MealPlanDetailFragment newInstance(String planId) {
        final Bundle arguments = new Bundle();
        arguments.putString(PLAN_ID, planId);
        MealPlanDetailFragment mealPlanDetailFragment = new MealPlanDetailFragment();
        mealPlanDetailFragment.setArguments(arguments);
        return mealPlanDetailFragment;
    }

    public static MealPlanDetailFragment newInstance(String planId,boolean mealPlanSelected) {
        final Bundle arguments = new Bundle();
        arguments.putString(PLAN_ID, planId);
        arguments.putBoolean(MEAL_PLAN_SELECTD,mealPlanSelected);
        MealPlanDetailFragment mealPlanDetailFragment = new MealPlanDetailFragment();
        mealPlanDetailFragment.setArguments(arguments);
        return mealPlanDetailFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; binding and wiring happen in setupUi.
        return inflater.inflate(com.tellalio.android.argus.R.layout.fragment_meal_plan_details, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained across configuration changes, so a recreated activity gets
        // a fresh instance that rebuilds from its arguments.
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only after the UI exists matters because update() writes to samplePlanText,
        // learnMoreAboutMealPlan and emptyView, which stay null until setupUi runs.
        if(uiInitialized) {
            PremiumStatusHandler.addPremiumObserver(this);
        }

    }

    @Override
    protected void setupUi(LayoutInflater inflater, View view) {
        // Inflated without a parent because it is added to the list as a header view below, not
        // attached directly.
        View headerView = inflater.inflate(com.tellalio.android.argus.R.layout.cell_mealplan_details_view, null, false);
        // Must come before any use of crossview, toolbar, recommenedList and the other bound
        // fields below.
        ButterKnife.bind(this, view);
        mEventsLogger = AppEventsLogger.newLogger(this.getActivity());
        cleverTapEventsHelper = new CleverTapEventsLogger();
        samplePlanText = (TextView) headerView.findViewById(com.tellalio.android.argus.R.id.samplePlanText);
        manyMore = (TextView) headerView.findViewById(com.tellalio.android.argus.R.id.manymore);
        initPagerViews(headerView);
        mealDayPagerView3 = (LinearLayout) headerView.findViewById(com.tellalio.android.argus.R.id.mealdayPagerView3);
        mealDayPagerView4 = (LinearLayout) headerView.findViewById(com.tellalio.android.argus.R.id.mealdayPagerView4);
        mealDayPagerView5 = (LinearLayout) headerView.findViewById(com.tellalio.android.argus.R.id.mealdayPagerView5);
        mealDayPagerView6 = (LinearLayout) headerView.findViewById(com.tellalio.android.argus.R.id.mealdayPagerView6);
        mealDayPagerView7 = (LinearLayout) headerView.findViewById(com.tellalio.android.argus.R.id.mealdayPagerView7);
        crossview.setText(ArgusIconMap.getInstance().get("close"));
        crossview.setOnClickListener(v -> {
            getActivity().finish();
        });
        final View header = view.findViewById(R.id.header);

        // As the list scrolls, the header collapses to a minimum of 77 dp (converted to pixels),
        // and the animator fades the plan name and title while it does.
        StikkyHeaderBuilder.stickTo(recommenedList)
                .setHeader(header)
                .minHeightHeader(Utils.getInstance(getActivity()).dp2px(77))
                .animator(mMaterialLikeAnimator)
                .build();
        // The header and footer are added here, while the adapter is set only later in
        // showMealPlan; before API 19, ListView required header and footer views to be added
        // before setAdapter.
        recommenedList.addHeaderView(headerView);
        View footer = inflater.inflate(com.tellalio.android.argus.R.layout.mealplan_footer_layout, null, false);
        learnMoreAboutMealPlan = footer.findViewById(R.id.learnMore);
        emptyView = footer.findViewById(R.id.emptyView);
        UiUtils.changeDrawableBackground(learnMoreAboutMealPlan,getActivity(), com.tellalio.android.argus.R.color.calories_color);
        recommenedList.addFooterView(footer);
        // Runs last because it toggles samplePlanText, manyMore, learnMoreAboutMealPlan and
        // emptyView, which are only found in the lines above.
        initializeUi();
    }



    private void initPagerViews(View headerView) {
        // Order matters: the i-th id fills pagerViews[i], so day 1 lands at index 0 and day 7 at
        // index 6.
        int []pagerViewIds = new int[]{ com.tellalio.android.argus.R.id.pagerDay1,
                com.tellalio.android.argus.R.id.pagerDay2,
                com.tellalio.android.argus.R.id.pagerDay3,
        com.tellalio.android.argus.R.id.pagerDay4,
        com.tellalio.android.argus.R.id.pagerDay5,
        com.tellalio.android.argus.R.id.pagerDay6,
        com.tellalio.android.argus.R.id.pagerDay7};

        for(int i = 0; i < 7; i++) {
            pagerViews[i] = headerView.findViewById(pagerViewIds[i]);
        }
    }

    private void initializeUi() {
        // A new presenter is created on every UI setup, and onDestroyView tears it down.
        this.presenter = new MealPlanDetailsPresenter(this, getActivity());

        final Bundle arguments = getArguments();
        // A fragment built without either newInstance has no arguments and fails here, before any
        // data is requested.
        if (arguments == null) {
            throw new IllegalArgumentException("MealPlanId is missing");
        } else {
            final String planId = arguments.getString(PLAN_ID);
            mealPlanSelected=arguments.getBoolean(MEAL_PLAN_SELECTD);


            presenter.onViewCreated(planId);
        }
        // For the plan already in use there is no start or close button and no sample label, the
        // see-more link gets a different text, and the toolbar gains an edit action.
        if(mealPlanSelected){
            startPlan.setVisibility(View.GONE);
            crossview.setVisibility(View.GONE);
            samplePlanText.setVisibility(View.GONE);
            manyMore.setText(getString(com.tellalio.android.argus.R.string.see_more_days));
            toolbar.inflateMenu(com.tellalio.android.argus.R.menu.mealplan_edit_menu);
            toolbar.setOnMenuItemClickListener(item -> {
                final int itemID = item.getItemId();

                if(itemID == com.tellalio.android.argus.R.id.action_edit_meal_plan){
                    presenter.changeMealPlans(MEAL_PLAN_SELECTD);

                }
                // Returning false reports the menu click as not consumed.
                return false;
            });
            ColorUtils.setToolbarTextAndIconColors(toolbar, Color.WHITE);
        }
        // Non-premium users get the learn-more footer. Premium users get the empty footer and lose
        // the sample-plan label; update() applies the same split when the status changes later.
        if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
            learnMoreAboutMealPlan.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        }
        else{
            samplePlanText.setVisibility(View.GONE);
            learnMoreAboutMealPlan.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        startPlan.setOnClickListener(this);
        manyMore.setOnClickListener(this);
        learnMoreAboutMealPlan.setOnClickListener(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // presenter is still null if the view is destroyed before setupUi ran.
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Removal runs even if onResume never added the observer.
        PremiumStatusHandler.removePremiumObserver(this);

    }

    @Override
    public void showMealPlan(MealPlanData mealPlanData) {
        this.data = mealPlanData;
        // A null plan leaves every view as it was.
        if (this.data != null) {
            PicassoImageLoader.getInstance().load(data.getDetailPictureUrl()).into(mImageView);
            mealName.setText(data.getName());
            mealTitle.setText(data.getTitle());

            List<DayPlan> list = data.getDayPlan();
            // Day plan i goes to pager i, with an adapter built on the child fragment manager, so
            // the meal pages are nested fragments of this one.
            for(int i = 0; i < list.size(); i++) {

                final CustomFragmentPagerAdapter customFragmentPagerAdapter = new CustomFragmentPagerAdapter(getChildFragmentManager(), list.get(i), 3);
                pagerViews[i].setAdapter(customFragmentPagerAdapter);
                // Equal left and right padding with clipping off lets the neighbouring pages show
                // at the edges of each pager.
                pagerViews[i].setClipToPadding(false);

                pagerViews[i].setPadding(getResources().getDimensionPixelOffset(com.tellalio.android.argus.R.dimen.daymealpager_margin),0,getResources().getDimensionPixelOffset(com.tellalio.android.argus.R.dimen.daymealpager_margin),0);
                // Copied into a final local so the listeners below address their own pager.
                final int currentPagerViewIndex = i;
                pagerViews[i].addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Once a drag starts, the pager's parent and the list's parent are both
                        // told not to intercept, so the vertical list scroll does not take over a
                        // horizontal swipe. Idle or settling clears the flag.
                        if(state == ViewPager.SCROLL_STATE_DRAGGING){
                            isPaging = true;

                            pagerViews[currentPagerViewIndex].getParent().requestDisallowInterceptTouchEvent(true);
                            recommenedList.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        else{
                            isPaging = false;
                        }
                    }
                });

                // Re-applied on each touch event: while paging, the parent stays blocked;
                // otherwise it may intercept again so vertical scrolling works. Returning false
                // leaves the event to the pager.
                pagerViews[i].setOnTouchListener((view, motionEvent) -> {
                   if(isPaging){
                       pagerViews[currentPagerViewIndex].getParent().requestDisallowInterceptTouchEvent(true);
                   }else{
                       pagerViews[currentPagerViewIndex].getParent().requestDisallowInterceptTouchEvent(false);
                   }

                    return false;
                });
            }
            // Only premium users see recommendation rows. The context-only adapter has no list and
            // reports a count of 0, which leaves just the header and footer.
            if (PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
              recommenedInstructionsAdapter = new RecommenedInstructions(getActivity(), data.getRecommendations());
            }else{
              recommenedInstructionsAdapter = new RecommenedInstructions(getActivity());
            }

            recommenedList.setAdapter(recommenedInstructionsAdapter);
            recommenedList.setDivider(null);
        }
    }

    @Override
    public void setProgressVisible(final boolean visible) {
        // GONE rather than INVISIBLE, so the overlay takes no space when hidden.
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Logs the premium page viewed event to CleverTap.
     */
    private void logPremiumPageEvent(final String selectionScreenValue) {
        // The event name is fixed; only the selection screen value varies.
        cleverTapEventsHelper.logPremiumPageEvents("Premium Page Viewed",
                selectionScreenValue);
    }

    @Override
    public void isPremium(final boolean isPremium) {

        // Non-premium: log the Facebook event and open the premium screen tagged as coming from
        // Start Plan. Premium: broadcast the choice, using the constant in selected mode and the
        // argument plan id otherwise.
        if (!isPremium) {
            Bundle params = new Bundle();
            params.putString(KEY_SELECTION_SCREEN,SELECTION_SCREEN_VALUE_START_PLAN);
            mEventsLogger.logEvent(AA_APPLICATION_PREMIUM_SELECT, params);

            openPremiumScreen(SELECTION_SCREEN_VALUE_START_PLAN);

        } else {
            if(mealPlanSelected){
                sendBroadCast(MEAL_PLAN_SELECTD);

            }else {
                sendBroadCast(getArguments().getString(PLAN_ID));
            }

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1007 is handled. If the user is premium by then, the plan is requested
        // again with the same arguments; otherwise the upsell footer is forced back on.
        if(resultCode == 1007) {
            if (PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
                final Bundle arguments = getArguments();
                if (arguments == null) {
                    throw new IllegalArgumentException("MealPlanId is missing");
                } else {
                    final String planId = arguments.getString(PLAN_ID);
                    mealPlanSelected=arguments.getBoolean(MEAL_PLAN_SELECTD);
                    presenter.onViewCreated(planId);
                }
            }
            if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
                learnMoreAboutMealPlan.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears everything super just wrote, so no state carries into a recreated fragment and it
        // rebuilds from its arguments alone.
        outState.clear();

    }

    /**
     * MEAL_PLAN_SELECTED is always true in the broadcast. In preview mode the activity then
     * finishes with RESULT_CANCELED; in selected mode it stays open.
     */
    private void sendBroadCast(String mealplanId){
        final Intent mealPlans = new Intent("SELECTED_MEAL_EVENT");
        mealPlans.putExtra("MEAL_PLAN_ID", mealplanId);
        mealPlans.putExtra("MEAL_PLAN_SELECTED",true);

        // This is a local broadcast, so only receivers for "SELECTED_MEAL_EVENT" registered with
        // this app's LocalBroadcastManager get it.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mealPlans);
        if(!mealPlanSelected) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    @Override
    public void onClick(final View view) {
        // One parameter bundle per click, filled only on the branches that log an event.
        Bundle params = new Bundle();
        switch (view.getId()) {
            // Premium users: reveal the containers for days 3 to 7 and hide the link so it cannot
            // be pressed again. Each container is null-checked because a missing id leaves it
            // null.
            case com.tellalio.android.argus.R.id.manymore:
                if (PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {

                    if (null != mealDayPagerView3)
                        mealDayPagerView3.setVisibility(View.VISIBLE);
                    if (null != mealDayPagerView4)
                        mealDayPagerView4.setVisibility(View.VISIBLE);
                    if (null != mealDayPagerView5)
                        mealDayPagerView5.setVisibility(View.VISIBLE);
                    if (null != mealDayPagerView6)
                        mealDayPagerView6.setVisibility(View.VISIBLE);
                    if (null != mealDayPagerView7)
                        mealDayPagerView7.setVisibility(View.VISIBLE);
                   manyMore.setVisibility(View.GONE);
                } else if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
                    params.putString(KEY_SELECTION_SCREEN,SELECTION_SCREEN_VALUE_MANY_MORE);
                    mEventsLogger.logEvent(AA_APPLICATION_PREMIUM_SELECT, params);
                    openPremiumScreen(SELECTION_SCREEN_VALUE_MANY_MORE);
                }

                break;

            // Learn more upsells non-premium users; for premium users it acts like Start Plan.
            case R.id.learnMore:
                if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
                    params.putString(KEY_SELECTION_SCREEN,SELECTION_SCREEN_VALUE_LEARN_MORE);
                    mEventsLogger.logEvent(AA_APPLICATION_PREMIUM_SELECT, params);

                    openPremiumScreen(SELECTION_SCREEN_VALUE_LEARN_MORE);

                } else {
                    presenter.changeMealPlans(getArguments().getString(PLAN_ID));

                }
                break;
            case com.tellalio.android.argus.R.id.startPlan:
                presenter.changeMealPlans(getArguments().getString(PLAN_ID));
                break;
            default:
                break;
        }
    }

    private void openPremiumScreen(final String selectionScreenValue){
        // Logs the CleverTap page view before the activity launches, tagged with the button that
        // led here.
        logPremiumPageEvent(selectionScreenValue);

        // A non-null premium-details lookup for "calorieapp_premium" picks PremiumScreenActivity;
        // otherwise PremiumPurchaseActivity is started.
        if(AZB.getCaloriePremiumDetails("calorieapp_premium") != null){
            PremiumScreenActivity.startActivityForResult(getActivity(), MEAL_PLAN_ENTRY_POINT);
        }else {
            PremiumPurchaseActivity.startActivityForResult(getActivity(), MEAL_PLAN_ENTRY_POINT);
        }
    }

    /**
     * Observer callback that mirrors the premium split in initializeUi. When the user is not
     * premium, it shows learn-more but leaves the sample-plan label as it was.
     */
    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus premiumStatus) {
        if (PremiumStatus.isPremium(premiumStatus)) {
            samplePlanText.setVisibility(View.GONE);
            learnMoreAboutMealPlan.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        }else{
            learnMoreAboutMealPlan.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * getAnimatorBuilder reads mealName and mealTitle when it is called, so it depends on binding
     * having happened; setupUi builds the sticky header after ButterKnife.bind. Fading both texts
     * to alpha 0 hides them as the header collapses.
     */
    private HeaderStikkyAnimator

            mMaterialLikeAnimator = new HeaderStikkyAnimator() {
        @Override
        public AnimatorBuilder getAnimatorBuilder() {
            return AnimatorBuilder.create()
                    .applyFade(mealName, 0f)
                    .applyFade(mealTitle, 0f);
        }

        @Override
        protected void onAnimatorReady() {
            super.onAnimatorReady();
        }

        @Override
        public void onScroll(int scrollPosition) {
            super.onScroll(scrollPosition);


        }
    };
    /**
     * Each row shows a fixed check icon and one recommendation's instruction text. The
     * context-only constructor leaves the list null, which getCount treats as empty.
     */
    public static class RecommenedInstructions extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<Recommendation> recommendationList;

        public RecommenedInstructions(Context context, List<Recommendation> recommendationList) {
            this.context = context;
            this.recommendationList = recommendationList;
        }

        public RecommenedInstructions(Context context2) {
            this.context = context2;
        }

        @Override
        public int getCount() {
            if (null != recommendationList) {
                return recommendationList.size();
            }else{
                return 0;
        }

        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Recommendation, so getItem yields an Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard recycling: new rows are inflated and get a holder stored as the tag, and
            // reused rows take the holder back from the tag.
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the layout parameters on the row's XML root are
                // not applied.
                convertView = inflater.inflate(com.tellalio.android.argus.R.layout.cell_detailed_mealplan_instructions, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon and its color are set on every bind, so recycled rows always show them.
            holder.iconCode.setText(ArgusIconMap.getInstance().get("argus-selected2"));
            holder.iconCode.setTextColor(ContextCompat.getColor(context, com.tellalio.android.argus.R.color.calorie_color));

            if (null != recommendationList && recommendationList.size() > 0) {
                holder.title.setText(recommendationList.get(position).instructions);
            }
            return convertView;
        }

        /**
         * ButterKnife.bind here goes through the generated holder binding, which throws if either
         * view is missing from the row layout.
         */
        protected static class ViewHolder {
            @BindView(com.tellalio.android.argus.R.id.iconCode)
            protected CenteredCustomFontView iconCode;
            @BindView(com.tellalio.android.argus.R.id.instructionText)
            protected TextView title;

            public ViewHolder(final View itemView) {
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
