/*
 * Lets the user pick a meal slot (breakfast, lunch, dinner or snack) and a date, then copies the
 * food items passed in the launching intent into that day's consumed-calories check-in. onCreate
 * reads the items and the starting meal name from the intent, highlights the matching radio
 * button, and starts a profile retrieval whose callback adds the date option through
 * SettingsHelper. Tapping save binds CheckInsSyncService. Once it connects, copyMealData queries
 * that day's "consumedcalories" check-ins, and the query listener either reuses the first result
 * or creates a new check-in. The listener then merges the items under the chosen meal key, hands
 * the check-in to CheckinSyncServiceAPI and finishes.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CopyMealActivity extends AppCompatActivity implements OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {
    private static final String LOG_TAG = CopyMealActivity.class.getSimpleName();
    /**
     * Intent extra holding the meal name that picks the radio button highlighted at start.
     */
    private static final String FOOD_TYPE_EXTRA_KEY = "food_type";

    private Context mApplicationContext;
    private CheckInsSyncService mCheckInsSyncService;
    private ServiceConnection mServiceConnection;
    private RadioButton mActive;
    private SettingsHelper mSettingsHelper;
    /**
     * Day the meal is copied into; set by the date option (id 4), or filled with the current time
     * when the service connects if still null.
     */
    private Date mDateValue;
    private UserProfileRetriever mUserProfileRetriever;
    private String mFoodType;

    /**
     * Food items taken from the intent's "data" DataWrapper; they are copied as one list under the
     * selected meal key.
     */
    private List<FoodSearchData> mDataRecipeItems = new ArrayList<>();

    /**
     * Meal name to items map passed to CaloriesManager.updateCheckin; at save it holds the entry
     * put for the current mFoodType.
     */
    private HashMap<String, List<com.tellalio.android.argus.api.model.FoodSearchData>> mSelectedData = new HashMap<>();

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Ignores a profile that arrives after the activity is finishing or gone, since build
        // touches views and fragments.
        if (ContextUtils.isGoneOrFinishing(this)) {
            return;
        }
        // SettingsHelper needs the profile, so the date option can only be added once retrieval
        // completes.
        mSettingsHelper = new SettingsHelper(userProfile, this);

        build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_copy_meal);

        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        // Retrieval reports back through onRetrieved, which then calls build.
        mUserProfileRetriever.retrieveFromProfileRepository();

        // The connection object is created here but bound only when save is tapped.
        mServiceConnection = new CopyMealActivity.ServiceConnectionImplementation();
        mApplicationContext = getApplicationContext();

        TextView toolbarTitle = findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        initBackArrow();
        FillingView fv = ((FillingView) findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars));
        fv.setVisibility(View.VISIBLE);
        fv.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color));

        toolbarTitle.setText(getString(R.string.copy_meal));

        RadioButton radioButtonBreakfast = findViewById(R.id.radio_button_breakfast);
        RadioButton radioButtonLunch = findViewById(R.id.radio_button_lunch);
        RadioButton radioButtonDinner = findViewById(R.id.radio_button_dinner);
        RadioButton radioButtonSnack = findViewById(R.id.radio_button_snack);
        Bundle extras = getIntent().getExtras();

        // Items arrive as a serialized DataWrapper under "data"; a null list leaves
        // mDataRecipeItems empty.
        DataWrapper dataWrapper = (DataWrapper) getIntent().getSerializableExtra("data");
        if (dataWrapper.getList() != null) {
            mDataRecipeItems.addAll(dataWrapper.getList());
        }
        if (extras.containsKey(FOOD_TYPE_EXTRA_KEY)) {
            mFoodType = extras.getString(FOOD_TYPE_EXTRA_KEY);
        }
        TextView saveButton = findViewById(R.id.activity_save);
        // Save does not write anything itself: binding the sync service leads to
        // onServiceConnected, which runs the copy. BIND_AUTO_CREATE starts the service if it is
        // not running.
        saveButton.setOnClickListener((view) -> bindService(new Intent(this, CheckInsSyncService.class),
                mServiceConnection, BIND_ABOVE_CLIENT |
                        BIND_IMPORTANT | BIND_AUTO_CREATE));

        RadioGroup radioGroup = findViewById(R.id.radio_group);
        List<RadioButton> radioButtonList = Arrays.asList(radioButtonBreakfast, radioButtonLunch, radioButtonDinner, radioButtonSnack);

        // Matching ignores case, so "Lunch" and "lunch" both select the lunch button; mActive is
        // set only for these four names.
        if (mFoodType.equalsIgnoreCase("breakfast")) {
            mActive = radioButtonBreakfast;
        } else if (mFoodType.equalsIgnoreCase("lunch")) {
            mActive = radioButtonLunch;
        } else if (mFoodType.equalsIgnoreCase("dinner")) {
            mActive = radioButtonDinner;
        } else if (mFoodType.equalsIgnoreCase("snack")) {
            mActive = radioButtonSnack;
        }

        mActive.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));
        mActive.setTextColor(ContextCompat.getColor(this, R.color.white));
        // Repaints all four buttons so only mActive carries the accent colors.
        updateRadioButtonBackground(radioButtonList);

        // Each selection change updates both the highlighted button and mFoodType, which decides
        // the meal key the items are stored under at save.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            switch (checkedId) {
                case R.id.radio_button_breakfast:
                    mActive = radioButtonBreakfast;
                    mFoodType = "breakfast";
                    break;
                case R.id.radio_button_lunch:
                    mActive = radioButtonLunch;
                    mFoodType = "lunch";
                    break;
                case R.id.radio_button_dinner:
                    mActive = radioButtonDinner;
                    mFoodType = "dinner";
                    break;
                case R.id.radio_button_snack:
                    mActive = radioButtonSnack;
                    mFoodType = "snack";
                    break;
                // Any other id falls back to breakfast.
                default:
                    mActive = radioButtonBreakfast;
                    mFoodType = "breakfast";
                    break;
            }
            updateRadioButtonBackground(radioButtonList);
        });

    }

    /**
     * The active button gets a calories_color background with white text, and the others a grey
     * background with calories_color text. The comparison is by reference, since the list holds
     * the same view objects as mActive.
     */
    private void updateRadioButtonBackground(List<RadioButton> radioButtonList) {
        for (RadioButton button : radioButtonList) {
            int background = ContextCompat.getColor(this, button == mActive ? R.color.calories_color : R.color.grey_color);
            int textColor = ContextCompat.getColor(this, button == mActive ? R.color.white : R.color.calories_color);
            button.setBackgroundColor(background);
            button.setTextColor(textColor);
        }
    }

    private void initBackArrow() {
        CenteredCustomFontView backArrow = findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        // Leaving through the back arrow finishes without copying anything.
        backArrow.setOnClickListener(v -> finish());
    }


    /**
     * Receives the sync service that save binds, and starts the copy as soon as it connects.
     */
    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            // onDestroy nulls mServiceConnection, so a connection that arrives after destruction
            // does nothing.
            if (mServiceConnection != null) {
                mCheckInsSyncService = ((CheckInsSyncServiceBinder) iBinder).getService();
                if (mCheckInsSyncService != null) {
                    // If the date option was never changed, the copy targets the current moment.
                    if (mDateValue == null) {
                        mDateValue = new Date();
                    }

                    copyMealData(mDateValue);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
            // After an unexpected disconnect it rebinds through the application context, but only
            // while the activity has not been destroyed.
            mCheckInsSyncService = null;
            if (mServiceConnection != null) {
                mApplicationContext.bindService(new Intent(mApplicationContext, CheckInsSyncService.class),
                        mServiceConnection, BIND_ABOVE_CLIENT | BIND_IMPORTANT | BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Requests that day's "consumedcalories" check-ins, with the day taken from date's timestamp,
     * and the results arrive in mOnQueryResultsListener. Nothing happens if the service is not
     * connected.
     */
    void copyMealData(Date date) {
        if (mCheckInsSyncService != null) {
            mCheckInsSyncService.queryCheckInsByTypeAsynchronously("consumedcalories", null,
                    CaloriesManager.countTimeStampInDays(date.getTime(), null), mOnQueryResultsListener);
        }
    }


    /**
     * Merges the copied items into the day's check-in and saves it. Only the cursor's first row is
     * read, and the cursor is closed in finally even if reading throws.
     */
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mOnQueryResultsListener = new CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>() {
        @Override
        public void onQueryResults(CheckInsCursor checkInsCursor) {
            CheckIn checkin = null;
            try {
                if (checkInsCursor != null && checkInsCursor.getCount() > 0) {
                    ICheckIn checkInTemp = checkInsCursor.getObjectAtPosition(0);
                    if (checkInTemp != null) {
                        // Copies the row's primary and secondary values into a new CheckIn,
                        // because the cursor is closed right after.
                        checkin = new CheckIn(checkInTemp.getPrimaryValues(), checkInTemp.getSecondaryValues());
                    }
                }
            } finally {
                if (checkInsCursor != null && (!checkInsCursor.isClosed())) {
                    checkInsCursor.close();
                }
            }
            // A null or empty cursor, or no readable row, means the day has no check-in yet, so a
            // new food check-in dated mDateValue is created.
            if (checkin == null) {
                checkin = CaloriesManager.createCheckinForFood(mDateValue);
            }

            // Stores the items under the current meal name: with mFoodType "lunch" the map becomes
            // {lunch: items} before the merge.
            mSelectedData.put(mFoodType, mDataRecipeItems);
            CaloriesManager.updateCheckin(checkin, mSelectedData);
            // The write goes through CheckinSyncServiceAPI with the application context, not
            // through the bound service instance.
            CheckinSyncServiceAPI.createOrUpdateCheckin(mApplicationContext, checkin);
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener and nulling mServiceConnection stops late callbacks from acting
        // on a destroyed activity.
        setOnOptionValueChangeListenerToFragments(null);
        mServiceConnection = null;
        mUserProfileRetriever = null;
        mSettingsHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattached on every resume so that date changes in the settings fragment reach
        // onOptionValueChanged.
        setOnOptionValueChangeListenerToFragments(this);
    }

    private void setOnOptionValueChangeListenerToFragmentWithId(final int fragmentId,
                                                                final OptionsFragment.OnOptionValueChangeListener onOptionValueChangeListener) {
        OptionsFragment fragment = (OptionsFragment) getSupportFragmentManager().findFragmentById(fragmentId);
        if (fragment != null) {
            fragment.setOnOptionValueChangeListener(onOptionValueChangeListener);
        }
    }

    private void setOnOptionValueChangeListenerToFragments(final OptionsFragment.OnOptionValueChangeListener onOptionValueChangeListener) {
        // Only the fragment_setup_detail options fragment is wired.
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_setup_detail, onOptionValueChangeListener);
    }

    /**
     * Adds the date option to the settings fragment and labels the button with today's date in "dd
     * MMM yyyy" form. mDateValue stays null until the option changes, and is filled in at
     * connection.
     */
    private void build() {
        SettingsFragment settings = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_setup_detail);
        if (settings != null) {
            mSettingsHelper.addDate(settings);
            TextView textViewName = findViewById(R.id.text_view_name);
            textViewName.setText(getString(R.string.date));
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            String dateValue = sdf.format(new Date());
            Button dateButton = findViewById(R.id.action_date);
            dateButton.setText(dateValue);
        }
    }

    @Override
    public void onOptionValueChanged(OptionsFragment optionsFragment, int optionId, Object previousValue, Object currentValue) {
        // Only option id 4, the date, is handled; its value is a Date that updates both the button
        // label and the mDateValue used at save.
        switch (optionId) {
            // date option
            case 4: {
                Date d = (Date) currentValue;
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                String dateValue = sdf.format(d);
                Button dateButton = findViewById(R.id.action_date);
                dateButton.setText(dateValue);
                mDateValue = d;
                break;
            }
        }
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment optionsFragment, int optionId, Uri uri) {
        // Delegates to SettingsHelper, which is set only once onRetrieved has run.
        return mSettingsHelper.onOptionValueLaunchUri(optionsFragment, optionId, uri);
    }
}
