/*
 * Hosts a form for entering one check-in of a primary type along with linked foods and medicines.
 * It sends each user action to an AddMultiCheckinPresenter and draws whatever that presenter
 * pushes back through the View contract. onCreate reads the check-in type and a FoodSelectionMode
 * from the launching intent, wires the social, time-and-tags and privacy widgets, and only then
 * calls onInitialize. Value rows, the food and medicine lists and their swipe-to-delete handlers
 * are built when presenter callbacks ask for them. Picker and editor screens report back through
 * onActivityResult, which shares the back-press flag and the selected medicine list with the back
 * handler and the add buttons.
 */
package com.tellalio.android.argus.addmulticheckin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.fragment.TimeAndTagsFragment;
import com.tellalio.android.argus.addmulticheckin.medicine.MedicineListActivity;
import com.tellalio.android.argus.addmulticheckin.model.AddCheckinData;
import com.tellalio.android.argus.addmulticheckin.ui.FoodsRowItemAdapter;
import com.tellalio.android.argus.addmulticheckin.ui.MedsRowAdapter;
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.calories.ui.SimpleItemTouchHelperCallback;
import com.tellalio.android.argus.check_ins.details.SocialCheckinFragment;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.dateTimePicker.DatePickerViewModel;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.XMLTypefaceToggleButton;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import hell.layouts.CheckablesGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddMultiCheckinActivity extends AppCompatActivity implements AddMultiCheckinContract.View {

   @BindView(R.id.form_container)
    protected ViewGroup formContainer;
    @BindView(R.id.toolbar_accept_button)
   protected View acceptButton;
    @BindView(R.id.foods_recycler_view)
    protected RecyclerView foodsRecyclerView ;
    @BindView(R.id.meds_recycler_view)
    protected RecyclerView medsRecyclerView ;
    @BindView(R.id.add_food_view)
    protected View addFoodView;
    @BindView(R.id.add_med_view)
    protected View addMedView;
    @BindView(R.id.completion_fragment_private_settings_friends)
    protected XMLTypefaceToggleButton privacyFriends;
    @BindView(R.id.completion_fragment_private_settings_public)
    protected XMLTypefaceToggleButton privacyPublic;
    @BindView(R.id.completion_fragment_private_settings_private)
    protected XMLTypefaceToggleButton privacyPrivate;
    @BindView(R.id.completion_fragment_buttons)
    protected CheckablesGroup privacyCheckableGroup;
    @BindView(R.id.toolbar_textview)
    protected TextView toolbarTitle;

    /**
     * Created in onCreate; every widget callback reads this field at the moment it fires, not when
     * the listener was registered.
     */
    private AddMultiCheckinContract.Presenter presenter;
    private static final String PRIMARY_CHECKIN_TYPE = "primaryCheckinType";
    private static final String TAG = "AddMultiCheckinActivity";
    private static final String FOOD_SELECTION_DATA="food_selection_mode";
    /**
     * Extra set only by startForEditFood; onCreate treats its absence as false.
     */
    private static final String EDIT_MEDICINE_FROM_TIMELINE="editMedicineTimline";
    private MedsRowAdapter adapter;  

    /**
     * Value type to input field, filled by setupFormField so that showFieldError and
     * clearFieldError can find a field from the presenter's value type; a later row with the same
     * value type replaces the earlier entry.
     */
    private final Map<String, EditText> valueViesMap = new HashMap<>();
    private String checkinType;
    /**
     * True only when launched through startForEditFood with a sub type equal to "medicine"
     * ignoring case; it changes what back and cancelled results do.
     */
    private boolean editFromTimeline;
  
    private SocialCheckinFragment socialFragment;
    private TimeAndTagsFragment timeAndTagsFragment;

    /**
     * Launches for a fresh check-in with a new-check-in food mode; the timeline flag is not put,
     * so onCreate reads it as false.
     */
    public static void start(Context context, String subType) {
        Intent intent = new Intent(context, AddMultiCheckinActivity.class);
        intent.putExtra(PRIMARY_CHECKIN_TYPE, subType);
        intent.putExtra(FOOD_SELECTION_DATA, FoodSelectionMode.newCheckin());

        context.startActivity(intent);
    }

    /**
     * Example: subType "Medicine" stores true for the timeline flag and any other sub type stores
     * false; subType must be non-null because equalsIgnoreCase is called on it.
     */
    public static void startForEditFood(FoodSelectionMode mode,
                                        Context context,
                                        String subType){
        Intent intent = new Intent(context, AddMultiCheckinActivity.class);
        intent.putExtra(FOOD_SELECTION_DATA, mode);
        intent.putExtra(EDIT_MEDICINE_FROM_TIMELINE,subType.equalsIgnoreCase("medicine"));
        intent.putExtra(PRIMARY_CHECKIN_TYPE, subType);

        context.startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.fragment_multi_add_checkin);
        ButterKnife.bind(this);

        initToolbar();
        initAcceptButton();

        this.presenter = new AddMultiCheckinPresenter(this, this);
        // The check-in type has to be read before the fragment setup below, which passes it on to
        // both fragments.
        this.checkinType = getIntent().getExtras().getString(PRIMARY_CHECKIN_TYPE);
        FoodSelectionMode foodSelectionMode=(FoodSelectionMode)getIntent().getExtras().
                getSerializable(FOOD_SELECTION_DATA);

        if(getIntent().getExtras().containsKey(EDIT_MEDICINE_FROM_TIMELINE))
            this.editFromTimeline=(Boolean)getIntent().getExtras().get(EDIT_MEDICINE_FROM_TIMELINE);
        else
            this.editFromTimeline=false;

          // setSocialBundle, setTags, setNote and showCheckinDate use these fragment fields, so
          // they are assigned before the presenter is initialised.
          setupSocialFragment();
        setupTags();  
        setupPrivacyPicker();
  
        presenter.onInitialize(foodSelectionMode,checkinType);
           
    }

    private void setupTags() { 
        timeAndTagsFragment = (TimeAndTagsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.timeAndTagsFragment);
        // Only tag changes are forwarded through this listener, whose onDateChanged does nothing;
        // dates reach the presenter through the DatePickerViewModel observer below.
        timeAndTagsFragment.initialize(this.checkinType, null, true, true, new TimeAndTagsFragment.TimeAndTagsListener() {
            @Override
            public void onTagsChanged(List<String> tags) {
                presenter.onTagsChanged(tags);
            }

            @Override
            public void onDateChanged(Date date) {
            }
        });
        // ViewModelProviders.of(this) scopes the view model to this activity, so anything asking
        // for it from this activity gets the same instance; the observer stays active only for the
        // activity's lifecycle.
        DatePickerViewModel dateViewModel = ViewModelProviders.of(this).get(DatePickerViewModel.class);
        dateViewModel.getSelectedDate().observe(this, date -> presenter.onDateChanged(date));
        timeAndTagsFragment.hideTags();
    }

    private void setupSocialFragment(){
        socialFragment = (SocialCheckinFragment)
                getSupportFragmentManager().findFragmentById(R.id.social_fragment);
        socialFragment.setListener(bundle -> presenter.onSocialBundleChanged(bundle));
        // Starts the fragment with an empty bundle; setSocialBundle later replaces it with the
        // presenter's data.
        socialFragment.setCheckinData(checkinType, new CheckInSocialDataBundle());
    }


    private void setupPrivacyPicker() {

        // Maps each privacy toggle id to its Privacy value; a checked id outside the map gives
        // null from SparseArray.get, and that null goes to the presenter unchanged.
        final SparseArray<Privacy> ids = new SparseArray<>();
        ids.put(R.id.completion_fragment_private_settings_public, Privacy.PUBLIC);
        ids.put(R.id.completion_fragment_private_settings_private, Privacy.PRIVATE);
        ids.put(R.id.completion_fragment_private_settings_friends, Privacy.FRIENDS);

        privacyCheckableGroup.setOnItemCheckedChangeListener((checkables, checkedId) ->
                presenter.onPrivacyChanged(ids.get(checkedId)));
    }


    private void initAcceptButton() {
        // Validation and saving are left to the presenter; this only reports the tap.
        acceptButton.setOnClickListener(v -> presenter.onValidateCheckinPrimaryData());
    }

    /**
     * Colours the toolbar and the checkable-group row with the same colour resource. It sends the
     * toolbar's back arrow to the same backPressed logic as the system back key, then tints the
     * title and icon white.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar);
        RelativeLayout relCheckable = (RelativeLayout)findViewById(R.id.checkableGroup);

        // set background color
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.glucose_buddy_main));
        relCheckable.setBackgroundColor(ContextCompat.getColor(this, R.color.glucose_buddy_main));

        // set back icon
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // set back click listener
        toolbar.setNavigationOnClickListener(v -> backPressed());

        // set the title and back icon color to white
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Replaces the default finish so that back follows the medicine rule in backPressed.
     */
    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Set by backPressed and read by onActivityResult. For non-glucose types, a cancelled result
     * while it is true closes the screen, and one while it is false is ignored; any later result
     * that is not a cancel clears it.
     */
    private boolean isBackPressed;

    @Override
    public void initalizeSupportedTypes(List<AddCheckinData> data) {

        // Rebuilds the form from scratch; removing the old rows first stops repeated calls from
        // stacking duplicates, and the row index passed on lets only the first row take focus.
        LayoutInflater inflater = LayoutInflater.from(this);
        this.formContainer.removeAllViews();

        for(int i=0; i < data.size(); i++){
            View itemView = setupFormField(inflater, data.get(i), i);
            formContainer.addView(itemView);
        }

        // The add buttons are wired here, so their clicks reach the presenter only after it has
        // delivered the supported types.
        setupAddMoreFoodButton();
        setupAddMoreMedsButton();
    }
    /**
     * For a medicine check-in not opened from the timeline, back does not close the screen. It
     * asks the presenter for a medicine item with the current selection, and isBackPressed is set
     * first so that a cancelled result coming back then finishes this screen in onActivityResult.
     * Every other case finishes straight away.
     */
    private void backPressed() {
        this.isBackPressed=true;
        if (checkinType.equalsIgnoreCase("medicine") && !editFromTimeline) {
            presenter.onNewItemRequested("medicine", selectedMeds);
        } else {
            finish();
        }
    }
    private View setupFormField(final  LayoutInflater inflater, AddCheckinData data, int i) {

        final View itemView      = inflater.inflate(R.layout.item_checkin_form_old, null);
        final RowViewHolder holder = new RowViewHolder(itemView);

        holder.icon.setText(ArgusIconMap.getInstance().get(data.getIcon()));
        holder.icon.setVisibility(data.getShowIcon() ? View.VISIBLE : View.GONE);

        holder.itemName.setText(data.name);

        // Blood pressure rows always hide the icon, overriding the show-icon flag applied above.
        if (checkinType.equalsIgnoreCase("bloodpressure"))
            holder.icon.setVisibility(View.GONE);

        // A non-zero hint id shows the unit field with that string as its hint.
        if(data.hintId != 0){
            holder.unitType.setHint(getString(data.hintId));
            holder.unitType.setVisibility(View.VISIBLE);
        }

        // A stored value is shown only when it is non-null and non-zero. For example, 0.0 leaves
        // the field empty so the hint shows, while 5.5 writes "5.5" and also fills the unit text
        // with the hint string.
        if(data.value != null && data.value.doubleValue() != 0.0){
            holder.itemValue.setText(String.valueOf(data.value));
            holder.unitType.setVisibility(View.VISIBLE);
            if (data.hintId != 0) holder.unitType.setText(getString(data.hintId));
        }

        // Only the first row requests focus, so the cursor starts on the primary value.
        if(i == 0)
            holder.itemValue.requestFocus();

         setupValueChangeSubject(data, holder);
        valueViesMap.put(data.getValueType(), holder.itemValue);

        return itemView;
    }

    private void setupValueChangeSubject(final AddCheckinData data, final RowViewHolder holder) {

        // Each text change goes to the presenter with the row's check-in type and value type; an
        // error in the stream sends null as the new value instead.
        RxTextView.textChangeEvents(holder.itemValue)
                .map(event -> event.text().toString())
                .subscribe(newValue -> presenter.onCheckinValuesUpdated(data.getCheckinType(),
                        data.getValueType(),
                        newValue),
                        error ->presenter.onCheckinValuesUpdated(data.getCheckinType(),
                                data.getValueType(),
                                null));
    }

    private void setupAddMoreFoodButton() {
        // Food requests carry no medicine list.
        RxView.clicks(this.addFoodView).subscribe(o -> presenter.onNewItemRequested("consumedcalories", null));
    }

    private void setupAddMoreMedsButton() {
        // Passes the current selectedMeds field, which stays null until renderMeds has run.
        RxView.clicks(this.addMedView).subscribe(o -> presenter.onNewItemRequested("medicine",selectedMeds));
    }

    @Override
    public void showFieldError(String valueType, int resError) {
        // Uses the field registered by setupFormField for this value type, with the message taken
        // from the given string resource.
        valueViesMap.get(valueType).setError(getString(resError));
    }

    @Override
    public void clearFieldError(final String valueType) {
        valueViesMap.get(valueType).setError(null);
    }

    @Override
    public void setPrivacy(Privacy privacy){
        // Checks only the toggle matching the privacy; null unchecks all three.
        privacyFriends.setChecked(privacy == Privacy.FRIENDS);
        privacyPrivate.setChecked(privacy == Privacy.PRIVATE);
        privacyPublic.setChecked(privacy == Privacy.PUBLIC);
    }

    @Override public void openFoodPicker() {
        AddFoodActivity.startForFoodResult(this);
    }
    /**
     * Set only by renderMeds: the list the presenter last passed there, sorted in place by name.
     */
    private List<DoseOfMedicine> selectedMeds;

    @Override public void openMedsPicker(final List<DoseOfMedicine> selectedMeds) {
        final Intent i = new Intent(this, MedicineListActivity.class);
        // The list travels as a Serializable extra, so its runtime type must be serializable; the
        // picker's reply arrives under REQUEST_CODE_PICK_MEDS in onActivityResult.
        i.putExtra("SelectedMedicines",(Serializable) selectedMeds);
        startActivityForResult(i,MedicineListActivity.REQUEST_CODE_PICK_MEDS);
    }
  
    @Override
    public void renderMeds(final List<DoseOfMedicine> selectedMeds) {
        this.selectedMeds=selectedMeds;
        medsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        medsRecyclerView.setNestedScrollingEnabled(false);

        // Sorts the caller's list in place by medicine name, ignoring case. For example, "insulin"
        // and "Aspirin" become Aspirin, insulin. The adapter and the swipe handler below both use
        // this sorted list, so a swiped position maps to the dose shown in that row.
        Collections.sort(selectedMeds, (doseOfMedicine, t1) ->
                doseOfMedicine.getMedicine().name.compareToIgnoreCase(t1.getMedicine().name));
        adapter=new MedsRowAdapter(presenter, selectedMeds, this, doseOfMedicine -> {
            presenter.onMedValueEdited(doseOfMedicine);
        });
        medsRecyclerView.setAdapter(adapter);

        // Swiping a row towards the start removes the dose at that position through the presenter;
        // the row's background view is what is drawn behind the swipe.
        SimpleItemTouchHelperCallback<RowViewHolder> callback = new SimpleItemTouchHelperCallback<>((position) -> {
            presenter.onMedsRemoved(this,selectedMeds.get(position));
        },(viewHolder) -> viewHolder.background, ItemTouchHelper.START);

        new ItemTouchHelper(callback).attachToRecyclerView(medsRecyclerView);

    }

    @Override
    public void showEntryMedError(DoseOfMedicine doseOfMedicine) {
        // The adapter shows the validation state itself, without the dose passed in.
        adapter.showMedicineValidationError();
    }

    @Override
    public void renderFoods(final List<FoodSearchData> selectedFoods) {
        foodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tapping a food row hands that item to onFoodItemEditRequested.
        final FoodsRowItemAdapter adapter = new FoodsRowItemAdapter(selectedFoods, this,
                data -> presenter.onFoodItemEditRequested(data));

        foodsRecyclerView.setAdapter(adapter);
        foodsRecyclerView.setNestedScrollingEnabled(false);

        // Swiping reports only the adapter position; the presenter owns the food list and decides
        // what is removed.
        SimpleItemTouchHelperCallback<RowViewHolder> callback = new SimpleItemTouchHelperCallback<>(
                (position) -> presenter.onFooItemRemoved(position),
                (holder) -> holder.background,
                ItemTouchHelper.START );

        new ItemTouchHelper(callback).attachToRecyclerView(foodsRecyclerView);
    }

    @Override
    public void enableFoodAdder(boolean enable) {
        addFoodView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableMedsAdder(boolean enable) {
        // A medicine check-in never shows the extra medicine button, whatever the presenter asks.
        enable = this.checkinType.equalsIgnoreCase("medicine") ? false : enable;
        addMedView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openFoodEditor(FoodSearchData selectedItem) {
        Intent intent = new Intent(this, EditEntryActivity.class);
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // Uses the parent id when the item has no id of its own and "food" when it has no
            // type; the whole item is sent as Jackson JSON under "data".
            intent.putExtra("id", selectedItem.getId() == null ? selectedItem.getParentId() : selectedItem.getId());
            intent.putExtra("type", selectedItem.getType() == null ? "food" : selectedItem.getType() );
            intent.putExtra("data", objectMapper.writeValueAsString(selectedItem));
        } catch (JsonProcessingException ex) {
            Log.e(TAG, "JsonProcessingException while listview click ", ex);
        }

        // Request code 1013 is matched in onActivityResult, which passes the reply to
        // updateEditedFoodItem.
        startActivityForResult(intent, 1013);
    }

    @Override
    public void showCheckinDate(Date date) {
        timeAndTagsFragment.updateDate(date);
    }

    @Override
    public void setTags(List<String> tags) {
        if (tags != null) socialFragment.updateSelectedTags(tags); // a check-in without tags has none to show
    }

    @Override
    public void setNote(String note) {
        socialFragment.updateNote(note);
    }

    @Override
    public void setSocialBundle(String checkinType, CheckInSocialDataBundle bundle) {
         socialFragment.setCheckinData(checkinType, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the presenter its view is gone once the activity is destroyed.
        presenter.detachView();
    }

    @Override
    public void setTitle(int title) {
        // Also overrides Activity.setTitle(int), so any title-by-resource call lands in the custom
        // toolbar text view.
        this.toolbarTitle.setText(title);
    }

    @Override
    public void openGoalSetupView() {
        GoalWeightSetupActivity.start(this, false);
    }


    @Override
    public void showCheckinData(final ICheckIn checkinData) {
        socialFragment.initDisplayPhoto(checkinData);
    }

    /**
     * Passes results to the social fragment and handles added foods, edited foods and picked medicines.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Glucose check-ins judge a cancel by the timeline flag. Cancelled while editing from the
        // timeline requests finish, and the result still flows on to the social fragment before
        // stopping at the OK check. Any other cancel is dropped here.
        if (checkinType.equalsIgnoreCase("glucose")){

            if (resultCode == RESULT_CANCELED && editFromTimeline)
                finish();

               if (resultCode == RESULT_CANCELED && !editFromTimeline)
                        return;
        } else {
            // Other types use the back-press flag instead: a cancel after backPressed requests
            // finish, any other cancel is dropped, and a result that is not a cancel clears the
            // flag.
            if (resultCode == RESULT_CANCELED && isBackPressed)
                finish();

            if (resultCode == RESULT_CANCELED && !isBackPressed )
                return;
            isBackPressed = false;
        }
        // The social fragment receives each result not dropped above, before this activity's own
        // OK check.
        if(socialFragment != null){
            socialFragment.onActivityResult(requestCode, resultCode, data);
        }
  
        if(resultCode != RESULT_OK){
            return;
        }
  
        // Each OK result is routed by request code: added food, edited food (1013) or picked
        // medicines.
        if (requestCode == AddFoodActivity.FOOD_RESULT_REQUEST_CODE) {
            addExtractedFoodItem(data);
        }
  
        else if (requestCode == 1013) {
            updateEditedFoodItem(data);
        }
        else if(requestCode == MedicineListActivity.REQUEST_CODE_PICK_MEDS){
            // The picker returns the whole selection plus the removed medicines. Any removal sends
            // both lists to onMedsModified; otherwise the selection goes to onMedsAdded.
            ArrayList<Medicine> selMeds =(ArrayList<Medicine>) data.getSerializableExtra("selectedMedsKey");
            ArrayList<Medicine> removeselMeds =(ArrayList<Medicine>) data.getSerializableExtra("removeselectedMedsKey");
            if(removeselMeds.size()>0){
                presenter.onMedsModified(selMeds,removeselMeds);
            }
            else {
                presenter.onMedsAdded(selMeds);
            }
        }
    }

    /**
     * Rebuilds the edited item from the JSON the editor returned and, when a unit extra is
     * present, applies the intent's changes to it. Without a "data" extra nothing happens. Any
     * failure, including bad JSON, is logged and the edit is dropped.
     */
    private void updateEditedFoodItem(Intent data) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            if (data.getStringExtra("data") != null) {

                FoodSearchData selectedItem = objectMapper.readValue(data.getStringExtra("data"), FoodSearchData.class);
                if (data.getStringExtra("unit") != null) {
                    FoodSearchData.updateFoodItemFromIntent(selectedItem, data);
                }
                presenter.onFoodItemEdited(selectedItem);
            }
        } catch (Exception ex) {
            Log.e(TAG, "fail", ex);
        }
    }

    /**
     * The meal type may be null; the presenter is called only when a DataWrapper came back.
     */
    private void addExtractedFoodItem(Intent data) {
        DataWrapper dataWrapper = (DataWrapper) data.getSerializableExtra("data");
        String mealType = data.getStringExtra("Selected_Meal_Type") != null ?
                data.getStringExtra("Selected_Meal_Type") : null;

        if ( dataWrapper != null ) {
            presenter.onFoodItemAdded(mealType,dataWrapper);
        }
    }
}
