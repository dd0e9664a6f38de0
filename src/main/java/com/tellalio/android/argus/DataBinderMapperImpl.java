/*
 * Turns a layout id plus a tagged root view into the matching binding object for this module's 58
 * data-bound layouts. It also answers the other DataBinderMapper queries: tag to layout id,
 * binding id to property name, and the list of further mappers. A static SparseIntArray first maps
 * each incoming layout id to a local index from 1 to 58. getDataBinder switches on that index, and
 * the view's tag must then equal the one exact "layout/<name>_0" string for that layout, or the
 * call throws. All lookup tables are filled once in static initializers and are only read
 * afterwards; the two nested holder classes build their tables on first use.
 */
package com.tellalio.android.argus;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.databinding.ActivityBgRangeBindingImpl;
import com.tellalio.android.argus.databinding.ActivityBluetoothMoreInfoBindingImpl;
import com.tellalio.android.argus.databinding.ActivityBluetoothPairedMeterBindingImpl;
import com.tellalio.android.argus.databinding.ActivityBluetoothPairingBindingImpl;
import com.tellalio.android.argus.databinding.ActivityChatBindingImpl;
import com.tellalio.android.argus.databinding.ActivityClientquestionnaireGetstartedBindingImpl;
import com.tellalio.android.argus.databinding.ActivityClientquestionnairesBindingImpl;
import com.tellalio.android.argus.databinding.ActivityCustomBarcodeLayoutBindingImpl;
import com.tellalio.android.argus.databinding.ActivityDeleteItemsTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivityEditQuickFoodBindingImpl;
import com.tellalio.android.argus.databinding.ActivityGbLogTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivityGbOnboardingQuestionnaireBindingImpl;
import com.tellalio.android.argus.databinding.ActivityGbTrialLayoutBindingImpl;
import com.tellalio.android.argus.databinding.ActivityGetBetterInsightsBindingImpl;
import com.tellalio.android.argus.databinding.ActivityHealthRecordsBindingImpl;
import com.tellalio.android.argus.databinding.ActivityLastChanceTrialPopupBindingImpl;
import com.tellalio.android.argus.databinding.ActivityLogBindingImpl;
import com.tellalio.android.argus.databinding.ActivityLogMultipleItemsTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivityMedicineBindingImpl;
import com.tellalio.android.argus.databinding.ActivityMedicineOldBindingImpl;
import com.tellalio.android.argus.databinding.ActivityNewMemberOfferBindingImpl;
import com.tellalio.android.argus.databinding.ActivityOnboardingStarterkitBindingImpl;
import com.tellalio.android.argus.databinding.ActivityQuestionnaireBindingImpl;
import com.tellalio.android.argus.databinding.ActivitySaveLogItemsTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivitySaveLogTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivitySaveMultipleItemsTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivitySetInputBgValuesBindingImpl;
import com.tellalio.android.argus.databinding.ActivitySetLowBgValuesBindingImpl;
import com.tellalio.android.argus.databinding.ActivityTutorialLogBindingImpl;
import com.tellalio.android.argus.databinding.CellMedicineGoalListItemBindingImpl;
import com.tellalio.android.argus.databinding.CellMedicineListItemBindingImpl;
import com.tellalio.android.argus.databinding.ChatBackgroundToolbarBindingImpl;
import com.tellalio.android.argus.databinding.DiabetesCalendarWeekDayViewBindingImpl;
import com.tellalio.android.argus.databinding.DiabetesPlanCategoryItemBindingImpl;
import com.tellalio.android.argus.databinding.DiabetesPlanItemBindingImpl;
import com.tellalio.android.argus.databinding.DiabetesPlanSeparatorItemBindingImpl;
import com.tellalio.android.argus.databinding.DialogBloodGlucoseRangeInputBindingImpl;
import com.tellalio.android.argus.databinding.DialogMedicineDosageTypeQuestionBindingImpl;
import com.tellalio.android.argus.databinding.DialogMedicineFlexibleDosageInputBindingImpl;
import com.tellalio.android.argus.databinding.DialogTitleSubtitleRoundedSingleButtonBindingImpl;
import com.tellalio.android.argus.databinding.ExpandedDiabetesPlanItemBindingImpl;
import com.tellalio.android.argus.databinding.FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl;
import com.tellalio.android.argus.databinding.FragmentBottomDrawerBindingImpl;
import com.tellalio.android.argus.databinding.FragmentDiabetesCalendarBindingImpl;
import com.tellalio.android.argus.databinding.FragmentGbQuestionnaireBindingImpl;
import com.tellalio.android.argus.databinding.FragmentLessonBookBindingImpl;
import com.tellalio.android.argus.databinding.FragmentProfileBindingImpl;
import com.tellalio.android.argus.databinding.FragmentReminderSettingsBindingImpl;
import com.tellalio.android.argus.databinding.GbCategoriesItemBindingImpl;
import com.tellalio.android.argus.databinding.ItemDrawerElementBindingImpl;
import com.tellalio.android.argus.databinding.LessonsBookItemBindingImpl;
import com.tellalio.android.argus.databinding.MessageInputBindingImpl;
import com.tellalio.android.argus.databinding.PremiumTrialPopupBindingImpl;
import com.tellalio.android.argus.databinding.RegistrationGiftPopupBindingImpl;
import com.tellalio.android.argus.databinding.ViewDialogInputFieldBindingImpl;
import com.tellalio.android.argus.databinding.ViewFixedDosageBindingImpl;
import com.tellalio.android.argus.databinding.ViewPlusMinusValueBindingImpl;
import com.tellalio.android.argus.databinding.WeekelyPlanItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A layout that is not one of this module's gets null from getDataBinder and 0 from getLayoutId,
 * which is how this mapper says it does not cover that layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes run from 1 to 58 with no gaps, and 0 is never used. SparseIntArray.get returns 0
   * for a missing key, so getDataBinder reads 0 as "not this module's layout". Any renumbering
   * must keep every value distinct and above zero.
   */
  private static final int LAYOUT_ACTIVITYBGRANGE = 1;

  private static final int LAYOUT_ACTIVITYBLUETOOTHMOREINFO = 2;

  private static final int LAYOUT_ACTIVITYBLUETOOTHPAIREDMETER = 3;

  private static final int LAYOUT_ACTIVITYBLUETOOTHPAIRING = 4;

  private static final int LAYOUT_ACTIVITYCHAT = 5;

  private static final int LAYOUT_ACTIVITYCLIENTQUESTIONNAIREGETSTARTED = 6;

  private static final int LAYOUT_ACTIVITYCLIENTQUESTIONNAIRES = 7;

  private static final int LAYOUT_ACTIVITYCUSTOMBARCODELAYOUT = 8;

  private static final int LAYOUT_ACTIVITYDELETEITEMSTUTORIAL = 9;

  private static final int LAYOUT_ACTIVITYEDITQUICKFOOD = 10;

  private static final int LAYOUT_ACTIVITYGBLOGTUTORIAL = 11;

  private static final int LAYOUT_ACTIVITYGBONBOARDINGQUESTIONNAIRE = 12;

  private static final int LAYOUT_ACTIVITYGBTRIALLAYOUT = 13;

  private static final int LAYOUT_ACTIVITYGETBETTERINSIGHTS = 14;

  private static final int LAYOUT_ACTIVITYHEALTHRECORDS = 15;

  private static final int LAYOUT_ACTIVITYLASTCHANCETRIALPOPUP = 16;

  /**
   * activity_log gets index 17 here, while activity_log_multiple_items_tutorial gets 18. A shared
   * name prefix does not make two layouts share an index or a case.
   */
  private static final int LAYOUT_ACTIVITYLOG = 17;

  private static final int LAYOUT_ACTIVITYLOGMULTIPLEITEMSTUTORIAL = 18;

  private static final int LAYOUT_ACTIVITYMEDICINE = 19;

  private static final int LAYOUT_ACTIVITYMEDICINEOLD = 20;

  private static final int LAYOUT_ACTIVITYNEWMEMBEROFFER = 21;

  private static final int LAYOUT_ACTIVITYONBOARDINGSTARTERKIT = 22;

  private static final int LAYOUT_ACTIVITYQUESTIONNAIRE = 23;

  private static final int LAYOUT_ACTIVITYSAVELOGITEMSTUTORIAL = 24;

  private static final int LAYOUT_ACTIVITYSAVELOGTUTORIAL = 25;

  private static final int LAYOUT_ACTIVITYSAVEMULTIPLEITEMSTUTORIAL = 26;

  private static final int LAYOUT_ACTIVITYSETINPUTBGVALUES = 27;

  private static final int LAYOUT_ACTIVITYSETLOWBGVALUES = 28;

  private static final int LAYOUT_ACTIVITYTUTORIALLOG = 29;

  /**
   * The numbering follows the alphabetical order of the layout names: the activity_ layouts come
   * first, then cell_, chat_, diabetes_, dialog_ and the rest. Nothing in this file relies on that
   * order beyond the values being distinct and positive.
   */
  private static final int LAYOUT_CELLMEDICINEGOALLISTITEM = 30;

  private static final int LAYOUT_CELLMEDICINELISTITEM = 31;

  private static final int LAYOUT_CHATBACKGROUNDTOOLBAR = 32;

  private static final int LAYOUT_DIABETESCALENDARWEEKDAYVIEW = 33;

  private static final int LAYOUT_DIABETESPLANCATEGORYITEM = 34;

  private static final int LAYOUT_DIABETESPLANITEM = 35;

  private static final int LAYOUT_DIABETESPLANSEPARATORITEM = 36;

  private static final int LAYOUT_DIALOGBLOODGLUCOSERANGEINPUT = 37;

  private static final int LAYOUT_DIALOGMEDICINEDOSAGETYPEQUESTION = 38;

  private static final int LAYOUT_DIALOGMEDICINEFLEXIBLEDOSAGEINPUT = 39;

  private static final int LAYOUT_DIALOGTITLESUBTITLEROUNDEDSINGLEBUTTON = 40;

  private static final int LAYOUT_EXPANDEDDIABETESPLANITEM = 41;

  private static final int LAYOUT_FIXEDFLEXIBLEDOSAGESTARTUPDATINGMEDICINESDIALOG = 42;

  private static final int LAYOUT_FRAGMENTBOTTOMDRAWER = 43;

  private static final int LAYOUT_FRAGMENTDIABETESCALENDAR = 44;

  private static final int LAYOUT_FRAGMENTGBQUESTIONNAIRE = 45;

  private static final int LAYOUT_FRAGMENTLESSONBOOK = 46;

  private static final int LAYOUT_FRAGMENTPROFILE = 47;

  private static final int LAYOUT_FRAGMENTREMINDERSETTINGS = 48;

  private static final int LAYOUT_GBCATEGORIESITEM = 49;

  private static final int LAYOUT_ITEMDRAWERELEMENT = 50;

  private static final int LAYOUT_LESSONSBOOKITEM = 51;

  private static final int LAYOUT_MESSAGEINPUT = 52;

  private static final int LAYOUT_PREMIUMTRIALPOPUP = 53;

  private static final int LAYOUT_REGISTRATIONGIFTPOPUP = 54;

  private static final int LAYOUT_VIEWDIALOGINPUTFIELD = 55;

  private static final int LAYOUT_VIEWFIXEDDOSAGE = 56;

  private static final int LAYOUT_VIEWPLUSMINUSVALUE = 57;

  /**
   * 58 is both the highest index and the count of layouts. A new layout needs three more edits: a
   * put in the static block below, a case in getDataBinder and a tag entry in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_WEEKELYPLANITEM = 58;

  /**
   * Keys are the incoming layout ids and values are the local indexes above. The capacity of 58
   * matches the number of puts, so the array does not grow while the static block fills it.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(58);

  static {
    // Each put pairs one layout id with its index. SparseIntArray keeps its keys sorted itself and
    // finds them by binary search, so the order of these puts does not affect lookups.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bg_range, LAYOUT_ACTIVITYBGRANGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bluetooth_more_info, LAYOUT_ACTIVITYBLUETOOTHMOREINFO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bluetooth_paired_meter, LAYOUT_ACTIVITYBLUETOOTHPAIREDMETER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bluetooth_pairing, LAYOUT_ACTIVITYBLUETOOTHPAIRING);
        // Example: the activity_chat id is stored with value 5, so getDataBinder later sends that
        // id to the LAYOUT_ACTIVITYCHAT case.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_chat, LAYOUT_ACTIVITYCHAT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_clientquestionnaire_getstarted, LAYOUT_ACTIVITYCLIENTQUESTIONNAIREGETSTARTED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_clientquestionnaires, LAYOUT_ACTIVITYCLIENTQUESTIONNAIRES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_custom_barcode_layout, LAYOUT_ACTIVITYCUSTOMBARCODELAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_delete_items_tutorial, LAYOUT_ACTIVITYDELETEITEMSTUTORIAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_edit_quick_food, LAYOUT_ACTIVITYEDITQUICKFOOD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_gb_log_tutorial, LAYOUT_ACTIVITYGBLOGTUTORIAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_gb_onboarding_questionnaire, LAYOUT_ACTIVITYGBONBOARDINGQUESTIONNAIRE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_gb_trial_layout, LAYOUT_ACTIVITYGBTRIALLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_get_better_insights, LAYOUT_ACTIVITYGETBETTERINSIGHTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_health_records, LAYOUT_ACTIVITYHEALTHRECORDS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_last_chance_trial_popup, LAYOUT_ACTIVITYLASTCHANCETRIALPOPUP);
        // activity_log and activity_log_multiple_items_tutorial are separate keys with separate
        // values, 17 and 18.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_log, LAYOUT_ACTIVITYLOG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_log_multiple_items_tutorial, LAYOUT_ACTIVITYLOGMULTIPLEITEMSTUTORIAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_medicine, LAYOUT_ACTIVITYMEDICINE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_medicine_old, LAYOUT_ACTIVITYMEDICINEOLD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_new_member_offer, LAYOUT_ACTIVITYNEWMEMBEROFFER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_onboarding_starterkit, LAYOUT_ACTIVITYONBOARDINGSTARTERKIT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_questionnaire, LAYOUT_ACTIVITYQUESTIONNAIRE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_save_log_items_tutorial, LAYOUT_ACTIVITYSAVELOGITEMSTUTORIAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_save_log_tutorial, LAYOUT_ACTIVITYSAVELOGTUTORIAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_save_multiple_items_tutorial, LAYOUT_ACTIVITYSAVEMULTIPLEITEMSTUTORIAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_set_input_bg_values, LAYOUT_ACTIVITYSETINPUTBGVALUES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_set_low_bg_values, LAYOUT_ACTIVITYSETLOWBGVALUES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tutorial_log, LAYOUT_ACTIVITYTUTORIALLOG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cell_medicine_goal_list_item, LAYOUT_CELLMEDICINEGOALLISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cell_medicine_list_item, LAYOUT_CELLMEDICINELISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.chat_background_toolbar, LAYOUT_CHATBACKGROUNDTOOLBAR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.diabetes_calendar_week_day_view, LAYOUT_DIABETESCALENDARWEEKDAYVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.diabetes_plan_category_item, LAYOUT_DIABETESPLANCATEGORYITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.diabetes_plan_item, LAYOUT_DIABETESPLANITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.diabetes_plan_separator_item, LAYOUT_DIABETESPLANSEPARATORITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_blood_glucose_range_input, LAYOUT_DIALOGBLOODGLUCOSERANGEINPUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_medicine_dosage_type_question, LAYOUT_DIALOGMEDICINEDOSAGETYPEQUESTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_medicine_flexible_dosage_input, LAYOUT_DIALOGMEDICINEFLEXIBLEDOSAGEINPUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_title_subtitle_rounded_single_button, LAYOUT_DIALOGTITLESUBTITLEROUNDEDSINGLEBUTTON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.expanded_diabetes_plan_item, LAYOUT_EXPANDEDDIABETESPLANITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fixed_flexible_dosage_start_updating_medicines_dialog, LAYOUT_FIXEDFLEXIBLEDOSAGESTARTUPDATINGMEDICINESDIALOG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_bottom_drawer, LAYOUT_FRAGMENTBOTTOMDRAWER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_diabetes_calendar, LAYOUT_FRAGMENTDIABETESCALENDAR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_gb_questionnaire, LAYOUT_FRAGMENTGBQUESTIONNAIRE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_lesson_book, LAYOUT_FRAGMENTLESSONBOOK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_profile, LAYOUT_FRAGMENTPROFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_reminder_settings, LAYOUT_FRAGMENTREMINDERSETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gb_categories_item, LAYOUT_GBCATEGORIESITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_drawer_element, LAYOUT_ITEMDRAWERELEMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lessons_book_item, LAYOUT_LESSONSBOOKITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_input, LAYOUT_MESSAGEINPUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.premium_trial_popup, LAYOUT_PREMIUMTRIALPOPUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.registration_gift_popup, LAYOUT_REGISTRATIONGIFTPOPUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_dialog_input_field, LAYOUT_VIEWDIALOGINPUTFIELD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_fixed_dosage, LAYOUT_VIEWFIXEDDOSAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_plus_minus_value, LAYOUT_VIEWPLUSMINUSVALUE);
        // This is the last of the 58 puts. A layout id stored here without a matching case in
        // getDataBinder would pass the > 0 test, fall out of the switch and return null.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.weekely_plan_item, LAYOUT_WEEKELYPLANITEM);
  }

  /**
   * Builds the binding for a layout with a single root view. It translates the layout id to a
   * local index, requires the view to carry a tag, then lets the matching case compare the tag
   * with that layout's one accepted string and construct its binding class. An id unknown here
   * returns null; a missing tag or a tag belonging to another layout throws. Example: the
   * activity_bg_range id gives index 1. Tag "layout/activity_bg_range_0" returns an
   * ActivityBgRangeBindingImpl, while tag "layout/activity_chat_0" with the same id throws
   * IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id comes back as 0 from SparseIntArray.get, the default for a missing key.
    // The next test turns that 0 into the null result at the end of the method.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Every stored index is at least 1, so a result of 0 can only mean the id is absent. No
    // negative values were stored, so a negative result cannot occur.
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be one of this module's. Views whose
      // layout id is not in the table are never asked for a tag here.
      final Object tag = view.getTag();
      // A missing tag throws instead of returning null. A tagless view of one of these layouts
      // therefore cannot be mistaken for a layout id that this mapper does not know.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case has the same shape: an exact equals against one literal, a constructor call on
      // a match, and an IllegalArgumentException otherwise. No case falls through to the next, and
      // each of the 58 indexes has its own case.
      switch(localizedLayoutId) {
        // Index 1. The binding is constructed with the same component and view that were passed
        // in.
        case  LAYOUT_ACTIVITYBGRANGE: {
          // equals is called on the literal rather than on the tag. A tag object of some other
          // type therefore fails the comparison and reaches the throw below instead of causing a
          // ClassCastException.
          if ("layout/activity_bg_range_0".equals(tag)) {
            return new ActivityBgRangeBindingImpl(component, view);
          }
          // The message embeds the received tag through string concatenation, which calls its
          // toString. The tag is known to be non-null at this point.
          throw new IllegalArgumentException("The tag for activity_bg_range is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBLUETOOTHMOREINFO: {
          if ("layout/activity_bluetooth_more_info_0".equals(tag)) {
            return new ActivityBluetoothMoreInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bluetooth_more_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBLUETOOTHPAIREDMETER: {
          if ("layout/activity_bluetooth_paired_meter_0".equals(tag)) {
            return new ActivityBluetoothPairedMeterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bluetooth_paired_meter is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBLUETOOTHPAIRING: {
          if ("layout/activity_bluetooth_pairing_0".equals(tag)) {
            return new ActivityBluetoothPairingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bluetooth_pairing is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHAT: {
          // Example trace: the activity_chat layout id gives index 5, which lands here. A view
          // tagged "layout/activity_chat_0" yields an ActivityChatBindingImpl; any other tag
          // string throws.
          if ("layout/activity_chat_0".equals(tag)) {
            return new ActivityChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCLIENTQUESTIONNAIREGETSTARTED: {
          // The comparison is on the whole string. "layout/activity_clientquestionnaires_0", one
          // character longer in the name, does not match here and is accepted only under index 7.
          if ("layout/activity_clientquestionnaire_getstarted_0".equals(tag)) {
            return new ActivityClientquestionnaireGetstartedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_clientquestionnaire_getstarted is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCLIENTQUESTIONNAIRES: {
          if ("layout/activity_clientquestionnaires_0".equals(tag)) {
            return new ActivityClientquestionnairesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_clientquestionnaires is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCUSTOMBARCODELAYOUT: {
          if ("layout/activity_custom_barcode_layout_0".equals(tag)) {
            return new ActivityCustomBarcodeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_custom_barcode_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDELETEITEMSTUTORIAL: {
          if ("layout/activity_delete_items_tutorial_0".equals(tag)) {
            return new ActivityDeleteItemsTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_delete_items_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITQUICKFOOD: {
          if ("layout/activity_edit_quick_food_0".equals(tag)) {
            return new ActivityEditQuickFoodBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_quick_food is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGBLOGTUTORIAL: {
          if ("layout/activity_gb_log_tutorial_0".equals(tag)) {
            return new ActivityGbLogTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_gb_log_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGBONBOARDINGQUESTIONNAIRE: {
          if ("layout/activity_gb_onboarding_questionnaire_0".equals(tag)) {
            return new ActivityGbOnboardingQuestionnaireBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_gb_onboarding_questionnaire is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGBTRIALLAYOUT: {
          if ("layout/activity_gb_trial_layout_0".equals(tag)) {
            return new ActivityGbTrialLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_gb_trial_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGETBETTERINSIGHTS: {
          if ("layout/activity_get_better_insights_0".equals(tag)) {
            return new ActivityGetBetterInsightsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_get_better_insights is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHEALTHRECORDS: {
          if ("layout/activity_health_records_0".equals(tag)) {
            return new ActivityHealthRecordsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_health_records is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLASTCHANCETRIALPOPUP: {
          if ("layout/activity_last_chance_trial_popup_0".equals(tag)) {
            return new ActivityLastChanceTrialPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_last_chance_trial_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOG: {
          // activity_log_multiple_items_tutorial starts with the same name, but its tag never
          // satisfies this case. That tag is accepted only under index 18.
          if ("layout/activity_log_0".equals(tag)) {
            return new ActivityLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_log is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGMULTIPLEITEMSTUTORIAL: {
          if ("layout/activity_log_multiple_items_tutorial_0".equals(tag)) {
            return new ActivityLogMultipleItemsTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_log_multiple_items_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEDICINE: {
          if ("layout/activity_medicine_0".equals(tag)) {
            return new ActivityMedicineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_medicine is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEDICINEOLD: {
          // activity_medicine_old has its own index 20 and binding class, separate from
          // activity_medicine at 19. A view tagged for one layout but looked up with the other's
          // id throws here.
          if ("layout/activity_medicine_old_0".equals(tag)) {
            return new ActivityMedicineOldBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_medicine_old is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWMEMBEROFFER: {
          if ("layout/activity_new_member_offer_0".equals(tag)) {
            return new ActivityNewMemberOfferBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_member_offer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYONBOARDINGSTARTERKIT: {
          if ("layout/activity_onboarding_starterkit_0".equals(tag)) {
            return new ActivityOnboardingStarterkitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_onboarding_starterkit is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQUESTIONNAIRE: {
          if ("layout/activity_questionnaire_0".equals(tag)) {
            return new ActivityQuestionnaireBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_questionnaire is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAVELOGITEMSTUTORIAL: {
          if ("layout/activity_save_log_items_tutorial_0".equals(tag)) {
            return new ActivitySaveLogItemsTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_save_log_items_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAVELOGTUTORIAL: {
          if ("layout/activity_save_log_tutorial_0".equals(tag)) {
            return new ActivitySaveLogTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_save_log_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAVEMULTIPLEITEMSTUTORIAL: {
          if ("layout/activity_save_multiple_items_tutorial_0".equals(tag)) {
            return new ActivitySaveMultipleItemsTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_save_multiple_items_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETINPUTBGVALUES: {
          if ("layout/activity_set_input_bg_values_0".equals(tag)) {
            return new ActivitySetInputBgValuesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_set_input_bg_values is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETLOWBGVALUES: {
          if ("layout/activity_set_low_bg_values_0".equals(tag)) {
            return new ActivitySetLowBgValuesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_set_low_bg_values is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTUTORIALLOG: {
          if ("layout/activity_tutorial_log_0".equals(tag)) {
            return new ActivityTutorialLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tutorial_log is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLMEDICINEGOALLISTITEM: {
          if ("layout/cell_medicine_goal_list_item_0".equals(tag)) {
            return new CellMedicineGoalListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_medicine_goal_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLMEDICINELISTITEM: {
          if ("layout/cell_medicine_list_item_0".equals(tag)) {
            return new CellMedicineListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_medicine_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CHATBACKGROUNDTOOLBAR: {
          if ("layout/chat_background_toolbar_0".equals(tag)) {
            return new ChatBackgroundToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_background_toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_DIABETESCALENDARWEEKDAYVIEW: {
          if ("layout/diabetes_calendar_week_day_view_0".equals(tag)) {
            return new DiabetesCalendarWeekDayViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diabetes_calendar_week_day_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DIABETESPLANCATEGORYITEM: {
          if ("layout/diabetes_plan_category_item_0".equals(tag)) {
            return new DiabetesPlanCategoryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diabetes_plan_category_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIABETESPLANITEM: {
          if ("layout/diabetes_plan_item_0".equals(tag)) {
            return new DiabetesPlanItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diabetes_plan_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIABETESPLANSEPARATORITEM: {
          if ("layout/diabetes_plan_separator_item_0".equals(tag)) {
            return new DiabetesPlanSeparatorItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diabetes_plan_separator_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBLOODGLUCOSERANGEINPUT: {
          if ("layout/dialog_blood_glucose_range_input_0".equals(tag)) {
            return new DialogBloodGlucoseRangeInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_blood_glucose_range_input is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMEDICINEDOSAGETYPEQUESTION: {
          if ("layout/dialog_medicine_dosage_type_question_0".equals(tag)) {
            return new DialogMedicineDosageTypeQuestionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_medicine_dosage_type_question is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMEDICINEFLEXIBLEDOSAGEINPUT: {
          if ("layout/dialog_medicine_flexible_dosage_input_0".equals(tag)) {
            return new DialogMedicineFlexibleDosageInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_medicine_flexible_dosage_input is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTITLESUBTITLEROUNDEDSINGLEBUTTON: {
          if ("layout/dialog_title_subtitle_rounded_single_button_0".equals(tag)) {
            return new DialogTitleSubtitleRoundedSingleButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_title_subtitle_rounded_single_button is invalid. Received: " + tag);
        }
        case  LAYOUT_EXPANDEDDIABETESPLANITEM: {
          if ("layout/expanded_diabetes_plan_item_0".equals(tag)) {
            return new ExpandedDiabetesPlanItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for expanded_diabetes_plan_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FIXEDFLEXIBLEDOSAGESTARTUPDATINGMEDICINESDIALOG: {
          if ("layout/fixed_flexible_dosage_start_updating_medicines_dialog_0".equals(tag)) {
            return new FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fixed_flexible_dosage_start_updating_medicines_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBOTTOMDRAWER: {
          if ("layout/fragment_bottom_drawer_0".equals(tag)) {
            return new FragmentBottomDrawerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bottom_drawer is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDIABETESCALENDAR: {
          if ("layout/fragment_diabetes_calendar_0".equals(tag)) {
            return new FragmentDiabetesCalendarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_diabetes_calendar is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGBQUESTIONNAIRE: {
          if ("layout/fragment_gb_questionnaire_0".equals(tag)) {
            return new FragmentGbQuestionnaireBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_gb_questionnaire is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLESSONBOOK: {
          if ("layout/fragment_lesson_book_0".equals(tag)) {
            return new FragmentLessonBookBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_lesson_book is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROFILE: {
          if ("layout/fragment_profile_0".equals(tag)) {
            return new FragmentProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREMINDERSETTINGS: {
          if ("layout/fragment_reminder_settings_0".equals(tag)) {
            return new FragmentReminderSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_reminder_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_GBCATEGORIESITEM: {
          if ("layout/gb_categories_item_0".equals(tag)) {
            return new GbCategoriesItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for gb_categories_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDRAWERELEMENT: {
          if ("layout/item_drawer_element_0".equals(tag)) {
            return new ItemDrawerElementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_drawer_element is invalid. Received: " + tag);
        }
        case  LAYOUT_LESSONSBOOKITEM: {
          if ("layout/lessons_book_item_0".equals(tag)) {
            return new LessonsBookItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lessons_book_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MESSAGEINPUT: {
          if ("layout/message_input_0".equals(tag)) {
            return new MessageInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for message_input is invalid. Received: " + tag);
        }
        case  LAYOUT_PREMIUMTRIALPOPUP: {
          if ("layout/premium_trial_popup_0".equals(tag)) {
            return new PremiumTrialPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for premium_trial_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_REGISTRATIONGIFTPOPUP: {
          if ("layout/registration_gift_popup_0".equals(tag)) {
            return new RegistrationGiftPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for registration_gift_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWDIALOGINPUTFIELD: {
          if ("layout/view_dialog_input_field_0".equals(tag)) {
            return new ViewDialogInputFieldBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_dialog_input_field is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWFIXEDDOSAGE: {
          if ("layout/view_fixed_dosage_0".equals(tag)) {
            return new ViewFixedDosageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_fixed_dosage is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPLUSMINUSVALUE: {
          if ("layout/view_plus_minus_value_0".equals(tag)) {
            return new ViewPlusMinusValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_plus_minus_value is invalid. Received: " + tag);
        }
        // Index 58 is the last case. The spelling of the layout name in the tag must match
        // InnerLayoutIdLookup character for character.
        case  LAYOUT_WEEKELYPLANITEM: {
          if ("layout/weekely_plan_item_0".equals(tag)) {
            return new WeekelyPlanItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for weekely_plan_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id has no local index. Inside the switch, every case either
    // returns a binding or throws.
    return null;
  }

  /**
   * This overload handles layouts whose binding spans several root views. A null or empty array
   * returns null immediately. For a layout id in this module's table, the first view must carry a
   * tag or the call throws. After that check the switch is not entered and the method returns
   * null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This check runs before views[0] is read, so an empty array cannot raise
    // ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    // This uses the same id-to-index translation as the single-view overload, with 0 again meaning
    // the layout is not in this module's table.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is read; the other views in the array are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Runs the reverse direction of the tag check in getDataBinder. A tag string such as
   * "layout/activity_log_0" becomes the activity_log layout id. It returns 0 for a null tag and
   * for any string not in the table, for example "layout/activity_log_1".
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning early on null also means InnerLayoutIdLookup is not loaded just to answer a null
    // query. The table has no null key, so the answer would be 0 either way.
    if (tag == null) {
      return 0;
    }
    // The first access to sKeys runs InnerLayoutIdLookup's static initializer. The 58-entry map is
    // therefore built on the first tag query, not when DataBinderMapperImpl itself is loaded.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only when the key was found. A missing key yields 0, the same
    // "unknown" value that the SparseIntArray lookup uses in getDataBinder.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding property id into its name through InnerBrLookup. For example, 16 gives
   * "viewModel" and 0 gives "_all". Ids outside 0 to 18 are not in the SparseArray, whose get then
   * returns null, so callers receive null rather than an exception.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // As in getLayoutId, this first access is what builds InnerBrLookup's table. The method does
    // not check the value it gets back.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new list on every call, holding four further mappers that can answer for layouts
   * this class does not cover. Callers may change the returned list without affecting later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 4 matches the four adds below. The order is the library's base
    // adapters mapper, then the core and exercises mappers under this package, then the
    // flexibleadapter mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.tellalio.android.argus.core.DataBinderMapperImpl());
    result.add(new com.tellalio.android.argus.exercises.DataBinderMapperImpl());
    result.add(new eu.davidea.flexibleadapter.databinding.DataBinderMapperImpl());
    return result;
  }

  /**
   * A holder for the id-to-name table used by convertBrIdToString. As a static nested class, it is
   * initialized only when that method first reads sKeys. The ids run from 0 to 18 without gaps,
   * which matches the capacity of 19.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(19);

    static {
      // Id 0 holds "_all". The property names that follow at ids 1 to 18 are in alphabetical
      // order.
      sKeys.put(0, "_all");
      sKeys.put(1, "buttonTitle");
      sKeys.put(2, "completionPercentage");
      sKeys.put(3, "drawerItem");
      sKeys.put(4, "hint");
      sKeys.put(5, "imageTint");
      sKeys.put(6, "isCurrent");
      sKeys.put(7, "lastDosageTaken");
      sKeys.put(8, "logCategory");
      sKeys.put(9, "medicineName");
      sKeys.put(10, "name");
      sKeys.put(11, "rightImage");
      sKeys.put(12, "subtitle");
      sKeys.put(13, "text");
      sKeys.put(14, "title");
      sKeys.put(15, "verticalValueMargin");
      sKeys.put(16, "viewModel");
      sKeys.put(17, "weekDayNumber");
      // 18 is the highest id, so convertBrIdToString(19) already returns null.
      sKeys.put(18, "weekDayText");
    }
  }

  /**
   * A holder for the tag-to-layout-id map used by getLayoutId, built on first access. Its keys are
   * the same 58 strings that getDataBinder compares against. A tag accepted by a case there
   * therefore maps back here to the layout id that reached that case.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The initial capacity of 58 equals the number of entries put below. The map is only read
     * after this initializer finishes.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(58);

    static {
      // Each key is "layout/", then the layout name, then "_0"; the value is the same layout id
      // used as a key in INTERNAL_LAYOUT_ID_LOOKUP. Changing a tag string here but not in the
      // matching getDataBinder case breaks the round trip between getLayoutId and getDataBinder.
      sKeys.put("layout/activity_bg_range_0", com.tellalio.android.argus.R.layout.activity_bg_range);
      sKeys.put("layout/activity_bluetooth_more_info_0", com.tellalio.android.argus.R.layout.activity_bluetooth_more_info);
      sKeys.put("layout/activity_bluetooth_paired_meter_0", com.tellalio.android.argus.R.layout.activity_bluetooth_paired_meter);
      sKeys.put("layout/activity_bluetooth_pairing_0", com.tellalio.android.argus.R.layout.activity_bluetooth_pairing);
      sKeys.put("layout/activity_chat_0", com.tellalio.android.argus.R.layout.activity_chat);
      sKeys.put("layout/activity_clientquestionnaire_getstarted_0", com.tellalio.android.argus.R.layout.activity_clientquestionnaire_getstarted);
      sKeys.put("layout/activity_clientquestionnaires_0", com.tellalio.android.argus.R.layout.activity_clientquestionnaires);
      sKeys.put("layout/activity_custom_barcode_layout_0", com.tellalio.android.argus.R.layout.activity_custom_barcode_layout);
      sKeys.put("layout/activity_delete_items_tutorial_0", com.tellalio.android.argus.R.layout.activity_delete_items_tutorial);
      sKeys.put("layout/activity_edit_quick_food_0", com.tellalio.android.argus.R.layout.activity_edit_quick_food);
      sKeys.put("layout/activity_gb_log_tutorial_0", com.tellalio.android.argus.R.layout.activity_gb_log_tutorial);
      sKeys.put("layout/activity_gb_onboarding_questionnaire_0", com.tellalio.android.argus.R.layout.activity_gb_onboarding_questionnaire);
      sKeys.put("layout/activity_gb_trial_layout_0", com.tellalio.android.argus.R.layout.activity_gb_trial_layout);
      sKeys.put("layout/activity_get_better_insights_0", com.tellalio.android.argus.R.layout.activity_get_better_insights);
      sKeys.put("layout/activity_health_records_0", com.tellalio.android.argus.R.layout.activity_health_records);
      sKeys.put("layout/activity_last_chance_trial_popup_0", com.tellalio.android.argus.R.layout.activity_last_chance_trial_popup);
      // Example: getLayoutId("layout/activity_log_0") returns the activity_log id. Passing that id
      // to getDataBinder leads to index 17, whose case accepts exactly this tag.
      sKeys.put("layout/activity_log_0", com.tellalio.android.argus.R.layout.activity_log);
      sKeys.put("layout/activity_log_multiple_items_tutorial_0", com.tellalio.android.argus.R.layout.activity_log_multiple_items_tutorial);
      sKeys.put("layout/activity_medicine_0", com.tellalio.android.argus.R.layout.activity_medicine);
      sKeys.put("layout/activity_medicine_old_0", com.tellalio.android.argus.R.layout.activity_medicine_old);
      sKeys.put("layout/activity_new_member_offer_0", com.tellalio.android.argus.R.layout.activity_new_member_offer);
      sKeys.put("layout/activity_onboarding_starterkit_0", com.tellalio.android.argus.R.layout.activity_onboarding_starterkit);
      sKeys.put("layout/activity_questionnaire_0", com.tellalio.android.argus.R.layout.activity_questionnaire);
      sKeys.put("layout/activity_save_log_items_tutorial_0", com.tellalio.android.argus.R.layout.activity_save_log_items_tutorial);
      sKeys.put("layout/activity_save_log_tutorial_0", com.tellalio.android.argus.R.layout.activity_save_log_tutorial);
      sKeys.put("layout/activity_save_multiple_items_tutorial_0", com.tellalio.android.argus.R.layout.activity_save_multiple_items_tutorial);
      sKeys.put("layout/activity_set_input_bg_values_0", com.tellalio.android.argus.R.layout.activity_set_input_bg_values);
      sKeys.put("layout/activity_set_low_bg_values_0", com.tellalio.android.argus.R.layout.activity_set_low_bg_values);
      sKeys.put("layout/activity_tutorial_log_0", com.tellalio.android.argus.R.layout.activity_tutorial_log);
      sKeys.put("layout/cell_medicine_goal_list_item_0", com.tellalio.android.argus.R.layout.cell_medicine_goal_list_item);
      sKeys.put("layout/cell_medicine_list_item_0", com.tellalio.android.argus.R.layout.cell_medicine_list_item);
      sKeys.put("layout/chat_background_toolbar_0", com.tellalio.android.argus.R.layout.chat_background_toolbar);
      sKeys.put("layout/diabetes_calendar_week_day_view_0", com.tellalio.android.argus.R.layout.diabetes_calendar_week_day_view);
      sKeys.put("layout/diabetes_plan_category_item_0", com.tellalio.android.argus.R.layout.diabetes_plan_category_item);
      sKeys.put("layout/diabetes_plan_item_0", com.tellalio.android.argus.R.layout.diabetes_plan_item);
      sKeys.put("layout/diabetes_plan_separator_item_0", com.tellalio.android.argus.R.layout.diabetes_plan_separator_item);
      sKeys.put("layout/dialog_blood_glucose_range_input_0", com.tellalio.android.argus.R.layout.dialog_blood_glucose_range_input);
      sKeys.put("layout/dialog_medicine_dosage_type_question_0", com.tellalio.android.argus.R.layout.dialog_medicine_dosage_type_question);
      sKeys.put("layout/dialog_medicine_flexible_dosage_input_0", com.tellalio.android.argus.R.layout.dialog_medicine_flexible_dosage_input);
      sKeys.put("layout/dialog_title_subtitle_rounded_single_button_0", com.tellalio.android.argus.R.layout.dialog_title_subtitle_rounded_single_button);
      sKeys.put("layout/expanded_diabetes_plan_item_0", com.tellalio.android.argus.R.layout.expanded_diabetes_plan_item);
      sKeys.put("layout/fixed_flexible_dosage_start_updating_medicines_dialog_0", com.tellalio.android.argus.R.layout.fixed_flexible_dosage_start_updating_medicines_dialog);
      sKeys.put("layout/fragment_bottom_drawer_0", com.tellalio.android.argus.R.layout.fragment_bottom_drawer);
      sKeys.put("layout/fragment_diabetes_calendar_0", com.tellalio.android.argus.R.layout.fragment_diabetes_calendar);
      sKeys.put("layout/fragment_gb_questionnaire_0", com.tellalio.android.argus.R.layout.fragment_gb_questionnaire);
      sKeys.put("layout/fragment_lesson_book_0", com.tellalio.android.argus.R.layout.fragment_lesson_book);
      sKeys.put("layout/fragment_profile_0", com.tellalio.android.argus.R.layout.fragment_profile);
      sKeys.put("layout/fragment_reminder_settings_0", com.tellalio.android.argus.R.layout.fragment_reminder_settings);
      sKeys.put("layout/gb_categories_item_0", com.tellalio.android.argus.R.layout.gb_categories_item);
      sKeys.put("layout/item_drawer_element_0", com.tellalio.android.argus.R.layout.item_drawer_element);
      sKeys.put("layout/lessons_book_item_0", com.tellalio.android.argus.R.layout.lessons_book_item);
      sKeys.put("layout/message_input_0", com.tellalio.android.argus.R.layout.message_input);
      sKeys.put("layout/premium_trial_popup_0", com.tellalio.android.argus.R.layout.premium_trial_popup);
      sKeys.put("layout/registration_gift_popup_0", com.tellalio.android.argus.R.layout.registration_gift_popup);
      sKeys.put("layout/view_dialog_input_field_0", com.tellalio.android.argus.R.layout.view_dialog_input_field);
      sKeys.put("layout/view_fixed_dosage_0", com.tellalio.android.argus.R.layout.view_fixed_dosage);
      sKeys.put("layout/view_plus_minus_value_0", com.tellalio.android.argus.R.layout.view_plus_minus_value);
      // The last of the 58 entries. Together with the 58 puts in the outer static block and the 58
      // switch cases, this keeps the three tables in step.
      sKeys.put("layout/weekely_plan_item_0", com.tellalio.android.argus.R.layout.weekely_plan_item);
    }
  }
}
