/*
 * Shows the user's meal plans as swipeable pages, with a header image above them and a button for
 * the meal plan test. setupUi binds the views, builds the adapter and creates the presenter, which
 * then calls back into showMealPlans, showCurrentMealPlan, showTestResult and the other view
 * methods. The pager opens on the plan that matches the profile's suggested plan, or on the first
 * plan if none matches. Swiping reports the new plan to the presenter and replays a header slide
 * animation, which loads the image of the plan last given to showCurrentMealPlan. A local
 * "mealPlanDataChanged" broadcast asks the presenter to deliver the test result again.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.mealplans.MealPlansContract;
import com.tellalio.android.argus.mealplans.MealPlansPresenter;
import com.tellalio.android.argus.mealplans.activity.MealPlanTestActivity;
import com.tellalio.android.argus.mealplans.details.LazyFragment;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.cyvoria.glucosebuddyfree.R;

import java.util.ArrayList;
import java.util.List;

public class MealPlansFragment extends LazyFragment implements MealPlansContract.View {


    @BindView(R.id.viewpager)
    protected ViewPager mViewPager;

    @BindView(R.id.takeMealPlan)
    protected RelativeLayout mealPlanTest;
    @BindView(R.id.imageview)
    protected ImageView bgHeaderImage;
    @BindView(R.id.mealPlanTestButtonText)
    protected TextView mealPlanTestButtonText;
    @BindView(com.tellalio.android.argus.R.id.full_screen_progress)
    protected View progress;
    private MealPlansContract.Presenter presenter;
    private CustomFragmentPagerAdapter customFragmentPageAdapter;
    /**
     * Read from the arguments in onCreateView; when true, showMealPlans opens the full-screen
     * overlay dialog.
     */
    private boolean showOverlay = false;

    private static String PAGER_POSITION="PagerPosition";
    private static String SHOW_OVERLAY="ShowOverlay";
    private int pagerPosition;
    /**
     * Last plan passed to showCurrentMealPlan; the header animation loads this plan's image and
     * skips that step while it is null.
     */
    private MealPlanData mMealPlanData;

    /**
     * With empty arguments, onCreateView reads showOverlay as false and pagerPosition as 0, since
     * Bundle.getInt returns 0 for a missing key.
     */
    public static MealPlansFragment newInstance() {
        Bundle args = new Bundle();
        MealPlansFragment fragment = new MealPlansFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MealPlansFragment newInstance(int clickedView, boolean showOverlay) {
        Bundle args = new Bundle();
        args.putInt(PAGER_POSITION, clickedView);
        args.putBoolean(SHOW_OVERLAY, showOverlay);
        MealPlansFragment fragment = new MealPlansFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MealPlansFragment newInstance(int clickedView) {
        Bundle args = new Bundle();
        args.putInt(PAGER_POSITION, clickedView);
        MealPlansFragment fragment = new MealPlansFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void showOverLay(Context context){
        new OverlayDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).show();
    }

    /**
     * Method is triggered by presenter to show progressBar when background job happening
     */
    @Override
    public void setProgressVisible(boolean isVisible) {
        progress.setVisibility(isVisible ? View.VISIBLE: View.GONE);
    }

    @Override
    public void showMealPlans(List<? extends MealPlanData> s, UserProfile userProfile) {
        if(showOverlay)
            showOverLay(getActivity());

        // The cast needs the presenter to pass an ArrayList; any other List type fails here with
        // ClassCastException.
        customFragmentPageAdapter.setMealPlans((ArrayList<MealPlanData>) s);
        customFragmentPageAdapter.notifyDataSetChanged();

        // The selection must come after the adapter holds the plans, because loadViewPager
        // searches them and reads them by index.
        loadViewPager(userProfile);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // i is the index of the newly selected page, mapped to its plan through the
                // adapter.
                presenter.onPlanChanged(customFragmentPageAdapter.getMealPlan(i));
            }
            @Override
                public void onPageScrolled(int i, float v, int i1) {
                // This runs many times during one swipe, and each call schedules another
                // startAnimation 200 ms later on the main thread.
                new Handler().postDelayed(() -> startAnimation(), 200);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    /**
     * Needs at least one plan: when no plan matches the suggested id, it selects page 0 and reads
     * that plan's image, which throws if the adapter is empty.
     */
    private void loadViewPager(UserProfile userProfile) {
        int index = getSelectedPlanIndex(userProfile);
        if(index > -1 && mViewPager != null) {
            setCurrentMealPlanITem(index);
            String imageUrl = customFragmentPageAdapter.getMealPlan(index).getImageUrl();
            PicassoImageLoader.getInstance().load(imageUrl).into(bgHeaderImage);
        }
        else{
            setCurrentMealPlanITem(0);
            String imageUrl = customFragmentPageAdapter.getMealPlan(0).getImageUrl();
            PicassoImageLoader.getInstance().load(imageUrl).into(bgHeaderImage);
        }
    }

    /**
     * Scans in order and returns the first position whose plan id equals the suggested plan id, or
     * -1; for example, ids A, B, C with suggestion B give 1. Every plan id must be non-null,
     * because equals is called on it.
     */
    private int getSelectedPlanIndex(UserProfile userProfile) {
        int size = customFragmentPageAdapter.getCount();

        for(int i = 0; i < size; i++){
            if(customFragmentPageAdapter.getMealPlan(i).getId().equals(userProfile.getSuggestedMealPlan()))
                return i;
        }

        return -1;
    }

    @Override
    public void showCurrentMealPlan(MealPlanData data) {
        this.mMealPlanData = data;
    }


    @Override
    public void setTestTaken(boolean taken) {
        // The taken flag is not read; every call opens the test activity.
        MealPlanTestActivity.start(getActivity());
    }

    @Override
    public void showTestResult(UserProfile userProfile) {
        // The adapter exists only after setupUi, so a result that arrives earlier is ignored; if
        // no plan matches, the selection stays as it is.
        if(customFragmentPageAdapter != null) {
            int index = getSelectedPlanIndex(userProfile);
            if (index > -1 && mViewPager != null)
                setCurrentMealPlanITem(index);
         }
    }

    private void setCurrentMealPlanITem(int mealPlanData){
        // setCurrentItem needs the pager's adapter, which initAdapter sets during setupUi.
        mViewPager.setCurrentItem(mealPlanData);
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wrapView = inflater.inflate(com.tellalio.android.argus.R.layout.fragment_meal_plans, container, false);
        // With no arguments the overlay stays off and pagerPosition is -1; with arguments that
        // lack these keys, the Bundle defaults give false and 0.
        showOverlay = getArguments()!= null? getArguments().getBoolean(SHOW_OVERLAY) : false;
        pagerPosition =getArguments()!= null? getArguments().getInt(PAGER_POSITION):-1;
        return wrapView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is destroyed and recreated on configuration changes instead of being kept.
        setRetainInstance(false);
    }

    @Override
    public void onViewCreated(View wrapView, Bundle savedInstanceState) {
        super.onViewCreated(wrapView, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the receiver lives only as long as
        // the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("mealPlanDataChanged"));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reload the test result when the meal plan data changes
            if ("mealPlanDataChanged".equals(intent.getAction())) {
                // The presenter is created in setupUi, so a broadcast that arrives before then is
                // dropped.
                if (presenter != null) {
                    presenter.onTestResult();
                }
            }
        }
    };

    /**
     * Sets up the UI
     */
    @Override
    protected void setupUi(LayoutInflater inflater, final View wrapView) {
        // Binding must come before initAdapter and the listener setup below, since both use the
        // bound mViewPager and mealPlanTest.
        ButterKnife.bind(this, getView());
        initAdapter();
        UiUtils.changeDrawableBackground(mealPlanTest, getActivity(),
                com.tellalio.android.argus.R.color.meal_plan_color);
        // Created after the adapter, because presenter callbacks such as showMealPlans write into
        // it.
        presenter = new MealPlansPresenter(getActivity(), this);

        presenter.onViewCreated( );

        mealPlanTest.setOnClickListener(v -> presenter.onTakeTest()
        );


        // With clipToPadding off and equal side padding, the neighbouring pages show at the edges
        // of the current one.
        mViewPager.setClipToPadding(false);
        mViewPager.setPadding(getResources().getDimensionPixelOffset(com.tellalio.android.argus.R.dimen.mealpager_margin),
                0,
                getResources().getDimensionPixelOffset(com.tellalio.android.argus.R.dimen.mealpager_margin),
                0);
    }

    private void initAdapter() {
        // The pages live inside this fragment, so the child fragment manager manages them.
        customFragmentPageAdapter = new CustomFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(customFragmentPageAdapter);
    }

    @Override
    public void showMealPlanTestButtonText(boolean taken) {
        if(taken)
            mealPlanTestButtonText.setText(com.tellalio.android.argus.R.string.meal_test_retake_text);
        else
            mealPlanTestButtonText.setText(com.tellalio.android.argus.R.string.meal_test_not_sure_text);
    }



    private void startAnimation() {
        // Returns when the fragment is detached or its activity is finishing, because the
        // getResources calls below need an attached fragment.
        if(ContextUtils.isDetachedOrAttachedToFinishing(this))
            return;
        // The first step moves the header to the start-margin y position over 400 ms; its end
        // listener then runs the second step.
        bgHeaderImage.animate().y(getResources().getDimensionPixelOffset(com.tellalio.android.argus.R.dimen.relativeview_startmarginmealplan)).
                setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The check is repeated because the fragment may detach during the 400 ms move.
                if(ContextUtils.isDetachedOrAttachedToFinishing(MealPlansFragment.this))
                    return;

                ValueAnimator valueAnimator;
                // The second step animates translationY from the start margin to the top margin
                // over 400 ms, one frame at a time through the update listener.
                valueAnimator = ValueAnimator.ofInt(getResources().getDimensionPixelOffset(com.tellalio.android.argus.R.dimen.
                                relativeview_startmarginmealplan),
                        getResources().getDimensionPixelOffset(com.tellalio.android.argus.R.dimen.animate_margin_top));
                valueAnimator.setDuration(400);
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The update listener is attached when the animator starts; on each frame
                        // it prefetches the current plan's image, shows the header and applies the
                        // animated offset.
                        valueAnimator.addUpdateListener(valueAnimator1 -> {
                            if(mMealPlanData != null) {
                                PicassoImageLoader.getInstance().load(mMealPlanData.getImageUrl()).fetch();
                            }
                            bgHeaderImage.setVisibility(View.VISIBLE);
                            bgHeaderImage.setTranslationY((Integer)valueAnimator1.getAnimatedValue());
                        });
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if(ContextUtils.isDetachedOrAttachedToFinishing(MealPlansFragment.this))
                            return;

                        if(mMealPlanData != null) {
                            // After a further 200 ms, the current plan's image is loaded into the
                            // header.
                            new Handler().postDelayed(() -> {
                                PicassoImageLoader.getInstance()
                                        .load(mMealPlanData.getImageUrl())
                                        .into(bgHeaderImage);
                            }, 200);
                        }
                        }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                valueAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    @Override public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
        // Guarded because the presenter exists only if setupUi has run.
        if(presenter != null)
        presenter.onDestroy();
    }

    /**
     * Pager adapter over the plan list; it caches each page it creates by position in
     * registeredFragments, so getItem returns the same fragment while it is held, and destroyItem
     * evicts it.
     */
    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
        private SparseArray<HorizontalMealPlanFragment> registeredFragments = new SparseArray<>();
        private final String LOG_TAG = CustomFragmentPagerAdapter.class.getSimpleName();
        private ArrayList<MealPlanData> mealPlans = new ArrayList<>();

        public CustomFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            HorizontalMealPlanFragment horizontalMealPlanFragment = registeredFragments.get(position);
            if(horizontalMealPlanFragment == null){
                // A page is created from the plan id alone.
                horizontalMealPlanFragment = HorizontalMealPlanFragment.newInstance(mealPlans.get(position).getId());
            }
            registeredFragments.put(position, horizontalMealPlanFragment);
            if(horizontalMealPlanFragment == null){
                Log.e(LOG_TAG,"item returned is null!");

            }
            return horizontalMealPlanFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            super.destroyItem(container,position,object);
            registeredFragments.remove(position);
        }

        @Override
        public int getCount() {
            return mealPlans.size();
        }

        /**
         * Stores the given list itself without copying it, so later changes to that list appear in
         * the pager after the next notify.
         */
        public void setMealPlans(ArrayList<MealPlanData> mealPlans) {
            this.mealPlans = mealPlans;
            mViewPager.getAdapter().notifyDataSetChanged();
        }

        @Override
        public Parcelable saveState(){
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
            }
            return bundle;
        }

        public MealPlanData getMealPlan(int position) {
            // Throws IndexOutOfBoundsException for any position outside the current list.
            return mealPlans.get(position);
        }
    }

}
