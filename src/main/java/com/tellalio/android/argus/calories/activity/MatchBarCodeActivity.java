/*
 * Lets the user link a scanned barcode to a food entry and hand that food back to the calling
 * screen. On start it shows a "no match found" dialog, then the user types a text search. The
 * search runs on the API, and its results fill a single-group expandable list. Tapping a result
 * opens EditEntryActivity, and the no-match button opens AddRecipeItemsActivity; both report back
 * through onActivityResult under the same request code. That callback stores the returned food
 * with the barcode attached, posts it to the server and shows a "match found" dialog. Confirming
 * that dialog returns the food and its serving values to the caller.
 */
package com.tellalio.android.argus.calories.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CaloriesFoodDetailRequest;
import com.tellalio.android.argus.api.request.CaloriesFoodSearchRequest;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchBarCodeActivity extends BaseFragmentActivity {
    private static final String LOG_TAG = MatchBarCodeActivity.class.getSimpleName();
    /**
     * Rebuilt on every completed search in refreshData, so it always wraps the latest result list.
     */
    private SearchFoodAdapter adapter;
    private ExpandableListView mMainView;
    /**
     * Taken from the "barcode" intent extra in onCreate and copied onto the returned food in
     * onActivityResult; stays null if the extra is absent.
     */
    private  String mBarcode;
    /**
     * Request code shared by both child screens, so their results are handled identically in
     * onActivityResult.
     */
    private final static int RESULT_CODE = 1007;
    private static final String  REMOVE_NO_MATCH_EXTRA_KEY = "removeNoMatch";
    /**
     * Written by the search callback and read by the child click listener, which indexes it by
     * child position.
     */
    private List<FoodSearchData> mFoodSearchDataList;
    private SearchView mSearchView;
    private Toolbar toolbar;
    /**
     * Set only in onActivityResult from the child screen's JSON; closeActivity serialises this
     * same object back to the caller.
     */
    private FoodSearchData mResultData;
    /**
     * These three serving strings are copied unchanged from the child screen's extras to the
     * result intent in closeActivity.
     */
    private String mServingUnit;
    private String mServingWeight;
    private String mNumberOfServings;
    private Boolean mHideNoMatchBtn=false;
    /**
     * Holds only the most recently built dialog, so onDestroy can dismiss it before the window
     * goes away.
     */
    private Dialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_barcode);
        mMainView = (ExpandableListView) findViewById(R.id.list_view);
        final LayoutInflater inflater =
                (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the footer's layout params come from the list when it is
        // attached.
        final View footer = inflater.inflate(R.layout.matchbarcode_footer_layout, null, false);
        // The footer is added before any adapter is set, which older platform versions require for
        // ListView footers.
        mMainView.addFooterView(footer);

        toolbar = (Toolbar)findViewById(R.id.main_menu_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView barcodeActivityTitle = (TextView)findViewById(R.id.activity_with_fragment_toolbar_textview);
        barcodeActivityTitle.setTextColor(ContextCompat.getColor(this,R.color.white));
        barcodeActivityTitle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openSearchView();
            }

        });
        // The menu listener returns false, so item clicks fall through to default handling; the
        // search item expands via its action view.
        toolbar.inflateMenu(R.menu.search_friend_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint(getString(R.string.search_food));
        // Done before the query listener is attached; the search box is then expanded, and the
        // keyboard is hidden so it does not pop up on entry.
        CaloriesManager.showSearchViewCursor(mSearchView, this);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Empty submissions are ignored, and nothing is sent once the activity is
                // finishing.
                if (query.length() > 0 && ContextUtils.isNotFinishing(MatchBarCodeActivity.this)) {
                    KeyboardUtils.hideSoftKeyboard(mSearchView);
                    searchTextDone(query);
                }
                // Returning true marks the submit as handled, so the SearchView does not launch
                // its own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });
        openSearchView();
        KeyboardUtils.hideSoftKeyboard(mSearchView);

        if (mSearchView.toString().length() == 0) {
            // hide the software keyboard
            KeyboardUtils.hideSoftKeyboard(mSearchView);
        }
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color));
        // Runs before the extras are read, so the user first sees the no-match dialog every time
        // this screen opens.
        showDialog(false);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mBarcode = extras.getString("barcode");
            if(extras.containsKey(REMOVE_NO_MATCH_EXTRA_KEY)){
                // The flag keeps its default of false unless the caller explicitly passes the
                // "removeNoMatch" key.
                mHideNoMatchBtn = extras.getBoolean(REMOVE_NO_MATCH_EXTRA_KEY);
            }
        }
        Button noMatchBtn = (Button) findViewById(R.id.noMatchBtn);
        RelativeLayout bottomLayout=(RelativeLayout)findViewById(R.id.bottomLayout);
        if (mHideNoMatchBtn) {
            // INVISIBLE rather than GONE keeps the bottom area's space in the layout while hiding
            // the button.
            bottomLayout.setVisibility(View.INVISIBLE);
        }else{
            bottomLayout.setVisibility(View.VISIBLE);
        }

        noMatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MatchBarCodeActivity.this, AddRecipeItemsActivity.class), RESULT_CODE);
            }
        });
    }
    private void openSearchView() {
        if ( mSearchView != null ) {
            // show the search box
            mSearchView.setIconified(false);
        }
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Builds a fresh dialog on each call and reuses one layout for both outcomes, switching image,
     * title, message and button text on match_found. It does nothing once the activity is gone or
     * finishing, which avoids showing a window on a dead activity. Search focus is cleared first
     * so the keyboard does not stay attached behind the dialog.
     */
    void showDialog(boolean match_found) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return;
        }
        mSearchView.clearFocus();
        final Dialog dialog = new Dialog(this);
        mDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_view);
        TextView title = (TextView) dialog.findViewById(R.id.textTitle);
        TextView okBtn = (TextView) dialog.findViewById(R.id.dialogButtonOK);
        TextView msg = (TextView) dialog.findViewById(R.id.textMessage);
        ImageView img = (ImageView) dialog.findViewById(R.id.image);
        if (match_found) {
            img.setBackgroundResource(R.drawable.found_match);
            title.setText(getString(R.string.match_found));
            msg.setText(getString(R.string.barcode_match_message));
            okBtn.setText(getString(R.string.barcode_btntext));
            okBtn.setTextColor(ContextCompat.getColor(this,R.color.barcode_text));
        } else {
            img.setBackgroundResource(R.drawable.no_match_barcode);
            title.setText(getString(R.string.no_match_found_title));
            msg.setText(getString(R.string.no_match_found_message));
            okBtn.setText(getString(R.string.action_ok));
        }
        // Keeps the soft keyboard closed while the dialog is up, even if the search view still
        // held input state.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Only the match dialog ends the screen; dismissing the no-match dialog leaves the
                // user free to search.
                if(match_found){
                  closeActivity();
                }
            }
        });

    }

    /**
     * Returns the chosen food to the caller as JSON under "data", plus the serving strings stored
     * by onActivityResult. If serialisation throws, no extras are added because "data" is written
     * first. The error is only logged, and the result is still RESULT_OK.
     */
    private void closeActivity(){
        Intent matchBarcodeIntent = new Intent();
        ObjectMapper mapper = new ObjectMapper();
        try {
            matchBarcodeIntent.putExtra("data", mapper.writeValueAsString(this.mResultData));
            matchBarcodeIntent.putExtra("unit", mServingUnit);
            matchBarcodeIntent.putExtra("servingWeight", mServingWeight);
            matchBarcodeIntent.putExtra("numberOfServings", mNumberOfServings);
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "JsonProcessingException while writing foodsearchdata as string", e);
        }
        setResult(Activity.RESULT_OK, matchBarcodeIntent);
        finish();
    }

    /**
     * Sends the query asynchronously. On success it replaces the result list and rebuilds the
     * adapter. On failure it only logs, so the previous results stay on screen.
     */
    void searchTextDone(String query) {

        CaloriesFoodSearchRequest caloriesFoodSearchRequest = new CaloriesFoodSearchRequest(query);
        API.getInstance().asyncCallRequest(caloriesFoodSearchRequest, new API.OnAPIAsyncResponse<CaloriesFoodSearchModel>() {

            @Override
            public void onAPIRequestSuccess(APIRequest<CaloriesFoodSearchModel> apiRequest, CaloriesFoodSearchModel queryItem) {

                try {
                    // The callback can arrive after the user has left, so the list is touched only
                    // while the activity is still active.
                    if (ContextUtils.isNotFinishing(MatchBarCodeActivity.this)) {

                        mFoodSearchDataList = queryItem.getResult();

                        refreshData();


                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception while getting resposne ", e);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<CaloriesFoodSearchModel>
                                                    apiRequest, APIException apiException) {
                Log.e(LOG_TAG, "Exception while onAPIRequestFailure ", apiException );
            }

        });

    }

    /**
     * Swaps in a new adapter over the current list and re-wires the click handlers each time
     * results arrive.
     */
    private void refreshData() {

        adapter = new SearchFoodAdapter(mFoodSearchDataList);

        if (mMainView == null)
            mMainView = (ExpandableListView) findViewById(R.id.recent_list_view);

        mMainView.setAdapter(adapter);

        // The adapter always reports exactly one group, so group 0 always exists and holds every
        // result.
        mMainView.expandGroup(0);

        mMainView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming group clicks stops the user from collapsing the only group and hiding
                // all results.
                return true;
            }
        });
        mMainView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(MatchBarCodeActivity.this,
                        EditEntryActivity.class);
                intent.putExtra("type","food");
                // With a single group, childPosition maps directly onto the result list. The
                // editor receives only the food id and type "food", and returns the edited food
                // under the shared request code.
                intent.putExtra("id", mFoodSearchDataList.get(childPosition).getId());
                startActivityForResult(intent, RESULT_CODE);
                return true;
            }
        });





    }
    /**
     * Handles results from both the editor and the add-recipe screen. Only RESULT_OK with a
     * non-null "data" extra is processed. The JSON is parsed into FoodSearchData, the barcode is
     * attached and the food is POSTed to "v2/food/". The match dialog is shown at once, without
     * waiting for the POST, whose outcome is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // only handle the result if OK
        if (requestCode == RESULT_CODE && resultCode == Activity.RESULT_OK) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                if( data.getStringExtra("data") != null) {
                    mResultData = mapper.readValue(
                            data.getStringExtra("data"),
                            FoodSearchData.class);
                    mServingUnit = data.getExtras().getString("unit");
                    mServingWeight = data.getExtras().getString("servingWeight");
                    mNumberOfServings = data.getExtras().getString("numberOfServings");
                    // The barcode from this screen's intent is copied into the parsed food, so the
                    // POST and the later result both carry it.
                    mResultData.setBarCode(mBarcode);
                    CaloriesFoodDetailRequest caloriesFoodDetailRequest = new CaloriesFoodDetailRequest("v2/food/", "POST", mResultData);
                    API.getInstance().asyncCallRequest(caloriesFoodDetailRequest, new API.OnAPIAsyncResponse<FoodSearchData>() {
                        @Override
                        public void onAPIRequestSuccess(APIRequest<FoodSearchData> apiRequest, FoodSearchData foodSearchData) {
                            Log.v(LOG_TAG, "Barcode data posted successfully with response: "+ foodSearchData );
                        }

                        @Override
                        public void onAPIRequestFailure(APIRequest<FoodSearchData> apiRequest, APIException apiException) {
                            Log.e(LOG_TAG, "Failure while posting Barcode data: ",  apiException);
                        }
                    });
                    showDialog(true);
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Exception while handling onActivityResult: ",  e);
            }
        }
    }

    /**
     * Presents the flat result list as one expandable group with a blank header. Every group index
     * is ignored, so child positions index the list directly.
     */
    public class SearchFoodAdapter extends BaseExpandableListAdapter {

        List<FoodSearchData> mFoodSearchData;

        SearchFoodAdapter(List<FoodSearchData> groupSource) {
            this.mFoodSearchData = groupSource;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; hasStableIds(true) is therefore only accurate while the
            // list is not replaced, and refreshData always installs a new adapter instead.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(MatchBarCodeActivity.this);
                // The group header is an empty cell, inflated once and reused as-is, because the
                // single group has no title.
                convertView = inflater.inflate(R.layout.cell_blank_group_list, null);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // View-holder pattern: a wrapper is created only for newly inflated rows and stored as
            // the view's tag, so recycled rows reuse their cached lookups.
            RecentItemWrapper wrapper = null;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(MatchBarCodeActivity.this);
                convertView = inflater.inflate(R.layout.cell_child_list, null);
                wrapper = new RecentItemWrapper(convertView);
                convertView.setTag(wrapper);
            } else {
                wrapper = (RecentItemWrapper) convertView.getTag();
            }

            wrapper.populateFrom(mFoodSearchData.get(childPosition));
            // The background is reset on every bind because recycled rows may come from any
            // position.
            convertView.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mFoodSearchData.get(childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mFoodSearchData.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // There is no group data object; callers needing group content get null.
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }
    /**
     * Caches the row's child views lazily on first access and fills them from one FoodSearchData.
     * Construction also hides the multiselect checkbox for the row.
     */
    class RecentItemWrapper {
        private View row = null;
        private RelativeLayout mRightLayout;
        private TextView recentLunchtype = null;
        private TextView calories = null;
        private CheckBox checkBox;
        private TextView mRecentCalories;

        public RecentItemWrapper(View row) {
            this.row = row;
            setUpCheckbox();
        }

        /**
         * The name goes on the first line. The second line shows "brand, unit", and the right-hand
         * view shows calories. For example, brand "Acme" with serving unit "g" gives "Acme, g".
         * When the serving size has an empty unit, CALORIES_UNIT is shown. When there is no single
         * serving size, the first entry of the serving-size list is used instead.
         */
        public void populateFrom(FoodSearchData foodSearchData) {

            // An empty map stands in for missing nutrition, so the size check below can choose the
            // fallback branch without a null test.
            Map<String, Double> nutrition = new HashMap<>();
            if (foodSearchData.getNutrition() != null)
                nutrition = foodSearchData.getNutrition();
            getRecentDashboardCalories().setVisibility(View.VISIBLE);
            getrecentLunchType().setText(foodSearchData.getName());
            StringBuilder nameAndBrandBuilder = new StringBuilder();
            if (foodSearchData.getBrand() != null) {
                nameAndBrandBuilder.append(foodSearchData.getBrand());
                nameAndBrandBuilder.append(", ");
            }
            if (foodSearchData.getServingSize() != null) {
                String servingsize = "";
                if (foodSearchData.getServingSize() != null) {
                    servingsize = foodSearchData.getServingSize().getUnit();
                }
                if (servingsize.length() < 1)
                    nameAndBrandBuilder.append(CaloriesManager.CALORIES_UNIT);
                else
                    nameAndBrandBuilder.append(servingsize);
            } else if (foodSearchData.getServingSizes() != null &&foodSearchData.getServingSizes().size() > 0) {

                nameAndBrandBuilder.append(foodSearchData.getServingSizes().get(0).getUnit());
            }

            getCalories().setText(nameAndBrandBuilder);
            String caloriesStr = "";
            // Calories are taken from the nutrition map when it is non-empty and a serving size
            // exists. The per-unit calories are multiplied by serving weight and number of
            // servings. For example, 0.5 × 150 × 2 gives 150.0, formatted as "150" with no
            // fraction digits. A missing weight string uses SERVING_WEIGHT. An empty string leaves
            // the weight at 0.0, giving "0". Missing servings default to NUMBER_OF_SERVINGS.
            if (nutrition.size() > 0) {
                if (foodSearchData.getServingSize() != null) {
                    Double servingWeight = 0.0;
                    if (foodSearchData.getServingSize().getServingWeight() != null) {
                        if (foodSearchData.getServingSize().getServingWeight().length() > 0)
                            servingWeight = Double.valueOf(foodSearchData.getServingSize().getServingWeight());
                    } else {
                        servingWeight = CaloriesManager.SERVING_WEIGHT;
                    }
                    Double numberOfServings = CaloriesManager.NUMBER_OF_SERVINGS;
                    if (foodSearchData.getNumberOfServings() != null) {
                        numberOfServings = foodSearchData.getNumberOfServings();
                    }
                    if (nutrition.containsKey(CaloriesManager.CALORIES)) {
                        Double calories = nutrition.get(CaloriesManager.CALORIES) * servingWeight * numberOfServings;
                        NumberFormat numberFormat = NumberFormatUtils.newInstance();
                        numberFormat.setMaximumFractionDigits(0);
                        caloriesStr = numberFormat.format(calories);
                    }
                }
            } else if (foodSearchData.getCalories() != null && foodSearchData.getServingSize() != null) {
                Double servingWeight = 0.0;
                if (foodSearchData.getServingSize().getServingWeight() != null) {
                    if (foodSearchData.getServingSize().getServingWeight().length() > 0)
                        servingWeight = Double.valueOf(foodSearchData.getServingSize().getServingWeight());
                } else
                    servingWeight = CaloriesManager.SERVING_WEIGHT;
                Double calories = (Double.valueOf(foodSearchData.getCalories())) * servingWeight;
                NumberFormat numberFormat = NumberFormatUtils.newInstance();
                numberFormat.setMaximumFractionDigits(0);
                caloriesStr = numberFormat.format(calories);
            }
            // When no count could be computed, the calories view is cleared.
            if (caloriesStr.length() > 0) {
                getCalories().setText(String.format("%s", getCalories().getText().toString()));
                getRecentDashboardCalories().setText(String.format("%s", caloriesStr));
            } else {
                getRecentDashboardCalories().setText("");
            }
        }

        /**
         * Each getter looks up its view once per row and then returns the cached reference,
         * avoiding repeated findViewById calls during scrolling.
         */
        TextView getrecentLunchType() {

            if (recentLunchtype == null) {
                recentLunchtype = (TextView) row.findViewById(R.id.cell_recent_lunch_type);
            }

            return (recentLunchtype);
        }

        TextView getCalories() {

            if (calories == null) {
                calories = (TextView) row.findViewById(R.id.cell_recent_lunch_details);
            }

            return (calories);
        }

        TextView getRecentDashboardCalories() {

            if (mRecentCalories == null) {
                mRecentCalories = (TextView) row.findViewById(R.id.cell_recent_calories);
            }

            return (mRecentCalories);
        }

        RelativeLayout getRightLayout() {

            if (mRightLayout == null) {
                mRightLayout = (RelativeLayout) row.findViewById(R.id.layout_right);
            }

            return (mRightLayout);
        }

        /**
         * Runs once from the constructor. It hides the checkbox with GONE so it takes no space,
         * and gives the right-hand layout left padding from calories_padding in place of the
         * checkbox.
         */
        void setUpCheckbox() {

            if (checkBox == null) {
                checkBox = (CheckBox) row.findViewById(R.id.add_food_multiselect);
                checkBox.setVisibility(View.GONE);
                int pad = getResources().getDimensionPixelOffset(R.dimen.calories_padding);
                getRightLayout().setPadding(pad, 0, 0, 0);
            }
        }

    }
}
