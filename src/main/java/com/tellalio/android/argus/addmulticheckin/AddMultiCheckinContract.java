/*
 * Declares the two sides of the add-check-in screen. The activity implements View, which only
 * draws state or opens other screens, while Presenter receives every user event and the results
 * brought back from those screens. The activity creates the presenter, calls onInitialize once its
 * widgets are wired, and calls detachView from onDestroy.
 */
package com.tellalio.android.argus.addmulticheckin;

import android.content.Context;

import com.tellalio.android.argus.addmulticheckin.model.AddCheckinData;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.medicines.model.Medicine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface AddMultiCheckinContract {

  interface View {

    void initalizeSupportedTypes(List<AddCheckinData> data);

    void clearFieldError(String valueType);

    void showFieldError(String valueType, int resId);

    void setPrivacy(Privacy privacy);

    void openFoodPicker();

    void openMedsPicker(List<DoseOfMedicine> selectedMeds);

    void renderFoods(List<FoodSearchData> selectedFoods);

    void renderMeds(List<DoseOfMedicine> selectedMeds);
  
    void showEntryMedError(DoseOfMedicine medicine);

    void enableFoodAdder(boolean enable);

    void enableMedsAdder(boolean enable);

    void openFoodEditor(FoodSearchData selectedItem);

    void showCheckinDate(Date checkinDate);

    void setTags(List<String> tags);

    void setNote(String note);

    void setSocialBundle(String checkinType, CheckInSocialDataBundle socialDataBundle);
    
    /**
     * Matches Activity.finish, so an activity implementing View satisfies it without extra code.
     */
    void finish();
  
    /**
     * Same signature as Activity.setTitle(int); the activity's single override serves both.
     */
    void setTitle(int title);

    void openGoalSetupView();

    void showCheckinData(ICheckIn checkinData);
  }

  interface Presenter {

    void onInitialize(FoodSelectionMode mode, String checkinType);

    void onValidateCheckinPrimaryData();

    void onCheckinValuesUpdated(String activeType,String valueType, String newValue) ;

    /**
     * The medicine list is passed for medicine requests; food requests pass null.
     */
    void onNewItemRequested(String checkinType, List<DoseOfMedicine> selectedMeds);

    void onFoodItemEditRequested(FoodSearchData selectedItem);

    /**
     * Receives the adapter position of the swiped food row, not the item itself.
     */
    void onFooItemRemoved(int position);

    void onFoodItemEdited(FoodSearchData data);

    void onFoodItemAdded(String mealType, DataWrapper data);

    void onPrivacyChanged(Privacy selectedPrivacy);

    void onMedsAdded(ArrayList<Medicine> meds);
  
    /**
     * Called when the medicine picker reports removals; the first list is the picker's whole
     * returned selection.
     */
    void onMedsModified(ArrayList<Medicine> addedMeds, ArrayList<Medicine> removeselMeds);

    void onMedValueEdited(DoseOfMedicine doseOfMedicine);

    void onDateChanged(Date selectedDate);

    void onTagsChanged(List<String> tags);

    void onSocialBundleChanged(CheckInSocialDataBundle socialDataBundle);
  
    void onMedsRemoved(Context context, DoseOfMedicine dose);
  
    void detachView();
  }
}
