/*
 * Hosts the screen where a user either logs a finished activity by hand or starts recording one,
 * for one ActivityDefinition passed in as an intent extra. The static start methods build the
 * intent. onCreate reads the definition back, from saved state first and then from the intent
 * extras, and finishes at once if it is absent; otherwise it builds a pager with an optional
 * Record tab followed by a Log tab. The fragments call back into onLogClick, which turns the
 * entered values into a CheckIn and queues it for sync, or into onRecordClick, which hands off to
 * a recorder; both then finish this screen. The user profile arrives asynchronously through
 * onRetrieved.
 */
package com.tellalio.android.argus.check_ins.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.BaseApplication;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.ValueDefinition;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.gps.MotionProcessorActivity;
import com.tellalio.android.argus.check_ins.gps.WorkoutDetector;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.multimodule.ExerciseAPIProvider;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.WindowUtils;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter;
import com.tellalio.android.argus.view.ViewPagerTabView;
import com.tellalio.android.movementmonitor.impl.MovementMonitorService;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

/**
 * An activity with two tabs: Log and Record (if the activity supports recording).
 * Uses {@link LogUserActivityFragment} and {@link RecordUserActivityFragment}
 * which realise the log/record logic, respectively
 */
public class UserActivityResolverActivity extends DisposableActivity
        implements LogUserActivityFragment.OnLogClickListener, RecordUserActivityFragment.OnRecordClickListener,
                    UserProfileRetriever.UserRetrieveListener {

    /* ----------------- */
    /* --- Constants --- */
    /* ----------------- */

    public static final String EXTRA_TAB_KEY = "TAB";

    /**
     * Values of EXTRA_TAB_KEY that handleIntent recognises; start maps the tab argument "log" to
     * the first and any other non-null string to the second.
     */
    public static final String EXTRA_TAB_VALUE_LOG = "LOG";
    public static final String EXTRA_TAB_VALUE_RECORD = "RECORD";

    private static final String LOG_TAG = "MotionProcessorLauncherActivity";

    /**
     * Key under which the definition travels in the start intent, in saved instance state and in
     * the Log fragment's arguments; onCreate finishes the activity if nothing is found under it.
     */
    public final static String EXTRA_ACTIVITY_DEFINITION_KEY = "ACTIVITY DEFINITION";

    /* ----------------------- */
    /* --- Static methods  --- */
    /* ----------------------- */

    public static void start(final Context context, final ActivityDefinition activityDefinition, final Bundle activityBuilderBundle, String tab){
        // FLAG_ACTIVITY_NEW_TASK lets the caller launch from a context that is not an activity.
        final Intent intent = createStartIntent(context, activityDefinition);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (tab != null) {
            // Only the exact lowercase string "log" picks the Log tab, so for example "Log" or
            // "record" both become EXTRA_TAB_VALUE_RECORD.
            intent.putExtra(EXTRA_TAB_KEY, "log".equals(tab) ? EXTRA_TAB_VALUE_LOG : EXTRA_TAB_VALUE_RECORD);
        }
        start(context,  activityBuilderBundle, intent);
    }

    public static void start(Context context, ActivityDefinition activityDefinition, OptionsFragment fragment, UserProfile userProfile) {
        // No options bundle and no tab extra are passed on this path; the intent is built from the
        // fragment's host activity, while the given context launches it.
        final Bundle activityBuilderBundle = null;
        final Intent intent = createStartIntent(fragment.getActivity(), activityDefinition);
        start(context, activityBuilderBundle, intent);
    }

    /* ------------------------ */
    /* --- Static functions --- */
    /* ------------------------ */

    private static void start(final Context context, final Bundle activityBuilderBundle, final Intent intent) {
        // Both public start overloads funnel through here with their intent and optional bundle,
        // which may be null.
        ContextUtils.startActivity(context, intent, activityBuilderBundle);
    }

    private static Intent createStartIntent(final Context context, final Parcelable activityDefinition) {
        final Intent intent = new Intent(context, UserActivityResolverActivity.class);
        // The definition goes in as a Parcelable so onCreate can read it back with getParcelable
        // under the same key.
        intent.putExtra(EXTRA_ACTIVITY_DEFINITION_KEY, activityDefinition);
        return intent;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with onDetachedFromWindow, so the keyguard flags only apply while this window is
        // attached.
        WindowUtils.addKeyguardFlags(getWindow());
    }

    @Override
    public void onDetachedFromWindow() {
        // Mirrors onAttachedToWindow in reverse order: flags are cleared first, then the
        // superclass runs.
        WindowUtils.clearKeyguardFlags(getWindow());
        super.onDetachedFromWindow();
    }

    /* ------------ */
    /* -- fields -- */
    /* ------------ */

    private ActivityDefinition activityDefinition;
    /**
     * Assigned in onCreate only after a definition is found; they stay null if the activity
     * finished early, which handleIntent checks before use.
     */
    private ViewPager viewPager;
    private ViewPagerTabView viewPagerTabView;

    /* ------------------- */
    /* --- Constructor --- */
    /* ------------------- */

    public UserActivityResolverActivity() {
    }

    /* --------------------- */
    /* --- lifecycle --- */
    /* --------------------- */

    private UserProfile userProfileRetrieved;

    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        final UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // Profile retrieval starts before anything else, and its subscription is disposed with the
        // activity; the result reaches userProfileRetrieved through onRetrieved, so every reader
        // of that field must allow null.
        disposeOnDestroy(userProfileRetriever.retrieveCurrentProfile());

        Bundle bundle = savedInstanceState;

        // Saved state wins over the intent: after a recreation, the definition stored by
        // onSaveInstanceState is used, and on a first launch the intent extras are read.
        if (bundle == null) {
            bundle = (getIntent() != null)  ? getIntent().getExtras()   : null;
        }

        if (bundle != null) {
            activityDefinition = bundle.getParcelable(EXTRA_ACTIVITY_DEFINITION_KEY);
        }

        boolean shouldFinishActivity = false;

        if(activityDefinition == null) {
            Log.i(LOG_TAG, "Started without activity definition! The activity will force finish...");
            shouldFinishActivity = true;
        }

        // Returning right after finish keeps the rest of onCreate, which dereferences
        // activityDefinition, from running.
        if(shouldFinishActivity) {
            finish();
            return;
        } else {
            setContentView(R.layout.activity_user_activity_resolver);
        }

        final TextView title = (TextView) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title);
        final Toolbar toolbar = (Toolbar) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_main);
        viewPager = (ViewPager) findViewById(R.id.view_pager_motion_processor_launcher);
        viewPagerTabView = (ViewPagerTabView) findViewById(R.id.view_pager_tab_view_motion_processor_launcher);

        String text = activityDefinition.getTitle();
        if (text == null){
            // Falls back to the definition's type in upper case when it has no title; for example,
            // type "running" shows as "RUNNING" under an English default locale.
            text = activityDefinition.getType().toUpperCase(Locale.getDefault());
        }

        title.setText(text);

        setSupportActionBar(toolbar);

        final int controlColor = ContextCompat.getColor(this, R.color.white);

        // The back arrow uses white for both control colours, with the definition's icon colour as
        // the third argument.
        Drawable backIconDrawable = new TintDrawableHelper(this).getControlDrawable(controlColor, controlColor,
                activityDefinition.getIconColor(), R.drawable.abc_ic_ab_back_material);

        toolbar.setNavigationIcon(backIconDrawable);

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // getFragmentsDefinitions reads viewPagerTabView, so the views must be found before this
        // call; the profile only reaches the Log tab if onRetrieved has already run by now.
        BasicFragmentsViewPagerAdapter viewPagerAdapter = new BasicFragmentsViewPagerAdapter(LOG_TAG,
                getSupportFragmentManager(), getFragmentsDefinitions());
        viewPager.setAdapter(viewPagerAdapter);
        viewPagerTabView.setViewPager(viewPager);

        final int toolbarColor = DetailsBackgroundColorResolver.getToolbarColor(activityDefinition);
        toolbar.setBackgroundColor(toolbarColor);
        viewPagerTabView.setBackgroundColor(toolbarColor);

        ColorUtils.setStatusBarColor(this, DetailsBackgroundColorResolver.getStatusBarColorForLollipop(activityDefinition),
                DetailsBackgroundColorResolver.getToolbarColor(activityDefinition));

        // Tab selection runs only after the adapter is set, because handleIntent selects nothing
        // when there is no adapter or it is empty.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running instance can switch tabs again; the definition is not reread
        // here.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null){
            return;
        }

        // The tab extra is removed after handling, whether or not a page was selected, so the same
        // intent does not reselect a tab later.
        if (intent.hasExtra(EXTRA_TAB_KEY)) {
            final PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;

            if (adapter != null && adapter.getCount() > 0) {
                final String tempTabValue = intent.getStringExtra(EXTRA_TAB_KEY);

                if (EXTRA_TAB_VALUE_RECORD.equals(tempTabValue)) {
                    // Index 0 is the Record tab when shouldAddRecordTab is true; otherwise it is
                    // the Log tab, which is then the only page.
                    viewPager.setCurrentItem(0, true);
                } else if (EXTRA_TAB_VALUE_LOG.equals(tempTabValue)) {
                    // With two pages this gives index 1, the Log tab; with one page it also gives
                    // 1, and ViewPager clamps indexes past the last page.
                    viewPager.setCurrentItem(Math.max(1, adapter.getCount()), true);
                }
            }
            intent.removeExtra(EXTRA_TAB_KEY);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is consumed here without reaching the superclass; every other code is
        // passed on.
        switch (requestCode) {
            case 1: break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that onCreate can recover the definition from savedInstanceState after the
        // activity is recreated.
        outState.putParcelable(EXTRA_ACTIVITY_DEFINITION_KEY, activityDefinition);
    }

    /* ---------------------- */
    /* --- implementation --- */
    /* ---------------------- */
    @Override
    public void onLogClick(LogUserActivityFragment logUserActivityFragment, View view) {
        // The check-in starts from the definition and the current user id; the entered values are
        // layered on top below.
        final CheckIn checkIn = APIObjectUtils.createCheckInWithCurrentUserId(activityDefinition);

        // options is keyed by each definition's position in the array, so i must advance once per
        // definition; a missing key yields null and that value is skipped.
        final Map<Integer, Object>  options = logUserActivityFragment.getOptions();
        final ValueDefinition[]  definitions = logUserActivityFragment.getValueDefinitions();
        if (definitions != null && definitions.length > 0) {
            int i = 0;
            boolean hasDuration = false;
            boolean hasDate = false;
            boolean hasStart = false;
            for (ValueDefinition definition : definitions) {
                Object value = options.get(i);
                if (ValueDefinition.ValueType.DATETIME == definition.getValueType()) {
                    if (value != null) {
                        hasDate = true;
                        // DATETIME values are stored as epoch milliseconds; a non-null value under
                        // the tag "start" marks that the check-in has a start time.
                        checkIn.setProperty(
                                definition.getTag(),
                            ((Date)value).getTime()
                        );
                        if ("start".equals(definition.getTag())){
                            hasStart = true;
                        }
                    }
                } else if (ValueDefinition.ValueType.DURATION == definition.getValueType()) {
                    if (value != null) {
                        // DURATION values arrive in milliseconds and are stored in seconds; for
                        // example, 1800000 becomes 1800.0. Only the tag "duration" counts for the
                        // duration check below.
                        checkIn.setProperty(
                                definition.getTag(),
                                    (Double)(((Number)value).doubleValue()/1000.0)
                        );
                        if ("duration".equals(definition.getTag())){
                            hasDuration = true;
                        }
                    }
                } else if (value != null) {
                    // Values of any other type are stored as they are.
                    checkIn.setProperty(definition.getTag(), value);
                }
                ++i;
            }

            // A check-in without a "duration" value is rejected with a toast unless its type is
            // weight or blood pressure; the screen stays open so the user can correct it.
            if (!hasDuration && !checkIn.getType().equalsIgnoreCase("weight") && !checkIn.getType().equalsIgnoreCase("bloodpressure")) {
                Toast.makeText(UserActivityResolverActivity.this, "Please enter the duration of your workout.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (hasDuration && hasStart){
                // The end is converted back to milliseconds: for example, start 1000000 with
                // duration 1800.0 gives end 2800000, and the timestamp is set to that end.
                checkIn.setEnd(checkIn.getStart() + (long)(checkIn.getDuration() * 1000));
                checkIn.setTimestamp(checkIn.getEnd());
            }
            //calculate timezone and put as timezone.
            if (hasDate){
                // The calendar uses the default time zone, and the offset in effect at the
                // timestamp is turned from milliseconds into fractional hours, so 19800000 gives
                // 5.5 and -16200000 gives -4.5.
                final Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
                calendar.setTimeInMillis(checkIn.getTimeStamp());
                long when = calendar.getTimeInMillis();
                final float timeZone = (float)calendar.getTimeZone().getOffset(when)/3600000.0f;
                checkIn.setTimeZone(timeZone);
            }
        }

        // Calories come from the profile, which may still be null, and the finished check-in; only
        // a positive result is stored.
        Float calories = new CheckInCaloriesStatisticsCalculator(userProfileRetrieved, activityDefinition).computeCalories(userProfileRetrieved, checkIn);
        if(calories != null && calories > 0.0f) {
            checkIn.setCalories(calories);
        }

        // Weight entries must carry a primary "value". That value is also copied into the profile
        // with the current time as its timestamp and written to the repository, but only if the
        // profile has arrived.
        if (checkIn.containsProperty("type") && checkIn.getProperty("type").toString().equalsIgnoreCase("weight")){
            if (checkIn.getPrimaryValues().get("value") == null) {
                Toast.makeText(UserActivityResolverActivity.this, "Body weight cannot be empty.", Toast.LENGTH_SHORT).show();
                return;
            }
            final UserProfile profile = userProfileRetrieved;
            if (profile != null) {
                profile.setWeight(Double.valueOf(checkIn.getPrimaryValues().get("value").toString()));
                profile.setWeightTimestamp(System.currentTimeMillis());
                TestProfileRepositoryImpl.INSTANCE.updateUser(userProfileRetrieved);
            }
        }

        // Queued for sync only after every check passes; any early return above inserts nothing
        // and keeps the screen open.
        CheckinSyncServiceAPI.insertCheckin(this, checkIn);

        finish();
    }

    /**
     * Sends an app event labelled with the chosen selection, first filling
     * MovementMonitorService's shared static context with the application context if it is still
     * empty.
     */
    private void logFacebookEvent(String label) {
        if (MovementMonitorService.context == null)
        {
            MovementMonitorService.context = getApplicationContext();
        }

        if(MovementMonitorService.context != null)
        {
            // Log 'Workout started' event
            AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(MovementMonitorService.context);
            Bundle parameters = new Bundle();
            parameters.putString("Selection", label);
            appEventsLogger.logEvent("Tab2 Start Workout - Selection", parameters);
        }
    }
    @Override
    public void onRecordClick(RecordUserActivityFragment recordUserActivityFragment, View button, boolean showCountdownOverlay) {
        // The cast requires the application object to be a BaseApplication.
        final BaseApplication application = (BaseApplication) (getApplicationContext());
        final ExerciseAPIProvider exercisesProvider = application.getExercisesProvider();

        // Workout definitions go to the exercise logger with an empty list when the application
        // provides one. Anything else, or a workout with no provider, goes to
        // MotionProcessorActivity with the sensor choices read from the record fragment.
        if(WorkoutDetector.isWorkout(activityDefinition) && exercisesProvider != null) {
            exercisesProvider.provide(this).startExerciseLogger(new ArrayList<Parcelable>(), showCountdownOverlay);
            finish();
        } else {
            MotionProcessorActivity.startActivity(UserActivityResolverActivity.this, recordUserActivityFragment.isGPSEnabled(),
                    recordUserActivityFragment.isHeartRateEnabled(), recordUserActivityFragment.isStepCounterEnabled(), showCountdownOverlay, activityDefinition);
            finish();
        }
    }

    @Override
    public void onRecordClick(RecordUserActivityFragment recordUserActivityFragment, View button) {
        // The two-argument callback always asks for the countdown overlay.
        onRecordClick(recordUserActivityFragment, button, true);
    }

    private BasicFragmentsViewPagerAdapter.FragmentDefinition newRecordFragmentDefinition() {
        final Context context = AppContextProvider.getContext();
        final Class<? extends Fragment> fragmentClass = RecordUserActivityFragment.class;
        final Bundle fragmentArguments = new Bundle();
        if (activityDefinition != null) {
            // Same key string as EXTRA_ACTIVITY_DEFINITION_KEY; the record fragment is given no
            // profile.
            fragmentArguments.putParcelable("ACTIVITY DEFINITION", activityDefinition);
        }
        return new BasicFragmentsViewPagerAdapter.FragmentDefinition(context.getText(R.string.activity_launcher_record_title), fragmentClass, fragmentArguments);
    }

    /**
     * Returns true if we should display the "Record" tab.
     * @return true if we should display the "Record" tab.
     */
    private boolean shouldAddRecordTab() {
        // A Record tab is offered when the definition supports step counting, GPS or timing alone.
        return activityDefinition.isStepCounterAvailable() || activityDefinition.isGPSAvailable() || activityDefinition.isTimeOnly();
    }

    private BasicFragmentsViewPagerAdapter.FragmentDefinition newLogFragmentDefinition() {
        final Context context = AppContextProvider.getContext();
        final Class<? extends Fragment> fragmentClass = LogUserActivityFragment.class;
        final Bundle fragmentArguments = new Bundle();
        if (activityDefinition != null) {
            fragmentArguments.putParcelable(EXTRA_ACTIVITY_DEFINITION_KEY, activityDefinition);
            // The profile is passed under "USER PROFILE" only if it was retrieved before the tabs
            // were built.
            if(userProfileRetrieved != null) {
                fragmentArguments.putParcelable("USER PROFILE", userProfileRetrieved);
            }
        }
        return new BasicFragmentsViewPagerAdapter.FragmentDefinition(
                context.getText(R.string.activity_launcher_log_title),
                fragmentClass,
                fragmentArguments
        );
    }

    private ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> getFragmentsDefinitions() {
        final ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> fragmentDefinitionArrayList = new ArrayList<>();
        // Record goes first when present, so the Log tab sits at index 1 with two tabs or at index
        // 0 alone. Without a Record tab the tab strip is hidden, since there is nothing to switch
        // between.
        if (shouldAddRecordTab()) {
            fragmentDefinitionArrayList.add(newRecordFragmentDefinition());
        } else if (viewPagerTabView != null) {
            viewPagerTabView.setVisibility(View.GONE);
        }

        fragmentDefinitionArrayList.add(newLogFragmentDefinition());

        return fragmentDefinitionArrayList;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Stores the profile for onLogClick to use later; tabs that are already built keep the
        // arguments they were given.
        userProfileRetrieved = userProfile;
    }
}
