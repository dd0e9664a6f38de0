/*
 * Lists the user's saved recipes inside AddFoodActivity as a single-group expandable list,
 * filtered by the activity's search text. On resume it shows a placeholder adapter and fetches the
 * recipes. It then swaps in matching entries from the activity's selected list and rebuilds the
 * adapter. Clicking a child opens EditEntryActivity, a long click confirms and sends a PUT that
 * marks the recipe deleted, and the group header's button opens AddRecipeItemsActivity. Results
 * from both activities return through onActivityResult and go into the activity's selected list.
 */
package com.tellalio.android.argus.calories.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CaloriesRecipeRequest;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.AddRecipeItemsActivity;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.common.CalorieFoodItemWrapper;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.premium.PremiumScreenActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchRecipeFragment extends PremiumOptionFragment implements
        OnSearchListener {

    private static final String LOG_TAG = "SearchRecipeFragment";

    private ExpandableListView mMainView;
    private SearchRecipeAdapter mAdapter;
    private View mView;
    /**
     * Starts empty, so filtering returns the whole list until search text arrives.
     */
    private String mSearchText = "";
    /**
     * The full unfiltered recipe list from the last response, plus recipes created since; null
     * until the first response. The adapter holds the filtered view of it.
     */
    private ArrayList<FoodSearchData> mRecipeDataList;
    /**
     * A non-premium user sees at most this many recipes and cannot add more once the shown list
     * reaches this size.
     */
    private static int NON_PREMIUM_RECIPE_LIMIT = 5;
    private static int RESULT_CODE = 1002;
    private static int RESULT_CODE_EDITMODE = 1005;
    /**
     * Created in onCreateView and used by the add-recipe button to log the premium page view.
     */
    private CleverTapEventsLogger cleverTapEventsHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search_recent, null);
        mMainView = (ExpandableListView) mView.findViewById(R.id.recent_list_view);
        LayoutInflater inflater_footer = (LayoutInflater) getParent()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater_footer.inflate(R.layout.calories_footer_layout, null, false);
        // The footer is added before any adapter is set, which ListView on older Android versions
        // requires.
        mMainView.addFooterView(footerView);
        //Clevertap
        cleverTapEventsHelper = new CleverTapEventsLogger();
        // Picks up a query already typed into the host's search view, so a fragment created
        // mid-search starts filtered. The host activity must be an AddFoodActivity.
        if (((AddFoodActivity) getActivity()).searchView.getQuery().length() > 0) {
            mSearchText = ((AddFoodActivity) getActivity()).searchView.getQuery().toString();
        } else {
            mSearchText = "";
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getSearchResult();
        // getSearchResult has just installed the empty placeholder; when earlier results exist,
        // refreshData replaces it with them so the list is not blank while the new request runs.
        if (mRecipeDataList != null && mRecipeDataList.size() > 0) {

            refreshData();
        }
    }

    public void getSearchResult() {
        // With fetchingData true the adapter reports no children, so only the group header shows
        // until the response arrives.
        mAdapter = new SearchRecipeAdapter(null, true);
        mMainView.setAdapter(mAdapter);
        API.getInstance().asyncCallRequest(new CaloriesRecipeRequest("", "GET"),
                new API.OnAPIAsyncResponse<CaloriesFoodSearchModel>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<CaloriesFoodSearchModel> request, CaloriesFoodSearchModel response) {
                        try {
                            final Activity activity = getActivity();
                            // The response is applied only while the hosting activity is reported
                            // as not finishing, because the callback can arrive after the user has
                            // left.
                            if (ContextUtils.isNotFinishing(activity)) {
                                // A new ArrayList is built so the set() calls below write into
                                // this list and not into the response's. Null data gives an empty
                                // list, and refreshData still replaces the placeholder.
                                mRecipeDataList = response.getData() != null
                                        ? new ArrayList<FoodSearchData>(response.getData())
                                        : new ArrayList<FoodSearchData>();
                                if (response.getData() != null) {
                                    for (int i = 0; i < mRecipeDataList.size(); i++) {
                                        FoodSearchData data = mRecipeDataList.get(i);
                                        //Setting default
                                        if (data.getServingSizes() != null && !data.getServingSizes().isEmpty()) {
                                            // The first serving size becomes the default serving
                                            // for each recipe.
                                            ServingSizeData servingSizeData = data.getServingSizes().get(0);
                                            data.setServingSize(servingSizeData);
                                        }
                                        // A recipe the user has already selected is replaced by
                                        // the selected copy, keeping the serving and amounts
                                        // chosen earlier.
                                        FoodSearchData foodSearchData = checkInSelectedValues(data);
                                        mRecipeDataList.set(i, foodSearchData);
                                    }
                                }

                                refreshData();
                            }
                        } catch (Exception e) {
                            // Any exception here is logged, and the list keeps whatever adapter it
                            // had.
                            Log.e(LOG_TAG, "Exception while handling success response: ", e);
                        }
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<CaloriesFoodSearchModel> request, APIException exception) {
                        // Failure is only logged; the placeholder adapter stays, showing just the
                        // header.
                        Log.e(LOG_TAG, "Exception in failure of CaloriesRecipeRequest : ", exception);
                    }
                });
    }

    /** This will check local selected list and sync with new list at each api response
     * @param data */
    public FoodSearchData checkInSelectedValues(FoodSearchData data){
        int i = 0;
        List<FoodSearchData> foodSearchData = ((AddFoodActivity)getActivity()).getSelectedList();
        while(i < foodSearchData.size()){
            FoodSearchData foodData = foodSearchData.get(i);
            // A recipe with a null id never matches and comes back unchanged. Ids compare
            // case-insensitively, the first match wins, and each selected entry must have a
            // non-null id.
            if (data.getId()!=null){
                if (foodData.getId().equalsIgnoreCase(data.getId())) {
                    data = foodData;
                    return data;

                }
            }
            i++;
        }
        return data;
    }
    private void refreshData() {
        // A fresh adapter is built over the filtered list on every call, and the listeners below
        // are set again with it.
        mAdapter = new SearchRecipeAdapter(getFilteredRecentWithSearchText(), false);
        mMainView.setAdapter(mAdapter);
        // If the activity's overlay fragment is visible, it is removed first. childPosition
        // indexes the adapter's filtered list, which matches the shown order because there is only
        // one group.
        mMainView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            if(((AddFoodActivity)getParent()).fragment.isVisible()){
                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(((AddFoodActivity)getParent()).fragment)
                        .commitAllowingStateLoss();
            }
            Intent editEntryIntent = new Intent(getParent(), EditEntryActivity.class);
            editEntryIntent.putExtra("type", "recipe");
            editEntryIntent.putExtra("id", mAdapter.getData().get(childPosition).getId());
            ObjectMapper om = new ObjectMapper();
            try {
                // The whole item is sent as JSON; if serialization fails, the intent still starts
                // without the "data" extra.
                editEntryIntent.putExtra("data", om.writeValueAsString(mAdapter.getData().get(childPosition)));
            } catch (JsonProcessingException e) {
                Log.e(LOG_TAG, "JsonProcessingException while listview click", e);
            }
            startActivityForResult(editEntryIntent, RESULT_CODE_EDITMODE);
            return true;
        });
        if (mAdapter!=null) {
            mMainView.setOnItemLongClickListener((parent, view, position, id) -> {
                // Long-click positions count list rows: row 0 is the group header, so child i sits
                // at position i+1. With three children, positions 1 to 3 map to children 0 to 2,
                // and position 4, the footer, is rejected.
                if (getFilteredRecentWithSearchText() != null && position > 0
                        && position <= mAdapter.getChildrenCount(0)) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage(R.string.delete_recipe);
                    builder1.setNegativeButton(R.string.action_no, (dialog, id1) -> dialog.cancel());
                    builder1.setPositiveButton(R.string.action_yes, (dialog, id12) -> {
                        FoodSearchData foodSearchData = (FoodSearchData) mAdapter.getChild(0, position - 1);
                        // The recipe is flagged deleted and sent back through a PUT with its id;
                        // the local list changes only once the request succeeds.
                        foodSearchData.setDeleted(true);
                        API.getInstance().asyncCallRequest(new CaloriesRecipeRequest("", "PUT", foodSearchData, foodSearchData.getId()),
                                new API.OnAPIAsyncResponse<CaloriesFoodSearchModel>() {
                                    @Override
                                    public void onAPIRequestSuccess(APIRequest<CaloriesFoodSearchModel> request, CaloriesFoodSearchModel response) {
                                        try {
                                            if (ContextUtils.isNotFinishing(getActivity())) {
                                                for (int i = 0; i < mRecipeDataList.size(); i++) {
                                                    // The first item in the response identifies the
                                                    // deleted recipe, and the entry with that id is
                                                    // dropped from the full list before the adapter is
                                                    // rebuilt.
                                                    if (mRecipeDataList.get(i).getId().equalsIgnoreCase(response.getData().get(0).getId()))
                                                        mRecipeDataList.remove(mRecipeDataList.get(i));
                                                }
                                                refreshData();
                                            }
                                        } catch (Exception e) {
                                            Log.e(LOG_TAG, "Exception while handling success response: ", e);
                                        }
                                    }

                                    @Override
                                    public void onAPIRequestFailure(APIRequest<CaloriesFoodSearchModel> request, APIException exception) {
                                        Log.e(LOG_TAG, "Exception in failure of CaloriesRecipeRequest : ", exception);
                                    }
                                });
                    });
                    builder1.show();

                }
                return true;
                });
        }
        if (mMainView == null) {
            mMainView = (ExpandableListView) mView.findViewById(R.id.recent_list_view);
        }
        mMainView.setAdapter(mAdapter);

        // A new adapter starts collapsed, and children only show when group 0 is expanded, so it
        // is expanded after every swap.
        mMainView.expandGroup(0);
        mMainView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            return true; // This way the expander cannot be collapsed
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new recipe from AddRecipeItemsActivity comes back as JSON in "data". A "unit" extra,
        // when present, adjusts the parsed item through updateFoodItemFromIntent.
        if (requestCode == RESULT_CODE && resultCode == Activity.RESULT_OK) {
            ObjectMapper om = new ObjectMapper();
            try {
                if (data.getStringExtra("data") != null) {
                    FoodSearchData foodData = om.readValue(data
                            .getStringExtra("data"), FoodSearchData.class);
                    if (data.getStringExtra("unit") != null) {
                        FoodSearchData.updateFoodItemFromIntent(foodData, data);
                    }
                    if (this.mAdapter != null) {
                        // The new list is built from all current recipes plus the new
                        // recipe, and it replaces mRecipeDataList.
                        ArrayList<FoodSearchData> foodList = new ArrayList<FoodSearchData>();
                        if (this.mRecipeDataList != null) {
                            foodList.addAll(this.mRecipeDataList);
                        }
                        // Only items typed "recipe" join the list. The adapter is updated in place
                        // rather than rebuilt, so its listeners stay. Items of any type still go
                        // to the activity's selected list and search log.
                        if ("recipe".equals(foodData.getType())) {
                            foodList.add(foodData);
                            this.mRecipeDataList = foodList;
                            mAdapter.setData(getFilteredRecentWithSearchText());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    ((AddFoodActivity)getActivity()).addToSelectedList(foodData);
                    ((AddFoodActivity)getActivity()).addItemIDToSearchLog(foodData.getId());
                }
            } catch (IOException e) {
                // Catches Jackson parse failures, which are IOExceptions; the item is then not
                // added anywhere.
                Log.e(LOG_TAG, "Exception while handling onActivityResult: ", e);
            }
        }

        // An edited recipe goes into the selected list and search log only; mRecipeDataList is not
        // changed.
        if (requestCode == RESULT_CODE_EDITMODE && resultCode == Activity.RESULT_OK) {
            ObjectMapper om = new ObjectMapper();
            try {
                if (data.getStringExtra("data") != null) {
                    FoodSearchData foodData = om.readValue(data
                            .getStringExtra("data"), FoodSearchData.class);
                    if (data.getStringExtra("unit") != null) {
                        FoodSearchData.updateFoodItemFromIntent(foodData, data);
                    }

                    ((AddFoodActivity)getActivity()).addToSelectedList(foodData);
                    ((AddFoodActivity)getActivity()).addItemIDToSearchLog(foodData.getId());
                }
            } catch (Exception e) {
                // Any exception while parsing or applying the edit result is logged and dropped.
                Log.e(LOG_TAG, "Exception while handling edit onActivityResult: ", e);
            }
        }
    }

    private void updateList(String newText) {
        mSearchText = newText;
        // When an adapter exists, the filter is reapplied to it in place and group 0 is expanded
        // again; otherwise refreshData builds one.
        if (mAdapter != null) {
            mAdapter.setData(getFilteredRecentWithSearchText());
            mAdapter.notifyDataSetChanged();
            mMainView.expandGroup(0);
        } else {
            refreshData();
        }
    }

    /**
     * One group, whose header holds the add-recipe button, with the recipes as its children. While
     * fetchingData is set it reports no children and returns null views.
     */
    public class SearchRecipeAdapter extends BaseExpandableListAdapter {
        List<FoodSearchData> mRecipeData;
        boolean fetchingData;

        SearchRecipeAdapter(List<FoodSearchData> foodData, boolean fetchingRecipeData) {
            mRecipeData = foodData;
            this.fetchingData = fetchingRecipeData;
        }

        void setData(List<FoodSearchData> foodData) {
            mRecipeData = foodData;
        }

        List<FoodSearchData> getData() {
            return mRecipeData;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (fetchingData) {
                return null;
            }
            // Because there is only one group, childPosition indexes mRecipeData directly.
            return mRecipeData.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (fetchingData) {
                return null;
            }

            CalorieFoodItemWrapper iView = null;

            // Each row view is inflated once and keeps its wrapper in its tag for reuse. Toggling
            // the check adds the item to the activity's selected list, and clearing it removes the
            // item by id.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_child_recent_list, null);
                iView = new CalorieFoodItemWrapper(convertView, getActivity(), true);
                iView.setIItemCheckChangedListener((wrapper, value, item) -> {
                    if (value) {
                        ((AddFoodActivity)getActivity()).addToSelectedList(item);
                    } else {
                        ((AddFoodActivity)getActivity()).removeFromSelectedList(item.getId());
                    }
                });
                convertView.setTag(iView);
            } else {
                iView = (CalorieFoodItemWrapper) convertView.getTag();
            }
            AddFoodActivity addFoodActivity = (AddFoodActivity) getActivity();
            // The check state is read from the activity's selected list on every bind, so a reused
            // row does not keep the previous item's state.
            boolean containsFoodItem = addFoodActivity.containsFoodItem(mRecipeData.get(childPosition), addFoodActivity.type);
            iView.setChecked(containsFoodItem);
            iView.populateFrom(mRecipeData.get(childPosition));
            convertView.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (fetchingData) {
                return 0;
            }
            // Premium users see every recipe; others see at most the limit, e.g. 8 recipes show as
            // 5 rows.
            if (isPremium()) {
                return mRecipeData.size();
            }

            return Math.min(NON_PREMIUM_RECIPE_LIMIT, mRecipeData.size());
        }

        @Override
        public Object getGroup(int arg0) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1; // recipe group
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fragment_search_recipe, null);
            Button addRecipeBtn = (Button) convertView.findViewById(R.id.add_recipe);
            ProgressBar progressView = (ProgressBar) convertView.findViewById(R.id.progressView);
            // The listener is set on every header bind. The limit check counts mRecipeData, the
            // list currently shown, which is the filtered one when search text is set. At or over
            // the limit, a non-premium user is logged and sent to the premium screen.
            addRecipeBtn.setOnClickListener((v) -> {
                if (!isPremium() && (mRecipeData != null && mRecipeData.size() >= NON_PREMIUM_RECIPE_LIMIT)) {
                    cleverTapEventsHelper.logPremiumPageEvents("Premium Page Viewed", "Calories Search Recipe");
                    PremiumScreenActivity.start(getActivity(), "Search-recipes");
                    return;
                }

                Intent addRecipeIntent = new Intent(getActivity(),
                        AddRecipeItemsActivity.class);
                // The new recipe comes back in onActivityResult under RESULT_CODE.
                startActivityForResult(addRecipeIntent, RESULT_CODE);
            });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    }

    @Override
    public void onSearchTextChange(String newText) {
        // Every change to the search text reapplies the filter.
        updateList(newText);
    }

    @Override
    public void onSearchTextDone(String query) {
    }

    private List<FoodSearchData> getFilteredRecentWithSearchText() {
        List<FoodSearchData> filteredData = new ArrayList<FoodSearchData>();
        boolean funcResult;

        // A non-empty search keeps entries whose name contains the text, ignoring case, and treats
        // null names as empty; e.g. "pasta" matches "Tomato Pasta". With empty text the full list
        // is returned as it is, and it may be null.
        if (mSearchText.length() > 0) {
            if (mRecipeDataList != null) {

                for (FoodSearchData entry : mRecipeDataList) {
                    final String entryName = entry.getName() != null ? entry.getName() : "";
                    funcResult = entryName.toUpperCase().contains(
                            mSearchText.toUpperCase());

                    if (funcResult) {
                        filteredData.add(entry);
                    }
                }
            }

            // Will return ArrayList(0) for null mRecipeDataList.
            // This is an expected behavior.
            return filteredData;

        }

        return mRecipeDataList;

    }

    @Override
    public void onMealTypeChanged(String mealType) {
        // nop
    }

    @Override
    public void clearSearch(String newText) {
        // The given text becomes the new filter.
        updateList(newText);
    }

    @Override
    public void onViewVisibility(boolean visibility) {
        if (visibility) {
            mMainView.setVisibility(View.VISIBLE);
        } else {
            mMainView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRemovedItem(FoodSearchData data) {
        // Rebinding the rows updates their check state after an item leaves the selected list;
        // this needs an adapter to exist.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshPremiumStatus() {
        // Rebinding reapplies the premium row limit and the add-button check with the refreshed
        // status.
        mAdapter.notifyDataSetChanged();
    }
}
