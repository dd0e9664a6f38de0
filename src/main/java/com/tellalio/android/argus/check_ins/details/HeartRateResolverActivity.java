/*
 * Runs one heart-rate measurement screen for a given activity definition, then either logs a
 * check-in from the user's chosen options or hands the measured pulse to
 * HeartRate2020MeasurementController. Launch data comes from the saved state or, on first
 * creation, from the intent extras, under the same keys that onSaveInstanceState writes back.
 * onCreate wires the toolbar, payment view model, ads and profile lookup, and the retrieved
 * profile is forwarded to the ad helper. A finished measurement runs
 * HeartRateMeasurementEndRunnable, after an interstitial ad when the controller allows one, and
 * that runnable sets an optional result and finishes the screen.
 */
package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.AdPaymentHelper;
import com.tellalio.android.argus.ads.AdsContainer;
import com.tellalio.android.argus.ads.PaymentViewModel;
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.ValueDefinition;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.common.Loadable;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.heartrateinfo.InstantHeartRateInfoActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.main_menu.ads.InterstitatialAdFactory;
import com.tellalio.android.argus.main_menu.ads.InterstitialAdController;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata;
import com.tellalio.android.instantheartrate.InstantHeartRateFragment;
import com.tellalio.android.instantheartrate.OnHeartMeasurementCompleteListener;
import com.tellalio.android.instantheartrate.view.AppParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class HeartRateResolverActivity extends DisposableActivity implements LogUserActivityFragment.OnLogClickListener, OnHeartMeasurementCompleteListener, UserProfileRetriever.UserRetrieveListener, Loadable {
    

    private static final String LOG_TAG = HeartRateResolverActivity.class.getSimpleName();

    /**
     * Intent and saved-state keys; each is both read in onCreate and written in
     * onSaveInstanceState, so the values survive recreation.
     */
    public static final String EXTRA_ACTIVITY_DEFINITION_KEY = "ACTIVITY DEFINITION";
    public static final String EXTRA_TAGS_KEY = "TAGS";
    public static final String EXTRA_SHOW_DETAILS = "show_details";
    public static final String EXTRA_STARTED_FOR_RESULT = "started_for_result";
    /**
     * Defaults to true and stays true when the bundle lacks the key; it is passed to the
     * measurement controller at the end of a measurement.
     */
    private boolean showDetails = true;
    private boolean startedForResult = false;

    /**
     * Result-intent key under which the measured rate is returned as an int when startedForResult
     * is set.
     */
    public static final String HEART_RATE_MEASUREMENT = "BPM";
    private static final String IHR = "IHR";

    public static final int SHOW_TUTORIAL_REQUEST_CODE = 2;

    private ActivityDefinition mActivityDefinition;
    private ArrayList<String> mInitialTags;

    private boolean mShowingTutorial;
    private FillingView mToolbar;
    private FrameLayout mFrameLayout;
    private View loader;

    private InterstitialAdController mInterstitialAdController;

    private PaymentViewModel paymentViewModel;
    private AdPaymentHelper adPaymentHelper;
    /**
     * Result code set alongside the BPM extra instead of RESULT_OK.
     */
    private static final int RESULT_CODE = 1002;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation there is no saved state, so the intent extras are read through the
        // same variable and the same keys.
        if (savedInstanceState == null) {
            if(getIntent() != null) {
                savedInstanceState = getIntent().getExtras();
            }
        }
        IHRPreferences ihrPreferences = new IHRPreferencesImpl();
        if (savedInstanceState != null) {
            mActivityDefinition = savedInstanceState.getParcelable(EXTRA_ACTIVITY_DEFINITION_KEY);
            mInitialTags = savedInstanceState.getStringArrayList(EXTRA_TAGS_KEY);
            showDetails = savedInstanceState.getBoolean(EXTRA_SHOW_DETAILS, true);
            startedForResult = savedInstanceState.getBoolean(EXTRA_STARTED_FOR_RESULT);
        }


        // Every later step, including createCheckIn, needs the definition, so the screen closes
        // before any layout is set.
        if (mActivityDefinition == null) {
            Log.e(LOG_TAG, "Started without activity definition! The activity will force finish...");
            finish();
            return;
        }

        // On first launch the tutorial screen is started for a result, and the flag stays set
        // until that screen returns RESULT_OK.
        mShowingTutorial = ihrPreferences.isFirstLaunch();
        if (mShowingTutorial) {
            Intent intent = new Intent(this, InstantHeartRateInfoActivity.class);
            startActivityForResult(intent, SHOW_TUTORIAL_REQUEST_CODE);
        }

        setContentView(R.layout.activity_heartrate_activity_resolver);

        mInterstitialAdController = InterstitatialAdFactory.
                newInstance(this, R.string.ad_interstitial_id_ihr, "HEARTRATE_INTERSTITIAL_PREFERENCE",
                        getResources().getInteger(R.integer.interstitial_show_delay_in_minutes));

        viewPager = (ViewPager) findViewById(R.id.view_pager_motion_processor_launcher);
        loader = findViewById(com.cyvoria.glucosebuddyfree.R.id.loader);
        initToolbar();
        // The status bar uses a darker shade of the toolbar's navigation color.
        setStatusBarColor(ColorUtils.darkerColor(getResources().getColor(R.color.instant_heart_rate_navigation_color), 0.2f));
        initBackArrow();
        // The payment view model must exist before initAds, because AdPaymentHelper is built with
        // it.
        setUpPaymentViewModel();
        initAds();
        UserProfileRetriever profileRetriever = new UserProfileRetriever();

        profileRetriever.setRetrieveListener(this);
        // The profile request is disposed with the activity, and its result arrives in
        // onRetrieved.
        disposeOnDestroy(profileRetriever.retrieveCurrentProfile());
    }

    private void setUpPaymentViewModel() {
        paymentViewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
        new PaymentViewModelUiSetup(paymentViewModel, this, this, this).setup();
    }

    private void initAds() {
        AdsContainer adsContainer = findViewById(R.id.my_ads_container);
        adPaymentHelper = new AdPaymentHelper(adsContainer, this, IHR, paymentViewModel);
        adPaymentHelper.initialize();
    }

    private void initToolbar() {
        mToolbar = (FillingView) findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars);
        mFrameLayout=(FrameLayout)findViewById(R.id.frame_layout);
        mToolbar.setVisibility(View.VISIBLE);
        TextView toolbarTextView = (TextView)mToolbar.findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        toolbarTextView.setText(getResources().getString(R.string.instant_heart_rate));
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.instant_heart_rate_navigation_color));
    }

    @Override
    protected void onResume() {
        super.onResume();
        adPaymentHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adPaymentHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adPaymentHelper != null) {
            adPaymentHelper.onDestroy();
        }
        super.onDestroy();
    }

    private void setStatusBarColor(int statusBarColor){
        Window window = getWindow();
        window.setStatusBarColor(statusBarColor);
    }

    @Override
    protected void onActivityResult(int whichRequest, int resultCode, Intent data) {
      
        // Results for request code 1 return here, before super and before the tutorial check.
        if (whichRequest == 1) {
            return;
        }
       
        super.onActivityResult(whichRequest, resultCode, data);
        // Only a successful tutorial result clears the flag; a cancelled tutorial leaves
        // isShowingTutorial true.
        if (resultCode == RESULT_OK && whichRequest == SHOW_TUTORIAL_REQUEST_CODE) {
            mShowingTutorial = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The definition, tags and launch flags are written to the saved state.
        outState.putParcelable(EXTRA_ACTIVITY_DEFINITION_KEY, mActivityDefinition);
        outState.putStringArrayList(EXTRA_TAGS_KEY, mInitialTags);
        outState.putBoolean(EXTRA_SHOW_DETAILS, showDetails);
        outState.putBoolean(EXTRA_STARTED_FOR_RESULT, startedForResult);
    }

    @Override
    public void onLogClick(LogUserActivityFragment f, View clickedView) {
        // The check-in carries the activity definition, the current user id and any initial tags.
        CheckIn checkIn = createCheckIn();

        // extract filtered options from fragment
        Map<Integer, Object> fitteredOptions = f.getOptions();

        ValueDefinition[] valueDefinitions = f.getValueDefinitions();

        // save selected options
        if (valueDefinitions != null && valueDefinitions.length > 0) {
            for (int i = 0; i < valueDefinitions.length; ++i) {
                ValueDefinition vd = valueDefinitions[i];
                Object value = fitteredOptions.get(i);

                if (value == null) {
                    // if nothing is selected for that property do not add it.
                    continue;
                }

                // A property that fails to set is logged and skipped, so the remaining properties
                // and the insert still go ahead.
                try {
                    checkIn.setProperty(vd.getTag(), value);
                } catch (Exception e) {
                    String message = String.format(
                            "Error occurred while trying to set \"%s\" to \"%s\" on %s",
                            vd != null ? vd.getTag() : "null!",
                            value, checkIn
                    );
                    Log.e(LOG_TAG, message, e);
                }
            }
        }

        // The check-in is queued for sync, the manual-click flag is reset, and this screen closes
        // before the detail screen opens.
        CheckinSyncServiceAPI.insertCheckin(this, checkIn);
        AppParams.setManualClickStatus(false);
        finish();
        CheckinDetailActivity.start(checkIn);
    }

    @Override
    public void onMeasurementComplete(@NonNull InstantHeartRateFragment instantHeartRateFragment, HeartRateScanningMetadata heartRateScanningMetaData) {
      
        // The runnable holds the metadata and tags so it can run later, after an interstitial ad
        // closes.
        HeartRateMeasurementEndRunnable runnable = new HeartRateMeasurementEndRunnable(heartRateScanningMetaData, this, mInitialTags);
       
        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
        cleverTapEventsLogger.logEvent("Heart Rate Measurement Complete");
        // When an interstitial is due, the runnable runs after it through the ad controller;
        // otherwise it runs at once.
        if (mInterstitialAdController.shouldShowInterstitial()) {
            mInterstitialAdController.showInterstitialAnd(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        adPaymentHelper.onUserUpdated(userProfile);
    }

    /**
     * Inner class, so it reads the outer startedForResult and showDetails when it runs, not when
     * it is built.
     */
    private class HeartRateMeasurementEndRunnable implements Runnable {




        private HeartRateScanningMetadata heartRateValue;
        /**
         * Weak reference, so a pending runnable does not keep the activity alive.
         */
        private final WeakReference<Activity> activityReference;
        /**
         * Shadows the outer field with the tags captured at construction.
         */
        private final ArrayList<String> mInitialTags;

        public HeartRateMeasurementEndRunnable(HeartRateScanningMetadata heartRateScanningMetaData, Activity activity, ArrayList<String> mInitialTags) {
            this.heartRateValue = heartRateScanningMetaData;
            activityReference = new WeakReference<Activity>(activity);
            this.mInitialTags = mInitialTags;
        }

        @Override
        public void run() {

            if(startedForResult) {
                Intent intent = new Intent();
                // The rate is cast to int, which truncates: 72.9 becomes 72.
                intent.putExtra(HEART_RATE_MEASUREMENT, (int)heartRateValue.getHeartrate());
                setResult(RESULT_CODE, intent);
            }

            final Activity activity = activityReference.get();

            // The controller gets the showDetails flag, false for its second flag, and the initial
            // tags, then the activity finishes.
            new HeartRate2020MeasurementController(new ContextWrapper(activity), showDetails, false, mInitialTags).handleHeartRateMeasurement(heartRateValue);
            activity.finish();
        }
    }

    private CheckIn createCheckIn() {
        // Tags are added only when present and non-empty, so an empty list leaves the check-in
        // untagged.
        CheckIn checkIn = APIObjectUtils.createCheckInWithCurrentUserId(mActivityDefinition);
        if (mInitialTags != null && !mInitialTags.isEmpty()) {
            checkIn.setTags(mInitialTags);
        }
        return checkIn;
    }

    private void initBackArrow() {


        CenteredCustomFontView arrow = (CenteredCustomFontView) mToolbar.findViewById(R.id.activity_with_fragment_arrow);
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        arrow.setOnClickListener(clickedView -> {
            // While the manual-click flag is set, the frame layout is shown again, the pager is
            // hidden and the flag is cleared before closing.
            if (AppParams.manualClickStatus) {
                mFrameLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                AppParams.setManualClickStatus(false);

            }
            // Without initial tags the caller receives RESULT_OK with an empty intent; with tags
            // the screen closes with no result set.
            if(mInitialTags == null){
                setResult(RESULT_OK,new Intent());
                finish();

            }else{
                 finish();
             
            }
        });
    }

    @Override
    public void onBackPressed() {
        
        // Back behaves like the toolbar arrow: RESULT_OK when there are no tags, otherwise the
        // default back handling followed by clearing the manual-click flag.
        if(mInitialTags == null){
        setResult(RESULT_OK,new Intent());
        finish();

    }else{
        super.onBackPressed();
        AppParams.setManualClickStatus(false);
        }
    }

    /**
     * True from a first-launch start until the tutorial returns RESULT_OK.
     */
    public boolean isShowingTutorial() {
        return mShowingTutorial;
    }

    @Override
    public void showLoading() {
        setLoadingVisible(true);
    }

    @Override
    public void hideLoading() {
        setLoadingVisible(false);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden loader takes no layout space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        loader.setVisibility(visibility);
    }
}
