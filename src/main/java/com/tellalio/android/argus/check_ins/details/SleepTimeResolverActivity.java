/*
 * Shows the screen for a sleep activity definition, which is read from saved state or the launch
 * intent; without one the screen finishes at once. It also opens an info screen while a stored
 * preference flag is unset, colours the toolbar from the definition, and sets up payment and ads.
 * Tapping the manual label swaps the frame layout for a one-page pager holding
 * LogUserActivityFragment, and the back arrow swaps it back or closes the screen. onLogClick turns
 * the fragment's inputs into a CheckIn, adds calories from the profile fetched on each onResume,
 * and hands it to the sync service.
 */
package com.tellalio.android.argus.check_ins.details;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.common.Loadable;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.sleeptime.DefaultOnFragmentClockStartClickHandler;
import com.tellalio.android.sleeptime.FragmentClock;
import com.tellalio.android.sleeptime.info.SleepTimeInfoActivity;
import com.tellalio.android.sleeptime.settings.SleepTimeSettingsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

/**
 * This activity dispatch different method of log into fragment which associated with method
 */

public class SleepTimeResolverActivity extends DisposableActivity
                    implements LogUserActivityFragment.OnLogClickListener,
                               FragmentClock.OnFragmentClockStartClickListener,
                               UserProfileRetriever.UserRetrieveListener, Loadable {

    /**
     * Name of the private SharedPreferences file read in onCreate.
     */
    public static  final String PREF = "Sleeptime_preferences";
    /**
     * Key of the first-run flag; onCreate reads the same literal, and while it is false every
     * creation also starts SleepTimeInfoActivity.
     */
    public static final String PREF_FIRSTTIME_ST = "mSetSleeoTime";
    /**
     * Extra key for the activity definition.
     */
    public static final String EXTRA_ACTIVITY_DEFINITION_KEY = "ACTIVITY DEFINITION";

    /**
     * Used for logging and also given to the pager adapter as its first argument.
     */
    private static final String LOG_TAG = "SleepTimeResolverActivity";
    /**
     * Passed to AdPaymentHelper as its third constructor argument.
     */
    private static final String ST = "ST";


    /**
     * Main view pager.
     */
    private ViewPager mViewPager;

    /**
     * Toolbar that holds the title text and the back arrow looked up in onCreate and
     * initBackArrow.
     */
    private FillingView mToolbar;

    /**
     * Shown and hidden through the Loadable methods at the end of the class.
     */
    private View loader;
    private FrameLayout mFrameLayout;
    private TextView manual;
    /**
     * True while the pager replaces the frame layout; the back arrow uses it to decide between
     * restoring the frame and finishing.
     */
    private boolean manualClickStatus = false;

    private AdsContainer adsContainer;
    private PaymentViewModel paymentViewModel;
    private AdPaymentHelper adPaymentHelper;

    /**
     * Pager adapter.
     */
    private BasicFragmentsViewPagerAdapter userActivityResolverFragmentPager;

    /**
     * Current activity definition.
     */
    private ActivityDefinition mActivityDefinition;

    /**
     * Null until the first onRetrieved after onResume; passed as is to the calorie calculator and
     * the clock handler.
     */
    private UserProfile mUserProfile;

    private DefaultOnFragmentClockStartClickHandler mOnFragmentClockStartClickHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOnFragmentClockStartClickHandler = new DefaultOnFragmentClockStartClickHandler();

        // Saved state is preferred so the definition stored by onSaveInstanceState under the same
        // key survives recreation; the intent extras are used only on a fresh start.
        Bundle extras = savedInstanceState;
        if (extras == null) {
            Intent intent = getIntent();
            if (intent != null) {
                extras = intent.getExtras();
            } else {
                extras = null;
            }
        }

        boolean mSetSleeoTime = false;
        final SharedPreferences sh = getSharedPreferences(PREF, MODE_PRIVATE);
        mSetSleeoTime = sh.getBoolean("mSetSleeoTime", false);

        if (extras != null) {
            mActivityDefinition = extras
                    .getParcelable(EXTRA_ACTIVITY_DEFINITION_KEY);
        }

        // Finishing here skips setContentView and all view and ad setup, so those fields stay
        // null; Android then goes straight to onDestroy, which guards adPaymentHelper.
        if (mActivityDefinition == null) {
            Log.e(LOG_TAG,"Started without activity definition! The activity will force finish...");
            finish();
            return;
        }

        if (mSetSleeoTime == false) {
            startActivity(new Intent(this, SleepTimeInfoActivity.class));
        }


        setContentView(R.layout.activity_sleeptime_activity_resolver);
        // The loader and toolbar ids come from a different R class than the layout's own views.
        loader = findViewById(com.cyvoria.glucosebuddyfree.R.id.loader);
        mViewPager = (ViewPager) findViewById(R.id.view_pager_motion_processor_launcher);
        mToolbar = (FillingView) findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars);
        mFrameLayout = findViewById(R.id.frame_layout);


        mToolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) mToolbar.findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        CharSequence activityTitle = mActivityDefinition.getTitle();

        // Capitalises only the first character and lowercases the rest, so "SLEEP time" becomes
        // "Sleep time".
        String upperCased = String.valueOf(activityTitle.toString().charAt(0)).toUpperCase() +
                activityTitle.toString().substring(1).toLowerCase();
        title.setText(upperCased.toString());
        manual = (TextView) findViewById(R.id.fragment_sleeptime_manual);
        mToolbar.setBackgroundColor(DetailsBackgroundColorResolver.getToolbarColor(mActivityDefinition));
        ColorUtils.setStatusBarColor(this, DetailsBackgroundColorResolver.getStatusBarColorForLollipop(mActivityDefinition),
                DetailsBackgroundColorResolver.getToolbarColor(mActivityDefinition));
        initBackArrow();
        initActionBarMenu();
        // Must run before initAds, because AdPaymentHelper is built with the paymentViewModel
        // created here.
        setUpPaymentViewModel();
        initAds();


    }

    private void setUpPaymentViewModel() {
        paymentViewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
        // The activity is passed in three roles to the UI setup helper.
        new PaymentViewModelUiSetup(paymentViewModel, this, this, this).setup();
    }

    private void initAds() {
        adsContainer = findViewById(R.id.my_ads_container);
        // Needs the view from setContentView, so it cannot run before the layout is set.
        adPaymentHelper = new AdPaymentHelper(adsContainer, this, ST, paymentViewModel);
        adPaymentHelper.initialize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same key onCreate reads back first.
        outState.putParcelable(EXTRA_ACTIVITY_DEFINITION_KEY, mActivityDefinition);
    }

    @Override
    public void onLogClick(LogUserActivityFragment logFragment, View v) {
        CheckIn checkIn = APIObjectUtils.createCheckInWithCurrentUserId(mActivityDefinition);

        // Options are keyed by position, so entry i belongs to valuesDefinition[i]; a position
        // with a null value is skipped and its property left unset.
        Map<Integer, Object> options = logFragment.getOptions();
        ValueDefinition[] valuesDefinition = logFragment.getValueDefinitions();

        if (valuesDefinition != null && valuesDefinition.length > 0) {
            ValueDefinition valueDefinition;
            Object value;
            boolean hasDuration = false;
            boolean hasDate = false;
            boolean hasStart = false;
            for (int i = 0; i < valuesDefinition.length; i++) {
                valueDefinition = valuesDefinition[i];
                value = options.get(i);
                // Date values are stored as epoch milliseconds; the "start" tag additionally
                // enables the end-time computation below.
                if (ValueDefinition.ValueType.DATETIME == valueDefinition
                        .getValueType()) {
                    if (value != null) {
                        checkIn.setProperty(valueDefinition.getTag(),
                                ((Date) value).getTime());
                        // sync time with duration
                        if ("start".equals(valueDefinition.getTag())) {
                            hasStart = true;
                            hasDate = true;
                        } else {
                            hasDate = true;
                        }
                    }
                } else if (ValueDefinition.ValueType.DURATION == valueDefinition
                        .getValueType()) {
                    if (value != null) {
                        // The duration value is divided by 1000 before storing, e.g. 27,000,000
                        // becomes 27000.0; the end calculation multiplies it back by 1000.
                        checkIn.setProperty(valueDefinition.getTag(),
                                ((Number) value).doubleValue() / 1000d);
                        if ("duration".equals(valueDefinition.getTag())) {
                            hasDuration = true;
                        }
                    }
                } else {
                    if (value != null) {
                        checkIn.setProperty(valueDefinition.getTag(), value);
                    }
                }
            }
            // Only when both a "start" and a "duration" tag were set: start 1,000,000 with
            // duration 27000.0 gives end 28,000,000, which also becomes the timestamp.
            if (hasDuration && hasStart) {
                checkIn.setEnd(checkIn.getStart() + (long) (checkIn.getDuration()
                        * 1000.0));
                checkIn.setTimestamp(checkIn.getEnd());
            }
            // Time zone is stored in hours for the default zone at the check-in's timestamp, so
            // daylight saving is reflected; an offset of 3,600,000 ms gives 1.0 and 19,800,000 ms
            // gives 5.5.
            if (hasDate) {
                Calendar calendar = GregorianCalendar
                        .getInstance(Locale.getDefault());
                calendar.setTimeInMillis(checkIn.getTimeStamp());
                long millis = calendar.getTimeInMillis();
                checkIn.setTimeZone(((float) calendar.getTimeZone().getOffset(
                        millis))
                        / DateUtils.HOUR_IN_MILLIS);
            }
        }
        CheckInCaloriesStatisticsCalculator statisticsCalculator = new CheckInCaloriesStatisticsCalculator(
                mUserProfile, mActivityDefinition);
        Float result = statisticsCalculator.computeCalories(mUserProfile,
                checkIn);

        // Calories are set only for a positive result; a null or zero result leaves the CheckIn's
        // calories untouched.
        if (result != null && result > 0) {
            checkIn.setCalories(result);
        }

        // The screen closes right after the check-in is handed to the sync service.
        CheckinSyncServiceAPI.insertCheckin(this, checkIn);
        finish();
    }

    private BasicFragmentsViewPagerAdapter.FragmentDefinition newLogFragmentDefinition() {
        Context context = AppContextProvider.getContext();

        Bundle arguments = new Bundle();
        // The fragment receives the definition under the same extra key this activity uses.
        if (mActivityDefinition != null) {
            arguments.putParcelable(EXTRA_ACTIVITY_DEFINITION_KEY,
                    mActivityDefinition);
        }

        return new BasicFragmentsViewPagerAdapter.FragmentDefinition(
                context.getText(R.string.activity_launcher_log_title),
                LogUserActivityFragment.class, arguments);
    }



    /**
     * The pager holds exactly one page, the log fragment.
     */
    private ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> getFragmentsDefinitions() {
        ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> definitions = new ArrayList<>();

        definitions.add(newLogFragmentDefinition());

        return definitions;
    }

    /**
     * Hides ads and the frame layout, clears the manual label, and shows the pager; the adapter is
     * built once and reused on later taps.
     */
    private View.OnClickListener manualClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (adsContainer != null) {
                adsContainer.setVisibility(View.GONE);
            }

            manualClickStatus = true;
            if (userActivityResolverFragmentPager == null) {
                userActivityResolverFragmentPager = new BasicFragmentsViewPagerAdapter(
                        LOG_TAG, getSupportFragmentManager(),
                        getFragmentsDefinitions());
            }
            mFrameLayout.setVisibility(View.GONE);
            manual.setText("");
            mViewPager.setVisibility(View.VISIBLE);
            mViewPager.setAdapter(userActivityResolverFragmentPager);

        }
    };


    /**
     * Starts the settings screen in a new task.
     */
    private View.OnClickListener settingsClick = view ->{
        Intent intent = new Intent(this, SleepTimeSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    };
    /**
     * Also called from the back arrow to restore the label text that manualClick clears.
     */
    private void initActionBarMenu(){
        manual.setText(R.string.activity_launcher_log_title);
        manual.setOnClickListener(manualClick);
    }


    /**
     * Initialize back button.
     */
    private void initBackArrow() {
        CenteredCustomFontView backArrow = (CenteredCustomFontView) mToolbar
                .findViewById(R.id.activity_with_fragment_arrow);
        // The arrow is drawn as a glyph from the icon map rather than an image.
        backArrow.setText(MaterialDesignIconMap.getInstance()
                .get("arrow_left"));

        // In pager mode the first press returns to the frame layout and shows ads again; only a
        // press outside pager mode finishes.
        backArrow.setOnClickListener(view -> {
            if (manualClickStatus){
                initActionBarMenu();
                mFrameLayout.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
                manualClickStatus = false;
                if (adsContainer != null) {
                    adsContainer.setVisibility(View.VISIBLE);
                }
            }else {
                finish();
            }

        });
    }

    @Override
    public void onFragmentClockStartClick(FragmentClock fragmentClock, long seconds) {
        // Delegates to the shared handler with the application context and whatever profile has
        // been retrieved so far, possibly null.
        mOnFragmentClockStartClickHandler.onFragmentClockStartClick(getApplicationContext(), fragmentClock, seconds, mUserProfile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adPaymentHelper.onResume();
        // A new retriever runs on every resume, so the profile is refreshed each time; the
        // subscription is disposed when the activity is destroyed.
        UserProfileRetriever retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
        disposeOnDestroy(retriever.retrieveCurrentProfile());

    }

    @Override
    protected void onDestroy() {
        // not created when the activity finished early without a definition
        if (adPaymentHelper != null) {
            adPaymentHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The ad helper is paused before the activity's own onPause runs, mirroring onResume's
        // order.
        adPaymentHelper.onPause();
        super.onPause();
    }

    @Override
    public void onRetrieved(UserProfile retrieved) {
        mUserProfile = retrieved;
        // The ad helper receives every retrieved profile so it can react to the current user.
        adPaymentHelper.onUserUpdated(retrieved);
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
    public void setLoadingVisible(boolean isVisible) {
        // GONE removes the loader from layout instead of only hiding it.
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        loader.setVisibility(visibility);
    }
}
