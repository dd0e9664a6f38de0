/*
 * Shows one editable goal per nutrient in a single group that is always expanded, and stores the
 * edited goals as JSON in shared preferences on leaving. onCreate reads the nutrient model and an
 * optional meal map from the intent, then loads previously saved goals into
 * nutritionRecommendedGoals. Each row shows a saved goal if one exists, otherwise the model's
 * recommended value, which it also records in that map. Edits write back into the same map. Both
 * the back arrow and system back wrap the map in MapWrapper, serialize it with Gson, commit it and
 * finish.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CaloriesInfoData;
import com.tellalio.android.argus.api.model.CaloriesNutritionData;
import com.tellalio.android.argus.api.model.CaloriesNutritionModel;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EditNutritionActivity extends AppCompatActivity {

    private SharedPreferences mSharedPreferences;
    /**
     * Preference key, in the "Calories_Weight" file, under which the goal map is stored as
     * MapWrapper JSON.
     */
    private static final String MICRO_NUTRITION_PERCENTAGE_KEY = "argus_macronutrient_percentage";
    private Gson gson;
    /**
     * Optional map from the "NutritionInfo" extra; it is only checked for null and key presence
     * when rows are labelled.
     */
    private Map<String, Number> mMealDictionary;
    private CaloriesNutritionModel mNutritionData;
    /**
     * Maps each nutrient key to its goal text; it is shared by row population, the text watchers
     * and the save on back.
     */
    HashMap<String, String>  nutritionRecommendedGoals =  new HashMap<>();
    ExpandableListView listView;
    private MapWrapper wrapper;
    /**
     * start only puts "NutritionData", so activities launched this way get a null mMealDictionary.
     */
    public static void start(Context context, CaloriesNutritionModel nutritionData) {
        Intent intent = new Intent(context, EditNutritionActivity.class);
        intent.putExtra("NutritionData", (Serializable) nutritionData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_nutrition);
        initBackArrow();
        Intent intent = getIntent();
        mMealDictionary = (Map<String, Number>) intent.getSerializableExtra("NutritionInfo");
        mNutritionData = (CaloriesNutritionModel) intent.getSerializableExtra("NutritionData");
        FillingView fv = ((FillingView) findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars));
        fv.setVisibility(View.VISIBLE);
        fv.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color),ContextCompat.getColor(this, R.color.calories_color));

        mSharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);
        gson = new Gson();
        listView = (ExpandableListView) findViewById(R.id.edit_nutrition_list_view);
        CaloriesEditEntryAdapter caloriesEditEntryAdapter = new CaloriesEditEntryAdapter();
        listView.setAdapter(caloriesEditEntryAdapter);
        // The one group is expanded up front, and group clicks are consumed by returning true, so
        // it cannot collapse.
        listView.expandGroup(0);
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);

        wrapper = new MapWrapper();

        // With nothing saved, the "" default makes Gson's fromJson return null, so wrapper becomes
        // null and the empty map stays.
        String macro  = mSharedPreferences.getString(MICRO_NUTRITION_PERCENTAGE_KEY, "");
        wrapper = gson.fromJson(macro, MapWrapper.class);
        if (wrapper != null) {
            // Saved goals take precedence; rows then show these instead of recommended values.
            nutritionRecommendedGoals = wrapper.getMyMap();

        }
    }
    private void initBackArrow() {
        CenteredCustomFontView backArrow = findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        // Saves on leaving, including default goals that populateFrom recorded but the user never
        // edited.
        backArrow.setOnClickListener(v -> {
            SharedPreferences.Editor editor =mSharedPreferences.edit();
            if (wrapper == null) {
                wrapper = new MapWrapper();
            }
            wrapper.setMyMap(nutritionRecommendedGoals);
            editor.putString(MICRO_NUTRITION_PERCENTAGE_KEY, gson.toJson(wrapper));
            // commit writes synchronously, so the goals are stored before the activity closes.
            editor.commit();
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Routes system back through the arrow's handler so the goals are saved either way.
        findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow).performClick();
    }
    /**
     * One group with one child row per entry of mNutritionData.getNutritions().
     */
    public class CaloriesEditEntryAdapter extends BaseExpandableListAdapter {
        EditEntryItemsWrapper wrapper = null;


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mNutritionData.getNutritions().get(childPosition);

        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call without reusing convertView, so each row gets
            // only its own text watcher.
            View row = LayoutInflater.from(EditNutritionActivity.this).inflate(R.layout.cell_edit_nutrition, null);

            wrapper = new EditEntryItemsWrapper(row);
            EditText goalValue = row.findViewById(R.id.goalValue);
            wrapper.populateFrom(mNutritionData, childPosition);
            // The position kept in the tag lets afterTextChanged find the nutrient this field
            // edits.
            goalValue.setTag(childPosition);
            goalValue.setOnFocusChangeListener((view, b) -> goalValue.setSelection(goalValue.getText().length()));
            // The watcher is added after populateFrom sets the text, so the initial value does not
            // trigger it.
            goalValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    CaloriesNutritionData data = mNutritionData.getNutritions().get(Integer.parseInt(goalValue.getTag().toString()));
                    // Only keys present in the model's info map are recorded; edits to other
                    // nutrients are not kept.
                    if (mNutritionData.getInfo().containsKey(data.getKey())) {
                        nutritionRecommendedGoals.put(data.getKey(), editable.toString());
                    }
                }
            });

            return row;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mNutritionData.getNutritions().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The group header carries no data, so convertView is reused as is.
            View view = convertView == null ? LayoutInflater.from(EditNutritionActivity.this).inflate(R.layout.cell_edit_group_nutrition_list, null) : convertView;
            return view;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    /**
     * Holds a row and looks up its label, unit and goal views lazily, at most once each.
     */
    class EditEntryItemsWrapper {
        private TextView mLabel = null;
        private TextView mUnits = null;
        private EditText mGoalValue = null;
        private View row = null;

        public EditEntryItemsWrapper(View row) {
            this.row = row;

            getCellTextLabel();
            getCellTextUnit();
            getGoalValue();

        }

        /**
         * Fills row i: the label always gets the nutrient's name. The goal comes from the saved
         * map first, otherwise from the model's recommended value, and otherwise it is left unset.
         */
        public void populateFrom(CaloriesNutritionModel dataModel, int i) {
            String goal = "";

            if (dataModel.getNutritions() == null) {
                return;
            }

            CaloriesNutritionData data = dataModel.getNutritions().get(i);

            if (mMealDictionary != null) {
                if (!mMealDictionary.containsKey(data.getKey())) {
                    if (getCellTextLabel() != null) {
                        getCellTextLabel().setText(data.getName());
                    }
                }

                if (getCellTextLabel() != null) {
                    getCellTextLabel().setText(data.getName());
                }
            } else {
                if (getCellTextLabel() != null) {
                    getCellTextLabel().setText(data.getName());
                }
            }

            if (nutritionRecommendedGoals.size() > 0  && nutritionRecommendedGoals.containsKey(data.getKey())) {
                goal = nutritionRecommendedGoals.get(data.getKey());
                String unit = data.getUnit();
                // A "%" unit is shown as "mg".
                unit = unit.equalsIgnoreCase("%") ? "mg" : unit;
                getCellTextUnit().setText(unit);
                getGoalValue().setText(goal);

            } else if (dataModel.getInfo().containsKey(data.getKey())) {
                if (mNutritionData.getInfo().get(data.getKey()).getRecommended() != null) {
                    // The recommended text is cut at its first space, so "65 g" gives the goal
                    // "65".
                    goal = mNutritionData.getInfo().get(data.getKey()).getRecommended().toString().split(" ")[0];

                } else {
                    // Without a recommendation the goal defaults to "0".
                    goal = "0";
                }

                String unit = data.getUnit();
                unit = unit.equalsIgnoreCase("%") ? "mg" : unit;
                getCellTextUnit().setText(unit);
                getGoalValue().setText(goal);
                // Records the default so it is saved on back even if never edited.
                nutritionRecommendedGoals.put(data.getKey(), goal);
            }
        }

        TextView getCellTextLabel() {
            if (mLabel == null) {
                mLabel = (TextView) row.findViewById(R.id.cell_text_label);

            }
            return mLabel;
        }

        TextView getCellTextUnit() {
            if (mUnits == null) {
                mUnits = (TextView) row.findViewById(R.id.text_view_units);

            }
            return mUnits;
        }

        EditText getGoalValue() {
            if (mGoalValue == null) {
                mGoalValue = (EditText) row.findViewById(R.id.goalValue);
            }
            return mGoalValue;
        }

    }
    /**
     * Gson payload: wrapping the map serializes it as an object with a single "myMap" field.
     */
    public class MapWrapper {

        private HashMap<String, String> myMap = new HashMap<>();

        public HashMap<String, String> getMyMap() {
            return myMap;
        }

        public void setMyMap(HashMap<String, String> myMap) {
            this.myMap = myMap;
        }

    }
}
