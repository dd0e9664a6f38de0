/*
 * Lets the user pick a serving size and a count for one food, then hands the result back to the
 * caller. onCreate wires the spinner and the count field so that any change reruns showCalories.
 * It then loads the food either from the intent or through an asynchronous request, and both paths
 * end in show. applyServing writes the spinner position and the parsed count into the shared food
 * object, so showCalories and save both change the food before they read it. Until show has run,
 * food is null and applyServing returns false, so saving only marks the count field.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.api.request.CaloriesFoodDetailRequest;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets the serving of one food: its size (from the food's serving sizes) and how many servings,
 * showing the calories they make. The food comes as JSON under "data", or is fetched by its "id"
 * (v2/food/{id}). Saving returns the food as JSON under "data" with the serving applied, and the
 * serving as the string extras "unit", "servingWeight" and "numberOfServings".
 */
public class EditEntryActivity extends BaseFragmentActivity {

    private static final String LOG_TAG = EditEntryActivity.class.getSimpleName();

    /**
     * Set only by show and changed in place by applyServing on every edit; it stays null until the
     * food is read or fetched.
     */
    private FoodSearchData food;
    /**
     * Kept in the same order as the spinner labels, so a spinner position indexes straight into
     * this list.
     */
    private final List<ServingSizeData> servings = new ArrayList<>();
    private Spinner servingSpinner;
    private EditText servingsCount;
    private TextView calories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_entry);
        servingSpinner = findViewById(R.id.edit_entry_serving_size);
        servingsCount = findViewById(R.id.edit_entry_servings);
        calories = findViewById(R.id.edit_entry_calories);
        findViewById(R.id.edit_entry_back).setOnClickListener(v -> finish());
        findViewById(R.id.activity_save).setOnClickListener(v -> save());
        // Each keystroke recomputes the calories, and text that is not a number leaves the last
        // value shown.
        servingsCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCalories();
            }
        });
        servingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showCalories();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The JSON extra wins: when it parses, the id is ignored, and when parsing fails the error
        // is logged and the id lookup runs instead.
        String json = getIntent().getStringExtra("data");
        if (json != null) {
            try {
                show(new ObjectMapper().readValue(json, FoodSearchData.class));
                return;
            } catch (IOException e) {
                Log.e(LOG_TAG, "Food entry could not be read", e);
            }
        }
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            API.getInstance().asyncCallRequest(new CaloriesFoodDetailRequest("v2/food/" + id), new API.OnAPIAsyncResponse<FoodSearchData>() {
                @Override
                public void onAPIRequestSuccess(APIRequest<FoodSearchData> request, FoodSearchData result) {
                    // Drops results that arrive once the activity is finishing, and null results,
                    // so show never gets null.
                    if (!isFinishing() && result != null) {
                        show(result);
                    }
                }

                @Override
                public void onAPIRequestFailure(APIRequest<FoodSearchData> request, APIException exception) {
                    Log.e(LOG_TAG, "Food " + id + " could not be loaded", exception);
                }
            });
        }
    }

    private void show(FoodSearchData item) {
        food = item;
        // A food without a type takes the caller's "type" extra, which may itself be null.
        if (food.getType() == null) {
            food.setType(getIntent().getStringExtra("type"));
        }
        ((TextView) findViewById(R.id.activity_with_fragment_toolbar_textview)).setText(food.getName());
        // Cleared first so that a second call to show does not add duplicates.
        servings.clear();
        if (food.getServingSizes() != null) {
            servings.addAll(food.getServingSizes());
        }
        // The food's current serving goes first when it is not among the listed sizes, so the
        // indexOf below finds it; contains relies on ServingSizeData's equals.
        if (food.getServingSize() != null && !servings.contains(food.getServingSize())) {
            servings.add(0, food.getServingSize());
        }
        List<String> labels = new ArrayList<>();
        for (ServingSizeData serving : servings) {
            // Weight and unit are joined by a space and trimmed, so a missing half leaves no stray
            // space: weight "100" and unit "g" give "100 g", and a unit alone gives "g".
            labels.add(((serving.getServingWeight() == null ? "" : serving.getServingWeight() + " ")
                    + (serving.getUnit() == null ? "" : serving.getUnit())).trim());
        }
        servingSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        if (food.getServingSize() != null) {
            servingSpinner.setSelection(servings.indexOf(food.getServingSize()));
        }
        Double count = food.getNumberOfServings() == null ? CaloriesManager.NUMBER_OF_SERVINGS : food.getNumberOfServings();
        // setText fires the TextWatcher, which already calls showCalories before the explicit call
        // below.
        servingsCount.setText(String.valueOf(count));
        showCalories();
    }

    /** Applies the chosen serving to the food; false when the number of servings is not a number. */
    private boolean applyServing() {
        if (food == null) {
            return false;
        }
        // A position outside the list, such as no selection, leaves the food's serving size
        // unchanged.
        int position = servingSpinner.getSelectedItemPosition();
        if (position >= 0 && position < servings.size()) {
            food.setServingSize(servings.get(position));
        }
        try {
            // The serving size above is applied even when the count fails to parse; an empty or
            // non-numeric count keeps the old number of servings and returns false.
            food.setNumberOfServings(Double.parseDouble(servingsCount.getText().toString()));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void showCalories() {
        if (applyServing()) {
            // Rounded to a whole number for display, and the old text stays when applyServing
            // fails.
            calories.setText(getString(R.string.food_calories_format, Math.round(CaloriesManager.calculateTotalCalories(food))));
        }
    }

    private void save() {
        // A bad count stops the save and marks the field, so the caller never receives a count
        // that cannot be parsed.
        if (!applyServing()) {
            servingsCount.setError(getString(R.string.enter_number_of_servings));
            return;
        }
        try {
            Intent result = new Intent();
            result.putExtra("data", new ObjectMapper().writeValueAsString(food));
            // Without a serving size, the "unit" and "servingWeight" extras are left out rather
            // than set empty.
            if (food.getServingSize() != null) {
                result.putExtra("unit", food.getServingSize().getUnit());
                result.putExtra("servingWeight", food.getServingSize().getServingWeight());
            }
            result.putExtra("numberOfServings", String.valueOf(food.getNumberOfServings()));
            setResult(RESULT_OK, result);
            finish();
        } catch (JsonProcessingException e) {
            // When writing fails, no result is set and the activity stays open.
            Log.e(LOG_TAG, "Food entry could not be written", e);
        }
    }
}
