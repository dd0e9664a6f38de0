/*
 * Collects a name and a calorie count, with optional carbs, fat and protein, and turns them into a
 * quick-log food entry. newInstance can seed the form from an existing entry, which onCreateView
 * copies into the fields. save reads the fields back, rebuilds that entry (or a new one) with a
 * fixed serving, and hands it on. Inside AddFoodActivity the fragment shows its own add button and
 * passes the entry to onQuickAdded. Elsewhere the button is hidden, the host calls save through
 * OnSaveListener, and the entry is written as JSON into the activity result before the activity
 * finishes.
 */
package com.tellalio.android.argus.calories.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Quick add: a food logged by its name and calories (carbs, fat and protein optional), without a
 * search. Inside the food search it joins the selection; in QuickAddActivity it is returned to the
 * caller as JSON under "data".
 */
public class SearchQuickFragment extends BaseFragment implements OnSaveListener {

    private static final String LOG_TAG = SearchQuickFragment.class.getSimpleName();
    /**
     * Held only in this field and null for a new entry; when set, save changes and hands on this
     * same object rather than a new one.
     */
    private FoodSearchData food;

    public static SearchQuickFragment newInstance(FoodSearchData food) {
        SearchQuickFragment fragment = new SearchQuickFragment();
        fragment.food = food;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_quick, container, false);
        if (food != null) {
            ((EditText) view.findViewById(R.id.quick_add_name)).setText(food.getName());
            Map<String, Double> nutrition = food.getNutrition();
            if (nutrition != null) {
                // setNumber skips missing nutrients, so their fields stay empty instead of showing
                // zero.
                setNumber(view, R.id.quick_add_calories, nutrition.get(CaloriesManager.CALORIES));
                setNumber(view, R.id.quick_add_carbs, nutrition.get(CaloriesManager.TOTAL_CARBS));
                setNumber(view, R.id.quick_add_fat, nutrition.get(CaloriesManager.TOTAL_FAT));
                setNumber(view, R.id.quick_add_protein, nutrition.get(CaloriesManager.PROTEIN));
            }
        }
        View add = view.findViewById(R.id.quick_add_button);
        // The progress bar is passed as null on this path; hosts that call save themselves may
        // pass their own.
        if (getActivity() instanceof AddFoodActivity) {
            add.setOnClickListener(v -> save((TextView) add, null));
        } else {
            add.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The value is written with String.valueOf, so a stored 250 shows as "250.0"; readNumber
     * parses that form back unchanged.
     */
    private static void setNumber(View view, int id, Double value) {
        if (value != null) {
            ((EditText) view.findViewById(id)).setText(String.valueOf(value));
        }
    }

    @Override
    public void save(@NonNull TextView save, ProgressBar progressBar) {
        View view = requireView();
        String name = ((EditText) view.findViewById(R.id.quick_add_name)).getText().toString().trim();
        Double calories = readNumber(view, R.id.quick_add_calories);
        // Calories are the one required number: an empty or unparsable field shows an alert and
        // nothing is built or returned.
        if (calories == null) {
            new DialogUtils(getActivity()).showAlertDialog(getString(R.string.add_calories), getActivity());
            return;
        }
        // Reusing the seeded entry means the caller's object is modified in place, type and
        // serving included.
        FoodSearchData item = food != null ? food : new FoodSearchData();
        item.setType(CaloriesManager.LOG_TYPE_QUICK);
        // A blank or whitespace-only name falls back to the quick add string.
        item.setName(name.isEmpty() ? getString(R.string.quick_add) : name);
        // A fresh map, so a nutrient cleared in the form is dropped instead of surviving from the
        // seeded entry.
        Map<String, Double> nutrition = new HashMap<>();
        nutrition.put(CaloriesManager.CALORIES, calories);
        putIfSet(nutrition, CaloriesManager.TOTAL_CARBS, readNumber(view, R.id.quick_add_carbs));
        putIfSet(nutrition, CaloriesManager.TOTAL_FAT, readNumber(view, R.id.quick_add_fat));
        putIfSet(nutrition, CaloriesManager.PROTEIN, readNumber(view, R.id.quick_add_protein));
        item.setNutrition(nutrition);
        // Every quick entry gets the same serving unit, weight and count from CaloriesManager,
        // whatever the seeded entry had.
        ServingSizeData serving = new ServingSizeData();
        serving.setUnit(CaloriesManager.CALORIES_UNIT);
        serving.setServingWeight(CaloriesManager.CALORIES_WEIGHT);
        item.setServingSize(serving);
        item.setNumberOfServings(CaloriesManager.NUMBER_OF_SERVINGS);

        // This path returns early, so no result intent is set and the activity is not finished
        // here.
        if (getActivity() instanceof AddFoodActivity) {
            ((AddFoodActivity) getActivity()).onQuickAdded(item);
            return;
        }
        try {
            Intent result = new Intent();
            // Jackson serializes the entry; if writing fails, the error is only logged and the
            // activity stays open with no result set.
            result.putExtra("data", new ObjectMapper().writeValueAsString(item));
            requireActivity().setResult(Activity.RESULT_OK, result);
            requireActivity().finish();
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "Quick add entry could not be written", e);
        }
    }

    private static void putIfSet(Map<String, Double> nutrition, String key, Double value) {
        if (value != null) {
            nutrition.put(key, value);
        }
    }

    /**
     * Empty or non-numeric text gives null; Double.valueOf expects a dot, so "12.5" reads as 12.5
     * but "12,5" or "abc" give null.
     */
    private static Double readNumber(View view, int id) {
        String text = ((EditText) view.findViewById(id)).getText().toString().trim();
        try {
            return text.isEmpty() ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
