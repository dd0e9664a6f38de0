/*
 * Hosts a three-page pager (map, record, splits) for one tracking session of an activity
 * definition, links a tab layout to it, and attaches a map unless the definition is a workout.
 * Launch data comes from the saved-instance bundle, else the intent extras. If neither yields a
 * definition, it falls back to a copy that onMotionProcessorStart stashed in shared preferences;
 * onMotionProcessorStop clears that copy, and so does a fresh launch that carries a definition.
 * Results from the completion and custom-screen activities are routed to the pager fragments. A
 * STOP extra that arrives while the activity is resumed asks the record page to show its stop
 * dialog.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.MapContainer;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.WindowUtils;
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.SelectedFragmentEventPassingViewPager;
import com.tellalio.matlab.MotionProcessorLocation;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.R;

import java.util.ArrayList;
import java.util.List;

public class MotionProcessorActivity extends AppCompatActivity implements AbstractMotionProcessorFragment.OnMotionProcessorFragmentAction {
    /**
     * Static flag, shared by every instance and readable without one. It is set true in
     * onMotionProcessorStart and false in onMotionProcessorStop.
     */
    public static boolean motionActivityRunning = false;

    public static final String EXTRA_LOG_MOVEMENT = "log_movement";
    public static final String EXTRA_STEP_COUNTER_ENABLED_KEY = "STEP COUNTER ENABLED";
    public static final String EXTRA_GPS_ENABLED_KEY = "GPS ENABLED";
    /**
     * This key is used only for the map flag in shared preferences (written on start, read in the
     * fallback), never as an intent extra.
     */
    private static final String EXTRA_MAP_ENABLED_KEY = "MAP ENABLEd";
    public static final String EXTRA_HEART_RATE_ENABLED_KEY = "HEART RATE ENABLED";
    public static final String EXTRA_ACTIVITY_DEFINITION_KEY = "ACTIVITY DEFINITION";
    public static final String EXTRA_EXERCISES_JSON = "Exercises";
    public static final String EXTRA_EXERCISES = "exercises";
    public static final String EXTRA_EXERCISE_ID = "ExerciseId";
    /**
     * Boolean extra read by handleStopFlag. It is removed once handled, so a later onResume on the
     * same intent does not show the dialog again.
     */
    public static final String EXTRA_STOP = "STOP";

    private static final String LOG_TAG = "MotionProcessorActivity";
    private static final String MOTION_PROCESSOR_FRAGMENT_TAG = "MotionProcessorFragment";
    protected ActivityDefinition activityDefinition;
    @BindView(com.tellalio.android.argus.R.id.activity_main_view_pager) protected SelectedFragmentEventPassingViewPager viewPager;
    @BindView(R.id.container) protected View container;
    @BindView(com.tellalio.android.argus.R.id.activity_motion_processor_settings) protected CenteredCustomFontView settingsButton;
    @BindView(com.tellalio.android.argus.R.id.activity_motion_processor_tab_layout) protected TabLayout tabLayout;

    /**
     * One preferences file holds the stashed session: the definition as JSON plus the flags. It is
     * cleared on stop and on a fresh launch.
     */
    private static final String SHARED_PREFERENCES_NAME = "MotionProcessorActivity";

    private boolean GPSEnabled;
    private boolean stepCounterEnabled;
    private boolean heartRateEnabled;
    private BasicFragmentsViewPagerAdapter basicFragmentsViewPagerAdapter;
    private MyTabSelectedListener myTabSelectedListener;
    private boolean activityOnTop;
    /**
     * Both indexes must match the order in getFragmentsDefinitions: 0 is the map page and 1 is the
     * record page.
     */
    private static final int RECORD_FRAGMENT_ID = 1;
    private static final int MAP_FRAGMENT_POSITION = 0;

    private MapContainer mapContainer;
    /**
     * Both defaults are replaced in onCreate by the negation of WorkoutDetector.isWorkout, so a
     * workout ends with both false.
     */
    private boolean mapEnabled  = true;
    private boolean logMovement = true;
    private SelectedFragmentTabLayoutListener selectedFragmentTabLayoutListener;
    /**
     * Passed only to the map page. It stays true unless the launch that set it passed false.
     */
    private boolean profilePhotoScreen = true;
    /**
     * True when onCreate received a saved bundle. It stops setupDataFromExtras from wiping the
     * stashed session when the activity is recreated.
     */
    private boolean restoredFromSavedState;

    private static final String IS_PROFILE_PHOTO_SCREEN = "IS_PROFILE_PHOTO_SCREEN";

    /**
     * Turns a tab tap into a smooth pager scroll to the same index. Unselect and reselect are
     * ignored.
     */
    private static class MyTabSelectedListener implements TabLayout.OnTabSelectedListener {
        private final ViewPager viewPager;
        public MyTabSelectedListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition(), true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * The superclass keeps the tab indicator in step with swipes; this subclass also tells the
     * pager whether the map page (index 0) is current. The setter must run before the first page
     * change, or onPageSelected dereferences null; setupUi calls it before registering the
     * listener.
     */
    private static class SelectedFragmentTabLayoutListener extends TabLayout.TabLayoutOnPageChangeListener{
        private SelectedFragmentEventPassingViewPager selectedFragmentEventPassingViewPager;
        public SelectedFragmentTabLayoutListener(TabLayout tabLayout){
            super(tabLayout);
        }

        public void setSelectedFragmentEventPassingViewPager(SelectedFragmentEventPassingViewPager selectedFragmentEventPassingViewPager) {
            this.selectedFragmentEventPassingViewPager = selectedFragmentEventPassingViewPager;
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            this.selectedFragmentEventPassingViewPager.setIsMapFragment(position == 0);
        }
    }

    /**
     * This launcher adds the exercise id and, if present, the exercises JSON. It sets neither the
     * log-movement nor the profile-photo extra, so the profile flag falls back to its default of
     * true.
     */
    public static void startActivity(Activity activity, boolean GPSEnabled, boolean heartRateEnabled, boolean stepCountEnabled, String exerciseId, String exercisesJson, ActivityDefinition currentActivityDefinition){
        Intent mpIntent = new Intent(activity, MotionProcessorActivity.class);
        // NEW_TASK lets a non-activity context launch this screen, as start(Context) does.
        // CLEAR_TOP closes any activities above an existing instance in the task.
        mpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        mpIntent.putExtra(EXTRA_GPS_ENABLED_KEY, GPSEnabled);
        mpIntent.putExtra(EXTRA_HEART_RATE_ENABLED_KEY, heartRateEnabled);
        mpIntent.putExtra(EXTRA_STEP_COUNTER_ENABLED_KEY, stepCountEnabled);
        // The cast needs the definition to be Parcelable at runtime. If it is null, onCreate
        // finishes unless preferences hold a stashed copy.
        mpIntent.putExtra(EXTRA_ACTIVITY_DEFINITION_KEY, (Parcelable) currentActivityDefinition);
        mpIntent.putExtra(EXTRA_EXERCISE_ID, exerciseId);
        if(exercisesJson != null) {
            mpIntent.putExtra(EXTRA_EXERCISES_JSON, exercisesJson);
        }
        activity.startActivity(mpIntent);
    }

    /**
     * Launcher that accepts any Context. It sets the same flags but no exercise or profile-photo
     * extras.
     */
    public static void start(Context context,  boolean GPSEnabled, boolean heartRateEnabled, boolean stepCountEnabled, ActivityDefinition currentActivityDefinition) {
        Intent mpIntent = new Intent(context, MotionProcessorActivity.class);
        mpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        mpIntent.putExtra(EXTRA_GPS_ENABLED_KEY, GPSEnabled);
        mpIntent.putExtra(EXTRA_HEART_RATE_ENABLED_KEY, heartRateEnabled);
        mpIntent.putExtra(EXTRA_STEP_COUNTER_ENABLED_KEY, stepCountEnabled);
        mpIntent.putExtra(EXTRA_ACTIVITY_DEFINITION_KEY, (Parcelable) currentActivityDefinition);
        // The extra is written, but onCreate recomputes logMovement from the definition whatever
        // this value is.
        mpIntent.putExtra(EXTRA_LOG_MOVEMENT, !WorkoutDetector.isWorkout(currentActivityDefinition));
        context.startActivity(mpIntent);
    }

    public static void startActivity(Activity activity, boolean GPSEnabled, boolean heartRateEnabled, boolean stepCountEnabled, boolean isProfilePhotoScreen, ActivityDefinition currentActivityDefinition){
        Intent mpIntent = new Intent(activity, MotionProcessorActivity.class);
        mpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        mpIntent.putExtra(EXTRA_GPS_ENABLED_KEY, GPSEnabled);
        mpIntent.putExtra(EXTRA_HEART_RATE_ENABLED_KEY, heartRateEnabled);
        mpIntent.putExtra(EXTRA_STEP_COUNTER_ENABLED_KEY, stepCountEnabled);
        mpIntent.putExtra(EXTRA_ACTIVITY_DEFINITION_KEY, (Parcelable) currentActivityDefinition);
        mpIntent.putExtra(EXTRA_LOG_MOVEMENT, !WorkoutDetector.isWorkout(currentActivityDefinition));
        // Of the three launchers, only this one sets the profile-photo flag explicitly.
        mpIntent.putExtra(IS_PROFILE_PHOTO_SCREEN, isProfilePhotoScreen);
        activity.startActivity(mpIntent);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowUtils.addKeyguardFlags(this.getWindow());
    }

    @Override
    public void onDetachedFromWindow() {
        WindowUtils.clearKeyguardFlags(this.getWindow());
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDestroy() {
        if (basicFragmentsViewPagerAdapter != null) {
            basicFragmentsViewPagerAdapter.onDestroy();
        }

        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(myTabSelectedListener);
        }

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(selectedFragmentTabLayoutListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a fragment calls startActivityForResult, FragmentActivity stores the fragment's
        // index in the upper 16 bits. Keeping only the low 16 bits lets codes match either way:
        // (0x20000 | REQUEST_CODE) & 0xffff equals REQUEST_CODE.
        int requestCodeTypeToComapre = 0xffff & requestCode;
        // The social data goes only to the first page whose getItem is non-null, cast to
        // AbstractMotionProcessorFragment. This assumes a successful result always carries extras.
        if(requestCodeTypeToComapre == CompletionActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK){
            // pass the share result to the first available fragment

            for(int i = 0; i < basicFragmentsViewPagerAdapter.getCount(); i++){
                Fragment fragment = basicFragmentsViewPagerAdapter.getItem(i);
                if (fragment != null){
                    ((AbstractMotionProcessorFragment )fragment).onCompletionFragmentSuccess((CheckInSocialDataBundle) data.getExtras().getParcelable("CHECKIN_SOCIAL_DATA_KEY"));
                    break;
                }
            }
        }

        if(requestCodeTypeToComapre == SelectCustomGpsScreensActivity.REQUEST_CUSTOM_GPS_SCREEN && resultCode == Activity.RESULT_OK){
            // With no layout extra, the default tab_custom_gps_3 is used. Every page that is an
            // AbstractMotionProcessorFragment switches to it.
            int targetLayoutResId = data.getIntExtra("REQUEST_CUSTOM_GPS_SCREEN_LAYOUT_ID", com.tellalio.android.argus.R.layout.tab_custom_gps_3);
            for(int i = 0; i < basicFragmentsViewPagerAdapter.getCount(); i++){
                Fragment fragment = basicFragmentsViewPagerAdapter.getItem(i);
                if (fragment instanceof AbstractMotionProcessorFragment) {
                    ((AbstractMotionProcessorFragment) fragment).changeLayout(targetLayoutResId);
                }
            }
        }
        // Every result, including those handled above, is also passed to the fragment on the
        // current page.
        Fragment fragment = basicFragmentsViewPagerAdapter.getItem(viewPager.getCurrentItem());
        if(fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // Only a raw, unmasked code of exactly 1 is kept from the superclass. Every other code
        // also goes through FragmentActivity's own dispatch.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewMotionProcessorLocations(MotionProcessorLocation[] motionProcessorLocations) {
        // Only the first element is used, so an empty array throws ArrayIndexOutOfBoundsException.
        // A MapContainer is obtained through newInstance if this activity has none yet, for
        // example for a workout, where setupUi never creates one.
        if (mapContainer == null) mapContainer = MapContainer.newInstance();
        mapContainer.addNewPoint(motionProcessorLocations[0]);
    }

    /**
     * Center map camera on the last added location.
     */
    public void centerOnMyLocation(boolean animate) {
        // The same lazy creation as above, so calling this before setupUi or for a workout does
        // not dereference null.
        if (mapContainer == null) mapContainer = MapContainer.newInstance();
        mapContainer.moveCameraToNewPlace(animate, true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent; the intent extras are read only when the bundle is
        // null, on first creation.
        Bundle argData = savedInstanceState;
        restoredFromSavedState = savedInstanceState != null;
        if (argData == null && getIntent() != null) {
            argData = getIntent().getExtras();
        }
        setupDataFromExtras(argData);
        // This does something only when the bundle gave no definition.
        setupActivityDefinitionData();
        // No definition from the bundle or from preferences: the activity finishes and no views
        // are inflated or bound.
        if(activityDefinition == null){
           Log.e(LOG_TAG,"Started without activity definition! The activity will force finish...");
           finish();
           return;
        }
        // This overrides any map flag read from preferences: workouts get no map and no movement
        // logging.
        mapEnabled  = !WorkoutDetector.isWorkout(activityDefinition);
        logMovement = !WorkoutDetector.isWorkout(activityDefinition);
        setupUi();
    }

    private void setupUi() {
        setContentView(com.tellalio.android.argus.R.layout.activity_motion_processor);
        ButterKnife.bind(this);
        int colorResId = activityDefinition.getIconColor();
        // An int whose alpha byte is zero would paint a transparent background, so it becomes
        // white. For example, 0x00336699 & 0xFF000000 is 0, giving white, while 0xFF336699 is
        // kept.
        if ((colorResId & 0xff_00_00_00) == 0) {
            colorResId = Color.WHITE;
        }
        container.setBackgroundColor(colorResId);

        Toolbar toolbar = (Toolbar) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_main);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ColorUtils.setStatusBarColor(this, Color.BLACK);

        Log.v(LOG_TAG, "No MotionProcessorFragment. Creating new one...");
        settingsButton.setText(ArgusIconMap.getInstance().get("FB-maschine"));
        settingsButton.setTextColor(Color.WHITE);
        settingsButton.setOnClickListener(v -> {
            SelectCustomGpsScreensActivity.startActivityFoResult(MotionProcessorActivity.this, activityDefinition);
        });
        // Unselected tabs use white with alpha 0x4d (77 of 255, about 30% opacity); the selected
        // tab is opaque white.
        tabLayout.setTabTextColors(0x4dffffff, Color.WHITE);

        // With a limit of 3 and only three pages, every page stays created once the pager has
        // built it.
        viewPager.setOffscreenPageLimit(3);
        basicFragmentsViewPagerAdapter = new BasicFragmentsViewPagerAdapter(MOTION_PROCESSOR_FRAGMENT_TAG,getSupportFragmentManager(), getFragmentsDefinitions());
        viewPager.setAdapter(basicFragmentsViewPagerAdapter);
        // select the record page once, then go back to the map page
        viewPager.setCurrentItem(RECORD_FRAGMENT_ID, false);
        viewPager.setCurrentItem(MAP_FRAGMENT_POSITION, false);

        selectedFragmentTabLayoutListener = new SelectedFragmentTabLayoutListener(tabLayout);
        selectedFragmentTabLayoutListener.setSelectedFragmentEventPassingViewPager(viewPager);
        myTabSelectedListener = new MyTabSelectedListener(viewPager);
        // Swipes update the tabs and the map flag; tab taps move the pager. Both listeners are
        // removed in onDestroy.
        viewPager.addOnPageChangeListener(selectedFragmentTabLayoutListener);
        tabLayout.addOnTabSelectedListener(myTabSelectedListener);
        tabLayout.setupWithViewPager(viewPager);

        if (mapEnabled) {
            // A map is attached only for non-workout definitions, since onCreate set mapEnabled
            // from WorkoutDetector just before this call.
            mapContainer = MapContainer.newInstance();
            mapContainer.setActivityDefinition(activityDefinition);
            mapContainer.attachMapFragment(getSupportFragmentManager(), false, this);
        }
        // Workouts hide the toolbar and replace the icon-colour background set above with white.
        if(WorkoutDetector.isWorkout(activityDefinition)){
            toolbar.setVisibility(View.GONE);
            container.setBackgroundColor(Color.WHITE);
        }
    }

    private void setupActivityDefinitionData() {
        // Restores the session stashed by onMotionProcessorStart when no definition came in with
        // the launch. Missing flags default to false. If parsing fails, the definition stays null
        // and onCreate finishes.
        if (activityDefinition == null) {
            SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
            if (prefs.contains(EXTRA_ACTIVITY_DEFINITION_KEY)) {
                ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
                String rawData = prefs.getString(EXTRA_ACTIVITY_DEFINITION_KEY, null);
                if (rawData != null) {
                    try {
                        activityDefinition = objectMapper.readValue(rawData, ActivityDefinition.class);
                        GPSEnabled = prefs.getBoolean(EXTRA_GPS_ENABLED_KEY, false);
                        heartRateEnabled = prefs.getBoolean(EXTRA_HEART_RATE_ENABLED_KEY, false);
                        stepCounterEnabled = prefs.getBoolean(EXTRA_STEP_COUNTER_ENABLED_KEY, false);
                        // onCreate overwrites this value immediately after this method returns.
                        mapEnabled =  prefs.getBoolean(EXTRA_MAP_ENABLED_KEY, false);
                    } catch (Throwable throwable) {
                        Log.e(LOG_TAG, "Could not read state from shared preferences!", throwable);
                    }
                }
            }
        }
    }

    /**
     * Flags missing from the bundle default to true here, unlike the false defaults of the
     * preferences fallback.
     */
    private void setupDataFromExtras(Bundle argData) {
        if (argData != null) {
            activityDefinition = argData.getParcelable(EXTRA_ACTIVITY_DEFINITION_KEY);
            GPSEnabled = argData.getBoolean(EXTRA_GPS_ENABLED_KEY, true);
            stepCounterEnabled = argData.getBoolean(EXTRA_STEP_COUNTER_ENABLED_KEY, true);
            heartRateEnabled = argData.getBoolean(EXTRA_HEART_RATE_ENABLED_KEY, true);
            profilePhotoScreen = argData.getBoolean(IS_PROFILE_PHOTO_SCREEN, true);

            // A fresh launch with a definition discards any earlier stash, so it cannot be
            // restored later. On recreation the stash is kept, because the session may still be
            // running.
            if (activityDefinition != null && !restoredFromSavedState) {
                // also clean past local data
                SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
                prefs.edit().clear().apply();
            }
        }

    }

    @NonNull
    protected List<BasicFragmentsViewPagerAdapter.FragmentDefinition> getFragmentsDefinitions() {
        List<BasicFragmentsViewPagerAdapter.FragmentDefinition> definitions = new ArrayList<>();
        definitions.add(newMapGpsFragmentDefinition());
        definitions.add(newMotionProcessorFragment());
        definitions.add(newSplitFragment());
        return definitions;
    }

    private BasicFragmentsViewPagerAdapter.FragmentDefinition newMapGpsFragmentDefinition(){
        return  new BasicFragmentsViewPagerAdapter.FragmentDefinition(
                AppContextProvider.getContext().getString(com.tellalio.android.argus.R.string.activity_tracking_title_map_fragment),
                MapGpsFragment.class,
                createMapGpsFragmentArguments());
    }

    private BasicFragmentsViewPagerAdapter.FragmentDefinition newMotionProcessorFragment(){
        return  new BasicFragmentsViewPagerAdapter.FragmentDefinition(
                AppContextProvider.getContext().getString(com.tellalio.android.argus.R.string.activity_tracking_title_record_fragment),
                MotionProcessorFragment.class,
                createArguments()
        );
    }

    private BasicFragmentsViewPagerAdapter.FragmentDefinition newSplitFragment() {
        return  new BasicFragmentsViewPagerAdapter.FragmentDefinition(
                AppContextProvider.getContext().getString(com.tellalio.android.argus.R.string.activity_tracking_title_split_fragment),
                SplitsFragment.class,
                createArguments()
        );
    }

    private Bundle createMapGpsFragmentArguments() {
        // The map page gets the shared arguments plus the profile-photo flag. Each call builds a
        // fresh bundle, so this key reaches only the map page.
        Bundle arguments = createArguments();
        arguments.putBoolean(IS_PROFILE_PHOTO_SCREEN, profilePhotoScreen);
        return arguments;
    }


    @NonNull
    protected Bundle createArguments() {
        Bundle arguments = new Bundle();
        if (this.activityDefinition != null) {
            arguments.putParcelable(EXTRA_ACTIVITY_DEFINITION_KEY, activityDefinition);
            arguments.putBoolean(EXTRA_GPS_ENABLED_KEY, GPSEnabled);
            arguments.putBoolean(EXTRA_STEP_COUNTER_ENABLED_KEY, stepCounterEnabled);
            arguments.putBoolean(EXTRA_HEART_RATE_ENABLED_KEY, heartRateEnabled);
            arguments.putBoolean(EXTRA_LOG_MOVEMENT, logMovement);
        }
        return arguments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.activityOnTop = true;
        // Handles a STOP extra still on the current intent. onNewIntent runs before onResume when
        // the activity is paused, so a STOP delivered then is handled here.
        handleStopFlag(getIntent());
    }

    @Override
    protected void onPause() {
        this.activityOnTop = false;
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleStopFlag(intent);
    }

    private void handleStopFlag(Intent intent) {
        // Handled only while resumed; otherwise the extra stays on the intent until onResume.
        if (activityOnTop && intent != null && intent.getBooleanExtra(EXTRA_STOP, false)) {
            intent.removeExtra(EXTRA_STOP);
            // Index 1 is the record page, which is cast to AbstractMotionProcessorFragment.
            AbstractMotionProcessorFragment motionProcessorFragment = (AbstractMotionProcessorFragment) basicFragmentsViewPagerAdapter.getItem(1/*record fragment*/);
            if(motionProcessorFragment != null) {
                motionProcessorFragment.showStopArgusMotionProcessorDialog();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_GPS_ENABLED_KEY, GPSEnabled);
        outState.putBoolean(EXTRA_STEP_COUNTER_ENABLED_KEY, stepCounterEnabled);
        outState.putBoolean(EXTRA_HEART_RATE_ENABLED_KEY, heartRateEnabled);
        outState.putParcelable(EXTRA_ACTIVITY_DEFINITION_KEY, activityDefinition);
    }

    @Override
    public void onBackPressed() {
        Toast toast = ToastUtils.makeInfoToast(this, getString(com.tellalio.android.argus.R.string.toast_activity_in_progress_please_finish_to_exit), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onMotionProcessorStart(AbstractMotionProcessorFragment motionProcessorFragment) {
        Log.d(LOG_TAG, "motion processor start");
        motionActivityRunning = true;
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor preEdit = prefs.edit();
        ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
        try {
            String rawData = objectMapper.writeValueAsString(activityDefinition);
            preEdit.putString(EXTRA_ACTIVITY_DEFINITION_KEY, rawData);
            preEdit.putBoolean(EXTRA_GPS_ENABLED_KEY, GPSEnabled);
            preEdit.putBoolean(EXTRA_HEART_RATE_ENABLED_KEY, heartRateEnabled);
            preEdit.putBoolean(EXTRA_STEP_COUNTER_ENABLED_KEY, stepCounterEnabled);
            preEdit.putBoolean(EXTRA_MAP_ENABLED_KEY, mapEnabled);
        } catch (Throwable error) {
            Log.e(LOG_TAG, "Could not stash state to shared preferences!", error);
        }
        preEdit.apply();
    }

    @Override
    public void onMotionProcessorStop(AbstractMotionProcessorFragment motionProcessorFragment) {
        Log.d(LOG_TAG, "motion processor stop");
        motionActivityRunning = false;
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    public void setForceLock(boolean forceLock) {
        // One flag locks pager swiping and map gestures together: true disables both, false
        // re-enables both.
        viewPager.setForceLocked(forceLock);
        if (mapContainer == null) mapContainer = MapContainer.newInstance();
        mapContainer.setAllGesturesEnabled(!forceLock);
    }
}
