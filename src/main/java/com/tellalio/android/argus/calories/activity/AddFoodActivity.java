/*
 * Lets the user build a food selection and then log or return it. onCreate reads the optional
 * check-in and the meal from the intent, and sets up a pager (recipes, plus a barcode page whose
 * scanner is added only while that tab is shown) and a result list that replaces the pager after a
 * search. Search results, the quick add form, barcode scans arriving in onActivityResult and the
 * pages all feed addToSelectedList, which refreshes the bottom bar through updateSelectionViews.
 * Tapping addLog runs logSelection: it reports the search term with the picked ids, then either
 * sets the result or updates and syncs the check-in, and finishes.
 */
package com.tellalio.android.argus.calories.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.tellalio.android.argus.api.model.CaloriesSearchLog;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.request.CaloriesFoodSearchRequest;
import com.tellalio.android.argus.api.request.CaloriesSearchLogRequest;
import com.tellalio.android.argus.calories.common.BarcodeScanHelper;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.calories.common.CalorieFoodItemWrapper;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.common.TransparentViewStateManager;
import com.tellalio.android.argus.calories.fragment.OnSearchListener;
import com.tellalio.android.argus.calories.fragment.SearchBarCodeFragment;
import com.tellalio.android.argus.calories.fragment.SearchQuickFragment;
import com.tellalio.android.argus.calories.fragment.SearchRecipeFragment;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.argus.view.ViewPagerTabView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Food search: foods found for the typed query (v2/food?q=), the user's recipes, barcode scanning
 * and quick add, all collecting into one selection. Started for a result, it hands the selection
 * back as a DataWrapper under "data" (with the meal under "Selected_Meal_Type"); otherwise it logs
 * the selection to the day's food check-in under the chosen meal.
 */
public class AddFoodActivity extends BaseFragmentActivity implements TransparentViewStateManager {

    private static final String LOG_TAG = AddFoodActivity.class.getSimpleName();
    /**
     * The same code starts this activity for a result and marks, in onActivityResult, the food
     * screen that a barcode scan opened.
     */
    public static final int FOOD_RESULT_REQUEST_CODE = 1011;
    /**
     * This tag lets onPageSelected find the scanner fragment it added earlier and remove it.
     */
    private static final String BARCODE_SCANNER_TAG = "barcode scanner";

    public SearchView searchView;
    TextView textView;
    Toolbar toolbar;
    FillingView fillingView;
    RelativeLayout bottomLayout;
    TextView addLog;
    TextView loggedCount;
    TextView lblTotalItems;
    TextView mTitle;
    TextView lblTotalCals;
    RelativeLayout logItemsView;
    RelativeLayout countView;
    RelativeLayout transparentView;
    ImageView closeBtn;
    ExpandableListView listView;
    LinearLayout bottomView;
    ViewPager viewPager;
    ViewPagerTabView viewPagerTabView;

    /** The quick add form, shown over the search while it is open. */
    public Fragment fragment = SearchQuickFragment.newInstance(null);
    /** The meal the selection goes to. */
    public String type;

    /**
     * Entries stay in the order they were added, and nothing prevents the same food twice;
     * removeFromSelectedList drops every entry with a given id.
     */
    private final List<FoodSearchData> selectedList = new ArrayList<>();
    private final List<FoodSearchData> searchResults = new ArrayList<>();
    /**
     * Holds the ids of results picked since the last submitted search, each id once; search()
     * clears it so the ids always pair with the term they were found with.
     */
    private final List<String> searchLogItemIds = new ArrayList<>();
    private final SearchResultsAdapter searchAdapter = new SearchResultsAdapter();
    /**
     * Index 0 is the recipes page and index 1 the barcode page. PagesAdapter.instantiateItem
     * replaces the entries with the fragments the FragmentManager actually holds.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private String searchTerm;
    /**
     * This is null when no check-in came in the intent; logSelection then creates one if it takes
     * the check-in path.
     */
    private CheckIn checkin;
    private BarcodeScanHelper barcodeScanHelper;

    /**
     * Started without a result request, so getCallingActivity() is null and logSelection writes
     * into this check-in.
     */
    public static void start(Fragment fragment, CheckIn checkIn) {
        Intent intent = new Intent(fragment.requireContext(), AddFoodActivity.class);
        intent.putExtra("checkin", checkIn);
        fragment.startActivity(intent);
    }

    /**
     * Started for a result, so logSelection returns the selection instead of touching a check-in.
     */
    public static void startForFoodResult(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), AddFoodActivity.class), FOOD_RESULT_REQUEST_CODE);
    }

    public static void startForFoodResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AddFoodActivity.class), FOOD_RESULT_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_food);
        new AddFoodActivity_ViewBinding(this);

        Intent intent = getIntent();
        checkin = intent.getParcelableExtra("checkin");
        // None of the three starters puts "food_type", so when one of them is used the meal comes
        // from the time of day.
        type = intent.getStringExtra("food_type");
        if (type == null) {
            type = MealTimeHelper.getMealLabelByTimeOfDay();
        }
        // The meal is lowercased for the title and for the meal set on items, for example
        // "Breakfast" becomes "breakfast"; containsFoodItem compares meals ignoring case.
        type = type.toLowerCase();

        mTitle.setText(getString(R.string.add_food_title, type));
        textView.setText(getString(R.string.add_food_title, type));
        fillingView.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(v -> {
            // Clearing the query without submitting runs no search; it also fires
            // onQueryTextChange with empty text.
            searchView.setQuery("", false);
            showSearchResults(false);
        });
        toolbar.getMenu().add(R.string.quick_add).setOnMenuItemClickListener(item -> {
            openQuickAdd();
            return true;
        });

        pages.add(new SearchRecipeFragment());
        // The Barcode tab's page: SearchBarCodeFragment scans as soon as it is made, and the pager makes
        // the page next to the first at once, so the scanner is added when the tab is shown, one at a time.
        pages.add(new Fragment());
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
        viewPagerTabView.setViewPager(viewPager);
        // Any scanner is removed first, and a fresh one is added only when position 1 is selected,
        // so leaving the barcode tab stops scanning. The scanner is added with a tag but no
        // container, so it has no view here. commitAllowingStateLoss avoids an exception if the
        // page changes after the state was saved.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment scanner = getSupportFragmentManager().findFragmentByTag(BARCODE_SCANNER_TAG);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (scanner != null) {
                    transaction.remove(scanner);
                }
                if (position == 1) {
                    transaction.add(new SearchBarCodeFragment(), BARCODE_SCANNER_TAG);
                }
                transaction.commitAllowingStateLoss();
            }
        });

        listView.setAdapter(searchAdapter);
        // Returning true consumes the click, so the single result group cannot be collapsed.
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        showSearchResults(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Only pages that are added and implement OnSearchListener get the text, so the
                // placeholder barcode page never does.
                for (OnSearchListener listener : searchListeners()) {
                    listener.onSearchTextDone(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text brings back the pager, while the last results stay in searchResults.
                if (newText.isEmpty()) {
                    showSearchResults(false);
                }
                for (OnSearchListener listener : searchListeners()) {
                    listener.onSearchTextChange(newText);
                }
                return true;
            }
        });
        addLog.setOnClickListener(v -> logSelection());
        updateSelectionViews();
        barcodeScanHelper = new BarcodeScanHelper(this);

        // With submit true, setQuery runs onQueryTextSubmit, so this has to come after the
        // listener is set; the search then starts at once.
        String query = intent.getStringExtra("searchQuery");
        if (query != null && !query.isEmpty()) {
            searchView.setQuery(query, true);
        }
    }

    /** The barcode tab starts the scanner through this activity, so the scan comes back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper sees every result first; the food check below is separate from it.
        barcodeScanHelper.onActivityResult(requestCode, resultCode, data);
        // The food the scanned barcode opened (entry or match screen) joins the selection.
        if (requestCode == FOOD_RESULT_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getStringExtra("data") != null) {
            try {
                // The "data" extra is a FoodSearchData in JSON, read here with a fresh mapper.
                FoodSearchData food = new ObjectMapper().readValue(data.getStringExtra("data"), FoodSearchData.class);
                // A "unit" extra means the serving was changed on the food screen, so it is
                // applied to the food before it is added.
                if (data.getStringExtra("unit") != null) {
                    FoodSearchData.updateFoodItemFromIntent(food, data);
                }
                addToSelectedList(food);
            } catch (IOException e) {
                // When the data cannot be read, the scan is dropped and the selection stays
                // unchanged.
                Log.e(LOG_TAG, "Scanned food could not be read", e);
            }
        }
    }

    private List<OnSearchListener> searchListeners() {
        List<OnSearchListener> listeners = new ArrayList<>();
        for (Fragment page : pages) {
            if (page instanceof OnSearchListener && page.isAdded()) {
                listeners.add((OnSearchListener) page);
            }
        }
        return listeners;
    }

    private void search(String query) {
        // The term is kept for the search log and as the list group's object; earlier picks are
        // cleared because they belong to the previous term.
        searchTerm = query;
        searchLogItemIds.clear();
        showTransparentView(View.VISIBLE);
        API.getInstance().asyncCallRequest(new CaloriesFoodSearchRequest(query), new API.OnAPIAsyncResponse<CaloriesFoodSearchModel>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<CaloriesFoodSearchModel> request, CaloriesFoodSearchModel result) {
                showTransparentView(View.GONE);
                // Each response replaces the earlier results; a null response or null list shows
                // an empty list.
                searchResults.clear();
                if (result != null && result.getResult() != null) {
                    searchResults.addAll(result.getResult());
                }
                searchAdapter.notifyDataSetChanged();
                // The single group must be expanded, or none of its children would show.
                listView.expandGroup(0);
                showSearchResults(true);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<CaloriesFoodSearchModel> request, APIException exception) {
                // On failure only the overlay goes away; the pager or earlier results stay as they
                // were.
                showTransparentView(View.GONE);
                Log.e(LOG_TAG, "Food search failed", exception);
            }
        });
    }

    private void showSearchResults(boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(visible ? View.GONE : View.VISIBLE);
        viewPagerTabView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void openQuickAdd() {
        // The quick add form is one instance created with the activity, so it is added only while
        // not already added.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_with_fragment_container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /** Called by the quick add form with the entry it made. */
    public void onQuickAdded(FoodSearchData item) {
        addToSelectedList(item);
        // The form is removed once it has handed over its entry.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    public List<FoodSearchData> getSelectedList() {
        return selectedList;
    }

    /**
     * This sets the meal on the given object itself when it has none; there is no duplicate check.
     */
    public void addToSelectedList(FoodSearchData item) {
        if (item.getMeal() == null) {
            item.setMeal(type);
        }
        selectedList.add(item);
        updateSelectionViews();
    }

    public void removeFromSelectedList(String id) {
        // The loop walks backwards so that a removal does not skip the next entry. A null id
        // removes nothing but still refreshes the bar.
        for (int i = selectedList.size() - 1; i >= 0; i--) {
            if (id != null && id.equals(selectedList.get(i).getId())) {
                selectedList.remove(i);
            }
        }
        updateSelectionViews();
    }

    /**
     * A food counts as selected when its id matches and either meal is unknown or the meals are
     * equal ignoring case. For example, with id "42" selected under "lunch", "Lunch" matches but
     * "dinner" does not.
     */
    public boolean containsFoodItem(FoodSearchData item, String mealType) {
        for (FoodSearchData selected : selectedList) {
            if (item.getId() != null && item.getId().equals(selected.getId())
                    && (mealType == null || selected.getMeal() == null || mealType.equalsIgnoreCase(selected.getMeal()))) {
                return true;
            }
        }
        return false;
    }

    /** Remembers a picked search result, reported with the search term when the selection is logged. */
    public void addItemIDToSearchLog(String id) {
        // Unchecking a food does not remove its id, so it is still reported with the term.
        if (id != null && !searchLogItemIds.contains(id)) {
            searchLogItemIds.add(id);
        }
    }

    private void updateSelectionViews() {
        // Calories are summed as doubles and rounded only for display, for example 120.4 + 80.3 =
        // 200.7, which shows 201.
        double calories = 0;
        for (FoodSearchData item : selectedList) {
            calories += CaloriesManager.calculateTotalCalories(item);
        }
        loggedCount.setText(String.valueOf(selectedList.size()));
        lblTotalItems.setText(getResources().getQuantityString(R.plurals.food_items_count, selectedList.size(), selectedList.size()));
        lblTotalCals.setText(getString(R.string.food_calories_format, Math.round(calories)));
        bottomLayout.setVisibility(selectedList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void logSelection() {
        // With an empty selection the tap does nothing and the activity stays open.
        if (selectedList.isEmpty()) {
            return;
        }
        // The search log is sent on both paths, before the selection is handed on.
        sendSearchLog();
        // This is non-null only when the activity was started with startActivityForResult.
        if (getCallingActivity() != null) {
            Intent result = new Intent();
            // The list is copied, so the returned result does not share the activity's list.
            result.putExtra("data", new DataWrapper(new ArrayList<>(selectedList)));
            result.putExtra("Selected_Meal_Type", type);
            setResult(RESULT_OK, result);
        } else {
            if (checkin == null) {
                // Without a given check-in, a new food check-in is made for the current time.
                checkin = CaloriesManager.createCheckinForFood(new Date());
            }
            Map<String, List<FoodSearchData>> mealsToLogs = new HashMap<>();
            // The whole selection goes under the current meal.
            mealsToLogs.put(type, new ArrayList<>(selectedList));
            CaloriesManager.updateCheckin(checkin, mealsToLogs);
            CheckinSyncServiceAPI.createOrUpdateCheckin(this, checkin);
        }
        finish();
    }

    private void sendSearchLog() {
        // Nothing is sent unless a search was submitted and at least one of its results was
        // picked; a quick add alone sends nothing.
        if (searchTerm == null || searchLogItemIds.isEmpty()) {
            return;
        }
        CaloriesSearchLog log = new CaloriesSearchLog();
        log.term = searchTerm;
        log.itemIds.addAll(searchLogItemIds);
        // The request is not awaited: a failure is only logged and a success is ignored.
        API.getInstance().asyncCallRequest(new CaloriesSearchLogRequest(log), new API.OnAPIAsyncResponse<String>() {
            @Override
            public void onAPIRequestFailure(APIRequest<String> request, APIException exception) {
                Log.e(LOG_TAG, "Search log not sent", exception);
            }

            @Override
            public void onAPIRequestSuccess(APIRequest<String> request, String result) {
            }
        });
    }

    @Override
    public void showTransparentView(int visible) {
        transparentView.setVisibility(visible);
    }

    private class PagesAdapter extends FragmentPagerAdapter {
        PagesAdapter(FragmentManager manager) {
            // Only the page on screen is resumed; the other page is kept at a lower lifecycle
            // state.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation, super returns the fragment the FragmentManager restored, not the
            // one from getItem; storing it keeps searchListeners pointing at the live page.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            pages.set(position, page);
            return page;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title follows the order of pages: position 0 is recipes, and any other position
            // is barcode.
            return getString(position == 0 ? R.string.food_tab_recipes : R.string.food_tab_barcode);
        }
    }

    /** The foods found for the query, one group; a tap selects or deselects a food. */
    private class SearchResultsAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return searchResults.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return searchTerm;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return searchResults.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are just positions, and the results change with each search, so they are not
            // stable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The group header is an empty View, so only the result rows are visible.
            return convertView != null ? convertView : new View(parent.getContext());
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CalorieFoodItemWrapper wrapper;
            // A new row gets its wrapper and listener once, and recycled rows reuse them through
            // the tag. The listener uses the item it is handed, so a recycled row reports its
            // current food.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_child_recent_list, parent, false);
                wrapper = new CalorieFoodItemWrapper(convertView, parent.getContext(), true);
                wrapper.setIItemCheckChangedListener((w, checked, item) -> {
                    if (checked) {
                        // Checking a result also records its id for the search log; unchecking
                        // removes it from the selection by id.
                        addToSelectedList(item);
                        addItemIDToSearchLog(item.getId());
                    } else {
                        removeFromSelectedList(item.getId());
                    }
                });
                convertView.setTag(wrapper);
            } else {
                wrapper = (CalorieFoodItemWrapper) convertView.getTag();
            }
            FoodSearchData item = searchResults.get(childPosition);
            // The checked state is set from the selection for the current meal on every bind, so a
            // recycled row does not keep the previous food's state.
            wrapper.setChecked(containsFoodItem(item, type));
            wrapper.populateFrom(item);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
