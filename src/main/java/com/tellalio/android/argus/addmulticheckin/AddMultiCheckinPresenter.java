/*
 * Drives a form that creates or edits one or more related check-ins (measurements, medicines and
 * the day's food items) and saves them together. onInitialize loads the user profile
 * asynchronously, creates the MultiCheckinBuilder, and then either sets up fields for a new
 * check-in type or loads existing data by check-in id, group id or food id. View callbacks then
 * update the shared state: the builder, selectedFoods, tags, date, privacy and social bundle.
 * onValidateCheckinPrimaryData checks required fields and medicine doses, and only then calls
 * syncCheckin. syncCheckin sends food to EditFoodCheckinService, sends every other check-in to
 * CheckinSyncServiceAPI, logs analytics and closes the view. The builder exists only after the
 * profile callback has run, so the callbacks that use it need onInitialize to have finished first.
 */
package com.tellalio.android.argus.addmulticheckin;

import android.content.Context;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.model.AddCheckinData;
import com.tellalio.android.argus.addmulticheckin.model.CheckinBuilder;
import com.tellalio.android.argus.addmulticheckin.model.CheckinProvider;
import com.tellalio.android.argus.addmulticheckin.model.MultiCheckinBuilder;
import com.tellalio.android.argus.addmulticheckin.ui.AddCheckinUiFieldsConfigurator;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.MutableCheckIn;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.glucose.GlucoseConverter;
import com.tellalio.android.argus.glucose.service.EditFoodCheckinService;
import com.tellalio.android.argus.goals.GoalsService;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers itself as a profile observer in the constructor and unregisters in detachView, so the
 * two must be paired.
 */
public class AddMultiCheckinPresenter implements AddMultiCheckinContract.Presenter, Observer<UserProfile> {
    private static final String TAG = "AddMultiCheckinPresenter";

    /**
     * Turns a check-in type name, or a list of loaded check-ins, into the AddCheckinData field
     * descriptions that the view renders.
     */
    private final AddCheckinUiFieldsConfigurator configurator = new AddCheckinUiFieldsConfigurator();
    /**
     * Foods currently shown in the form: loaded items plus items the user added. It is passed to
     * EditFoodCheckinService as the new state.
     */
    private final List<FoodSearchData> selectedFoods = new ArrayList<>();
    /**
     * Snapshot of the food items loaded for the day, passed as the old state. Its first item's
     * calories are reused when a quick item is rebuilt.
     */
    private final List<FoodSearchData> existingFoods = new ArrayList<>();


    private List<AddCheckinData> supportedTypes = new ArrayList<>();
    private Date checkinDate = new Date();
    private List<String> tags = new ArrayList<>();
    private Privacy privacy = Privacy.PRIVATE;
    /**
     * Assigned only inside the profile callback of onInitialize. Until then every method that
     * reads it would throw a NullPointerException.
     */
    private MultiCheckinBuilder multiCheckinBuilder;
    /**
     * Stays null if onInitialize received a null mode. syncCheckin and updateDailyFoodCheckin call
     * mode.getMode() and mode.getTimestamp() without a null check.
     */
    private FoodSelectionMode mode;

    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Accumulates analytics parameters across calls and is never cleared, so keys written by one
     * builder or validation pass remain for later events.
     */
    private final Bundle parameters = new Bundle();
    private AppEventsLogger mEventsLogger;
    /**
     * 0 means no loaded check-in time is known. updateDailyFoodCheckin then falls back to the
     * mode's timestamp as the old time.
     */
    private long existingCheckinTimestamp = 0;
    private final GoalsService goalsService = new GoalsService.Default();

    private UserProfile profile;
    private AddMultiCheckinContract.View view;
    private Context context;
    private CheckInSocialDataBundle socialBundle;

    /**
     * These four flags only feed the completion analytics event.
     */
    private boolean isDateChanged;
    private boolean isUserTagged;
    private boolean isTagSet;
    private boolean isLocationAdded;

    /**
     * Pushes the default PRIVATE privacy to the view straight away, before any data loads.
     */
    public AddMultiCheckinPresenter(AddMultiCheckinContract.View view, Context context) {
        this.view = view;
        this.context = context;
        view.setPrivacy(privacy);
        UserProfileManager.addLoggedUserProfileChangeObserver(this);
    }

    /**
     * Everything depends on the profile, so all setup happens inside the subscription. A failed
     * profile load is only logged, which leaves the builder and fields unset.
     */
    @Override
    public void onInitialize(FoodSelectionMode mode, String checkinType) {
        disposable.add(TestProfileRepositoryImpl.INSTANCE.getUser()
                .subscribe(userProfile -> {
                    this.profile = userProfile;
                    multiCheckinBuilder = new MultiCheckinBuilder(userProfile);

                    // With a null mode, only the profile and builder are set up: no fields and no
                    // title.
                    if (mode != null) {
                        // mode 3: a new entry
                        if (mode.getMode() == FoodSelectionMode.MODE_NEW_CHECKIN) {
                            this.mode = mode;
                            onNewCheckinsRequest(checkinType);
                        } else {
                            onExistingCheckinRequest(mode);
                        }
                    }
                }, throwable -> Log.e(TAG, "Failed to get user profile", throwable)));
    }

    /**
     * Chooses a loader by mode. MODE_BY_CHECKIN_ID loads one check-in and no food. Group mode
     * loads the group's check-ins and, after they arrive, that day's food filtered by group id.
     * Food-id mode loads only food.
     */
    private void onExistingCheckinRequest(FoodSelectionMode mode) {
        this.mode = mode;

        // mode 2: by check-in id, mode 1: by group id, mode 0: by timestamp
        if (mode.getMode() == FoodSelectionMode.MODE_BY_CHECKIN_ID) {
            CheckinProvider checkinProvider = new CheckinProvider();
            disposable.add(checkinProvider.findCheckinById(mode.getIndentifier(),
                    context).map(it -> (MutableCheckIn) it)
                    .toList()
                    .subscribe(checkIns -> {
                        configureUiFromExistingCheckins(checkIns, profile);
                    }, throwable -> Log.e(TAG, "Failed to find check-in by id", throwable)));
        } else if (mode.getMode() == FoodSelectionMode.MODE_BY_GROUP_ID) {
            CheckinProvider checkinProvider = new CheckinProvider();
            // The food lookup in doOnSuccess starts a separate subscription, so the food callback
            // and configureUiFromExistingCheckins can finish in either order. Both of them call
            // initalizeSupportedTypes with the shared supportedTypes list.
            disposable.add(checkinProvider.findCheckinByGroupRemoteId(mode.getIndentifier(),
                    context)
                    .map(it -> (MutableCheckIn) it)
                    .toList()
                    .doOnSuccess(dailyCheckin -> getFoodFromFoodCheckinIfApplicable(mode,
                            mode.getTimestamp()))
                    .subscribe(checkIns -> configureUiFromExistingCheckins(checkIns, profile),
                            throwable -> Log.e(TAG, "Failed to find check-ins by group id", throwable)));

            // Shown immediately from the mode. configureUiFromExistingCheckins replaces it with
            // the first loaded check-in's time once that arrives.
            view.showCheckinDate(new Date(mode.getTimestamp()));
        } else if (mode.getMode() == FoodSelectionMode.MODE_BY_FOOD_ID) {
            // No check-ins are loaded here, so supportedTypes gains its only entry, a
            // consumedcalories field, from the food callback.
            getFoodFromFoodCheckinIfApplicable(mode, mode.getTimestamp());
            checkinDate = new Date(mode.getTimestamp());
            existingCheckinTimestamp = mode.getTimestamp();
            view.showCheckinDate(checkinDate);
        }
    }

    /**
     * Example: "medicine" enables the meds adder and opens the picker with a null preselection.
     * "glucose" enables the adder without opening it. checkinType must be non-null because equals
     * is called on it.
     */
    private void onNewCheckinsRequest(String checkinType) {
        supportedTypes = configurator.configureForType(checkinType, profile);
        for (AddCheckinData type : supportedTypes) {
            multiCheckinBuilder.add(type.getCheckinType());
        }
        view.initalizeSupportedTypes(supportedTypes);
        setupFoodAdder();
        view.enableMedsAdder(isMedicineRelatedCheckin(checkinType));
        if (checkinType.equals("medicine")) {
            view.openMedsPicker(null);
        }
        setupTitle(checkinType, true);
    }

    private boolean isMedicineRelatedCheckin(String checkinType) {
        return "medicine".equals(checkinType) ||
                "glucose".equals(checkinType);
    }

    /**
     * Registers one builder per supported type, then adds each loaded check-in to fill those
     * builders. The first check-in alone decides the date, tags, privacy, social bundle and title.
     */
    private void configureUiFromExistingCheckins(List<? extends MutableCheckIn> checkIns,
                                                 UserProfile profile) {
        supportedTypes = configurator.configureForCheckinTypes(checkIns, profile);

        for (AddCheckinData checkInData : supportedTypes) {
            multiCheckinBuilder.add(checkInData.getCheckinType());
        }

        for (MutableCheckIn checkIn : checkIns) {
            multiCheckinBuilder.add(checkIn);
        }

        // Skips all UI work once detachView has cleared the view. The builder is still updated.
        if (view != null) {
            view.initalizeSupportedTypes(supportedTypes);
            setupFoodAdder();

            if (checkIns.size() > 0) {
                ICheckIn data = checkIns.get(0);
                view.showCheckinData(data);
                checkinDate = new Date(data.getTimeStamp());
                existingCheckinTimestamp = data.getTimeStamp();
                view.showCheckinDate(checkinDate);
                // Keeps the loaded check-in's tags, so syncCheckin can write them back unchanged
                // when the user does not edit them.
                tags = data.getTags();
                view.setTags(tags);
                if (data.getPrivacy() != null) {
                    view.setPrivacy(Privacy.fromIntValue(data.getPrivacy()));
                }
                CheckInSocialDataBundle bundle = createFrom(data);
                view.setSocialBundle(data.getType(), bundle);

                view.renderMeds(multiCheckinBuilder.getMeds());
                setupTitle(data.getType(), false);
            } else {
                // With an empty result, the form keeps the time the mode was opened with.
                checkinDate = new Date(mode.getTimestamp());
            }
        }

    }

    /**
     * a1c, medicine and blood pressure forms have fixed titles whether new or edited. Every other
     * type picks a create or edit title.
     */
    private void setupTitle(String checkinType, boolean isNewEntry) {
        switch (checkinType) {
            case "a1c":
                view.setTitle(R.string.a1c_title_form);
                break;
            case "medicine":
                view.setTitle(R.string.medicine_title_form);
                break;
            case "bloodpressure":
                view.setTitle(R.string.blood_pressure_title_form);
                break;
            default:
                int title = isNewEntry ? R.string.checkin_form_create_entry : R.string.checkin_form_edit_entry;
                view.setTitle(title);
        }
    }


    private CheckInSocialDataBundle createFrom(ICheckIn data) {
        return new CheckInSocialDataBundle(data);
    }

    /**
     * Pipeline: the day's food check-in is turned into its food items and flattened. Items are
     * filtered by group id or remote id, and every kept item is recorded in both existingFoods and
     * selectedFoods. Only "quick" items go on to the callback. Example: in group mode "g1", with
     * items A (g1, quick), B (g1, normal) and C (g2), A and B enter both lists and only A reaches
     * the callback.
     */
    private void getFoodFromFoodCheckinIfApplicable(FoodSelectionMode mode, Long timestamp) {
        Disposable disposable = new CheckinProvider()
                .findFoodCheckinFromDay(context, timestamp)
                .map(checkIn -> {
                    return CaloriesManager.getFoodFromFoodCheckin(checkIn);
                })
                .flatMap(foodSearchDataList -> Observable.fromIterable(foodSearchDataList))
                .filter(
                        it -> {
                            // Both callers pass group or food-id modes, so filterFood decides
                            // here. The true branch would keep every item for any other mode.
                            if (mode.getMode() == FoodSelectionMode.MODE_BY_GROUP_ID ||
                                    mode.getMode() == FoodSelectionMode.MODE_BY_FOOD_ID) {
                                return filterFood(mode, it);
                            }
                            return true;
                        }
                )
                .doOnNext(it -> {
                    // This runs before the "quick" filter, so normal food items are kept in both
                    // lists even though they never reach the callback.
                    addExistingFood(it);
                    addSelectedFood(it);
                })
                .filter(it -> "quick".equals(it.getType()))
                .toList()
                .subscribe(createSuccessSubscriptionForFood(),
                        throwable -> Log.e(TAG, "Failed to get today food", throwable)
                );

        this.disposable.add(disposable);
    }

    private void addSelectedFood(FoodSearchData it) {
        selectedFoods.add(it);
    }

    private void addSelectedFood(FoodSearchData it, int index) {
        selectedFoods.add(index, it);
    }

    private void addSelectedFoods(List<FoodSearchData> foodSearchDataList) {
        selectedFoods.addAll(foodSearchDataList);
    }

    private void addExistingFood(FoodSearchData it) {
        existingFoods.add(it);
    }

    /**
     * If at least one quick item exists, the first becomes the editable carbs field. Otherwise an
     * empty carbs field is added so carbs can still be entered. After that, the fields and food
     * adder are refreshed, and the last selected food with non-empty tags or note sets the view's
     * tags or note.
     */
    private Consumer<List<FoodSearchData>> createSuccessSubscriptionForFood() {
        return foodSearchData -> {
            if (!foodSearchData.isEmpty()) {
                setupExistingQuickFoodItem(foodSearchData);
            } else {
                generateNewQuickFoodItem();
            }

            view.initalizeSupportedTypes(supportedTypes);
            setupFoodAdder();
            for (FoodSearchData data : selectedFoods) {
                if (data.getTags() != null && data.getTags().size() > 0) {
                    view.setTags(data.getTags());
                }
                if (data.getNote() != null && data.getNote().length() > 0) {
                    view.setNote(data.getNote());
                }
            }
            view.renderFoods(selectedFoods);
        };
    }

    /**
     * Group mode compares with the item's group id, and food mode with its remote id. Any other
     * mode throws. The mode identifier must be non-null.
     */
    private boolean filterFood(FoodSelectionMode mode, FoodSearchData it) {
        String groupId = it.getGroupId();
        String remoteId = it.getRemoteId();
        String indentifier = mode.getIndentifier();

        if (mode.getMode() == FoodSelectionMode.MODE_BY_GROUP_ID) {
            return indentifier.equals(groupId);
        } else if (mode.getMode() == FoodSelectionMode.MODE_BY_FOOD_ID) {
            return indentifier.equals(remoteId);
        } else {
            throw new MaterialDialog.NotImplementedException("Other types not supported");
        }
    }

    /**
     * Adds an empty consumedcalories field and builder, so validation and saving treat carbs like
     * any other typed value.
     */
    private void generateNewQuickFoodItem() {
        AddCheckinData data = configurator.configureForType("consumedcalories", profile).get(0);
        this.supportedTypes.add(data);
        multiCheckinBuilder.add(data.getCheckinType());
    }

    /**
     * The first quick item is removed from selectedFoods so it is not also shown as a food row. It
     * stays in existingFoods. Any further quick items remain listed as foods.
     */
    private void setupExistingQuickFoodItem(List<FoodSearchData> it) {
        FoodSearchData firstItem = it.get(0);
        selectedFoods.remove(firstItem);
        AddCheckinData data = configurator.configureForType("consumedcalories", profile).get(0);

        if (firstItem.getNutrition() != null) {
            Double totalCarbsDouble = firstItem.getNutrition().get("totalCarbs");
            // Example: a stored totalCarbs of 12.5 becomes a field value of 12500.
            // updateDailyFoodCheckin divides by 1000 when saving.
            double totalCarbs = totalCarbsDouble != null ? totalCarbsDouble * 1000 : 0;
            data.value = totalCarbs;
        } else {
            data.value = 0;
        }

        this.supportedTypes.add(data);
        // Passes the item's id to the builder, so updateDailyFoodCheckin can reuse it through
        // builder.getId() instead of creating a new UUID.
        multiCheckinBuilder.add(data.getCheckinType(), firstItem.getId());
        view.setTags(firstItem.getTags());
        view.setNote(firstItem.getNote());
    }

    @SuppressWarnings("ConstantConditions")
    private void setupFoodAdder() {
        boolean shouldEnableFoodAdder = Observable.fromIterable(supportedTypes)
                .map(data -> data.getCheckinType())
                .toList()
                .blockingGet()
                .contains("consumedcalories");
        view.enableFoodAdder(shouldEnableFoodAdder);
    }

    @Override
    public void onDateChanged(Date date) {
        this.isDateChanged = true;
        checkinDate = date;
        for (CheckinBuilder builder : multiCheckinBuilder.getBuilders()) {
            builder.setTimestamp(checkinDate);
        }
    }

    @Override
    public void onTagsChanged(List<String> tags) {
        isTagSet = true;
        this.tags = tags;
        for (CheckinBuilder builder : multiCheckinBuilder.getBuilders()) {
            builder.setTags(this.tags);
        }
    }

    @Override
    public void onPrivacyChanged(Privacy privacy) {
        this.privacy = privacy;
    }

    @Override
    public void onValidateCheckinPrimaryData() {
        boolean isValid = true;

        for (AddCheckinData type : supportedTypes) {
            if (type.getRequired()) {
                Object value = multiCheckinBuilder.getSpecificValueFromType(type.getCheckinType(), type.getValueType());
                if (value == null) {
                    view.showFieldError(type.getValueType(), R.string.common_field_required);
                    isValid = false;
                } else {
                    view.clearFieldError(type.getValueType());
                }
            }
        }

        for (DoseOfMedicine med : multiCheckinBuilder.getMeds()) {
            // Written once per medicine with the same values. With no medicines these keys are not
            // written, though earlier values stay in the shared bundle.
            parameters.putInt("Medicine Count", multiCheckinBuilder.getMeds().size());
            parameters.putBoolean("Medicine Added", true);
            if (med.getDose() == null) {
                isValid = false;
                view.showEntryMedError(med);
            }
        }

        if (isValid) {
            syncCheckin();
        }
    }


    @Override
    public void onCheckinValuesUpdated(String type, String fieldName, String value) {
        try {
            Number decimal = GlucoseConverter.toDecimal(value == null ? "" : value);
            multiCheckinBuilder.setSpecificValueForType(type, fieldName, decimal);
        } catch (ParseException e) {
            multiCheckinBuilder.removeSpecificValueForType(type, fieldName);
        }
    }

    @Override
    public void onSocialBundleChanged(CheckInSocialDataBundle bundle) {
        this.socialBundle = bundle;
    }

    @Override
    public void onFoodItemAdded(String s, DataWrapper dataWrapper) {
        addSelectedFoods(dataWrapper.getList());
        view.renderFoods(selectedFoods);
    }

    @Override
    public void onFoodItemEditRequested(FoodSearchData data) {
        view.openFoodEditor(data);
    }

    @Override
    public void onFoodItemEdited(FoodSearchData data) {
        for (int i = 0; i < selectedFoods.size(); i++) {
            FoodSearchData food = selectedFoods.get(i);
            if (food.getId().equals(data.getId())) {
                selectedFoods.remove(food);
                addSelectedFood(data, i);
                data.setTimestamp(checkinDate.getTime());
                view.renderFoods(selectedFoods);
                break;
            }
        }
    }

    @Override
    public void onMedsAdded(ArrayList<Medicine> meds) {
        for (Medicine med : meds) {
            DoseOfMedicine dose = new DoseOfMedicine(med);
            multiCheckinBuilder.addMed(dose);
        }
        view.renderMeds(multiCheckinBuilder.getMeds());
    }

    @Override
    public void onMedsModified(ArrayList<Medicine> added, ArrayList<Medicine> removed) {
        for (Medicine med : added) {
            DoseOfMedicine dose = new DoseOfMedicine(med);
            multiCheckinBuilder.addMed(dose);
        }

        for (Medicine med : removed) {
            DoseOfMedicine dose = new DoseOfMedicine(med);
            multiCheckinBuilder.removeMeds(context, dose);
        }

        view.renderMeds(multiCheckinBuilder.getMeds());
    }

    @Override
    public void onMedsRemoved(Context context, DoseOfMedicine med) {
        multiCheckinBuilder.removeMeds(context, med);
        view.renderMeds(multiCheckinBuilder.getMeds());
    }

    @Override
    public void onMedValueEdited(DoseOfMedicine med) {
        multiCheckinBuilder.updateMedCheckin(med);
    }

    @Override
    public void onNewItemRequested(String checkinType, List<DoseOfMedicine> meds) {
        switch (checkinType) {
            case "consumedcalories":
                handleNewFoodRequested();
                break;
            case "medicine":
                view.openMedsPicker(meds);
                break;
        }
    }

    private void handleNewFoodRequested() {
        // The food picker opens only when the profile is loaded and a consumedcalories goal is
        // set. Otherwise the goal setup screen opens.
        ActivityDefinition activityForType = ActivityDefinitionsProvider.getInstance()
                .getActivityForType("consumedcalories", null);

        if (profile != null && goalsService.isGoalSet(activityForType)) {
            view.openFoodPicker();
        } else {
            view.openGoalSetupView();
        }

    }

    private void syncCheckin() {
        // A group id is created only when there are foods or more than one builder. Example: a
        // single blood pressure entry with no foods is saved with a null group id.
        boolean hasSelectedFoods = !selectedFoods.isEmpty();
        @SuppressWarnings("ConstantConditions") boolean needsMultiCheckinObject = hasSelectedFoods || multiCheckinBuilder.isMultiCheckin();
        String groupId = needsMultiCheckinObject ? multiCheckinBuilder.getOrCreateAndSetGroupId() : null;

        for (CheckinBuilder builder : multiCheckinBuilder.getBuilders()) {
            // Applies the social bundle to every builder and records, for analytics, whether a
            // place or tagged users were included.
            if (socialBundle != null) {
                builder.setSocialData(socialBundle);
                if (socialBundle.getPlace() != null) {
                    isLocationAdded = true;
                }
                if (socialBundle.getTaggedUsers() != null && socialBundle.getTaggedUsers().size() > 0) {
                    isUserTagged = true;
                }
            }

            CheckIn checkin;
            // Refreshes the tags field from this builder. It is then written back and used by the
            // food items and the blood pressure event.
            tags = builder.build().getTags();
            setupSocialData(groupId, builder);
            // The food builder goes to the food service path. No completion analytics event is
            // logged for it here.
            if (builder.type.equals("consumedcalories")) {
                updateDailyFoodCheckin(builder, groupId);
            } else {
                //Create a new UUID for Blood Pressure checkin with ID of Null
                if (mode.getMode() == FoodSelectionMode.MODE_BY_CHECKIN_ID && builder.type.equals("bloodpressure")) {
                    String bpID = builder.build().getId() == null ? UUID.randomUUID().toString() : builder.build().getId();
                    builder.build().setId(bpID);
                }

                checkin = builder.build();
                CheckinSyncServiceAPI.createOrUpdateCheckin(AppContextProvider.getContext(), checkin);
                logFacebookEvent(hasSelectedFoods, builder);
            }
        }
        // Closes the form after every builder has been handed off.
        view.finish();
    }

    /**
     * Adds parameters for the check-in type (glucose food flag, A1c value, blood pressure
     * readings), then logs the completion event. It runs once per non-food builder, so one save
     * can log several events that share the accumulated parameters.
     */
    private void logFacebookEvent(boolean hasSelectedFoods, CheckinBuilder builder) {
        if (builder.type.equalsIgnoreCase("glucose"))
            parameters.putBoolean("Food Added", hasSelectedFoods);

        if (builder.type.equalsIgnoreCase("a1c")) {
            if (builder.getValue("value") != null) {
                parameters.putString("A1c Percentage", builder.getValue("value").toString());
            }
        }

        if (builder.type.equalsIgnoreCase("bloodpressure")) {
            if (builder.getValue("diastolic") != null) {
                parameters.putString("Diastolic Pressure", builder.getValue("diastolic").toString());
            }

            if (builder.getValue("systolic") != null) {
                parameters.putString("Systolic Pressure", builder.getValue("systolic").toString());
            }
            new CleverTapEventsLogger().logBloodPressureEvent(tags);
        }

        logFacebookEvent(this.isDateChanged, this.isTagSet, this.isLocationAdded, this.isUserTagged);
    }

    /**
     * Writes the shared form state onto a builder. It is called twice for the food builder and
     * writes the same values both times.
     */
    private void setupSocialData(String groupId, CheckinBuilder builder) {
        if (socialBundle != null)
            builder.setSocialData(socialBundle);
        builder.setTags(tags);
        builder.setTimestamp(checkinDate);
        builder.setGroupId(groupId);
    }

    /**
     * The logger is created lazily from context, so this needs a non-null context and cannot run
     * after detachView.
     */
    private void logFacebookEvent(boolean timestampModified, boolean tagged, boolean withLocation, boolean taggedFriends) {
        if (mEventsLogger == null) {
            mEventsLogger = AppEventsLogger.newLogger(context);
        }

        parameters.putBoolean("Time Stamp Modified", timestampModified);
        parameters.putBoolean("Tagged", tagged);
        parameters.putBoolean("Tagged Friends", taggedFriends);
        parameters.putBoolean("Tagged Location", withLocation);

        mEventsLogger.logEvent("AA_Check_In_Complete", parameters);
    }


    /**
     * If the carbs field has a value, it is rebuilt as a one-serving "quick" food item. Calories
     * are copied from the first existing food if it has any, otherwise 0. Carbs are divided by
     * 1000 (12500 becomes 12.5). The meal label comes from the time of day, and the id is the
     * builder's or a new UUID. Every selected food then gets the current tags, note and timestamp.
     */
    private void updateDailyFoodCheckin(CheckinBuilder builder, String groupId) {
        setupSocialData(groupId, builder);

        Object totalCarbs = builder.getValue("totalCarbs");
        if (totalCarbs != null) {
            FoodSearchData data = new FoodSearchData();
            data.setTotalServings(1.0);
            data.setTotalServings(1.0);
            Map<String, Double> nutrition = new HashMap<>();
            if (existingFoods != null && existingFoods.size() > 0 && existingFoods.get(0).getNutrition() != null
                    && existingFoods.get(0).getNutrition().get("calories") != null) {
                // Uses the first existing food's calories, whichever item that is, not necessarily
                // the quick item being replaced.
                nutrition.put("calories", (double) existingFoods.get(0).getNutrition().get("calories"));
            } else {
                nutrition.put("calories", 0.0);
            }
            nutrition.put("totalCarbs", Double.valueOf(totalCarbs.toString()) / 1000);
            data.setNutrition(nutrition);
            data.setMeal(MealTimeHelper.getMealLabelByTimeOfDay());
            data.setTimestamp(builder.getTitmestamp());
            ServingSizeData servingSizeData = new ServingSizeData();
            servingSizeData.setUnit("1 serving");
            servingSizeData.setServingWeight("1");
            data.setServingSize(servingSizeData);
            data.setId(builder.getId() == null ? UUID.randomUUID().toString() : builder.getId());
            data.setType("quick");
            data.setServingSizes(Arrays.asList(servingSizeData));
            addSelectedFood(data);
        }

        for (FoodSearchData data : selectedFoods) {
            data.setTags(tags);
            if (socialBundle != null && socialBundle.getNote() != null) {
                data.setNote(socialBundle.getNote());
            }
            data.setTimestamp(builder.getTitmestamp());
        }
        if (!selectedFoods.isEmpty()) {
            // Passes both the original time and the new time to the service. It uses the loaded
            // check-in's time when known, and the mode's timestamp otherwise.
            long oldTimestamp = existingCheckinTimestamp != 0 ? existingCheckinTimestamp : mode.getTimestamp();
            long newTimestamp = builder.getTitmestamp();
            EditFoodCheckinService.start(context, existingFoods, selectedFoods, privacy, groupId, newTimestamp, oldTimestamp);
        }
    }

    @Override
    public void detachView() {
        UserProfileManager.deleteLoggedUserProfileChangeObserver(this);
        disposable.dispose();
        this.view = null;
        this.context = null;
    }

    @Override
    public void onFooItemRemoved(int position) {
        selectedFoods.remove(position);
        view.renderFoods(selectedFoods);
    }

    /**
     * Called to notify that there was some changes
     *
     * @param who     instance of LooperAwareObservable as first parameter of update call
     * @param newData latest data passed as second parameter of update call
     */
    @Override
    public void update(LooperAwareObservable<UserProfile> who, UserProfile newData) {
        // Only the field changes. The builder keeps the profile it was created with in
        // onInitialize.
        this.profile = newData;
    }
}
