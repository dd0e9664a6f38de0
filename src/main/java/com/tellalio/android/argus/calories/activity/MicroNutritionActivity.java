/*
 * Shows one day's nutrient intake against per-nutrient goals, with buttons to step back and
 * forward a day. Loading starts only after CheckInsSyncService is bound: reloadService queries
 * that day's "consumedcalories" check-ins, the query listener keeps one check-in (or creates one),
 * and refreshData then reads goal overrides from shared preferences, normalises the nutrient
 * amounts and rebuilds the list adapter. The list has a single always-expanded group with one row
 * per nutrient in the nutrition model. Each row works out consumed amount, goal, remaining amount
 * and a progress percentage.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CaloriesNutritionData;
import com.tellalio.android.argus.api.model.CaloriesNutritionModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MicroNutritionActivity extends BaseFragmentActivity {

    /**
     * Goal map read from shared preferences as JSON; refreshData replaces it each time and it may
     * become null when nothing is stored.
     */
    MapWrapper wrapper;
    private CenteredCustomFontView mBtnNext;
    /**
     * A non-null value means the activity is still alive; the connection callbacks check it before
     * acting, and onDestroy clears it so a late disconnect does not rebind.
     */
    private ServiceConnection mServiceConnection;
    private CheckInsSyncService mCheckInsSyncService;

    private static final String CALORIE_KEY = "calories";
    /**
     * Preference key whose value is JSON for MapWrapper, mapping nutrient keys to goal strings.
     */
    private static final String MICRO_NUTRITION_PERCENTAGE_KEY = "argus_macronutrient_percentage";
    private static final String LOG_TAG = MicroNutritionActivity.class.getSimpleName();
    /**
     * Intent extra keys used to hand the current dictionary and model to EditNutritionActivity.
     */
    protected static final String NUTRITION_INFO_KEY = "NutritionInfo";
    protected static final String NUTRITION_DATA_KEY = "NutritionData";

    private FillingView mToolbar;
    private CenteredCustomFontView mBtnPrevious;
    private TextView mLblDate;
    private ExpandableListView mMainView;
    /**
     * Intent extra holding the day to show as epoch milliseconds; when it is absent, the current
     * time is used.
     */
    private final String DATE_KEY = "DATE_KEY";
    private Context mApplicationContext;
    /**
     * Nutrient key to consumed amount, taken from the check-in's "nutrition" property.
     * reloadNutritionDic turns every value into a Double, and the row wrappers and the edit menu
     * read it.
     */
    private Map<String, Number> mMealDictionary;
    private CaloriesEditEntryAdapter mAdapter;
    private SharedPreferences mSharedPreferences;
    private CheckIn mCheckin;
    /**
     * Goals from preferences; a key found here wins over the recommended value in the nutrition
     * model.
     */
    private HashMap<String, String> nutritionRecommendedGoals = new HashMap<>();

    private Date mCurrentDate = new Date();

    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mOnQueryResultsListener;


    private Gson gson;

    public Date getDate() {
        return mCurrentDate;
    }

    public void setDate(Date theDate) {
        mCurrentDate = theDate;
    }

    private CaloriesNutritionModel mNutritionData;

    private void createListeners() {
        // Runs when the day query finishes. Every row is walked and the last non-null one wins, so
        // with several check-ins for a day only the one at the highest position is shown. The
        // cursor is closed in finally even if reading a row throws.
        mOnQueryResultsListener = (results) -> {
            mCheckin = null;
            try {
                if (results != null) {
                    try {
                        if (results.getCount() > 0) {
                            ICheckIn checkIn;
                            for (int i = 0; i < results.getCount(); i++) {
                                checkIn = results.getObjectAtPosition(i);

                                if (checkIn != null) {
                                    mCheckin = new CheckIn(
                                            checkIn.getPrimaryValues(),
                                            checkIn.getSecondaryValues());
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A failure while reading rows is printed and swallowed; whatever check-in
                        // was picked before the failure is kept.
                        ex.printStackTrace();
                    }
                }
            } finally {
                if (results != null && !results.isClosed()) {
                    results.close();
                }
            }
            // With no stored check-in for the day, a new one for mCurrentDate is created so the
            // rest of the refresh always has a check-in to read.
            if (mCheckin == null) mCheckin = CaloriesManager.createCheckinForFood(mCurrentDate);
            refreshData();
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden while this screen is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_mirco_nutrition);

        mSharedPreferences = getSharedPreferences("Calories_Weight", MODE_PRIVATE);

        this.mServiceConnection = new ServiceConnectionImplementation();

        mApplicationContext = getApplicationContext();

        if (mApplicationContext != null) {
            // Binds through the application context, and onDestroy unbinds through the same
            // context. BIND_AUTO_CREATE starts the service if needed; data loading starts only in
            // onServiceConnected.
            mApplicationContext.bindService(
                    new Intent(mApplicationContext, CheckInsSyncService.class),
                    mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT
            );
        }

        mToolbar = findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color));

        initBackArrow();

        // Must run before any reloadService call so the query gets a non-null listener; connection
        // callbacks arrive on the main thread only after onCreate returns.
        createListeners();

        mToolbar.inflateMenu(R.menu.nutrition_edit_menu);
        mToolbar.setOnMenuItemClickListener(menuItem -> {

            if (menuItem.getItemId() == R.id.action_edit_nutrition) {
                Intent intent = new Intent(MicroNutritionActivity.this, EditNutritionActivity.class);
                // The dictionary is sent as a HashMap extra, which relies on the check-in's
                // "nutrition" property being a HashMap (reloadNutritionDic casts it the same way).
                intent.putExtra(NUTRITION_INFO_KEY, (HashMap) mMealDictionary);
                intent.putExtra(NUTRITION_DATA_KEY, (Serializable) mNutritionData);
                startActivity(intent);
            }

            return false;
        });

        ColorUtils.setToolbarTextAndIconColors(mToolbar, Color.WHITE);

        mLblDate = findViewById(R.id.txt_date);
        // Initial label shows today; refreshDateBar later replaces it with the date in
        // mCurrentDate.
        String date = DateUtils.getFormattedForCurrentTimeZone("EEEE  MMM dd, yyyy");
        mLblDate.setText(date);

        mBtnNext = findViewById(R.id.right_button);
        mBtnPrevious = findViewById(R.id.left_button);

        mBtnNext.setTextColor(ContextCompat.getColor(MicroNutritionActivity.this, R.color.white));
        mBtnNext.setText(ArgusIconMap.getInstance().get("next").toString());

        mBtnPrevious.setTextColor(ContextCompat.getColor(MicroNutritionActivity.this, R.color.white));
        mBtnPrevious.setText(ArgusIconMap.getInstance().get("prev").toString());

        mBtnPrevious.setOnClickListener(previousDayPressed);
        mBtnNext.setOnClickListener(nextDayPressed);

        mMainView = findViewById(R.id.nutrition_list_view);
        // Loaded once; its nutrition list drives the adapter's rows for every day shown.
        mNutritionData = CaloriesManager.readNutritionData(this);

        Intent intent = getIntent();
        // Replaces the default of now with the date passed by the caller, before onResume issues
        // the first query.
        mCurrentDate = new Date(intent.getLongExtra(DATE_KEY, new Date().getTime()));
    }

    private void initBackArrow() {
        CenteredCustomFontView mBtnBack = mToolbar.findViewById(R.id.activity_with_fragment_arrow);
        mBtnBack.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));

        mBtnBack.setOnClickListener((view) -> finish());
    }

    private View.OnClickListener previousDayPressed = (view) -> previousDayPressed();

    public void previousDayPressed() {
        // Moves one day back; the screen is refreshed later, when the query listener fires.
        mCurrentDate = DateUtils.getFromDate(mCurrentDate, "D", -1);
        reloadService();
    }

    private View.OnClickListener nextDayPressed = (view) -> nextDayPressed();

    public void nextDayPressed() {
        mCurrentDate = DateUtils.getFromDate(mCurrentDate, "D", 1);
        reloadService();
    }

    /**
     * Hides the next button when the shown day has the same day index as today, so the user cannot
     * step into the future. INVISIBLE keeps the button's layout space.
     */
    private void refreshDateBar() {
        String formatedDateString = DateUtils.getFormatedDateString(mCurrentDate, "EEEE  MMM dd, yyyy");
        mLblDate.setText(formatedDateString);
        if (CaloriesManager.countTimeStampInDays(mCurrentDate.getTime(), null) ==
                CaloriesManager.countTimeStampInDays(new Date().getTime(), null)) {
            mBtnNext.setVisibility(View.INVISIBLE);
        } else {
            mBtnNext.setVisibility(View.VISIBLE);
        }
    }

    private void reloadService() {
        // Does nothing until the service is bound; the query is keyed by type "consumedcalories"
        // and the day index of mCurrentDate.
        if (mCheckInsSyncService != null && mCurrentDate != null) {
            mCheckInsSyncService.queryCheckInsByTypeAsynchronously(
                    "consumedcalories", null,
                    Long.valueOf(CaloriesManager.countTimeStampInDays(mCurrentDate.getTime(), null)), mOnQueryResultsListener);
        }
    }

    /**
     * Rebuilds the whole list from the current check-in. An empty preference string makes Gson
     * return null, in which case the previous goals stay in use.
     */
    private void refreshData() {
        wrapper = new MapWrapper();
        gson = new Gson();
        String json = mSharedPreferences.getString(MICRO_NUTRITION_PERCENTAGE_KEY, "");
        wrapper = gson.fromJson(json, MapWrapper.class);
        if (wrapper != null) {
            nutritionRecommendedGoals = wrapper.getMyMap();
        }

        refreshDateBar();
        reloadNutritionDic();
        mAdapter = new CaloriesEditEntryAdapter();
        mMainView.setAdapter(mAdapter);
        // The only group is expanded, and the group click listener returns true so taps cannot
        // collapse it.
        mMainView.expandGroup(0);
        mMainView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // If the service is not bound yet, this does nothing and only the refresh below runs,
        // using whatever check-in is already held (possibly null). Otherwise the query refreshes
        // the list again when it completes.
        reloadService();
        refreshData();
    }

    private void reloadNutritionDic() {
        // With no check-in, the previous dictionary is kept.
        if (mCheckin != null) {
            mMealDictionary = (HashMap) mCheckin.getProperty("nutrition");
        }
        if (mMealDictionary != null) {
            // Replacing the value of an existing key is not a structural change to a HashMap, so
            // put inside this keySet loop does not break the iteration.
            for (String key : mMealDictionary.keySet()) {
                Double value = CaloriesManager.getCaloriesInfoData(mMealDictionary, key);
                mMealDictionary.put(key, value);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding and clearing the connection stops onServiceConnected from using the service
        // and onServiceDisconnected from rebinding.
        if (this.mServiceConnection != null) {
            this.mApplicationContext.unbindService(this.mServiceConnection);
        }
        this.mCheckInsSyncService = null;
        this.mServiceConnection = null;

        mOnQueryResultsListener = null;
        super.onDestroy();
    }

    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            Log.d(
                    LOG_TAG,
                    "ServiceConnection.onServiceConnected(ComponentName, IBinder)"
            );

            // Ignores a connection that arrives after onDestroy has cleared the connection field.
            if (MicroNutritionActivity.this.mServiceConnection != null) {

                final CheckInsSyncService theService = ((CheckInsSyncServiceBinder) service)
                        .getService();

                MicroNutritionActivity.this.mCheckInsSyncService = theService;

                if (theService != null) {

                    // First data load for the screen; the query result drives refreshData.
                    reloadService();

                }

            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(
                    LOG_TAG,
                    "ServiceConnection.onServiceDisconnected(ComponentName)"
            );

            // Dropping the reference makes reloadService a no-op until the service reconnects.
            MicroNutritionActivity.this.mCheckInsSyncService = null;

            if (MicroNutritionActivity.this.mServiceConnection != null) {

                // Rebinds only while the activity is still alive, so the day can be reloaded after
                // the service restarts.
                MicroNutritionActivity.this.mApplicationContext.bindService(
                        new Intent(MicroNutritionActivity.this.mApplicationContext, CheckInsSyncService.class),
                        MicroNutritionActivity.this.mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT
                );

            }

        }

    }

    /*
     * Class that implements expandable list adapter for the edit entry list.
     */
    public class CaloriesEditEntryAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // There is one group, so the child index alone picks the nutrient.
            return mNutritionData.getNutritions().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The row count follows the live list, which shrinks when getChildView removes the
            // calories entry.
            return mNutritionData.getNutritions().size();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(MicroNutritionActivity.this);
                // The group header is a static layout and is not bound to any data.
                rowView = inflater.inflate(R.layout.cell_edit_group_nutrition_list, null);
            }
            return rowView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View rowView = convertView;

            EditEntryItemsWrapper wrapper = null;

            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(MicroNutritionActivity.this);
                rowView = inflater.inflate(R.layout.cell_micro_nutrition, null);
                wrapper = new EditEntryItemsWrapper(rowView);
                // On a freshly inflated row, a "calories" entry at this position is removed from
                // the model so calories is never listed. The next entry shifts into this index and
                // is shown here. Example: [calories, protein] at position 0 becomes [protein], and
                // protein fills row 0.
                if (mNutritionData.getNutritions().size() > childPosition && mNutritionData.getNutritions().get(childPosition).getKey().equalsIgnoreCase(CALORIE_KEY)) {
                    mNutritionData.getNutritions().remove(childPosition);
                }
                rowView.setTag(wrapper);

            } else {
                wrapper = (EditEntryItemsWrapper) rowView.getTag();

            }

            // Guards the case where the removal above left this index past the end of the list.
            if (childPosition < mNutritionData.getNutritions().size()) {
                wrapper.populateFrom(mNutritionData, childPosition);
            }
            return rowView;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

    }

    /**
     * Caches a row's child views and fills them for one nutrient. It is stored as the row's tag so
     * recycled rows reuse it.
     */
    class EditEntryItemsWrapper {

        private TextView mLabel;
        private TextView mEditText = null;
        private TextView mGoalValue;
        private TextView mLeftValue = null;
        private ProgressBar mProgressBar;
        private View row = null;

        public EditEntryItemsWrapper(View rowView) {
            row = rowView;
            getCellTextLabel();
            getCellTextValue();
            getGoalValue();
            getleftValue();
            getProgressBar();

        }

        public void populateFrom(CaloriesNutritionModel nutritionData,
                                 int index) {
            // Skips filling when the index equals the list size.
            if (nutritionData.getNutritions() != null && nutritionData.getNutritions().size() != index) {
                CaloriesNutritionData data = nutritionData.getNutritions().get(index);
                // The label is orange when the entry has no tabbed value, and the lighter calories
                // colour otherwise.
                int color = data.getTabbed() == null ? R.color.orange : R.color.edit_calories_light_color;

                getCellTextLabel().setTextColor(ContextCompat.getColor(MicroNutritionActivity.this,
                        color));

                if (mMealDictionary != null) {

                    // A nutrient missing from the day's dictionary shows "-", which later counts
                    // as 0 consumed.
                    if (!mMealDictionary.containsKey(data.getKey())) {
                        if (getCellTextValue() != null) {
                            if (getCellTextLabel() != null) {
                                getCellTextLabel().setText(data.getName());
                            }
                            getCellTextValue().setText("-");
                        }
                    }
                    if (getCellTextLabel() != null) {
                        getCellTextLabel().setText(data.getName());

                    }
                    if (mMealDictionary.containsKey(data.getKey())) {
                        NumberFormat numberFormat = NumberFormatUtils.newInstance();
                        // No fraction digits, so an amount of 12.6 is shown as "13".
                        numberFormat.setMaximumFractionDigits(0);

                        Double value = mMealDictionary.get(data.getKey()).doubleValue();
                        if (getCellTextValue() != null) {
                            getCellTextValue().setText(String.format("%s", numberFormat.format(value)));
                        }
                    }
                } else {
                    // With no dictionary at all, every row shows "-" and the nutrient name.
                    setupMissingData(data);
                }

                if (nutritionRecommendedGoals.size() > 0 && (nutritionRecommendedGoals.containsKey(data.getKey()))) {
                    String goalValue = nutritionRecommendedGoals.get(data.getKey());
                    getGoalValue().setText(goalValue);
                } else if (nutritionData.getInfo().containsKey(data.getKey())) {
                    // Falls back to the model's recommended value and keeps only its first
                    // space-separated token, so "90 mg" becomes "90". A null recommendation
                    // becomes "0".
                    String recommNutritionValue = mNutritionData.getInfo().get(data.getKey()).getRecommended() != null ? mNutritionData.getInfo().get(data.getKey()).getRecommended().toString().split(" ")[0] : "0";
                    getGoalValue().setText(recommNutritionValue);
                }

                if (getCellTextValue() != null && getGoalValue() != null) {
                    int goal;
                    // The goal is parsed from the text already shown: "12.5" gives 12, while "-"
                    // or empty text gives 0.
                    if (getGoalValue().getText().toString().contains(".")) {
                        // keep only the integer part of the goal
                        String[] goalString = getGoalValue().getText().toString().split("\\.");
                        goal = !getGoalValue().getText().toString().equalsIgnoreCase("-") ? Integer.parseInt(goalString[0]) : 0;
                    } else {
                        goal = getGoalValue().getText().toString().length() > 0 && !getGoalValue().getText().toString().equalsIgnoreCase("-") ? Integer.parseInt(getGoalValue().getText().toString()) : 0;
                    }
                    // "-" means 0. Otherwise the characters -, +, ^, : and comma are stripped
                    // before parsing, so "1,250" gives 1250.
                    int caloriesValue = getCellTextValue().getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(getCellTextValue().getText().toString().replaceAll("[-+^:,]", ""));
                    String unit = data.getUnit();
                    // A percentage is turned into an amount of the goal and then labelled "mg".
                    // Example: 50 with a goal of 300 gives 150, shown as "150", and the remaining
                    // amount is "150 mg".
                    if (unit.equalsIgnoreCase("%")) {
                        caloriesValue = (caloriesValue * goal) / 100;
                        getCellTextValue().setText(String.valueOf(caloriesValue));
                        unit = "mg";
                    }
                    // The remaining amount can be negative: a goal of 300 with 350 consumed shows
                    // "-50 mg".
                    int leftValue = goal - caloriesValue;
                    getleftValue().setText(leftValue + " " + unit);
                    // Progress is the consumed amount as a percentage of the goal, e.g. 150 of 300
                    // gives 50. The bar is hidden when the goal is 0.
                    getProgressBar().setProgress((int) (((double) caloriesValue / (double) goal) * 100));
                    if (goal != 0) {
                        getProgressBar().setVisibility(View.VISIBLE);
                    } else {
                        getProgressBar().setVisibility(View.GONE);

                    }
                }
            }

        }

        /**
         * Fills a row for a nutrient that has no recorded amount.
         */
        private void setupMissingData(CaloriesNutritionData data) {
            if (getCellTextValue() != null) {
                getCellTextValue().setText("-");
            }
            if (getCellTextLabel() != null) {
                getCellTextLabel().setText(data.getName());
            }
        }

        TextView getCellTextLabel() {
            // Each getter looks its view up once in the row and then returns the cached reference.
            if (mLabel == null) {
                mLabel = row.findViewById(R.id.cell_text_label);

            }
            return mLabel;
        }

        TextView getCellTextValue() {
            if (mEditText == null) {
                mEditText = row.findViewById(R.id.cell_text_value);
            }
            return mEditText;
        }

        TextView getGoalValue() {
            if (mGoalValue == null) {
                mGoalValue = row.findViewById(R.id.goalValue);
            }
            return mGoalValue;
        }

        TextView getleftValue() {
            if (mLeftValue == null) {
                mLeftValue = row.findViewById(R.id.leftValue);
            }
            return mLeftValue;
        }

        ProgressBar getProgressBar() {
            if (mProgressBar == null) {
                mProgressBar = row.findViewById(R.id.progressbar);

            }
            return mProgressBar;
        }
    }

    /**
     * Target type for Gson. The JSON stored in preferences must have a field named myMap that maps
     * nutrient keys to goal strings.
     */
    public class MapWrapper {

        private HashMap<String, String> myMap = new HashMap<>();

        public HashMap<String, String> getMyMap() {

            return myMap;
        }

    }
}
