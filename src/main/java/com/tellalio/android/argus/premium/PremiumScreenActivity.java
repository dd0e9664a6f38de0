/*
 * Shows a premium purchase screen whose button texts, colours, pages and images come from maps
 * returned by AZB, lets the user page through those pages, and starts the purchase of one of two
 * product ids. onCreate binds the views and reads the config into the text views, mImages and
 * premiumPages. It then builds the indicator dots and the pager, and jumps to the page whose
 * entryType matches the launch extra. A ChangeAnimationTask posted on the shared handler re-posts
 * itself every DELAY ms to advance the pager and the header image, and onPageSelected removes any
 * pending run. Taps on the plan views log the current page's analytics and hand a product id to
 * PaymentViewModel, whose loading state this activity shows as a ProgressDialog through Loadable.
 * Closing by the cross or by back may open LastChanceCounterActivity for non-premium users, at
 * most once per 23 h 59 min, with the last prompt time kept in SharedPreferences.
 */
package com.tellalio.android.argus.premium;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.ads.PaymentViewModel;
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.common.Loadable;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.cyvoria.glucosebuddyfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class PremiumScreenActivity extends BaseCommonActivity implements View.OnClickListener, Loadable {

    /**
     * Preferences file in which this screen stores the time of the last last-chance prompt, under
     * OPENEDTIME.
     */
    private static final String SHARED_PREFERENCES_NAME = "PremiumPurchaseActivity";
    /**
     * Milliseconds between automatic page advances, used for the first post in onCreate and for
     * each re-post in ChangeAnimationTask.
     */
    private static final int DELAY = 5000;
    /**
     * Serves as the request code in startActivityForResult and also as the result code set when a
     * refresh arrives for a MEAL_PLAN entry, so a caller can match either value against this one
     * constant.
     */
    public  static final int PREMIUM_RESULT_CODE = 1007;
    @BindView(com.tellalio.android.argus.R.id.yearlytext)
    protected TextView yearlyText;
    @BindView(com.tellalio.android.argus.R.id.yearlytext2)
    protected TextView yeartlyText2;
    @BindView(com.tellalio.android.argus.R.id.monthtext)
    protected TextView monthlyText;
    @BindView(com.tellalio.android.argus.R.id.monthtext2)
    protected TextView monthlyText2;
    @BindView(com.tellalio.android.argus.R.id.premiumViewMonthly)
    protected RelativeLayout  premiumViewMonthly;
    @BindView(com.tellalio.android.argus.R.id.yearlyview)
    protected RelativeLayout yearlyview;
    @BindView(com.tellalio.android.argus.R.id.monthlyView)
    protected RelativeLayout monthlyView;
    @BindView(com.tellalio.android.argus.R.id.getpremiumtext)
    protected TextView premiumText;
    @BindView(R.id.imageview)
    protected ImageView imageview;
    @BindView(com.tellalio.android.argus.R.id.pagerIndicatorView)
    protected LinearLayout pagerIndicatorView;
    @BindView(com.tellalio.android.argus.R.id.getPremiumView)
    protected RelativeLayout premiumView;
    @BindView(R.id.cross)
    protected CenteredCustomFontView crossview;
    /**
     * Full image URLs, one per premium page in page order, built in setupPremiumData; indexes line
     * up with premiumPages, the pager positions and the dots.
     */
    private List<String> mImages = new ArrayList<>();
    private Handler handler;
    private Runnable runnable;
    private FBLogEventsHelper mFBLogEventsHelper;
    private HashMap<String, Object> premiumAnalyticsData;
    private ImageView[] ivArrayDotsPager;
    private ViewPager mViewPager;
    private ArrayList<HashMap<String,Object>> premiumPages;
    private String mBaseUrl;
    /**
     * Index of the page on screen; set from the entry type, then by onPageSelected, and read when
     * logging purchase analytics.
     */
    private int page =0;
    /**
     * Starts empty rather than null, so the length and equalsIgnoreCase checks work when no extra
     * was passed.
     */
    private String mEntryType = "";
    private ProgressDialog mProgressView;
    private static String MEAL_PLAN_ENTRY_POINT = "MEAL_PLAN";
    private static String ENTRY_TYPE_KEY =  "EntryType";
    private static final String ANALYTICS = "analytics";
    private static final String LOG_TAG = PremiumScreenActivity.class.getSimpleName();
    private static String PRODUCTIDS = "productIds";
    private PaymentViewModel paymentViewModel;
    private CustomFragmentPagerAdapter customFragmentPageAdapter;
    private SharedPreferences sharedpreferences;
    /**
     * Key for the epoch-millisecond time the last-chance prompt was last shown; an absent key
     * reads as 0, meaning never shown.
     */
    private static final String OPENEDTIME = "currentOpenedTime";
    /**
     * Assigned only in onCreate, so a status change while this screen is open isn't seen by
     * showLastChanceCounter.
     */
    private boolean isPremium = false;

    /**
     * Product ids by purchase slot: index 0 is bought from the monthly views and index 1 from the
     * yearly view.
     */
    private ArrayList<String> mProducts = new ArrayList<>();
    private DialogUtils dialogUtils;

    /**
     * Launches the screen with the given entry type extra; FLAG_ACTIVITY_SINGLE_TOP reuses an
     * instance already at the top instead of stacking a new one.
     */
    public static void start(Context context, String entryType) {
        Intent starter = new Intent(context, PremiumScreenActivity.class);
        starter.putExtra(ENTRY_TYPE_KEY,entryType);
        starter.setFlags(Intent. FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    /**
     * Same as start, but the caller receives a result under the request code PREMIUM_RESULT_CODE.
     */
    public static void startActivityForResult(Activity activity, String entryType) {
        Intent starter = new Intent(activity, PremiumScreenActivity.class);
        starter.putExtra(ENTRY_TYPE_KEY,entryType);
        starter.setFlags(Intent. FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(starter, PREMIUM_RESULT_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        UiUtils.setupFullscreen(this);
        setContentView(com.tellalio.android.argus.R.layout.activity_premium_screen);
        // Views must be bound before setupPremiumData, which writes configured texts and colours
        // into them.
        ButterKnife.bind(this);
        dialogUtils = new DialogUtils(this);
        sharedpreferences = getSharedPreferences(SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);
        isPremium = PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus());
        handler = new Handler();
        mFBLogEventsHelper = new FBLogEventsHelper(this);
        // The extra is read through Bundle.get and toString, so any value type passed under
        // EntryType becomes its string form.
        if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey(ENTRY_TYPE_KEY)){
            mEntryType = getIntent().getExtras().get(ENTRY_TYPE_KEY).toString();
        }
        // Fills mImages and premiumPages; the dot setup, the pager adapter and the entry-type
        // lookup below all depend on it.
        setupPremiumData();
        // Prefetches every page image into Picasso's cache without a target, so later loads into
        // imageview can come from cache.
        for (String image:mImages) {
            PicassoImageLoader.getInstance().load(image).fetch();
        }
        setupPagerIndidcatorDots();
        setupProducts();
        getNumberOfAppOpens();

        // The close glyph is a character taken from the icon font map and shown in a custom-font
        // view.
        crossview.setText(ArgusIconMap.getInstance().get("close"));
        // Finishes this screen, then runs the same last-chance check as back (see
        // showLastChanceCounter).
        crossview.setOnClickListener((view) -> {
            finish();
            showLastChanceCounter();
        });

        premiumText.setOnClickListener(this);
        premiumViewMonthly.setOnClickListener(this);
        yearlyview.setOnClickListener(this);
        monthlyView.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Without a premium pages entry in the config the pager keeps no adapter.
        if(premiumPages!=null){
            customFragmentPageAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager(), premiumPages);
            mViewPager.setAdapter(customFragmentPageAdapter);
        }

        // The task shares this handler and the mImages list, and keeps its own page counter
        // starting at 0, separate from the page field.
        runnable = new ChangeAnimationTask(mImages,imageview,handler, mViewPager, this);

        // Selects the page whose entryType equals the launch extra. The loop doesn't break, so
        // with duplicates the last match wins, and with no match page stays 0. Example: an extra
        // matching the third entry gives page 2, loads mImages[2] into the header and marks dot 2.
        if(mEntryType!=null&&premiumPages!=null&&mEntryType.length()>0){
            for(HashMap<String,Object> premiumWeeks:premiumPages){
                if(premiumWeeks.containsKey("entryType") && Objects.requireNonNull(premiumWeeks.get("entryType")).equals(mEntryType)){
                    page = premiumPages.indexOf(premiumWeeks);
                    PicassoImageLoader.getInstance().load(mImages.get(page)).placeholder(com.tellalio.android.argus.R.drawable.shutterstock).into(imageview);
                    mViewPager.setCurrentItem(page);
                }
            }
            // Outside this branch no dot is marked selected until onPageSelected first fires.
            ivArrayDotsPager[page].setImageResource(com.tellalio.android.argus.R.drawable.page_indicator_selected);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps page in step with swipes, so logYearlyMonthlyEvent reports the page on
                // screen.
                page = position;
                if(mImages!=null){

                    PicassoImageLoader.getInstance().load(mImages.get(page)).placeholder(com.tellalio.android.argus.R.drawable.shutterstock).into(imageview);
                }
                // Cancels any pending auto-advance run on the shared handler; ChangeAnimationTask
                // posts its next run only after its own setCurrentItem call.
                handler.removeCallbacks(runnable);
                if(ivArrayDotsPager!=null){
                    // Resets every dot, then highlights the one at position, so one dot is
                    // selected after each page change.
                    for (ImageView ivArrayPager:ivArrayDotsPager) {
                        ivArrayPager.setImageResource(com.tellalio.android.argus.R.drawable.page_indicator_unselected);
                    }
                    ivArrayDotsPager[position].setImageResource(com.tellalio.android.argus.R.drawable.page_indicator_selected);

                }
            }
        });
        // Starts the rotation DELAY ms from now; the task re-posts itself from then on.
        handler.postDelayed(runnable, DELAY);
        mViewPager.setCurrentItem(page);
        // Creates paymentViewModel, which onClick uses for purchases; clicks are dispatched only
        // after onCreate returns, so it is set by then.
        setUpPaymentViewModel();
    }

    /**
     * Builds mProducts from the comma-separated productIds value in the AZB map, keeping at most
     * the first two entries: "a,b,c" gives [a, b] and "a" gives [a]. With no AZB map it falls back
     * to two built-in ids in the same slot order.
     */
    private void setupProducts(){
        mProducts = new ArrayList<>();
        HashMap<String,String> productids = AZB.GetProductIds();
        if(productids!=null){
            // String.split drops trailing empty strings, so a value like "a," yields a single
            // item.
            String[] items = productids.get(PRODUCTIDS).split(",");
           if(items.length>1){
               mProducts.add(items[0]);
               mProducts.add(items[1]);
           }else{
               mProducts.add(items[0]);
           }
        }else{
            mProducts.add("com.fitnessbuddy.premium.glucosebuddy.1m.10usd.int");
            mProducts.add("com.fitnessbuddy.premium.glucosebuddy.1y.40usd.int");
        }
    }

    /**
     * Reads the premium details map from AZB and applies it: productButton1 styles the yearly
     * texts and the yearly view, productButton2 the monthly texts and monthlyView, and "premium
     * pages" supplies the page list plus one image URL per page. Each key is optional and skipped
     * when absent.
     */
    private void setupPremiumData(){
        HashMap<String,Object> appData = AZB.getCaloriePremiumDetails("calorieapp_premium");
        if(appData!=null&&appData.containsKey("calorieapp_premium")){
            HashMap<String,Object> premiumData = (HashMap<String, Object>) Objects.requireNonNull(appData.get("calorieapp_premium"));
            if(premiumData.containsKey("productButton1")){
                HashMap<String,Object> App1 = (HashMap<String, Object>) premiumData.get("productButton1");
                if(App1.containsKey("text")){
                    yearlyText.setText(App1.get("text").toString());
                }
                if(App1.containsKey("text-color")){
                    // Colours are accepted with or without '#': "FF8800" becomes "#FF8800" before
                    // Color.parseColor, while "#FF8800" is passed as is.
                    if(App1.get("text-color").toString().contains("#")){
                        yearlyText.setTextColor(Color.parseColor(App1.get("text-color").toString()));
                    }else{
                        yearlyText.setTextColor(Color.parseColor("#"+App1.get("text-color").toString()));
                    }
                }
                if(App1.containsKey("text2")){
                    yeartlyText2.setText(App1.get("text2").toString());
                }
                if(App1.containsKey("text2-color")){
                    if(App1.get("text2-color").toString().contains("#")){
                        yeartlyText2.setTextColor(Color.parseColor(App1.get("text2-color").toString()));
                    }else{
                        yeartlyText2.setTextColor(Color.parseColor("#"+App1.get("text2-color").toString()));
                    }
                }
                // The background colour is passed to Globals.changeDrawableBackgroundFromAZB
                // together with the yearly view.
                if(App1.containsKey("background")){
                    if(App1.get("background").toString().contains("#")) {
                        Globals.changeDrawableBackgroundFromAZB(yearlyview, Color.parseColor(App1.get("background").toString()));
                    }else{
                        Globals.changeDrawableBackgroundFromAZB(yearlyview,Color.parseColor("#"+App1.get("background").toString()));
                    }
                }
            }
            // Same handling as productButton1, applied to the monthly texts and monthlyView.
            if(premiumData.containsKey("productButton2")){
                HashMap<String,Object> App2 = (HashMap<String, Object>) premiumData.get("productButton2");
                if(App2.containsKey("text")){
                    monthlyText.setText(App2.get("text").toString());
                }
                if(App2.containsKey("text-color")){
                    if(App2.get("text-color").toString().contains("#")){
                        monthlyText.setTextColor(Color.parseColor(App2.get("text-color").toString()));
                    }else{
                        monthlyText.setTextColor(Color.parseColor("#"+App2.get("text-color").toString()));
                    }
                }
                if(App2.containsKey("text2")){
                    monthlyText2.setText(App2.get("text2").toString());
                }
                if(App2.containsKey("text2-color")){
                    if(App2.get("text2-color").toString().contains("#")){
                        monthlyText2.setTextColor(Color.parseColor(App2.get("text2-color").toString()));
                    }else{
                        monthlyText2.setTextColor(Color.parseColor("#"+App2.get("text2-color").toString()));
                    }
                }
                if(App2.containsKey("background")){
                    if(App2.get("background").toString().contains("#")) {
                        Globals.changeDrawableBackgroundFromAZB(monthlyView, Color.parseColor(App2.get("background").toString()));
                    }else{
                        Globals.changeDrawableBackgroundFromAZB(monthlyView,Color.parseColor("#"+App2.get("background").toString()));
                    }
                }
            }
            if(premiumData.containsKey("premium pages")){
                premiumPages = (ArrayList<HashMap<String, Object>>)premiumData.get("premium pages");
                // Each image URL is imageBaseUrl followed directly by the page's imageName, with
                // no separator added, so base "B/" and name "p1.png" give "B/p1.png".
                for(int i=0;i<Objects.requireNonNull(premiumPages).size();i++){
                    mImages.add(premiumData.get("imageBaseUrl")+Objects.requireNonNull(premiumPages.get(i).get("imageName")).toString());
                }
            }
            // mBaseUrl is handed to each page fragment by CustomFragmentPagerAdapter.
            if(premiumData.containsKey("imageBaseUrl")){
               mBaseUrl = premiumData.get("imageBaseUrl").toString();
            }
        }
    }

    /**
     * Opens the last-chance screen for non-premium users when no prompt time is stored, or when at
     * least 23 h 59 min have passed since the stored time. Example: 86,340 s elapsed gives hours
     * 23 and minutes 59, so it shows; 86,399 s also gives 23 and 59; 86,400 s gives hours 24.
     */
    private void showLastChanceCounter(){

        Long openedTime = sharedpreferences.getLong(OPENEDTIME,0);
        Long currentTime =  new Date().getTime();
        if(isPremium)
        {
            return;
        }
        if(openedTime !=0) {
            Long differeceInSecconds = (currentTime - openedTime) / 1000;
            int hours = (int) (differeceInSecconds / 3600);
            int minutes = (int) ((differeceInSecconds / 60) % 60);
            long seconds = differeceInSecconds % 60;
            // && binds tighter than ||, so this reads as (23 h and 59 min) or more than 23 h.
            if (hours == 23 && minutes == 59 || hours > 23) {
                showOutfunnelPrompt(isPremium);
            }
        }else{
            showOutfunnelPrompt(isPremium);
        }
    }

    /**
     * Stores now as the last prompt time after launching, which restarts the 23 h 59 min wait. The
     * argument is always false, since the only caller returns early for premium users.
     */
    private void showOutfunnelPrompt(boolean isPremium){
        LastChanceCounterActivity.Companion.start(PremiumScreenActivity.this, isPremium);
        SharedPreferences.Editor editorTime = sharedpreferences.edit();
        editorTime.putLong(OPENEDTIME, new Date().getTime());
        editorTime.apply();
    }

    /**
     * Runs the default back handling first, then the same last-chance check as the close button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showLastChanceCounter();
    }

    /**
     * Slides premiumViewMonthly over 500 ms from relativeview_startmargin to margin_top, writing
     * each animated value both to its top margin and to its translationY, and making it visible on
     * the first frame. The cast requires the view's layout params to be LinearLayout.LayoutParams.
     */
    private void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(
                getResources().getDimensionPixelOffset(com.tellalio.android.argus.R.dimen.relativeview_startmargin),
                getResources().getDimensionPixelOffset(com.tellalio.android.argus.R.dimen.margin_top));
        animator.setDuration(500);

        animator.addUpdateListener(valueAnimator -> {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) premiumViewMonthly.getLayoutParams();
            params.setMargins(0, (Integer) valueAnimator.getAnimatedValue(), 0, 0);
            premiumViewMonthly.setTranslationY((Integer) valueAnimator.getAnimatedValue());
            premiumViewMonthly.setVisibility(View.VISIBLE);
        });
        animator.start();
    }

    /**
     * Adds one unselected dot per premium page to pagerIndicatorView, with 5 px side margins. The
     * array is sized by mImages, which has one entry per page, so indexes match pager positions;
     * with no pages it stays empty.
     */
    private void setupPagerIndidcatorDots(){
         ivArrayDotsPager = new ImageView[mImages.size()];
         if(premiumPages!=null){
             for (int i = 0; i < premiumPages.size(); i++) {

                 ivArrayDotsPager[i] = new ImageView(this);

                 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                         LinearLayout.LayoutParams.WRAP_CONTENT,
                         LinearLayout.LayoutParams.WRAP_CONTENT
                 );
                 params.setMargins(5, 0, 5, 0);

                 ivArrayDotsPager[i].setLayoutParams(params);

                 ivArrayDotsPager[i].setImageResource(com.tellalio.android.argus.R.drawable.page_indicator_unselected);
                 pagerIndicatorView.addView(ivArrayDotsPager[i]);
             }
         }
    }

    /**
     * Dispatches by view id: the get-premium text reveals the plan views, and each plan view logs
     * analytics and starts a purchase.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case com.tellalio.android.argus.R.id.getpremiumtext:
                // INVISIBLE keeps the text's space in the layout, so the views around it don't
                // shift.
                premiumText.setVisibility(View.INVISIBLE);
                yearlyview.setVisibility(View.VISIBLE);
                startAnimation();
                break;
            case com.tellalio.android.argus.R.id.yearlyview:
                logYearlyMonthlyEvent();
                // Reads mProducts at index 1, so at least two product ids must be configured.
                paymentViewModel.purchaseProduct(mProducts.get(1), null, this);
                break;
            // Both monthly views buy the same product, at index 0.
            case com.tellalio.android.argus.R.id.monthlyView:
            case com.tellalio.android.argus.R.id.premiumViewMonthly:
                logYearlyMonthlyEvent();
                paymentViewModel.purchaseProduct(mProducts.get(0), null, this);
                break;
        }
    }

    /**
     * Logs the current page's "analytics" map through FBLogEventsHelper; nothing is logged when
     * there are no pages or the page has no such map.
     */
    private void logYearlyMonthlyEvent(){
        if(premiumPages!=null&&premiumPages.get(page).containsKey(ANALYTICS)){
            premiumAnalyticsData = (HashMap<String, Object>) premiumPages.get(page).get(ANALYTICS);
            mFBLogEventsHelper.logEvents(premiumAnalyticsData);
        }
    }
    /**
     * ViewModelProvider scoped to this activity returns the same PaymentViewModel across
     * configuration changes. The activity is passed as lifecycle owner, context and Loadable, and
     * its Loadable methods show and hide the ProgressDialog.
     */
    private void setUpPaymentViewModel() {
        paymentViewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
        PaymentViewModelUiSetup paymentViewModelUiSetup = new PaymentUiSetup(paymentViewModel, this, this, this);
        paymentViewModelUiSetup.setup();
    }

    /**
     * Extends the shared payment UI wiring with one extra observer on the refresh LiveData.
     */
    private class PaymentUiSetup extends PaymentViewModelUiSetup {

        public PaymentUiSetup(PaymentViewModel paymentViewModel, LifecycleOwner lifecycleOwner, android.content.Context context, Loadable loadable) {
            super(paymentViewModel, lifecycleOwner, context, loadable);
        }

        @Override
        public void setup() {
            super.setup();
            // On each refresh emission, a MEAL_PLAN entry (case ignored) sets PREMIUM_RESULT_CODE
            // as the activity result; the screen isn't finished here, and other entry types set no
            // result.
            PremiumScreenActivity.this.paymentViewModel.getOnRefreshLiveData().observe(getLifecycleOwner(), aBoolean -> {
                if(mEntryType.equalsIgnoreCase(MEAL_PLAN_ENTRY_POINT)){
                    PremiumScreenActivity.this.setResult(PREMIUM_RESULT_CODE);
                }
            });
        }
    }

    /**
     * Supplies one HorizontalPremiumFragment per page config; getItem passes mBaseUrl, the
     * position and the whole list, and getCount is the list size.
     */
    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<HashMap<String,Object>> premiumPages;

        public CustomFragmentPagerAdapter(FragmentManager fm, ArrayList<HashMap<String,Object>> premiumdataarray) {
            super(fm);
            premiumPages=premiumdataarray;
        }

        @Override
        public Fragment getItem(int pos) {
            return HorizontalPremiumFragment.newInstance(mBaseUrl,pos,premiumPages);
        }

        @Override
        public int getCount() {
            return premiumPages.size();
        }
    }

    /**
     * Dismisses and forgets the dialog so the next showLoading creates a fresh one; with no dialog
     * it does nothing.
     */
    private void dismissProgressDialog() {
        if (mProgressView != null) {
            mProgressView.dismiss();
            mProgressView = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the field is cleared; a run still queued on the handler returns without re-posting
        // once ContextUtils.isGoneOrFinishing reports the activity, which ends the cycle.
        super.onDestroy();
        runnable = null;
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; it reaches the
     * activity only through activityRef.
     */
    private static class ChangeAnimationTask implements Runnable{

        private final List<String> images;
        private final Handler handler;
        private final ImageView imageView;
        private final ViewPager viewPager;
        private int page = 0;
        private WeakReference<Activity> activityRef;

        public ChangeAnimationTask(List<String> images, ImageView imageview, Handler handler, ViewPager viewPager, Activity activity){
            this.images= images;
            this.imageView = imageview;
            this.handler = handler;
            this.viewPager = viewPager;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            Activity activity = activityRef.get();
            if (ContextUtils.isGoneOrFinishing(activity)) {
                return;
            }

            // Advances its own counter with wrap-around: with 3 images, page 2 becomes 3, which
            // resets to 0, and that image is loaded into the header.
            if(images!=null&&images.size()>0) {
                page++;
                if (page >= images.size()) {
                    page = 0;
                }
                PicassoImageLoader.getInstance().load(images.get(page)).placeholder(com.tellalio.android.argus.R.drawable.nutrition_info).into(imageView);
            }
            // The pager is scrolled smoothly to the same index and the next run is posted DELAY ms
            // later; with no images page stays 0, so each run just re-selects page 0 and re-posts.
            viewPager.setCurrentItem(page, true);
            handler.postDelayed(this, DELAY);
        }
    }

    @Override
    public void showLoading() {
        setLoadingVisible(true);
    }

    @Override
    public void hideLoading() {
        setLoadingVisible(false);
    }

    /**
     * Creates at most one indeterminate, non-cancelable dialog; further show calls while one
     * exists do nothing, and false dismisses it.
     */
    @Override
    public void setLoadingVisible(boolean b) {
        if(b) {
            if (mProgressView == null) {
                mProgressView = ProgressDialog.show(this, getString(com.tellalio.android.argus.R.string.loading), "Please wait...", true, false);
                mProgressView.show();
            }
        } else
            dismissProgressDialog();
    }
}
