/*
 * Static helpers for food-logging check-ins. They turn the food entries stored as maps in a
 * check-in's "foods" property into FoodSearchData, append or edit entries, and recompute the
 * check-in's summed "nutrition" and "calories" properties. Each nutrition amount is scaled by
 * serving weight and number of servings, and keys listed in the bundled nutritionalInfo.json are
 * also converted by their unit. The only shared mutable state is the static nutritionData cache,
 * filled from that asset on first successful read, plus non-final public statics such as
 * NUMBER_OF_SERVINGS. The remaining helpers compute a daily calorie target from profile and
 * preferences, read and save the calorie budget goal, extract carbohydrate totals, and format
 * labels and dialogs.
 */
package com.tellalio.android.argus.calories.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel;
import com.tellalio.android.argus.api.model.CaloriesInfoData;
import com.tellalio.android.argus.api.model.CaloriesNutritionModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.FoodItem;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.calories.fragment.SearchQuickFragment;
import com.tellalio.android.argus.calories.fragment.SearchRecipeFragment;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.goals.GoalSettingFragment;
import com.tellalio.android.argus.onboarding.NormalLevel;
import com.tellalio.android.argus.premium.PremiumScreenActivity;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.facebook.appevents.AppEventsLogger;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Every member is static; apart from the public non-final statics, the only state is the
 * nutritionData cache.
 */
public class  CaloriesManager {
    public static final String LOG_TYPE_QUICK = "quick";
    public static final String LOG_TYPE_RECIPE = "recipe";
    public static final String LOG_TYPE_FOOD = "food";
    public static final String LOG_TYPE_MEAL_PLAN_RECIPE = "meal_plan_recipe";
    public static final String LOG_TYPE_FOOD_NAME = "foodname";
    public static final String MEAL_TYPE_LUNCH = "lunch";
    public static final String MEAL_TYPE_DINNER = "dinner";
    public static final String MEAL_TYPE_SNACK = "snack";
    public static final String MEAL_TYPE_BREAKFAST = "breakfast";

    /**
     * logsGroupByMealType makes exactly one bucket per entry here, so an entry whose meal is not
     * one of these four lowercase keys is left out of every bucket.
     */
    public static final String[] MEAL_ORDER = new String[]{MEAL_TYPE_BREAKFAST, MEAL_TYPE_LUNCH, MEAL_TYPE_DINNER, MEAL_TYPE_SNACK};
    private static final String LOG_TAG = CaloriesManager.class.getSimpleName();
    public static final int RESULT_CLOSE_ALL = 10001;

    public static final String PREF_BUDGET_CALORIES = "budget_calorie";
    /**
     * Neutral multiplier of 1 used wherever an item has no serving weight.
     */
    public static final Double SERVING_WEIGHT = 1d;
    public static String EDIT_MODE_KEY = "EditMode";
    public static String OPENED_FROM_GOALS_KEY = "openedFromGoals";
    public static String OPENED_FROM_IHR = "openedFromIHR";
    public static String SHOW_CHOLESTROL_VIEW = "showCholestrolView";
    public static String SHOW_SODIUM_VIEW = "showSodiumView";

    public static final double DEFAULT_USER_WEIGHT = 70;
    public static final double DEFAULT_USER_HEIGHT = 1.75;
    public static final long DEFAULT_USER_AGE = 786240000000L;
    public static final String CALORIES_GOAL_ACTIVE = "calorie_goal_active";
    public static final String CALORIES_PER_WEEK = "calories_per_week";
    public static final String CALORIES_GAIN_LOSE_WEIGHT = "calorie_gain_lose_weight";
    public static final String SHARED_PREFERENCES_CALORIES_WEIGHT = "Calories_Weight";
    private static final String FOOD_TYPE = "foodname";

    public static String CREATE_CHECKIN_IF_NOT_EXISTS = "CREATE_CHECKIN_IF_NOT_EXISTS";


    /**
     * Public and non-final; it is the default servings count in getNutritionSummation and
     * calculateTotalCalories, so reassigning it changes both.
     */
    public static Double NUMBER_OF_SERVINGS = SERVING_WEIGHT;
    public static String TOTAL_CALORIES = "totalCal";
    public static String CALORIES = "calories";
    public static String TOTAL_CARBS = "totalCarbs";
    public static String PROTEIN = "protein";
    public static String TOTAL_FAT = "totalFat";
    public static String SELECTED_FOOD_ID = "selectedFoodId";
    public static String ITEMS = "items";
    public static String ITEM = "item";
    public static String SAVE = "save";
    public static String CALORIES_UNIT = "1 serving";
    public static String CALORIES_WEIGHT = "1";
    /**
     * Set by readNutritionData after a successful parse; while it stays null, each key lookup
     * reads the asset again.
     */
    static CaloriesNutritionModel nutritionData;


    /**
     * Sums every nutrition key across items after scaling each value by the item's serving weight
     * and number of servings. Items without nutrition add nothing, and an empty list gives an
     * empty map. For example, a key with no unit info and value 0.01, with serving weight 150 and
     * 2 servings, adds 0.01 * 150 * 2 = 3.0 to that key's total.
     */
    public static HashMap<String, Double> getNutritionSummation(List<FoodSearchData> items) {
        HashMap<String, Double> nutritionSummation = new HashMap<>();
        for (FoodSearchData item : items) {
            if (item.getNutrition() == null) {
                continue;
            }
            Map<String, Double> nutrition = item.getNutrition();
            Double servingWeight = SERVING_WEIGHT;
            Double numberOfServings = NUMBER_OF_SERVINGS;
            if (item.getServingSize() != null) {
                if (item.getServingSize().getServingWeight() != null) {
                    // An empty serving weight string falls back to SERVING_WEIGHT. Any other text
                    // must parse as a number for Double.valueOf.
                    servingWeight = Double.valueOf((item.getServingSize().getServingWeight().length() > 0) ? item.getServingSize().getServingWeight() : String.valueOf(SERVING_WEIGHT));
                }
            } else if (item.getServingSizes() != null) {
                ServingSizeData servingSizeData = item.getServingSizes().get(0);
                if (!TextUtils.isEmpty(servingSizeData.getServingWeight())) {
                    servingWeight = Double.valueOf(servingSizeData.getServingWeight());
                }
            }
            // A null count keeps the NUMBER_OF_SERVINGS default.
            if (item.getNumberOfServings() != null) {
                numberOfServings = item.getNumberOfServings();
            }

            // Keys with known nutritional info are converted by their unit, the rest are scaled by serving
            Double rda, caloriesInfoData;
            // Converted values go into this copy, so the item's own nutrition map keeps its
            // per-unit values. Putting values for keys that already exist does not change the key
            // set, so iterating the copy while writing to it is allowed.
            Map<String, Double> nutritionCopy = new HashMap<>(nutrition);
            for (String nutritionKey : nutritionCopy.keySet()) {
                CaloriesInfoData caloriesInfoData1 = getCaloriesNutritionDataForKey(nutritionKey);
                double caloriesKeyData = 0;
                if (caloriesInfoData1 != null) {
                    caloriesKeyData = getCaloriesInfoData(caloriesInfoData1, nutritionCopy, nutritionKey, numberOfServings, servingWeight);
                    // Each item's calories are rounded to a whole number before summing, so the
                    // summed calories are a sum of whole numbers.
                    if(nutritionKey.equalsIgnoreCase(CALORIES)){
                        caloriesKeyData = (double) (Math.round(caloriesKeyData));
                    }
                    nutritionCopy.put(nutritionKey, caloriesKeyData);
                } else {
                    caloriesKeyData = (double) nutritionCopy.get(nutritionKey);
                    caloriesKeyData = caloriesKeyData * servingWeight * numberOfServings;
                }
                // The first item carrying a key stores its value; later items add to it.
                if (nutritionSummation.get(nutritionKey) != null) {
                    rda = nutritionSummation.get(nutritionKey);
                    caloriesInfoData = rda + caloriesKeyData;
                    nutritionSummation.put(nutritionKey, caloriesInfoData);
                } else {
                    nutritionSummation.put(nutritionKey, caloriesKeyData);
                }
            }
        }
        return nutritionSummation;
    }

    /**
     * Multiplies the raw value by serving weight and servings, then by 1000 for unit "g" or
     * 1,000,000 for "mg". For "%" with a drv, it divides by drv and multiplies by 100; other units
     * stay as scaled. Example: 0.002 with weight 50, 1 serving, unit "g" gives 0.1 * 1000 = 100.
     * Scaled 0.6 with "%" and drv 2.4 gives 0.6 / 2.4 * 100 = 25. The unit must be non-null.
     */
    public static Double getCaloriesInfoData(CaloriesInfoData caloriesInfoData, Map<String, Double> nutrition, String nutritionKey, Double numberOfServings, Double servingWeight) {
        Double keyData = nutrition.get(nutritionKey);
        keyData = Double.valueOf(keyData) * servingWeight;
        keyData = (double) keyData * (double) numberOfServings;
        if (caloriesInfoData.getUnit().equalsIgnoreCase("g")) {
            keyData = keyData * 1000;
        } else if (caloriesInfoData.getUnit().equalsIgnoreCase("mg")) {
            keyData = keyData * 1000000;
        } else if (caloriesInfoData.getUnit().equalsIgnoreCase("%") && caloriesInfoData.getDrv() != null) {
            Double drv = Double.valueOf(caloriesInfoData.getDrv());
            keyData = keyData / drv;
            keyData = keyData * 100;
        }

        return keyData;

    }

    /**
     * Returns the entry as a double; the key must be present in the map.
     */
    public static Double getCaloriesInfoData(Map<String, Number> nutrition, String nutritionKey) {
        return nutrition.get(nutritionKey).doubleValue();

    }

    /**
     * Reverses the unit step of the scaling overload without undoing serving scaling: "g" divides
     * by 1000, "mg" by 1,000,000, and "%" becomes value / 100 * drv. Example: 25 with "%" and drv
     * 2.4 gives 0.6. A "g" unit also passes the second if, which then matches neither branch.
     */
    public static Double getCaloriesInfoData(Double keyData, CaloriesInfoData caloriesInfoData) {
        if (caloriesInfoData.getUnit().equalsIgnoreCase("g")) {
            keyData = keyData / 1000;
        }
        if (caloriesInfoData.getUnit().equalsIgnoreCase("mg")) {
            keyData = keyData / 1000000;
        } else if (caloriesInfoData.getUnit().equalsIgnoreCase("%") && caloriesInfoData.getDrv() != null) {
            double drv = Double.valueOf(caloriesInfoData.getDrv());
            keyData = keyData / (double) 100 * drv;
        }
        return keyData;

    }

    /**
     * Looks up the unit info by case-insensitive key match, from the cached model or from a fresh
     * asset read that also fills the cache. Returns null when the key is absent or the asset
     * cannot be read.
     */
    static CaloriesInfoData getCaloriesNutritionDataForKey(String nutritionKey) {
        Map<String, CaloriesInfoData> nutritionalInfo = null;
        if (nutritionData == null) {
            if (CaloriesManager.readNutritionData(AppContextProvider.getContext()) != null) {
                nutritionalInfo = CaloriesManager.readNutritionData(AppContextProvider.getContext()).getInfo();
            }

        } else {
            nutritionalInfo = nutritionData.getInfo();
        }
        if (nutritionalInfo != null) {
            for (String caloriesInfoKey : nutritionalInfo.keySet()) {
                if (caloriesInfoKey.equalsIgnoreCase(nutritionKey)) {
                    return nutritionalInfo.get(caloriesInfoKey);
                }
            }
        }


        return null;
    }

    /**
     * Parses nutritionalInfo.json from the app assets with Jackson and caches the result in
     * nutritionData. On IOException it logs and returns null, leaving the cache unchanged.
     */
    public static CaloriesNutritionModel readNutritionData(Context context) {
        CaloriesNutritionModel nutritionObject = null;
        AssetManager assetManager = context.getAssets();
        InputStream inputStream;
        try {
            ObjectMapper objectmapper = new ObjectMapper();
            inputStream = assetManager.open("nutritionalInfo.json");
            nutritionObject = objectmapper.readValue(inputStream, CaloriesNutritionModel.class);
            nutritionData = nutritionObject;
            inputStream.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException while reading values from nutritionalInfo.json ", e);
        }
        return nutritionObject;
    }

    /**
     * Leaving the key out for null values lets getMapFromLog add defaults afterwards and overwrite
     * parent_id only with a real value.
     */
    private static void setObjectIfNotNull(Map<String, Object> hashMap, String key, Object value) {
        if (value != null)
            hashMap.put(key, value);
    }

    /**
     * Counts whole days from given time interval
     *
     * @param timestampInMilliseconds the interval in milliseconds
     * @param timeZone                the timezone for which the days are calculated
     * @return number of days
     */
    public static final long countTimeStampInDays(long timestampInMilliseconds, TimeZone timeZone) {
        return DateUtils.countTimestampInDaysFromTimestampInMilliseconds(timestampInMilliseconds, timeZone);
    }

    /**
     * Builds the per-day check-in id from the device prefix, a dash and the day count of logDate.
     * All log dates on the same counted day give the same id, so createCheckinForFood addresses
     * one check-in per day.
     */
    public static String checkinRemoteIdForLogDate(Date logDate) {
        // A null time zone is passed; how it is resolved is left to DateUtils.
        long timestampInDays = countTimeStampInDays(logDate.getTime(), null);
        String remoteId = APIObjectUtils.getDeviceSpecificRemoteIdPrefix() + '-' + timestampInDays;
        return remoteId;
    }

    /**
     * Replaces or deletes the entry whose remoteid matches the log, then recomputes nutrition and
     * calories from every remaining entry. arrayList and checkInLogs must stay index-aligned for
     * iToChange to address both. The version goes up by one, as in updateCheckin.
     */
    public static void editCheckin(CheckIn checkin, FoodSearchData log) {
        List<HashMap<String, Object>> checkInLogs;
        if (checkin.containsProperty("foods")) {
            // Only the list is copied, so the check-in's list is not changed until it is set again
            // below; the maps inside are the same objects.
            checkInLogs = new ArrayList<>((List<HashMap<String, Object>>) checkin.getProperty("foods"));
        } else {
            checkInLogs = new ArrayList<>();
        }
        int iToChange = -1;
        ObjectMapper objectmapper = new ObjectMapper();
        ArrayList<FoodSearchData> arrayList = new ArrayList<>();
        for (HashMap<String, Object> logsItem : checkInLogs) {
            try {
                FoodSearchData foodItem = objectmapper.convertValue(logsItem, FoodSearchData.class);
                arrayList.add(foodItem);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception while edit check in: ", e);
                // The empty placeholder keeps arrayList at the same index as checkInLogs even when
                // conversion fails, which iToChange relies on.
                arrayList.add(new FoodSearchData());
            }
            // Every entry is expected to carry a remoteid. If several match, the last match wins,
            // and indexOf returns the first entry equal to it by map contents.
            if (logsItem.get("remoteid").equals(log.getRemoteId())) {
                iToChange = checkInLogs.indexOf(logsItem);
            }
        }
        // Replace the matching log in the checkin, or remove it when the log is marked as deleted
        if (iToChange >= 0) {
            // A null deleted flag counts as not deleted.
            if (log.getDeleted() == null || !log.getDeleted()) {
                HashMap<String, Object> oldMap = checkInLogs.get(iToChange);
                // The stored meal and remoteid overwrite the incoming log's values, so an edit
                // keeps the entry in its meal and under its id. The log object itself is modified.
                if (oldMap.containsKey("meal")) {
                    log.setMeal(oldMap.get("meal").toString());
                }
                if (oldMap.containsKey("remoteid")) {
                    log.setRemoteId(oldMap.get("remoteid").toString());
                }
                arrayList.set(iToChange, log);
                checkInLogs.set(iToChange, getMapFromLog(log));
            } else {
                checkInLogs.remove(iToChange);
                arrayList.remove(iToChange);
            }

        }

        // Totals cover every remaining entry, placeholders included; a placeholder has no
        // nutrition, so it adds nothing.
        HashMap<String, Double> nutritionSummation = getNutritionSummation(arrayList);
        // An empty total removes the nutrition property, whereas updateCheckin always sets it,
        // even to an empty map.
        if (nutritionSummation.size() < 1) {
            checkin.removeProperty("nutrition");
        } else {
            checkin.setProperty("nutrition", (Object) nutritionSummation);
        }


        checkin.setProperty("foods", (Object) checkInLogs);
        // With no calories key the property becomes Integer 0 rather than a Double.
        if (nutritionSummation.containsKey(CaloriesManager.CALORIES)) {
            checkin.setProperty("calories", nutritionSummation.get(CaloriesManager.CALORIES));
        } else {
            checkin.setProperty("calories", Integer.valueOf(0));
        }

        // Keeps the check-in's date and moves its time to the current time of day, as
        // updateCheckin does.
        Date fixedDateForLog = DateUtils.resetToCurrentTime(new Date(checkin.getTimeStamp()));
        checkin.setTimestamp(fixedDateForLog.getTime());
        checkin.setVersion(checkin.getVersion() + 1);

    }

    /**
     * Entries that fail conversion are logged and skipped, so the result can be shorter than the
     * input and not index-aligned with it, unlike the placeholder handling in editCheckin.
     */
    public static ArrayList<FoodSearchData> getArraylistFromLog(List<HashMap<String, Object>> checkInLogs) {
        ArrayList<FoodSearchData> arrayList = new ArrayList<>();
        ObjectMapper objectmapper = new ObjectMapper();
        Iterator<HashMap<String, Object>> iterator = checkInLogs.iterator();
        while (iterator.hasNext()) {
            HashMap<String, Object> logsItem = iterator.next();
            try {
                FoodSearchData foodItem = objectmapper.convertValue(logsItem, FoodSearchData.class);
                arrayList.add(foodItem);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception while edit check in: ", e);
            }
        }
        return arrayList;
    }

    /**
     * A null planId leaves each item's statusId as it is.
     */
    public static void updateCheckin(CheckIn checkin, Map<String, List<FoodSearchData>> mealsToLogsMap) {
        updateCheckin(checkin, mealsToLogsMap, null);
    }

    /**
     * A check-in without a "foods" property gives an empty list.
     */
    public static List<FoodSearchData> getFoodFromFoodCheckin(final ICheckIn checkin) {
        List<HashMap<String, Object>> checkInLogs;
        if (checkin.containsProperty("foods")) {
            checkInLogs = new ArrayList<>((List<HashMap<String, Object>>) checkin.getProperty("foods"));
        } else {
            checkInLogs = new ArrayList<>();
        }
        return getArraylistFromLog(checkInLogs);
    }

    /**
     * Appends every item to the checkin; it never replaces existing entries. Each new entry gets a
     * freshly generated remoteid. The meal key is lowercased to match the MEAL_TYPE constants that
     * logsGroupByMealType looks up. Items are modified: their statusId is set to planId; without a
     * planId they keep their own (the photo check-in they came with). A null checkin is ignored.
     * The version goes up by one: the stored row the checkin was read from may since have taken
     * the server's next version from its upload, and an older version would not update it.
     */
    public static void updateCheckin(CheckIn checkin, Map<String, List<FoodSearchData>> mealsToLogsMap, String planId) {
        if (checkin == null) {
            return;
        }

        List<HashMap<String, Object>> checkInLogs;
        if (checkin.containsProperty("foods")) {
            checkInLogs = new ArrayList<>((List<HashMap<String, Object>>) checkin.getProperty("foods"));
        } else {
            checkInLogs = new ArrayList<>();
        }
        // Existing entries are converted so that the recomputed totals cover them as well as the
        // new items.
        ArrayList<FoodSearchData> arrayList = getArraylistFromLog(checkInLogs);
        for (String mealKey : mealsToLogsMap.keySet()) {
            String meal = mealKey.toLowerCase();
            List<FoodSearchData> foodCategory = mealsToLogsMap.get(mealKey);
            // A meal with an empty list adds nothing.
            if (foodCategory.size() > 0) {
                for (FoodSearchData item : foodCategory) {
                    // The meal, remoteid and, when a planId is given, statusId put below overwrite
                    // whatever getMapFromLog copied from the item.
                    HashMap<String, Object> map = CaloriesManager.getMapFromLog(item);
                    map.put("meal", meal);
                    String foodRemoteId = APIObjectUtils.generateNewRemoteId();
                    map.put("remoteid", foodRemoteId);
                    if (planId != null) {
                        map.put("statusId", planId);
                        item.statusId = planId;
                    }
                    // groupRemoteId, note and tags are stored even when null, so these keys are
                    // always present, unlike the keys getMapFromLog skips.
                    map.put("groupRemoteId", item.getGroupId());
                    Long timestamp = item.getTimestamp() != null ? item.getTimestamp() : new Date().getTime();
                    map.put("timestamp", timestamp);
                    map.put("note", item.getNote());
                    map.put("tags", item.getTags());
                    checkInLogs.add(map);
                    arrayList.add(item);
                }
            }
        }

        // The totals are stored even when empty, so the nutrition property always exists after
        // this call.
        HashMap<String, Double> nutritionSummation = getNutritionSummation(arrayList);

        checkin.setProperty("nutrition", (Object) nutritionSummation);
        checkin.setProperty("foods", (Object) checkInLogs);
        if (nutritionSummation.containsKey(CaloriesManager.CALORIES)) {
            checkin.setProperty("calories", nutritionSummation.get(CaloriesManager.CALORIES));
        } else {
            checkin.setProperty("calories", Integer.valueOf(0));
        }

        //setting checkin time as current time of day
        Date fixedDateForLog = DateUtils.resetToCurrentTime(new Date(checkin.getTimeStamp()));
        checkin.setTimestamp(fixedDateForLog.getTime());
        // The note is overwritten with the check-in's adjusted date and time.
        checkin.setNote(DateUtils.getFormatedDateString(fixedDateForLog, "MMM/dd/yyyy HH:mm"));
        checkin.setVersion(checkin.getVersion() + 1);
    }

    /**
     * Creates an empty "consumedcalories" check-in keyed by the per-day remote id and stamped with
     * logDate. It has no "foods" yet, which the readers here treat as no entries.
     */
    public static CheckIn createCheckinForFood(Date logDate) {
        CheckIn checkin = new CheckIn("consumedcalories");
        String remoteId = CaloriesManager.checkinRemoteIdForLogDate(logDate);
        checkin.setProperty("remoteid", remoteId);
        checkin.setTimestamp(logDate.getTime());
        return checkin;
    }

    /**
     * Builds the map form of an entry stored in a check-in's "foods" list; properties that are
     * null are left out.
     */
    public static HashMap<String, Object> getMapFromLog(FoodSearchData log) {
        HashMap<String, Object> hashMap = new HashMap<>();
        setObjectIfNotNull(hashMap, "id", log.getId());
        // parent_id is first set to the id and then replaced by parentId when that is non-null, so
        // it falls back to the id.
        setObjectIfNotNull(hashMap, "parent_id", log.getId());
        setObjectIfNotNull(hashMap, "parent_id", log.getParentId());
        setObjectIfNotNull(hashMap, "name", log.getName());
        setObjectIfNotNull(hashMap, "brand", log.getBrand());
        setObjectIfNotNull(hashMap, "type", log.getType());
        setObjectIfNotNull(hashMap, "important", log.getImportant());
        setObjectIfNotNull(hashMap, "numberOfServings", log.getNumberOfServings());
        setObjectIfNotNull(hashMap, "servingSize", log.getServingSize());
        // A missing servings count is stored as Integer 1, so the key is always present.
        if (!hashMap.containsKey("numberOfServings")) {
            hashMap.put("numberOfServings", 1);
        }
        setObjectIfNotNull(hashMap, "nutrition", log.getNutrition());
        setObjectIfNotNull(hashMap, "meal", log.getMeal());
        setObjectIfNotNull(hashMap, "remoteid", log.getRemoteId());
        setObjectIfNotNull(hashMap, "statusId", log.statusId);
        setObjectIfNotNull(hashMap, "plan_id", log.getPlanId());
        // A missing timestamp becomes the current time, so the key is always present.
        Long timestamp = log.getTimestamp() != null ? log.getTimestamp() : new Date().getTime();
        setObjectIfNotNull(hashMap, "timestamp", timestamp);
        return hashMap;
    }

    /**
     * Always returns the four MEAL_ORDER buckets, each starting with an empty list and total 0,
     * even for a null check-in or one without foods. Entries that fail conversion are skipped.
     * Each bucket's total adds calculateTotalCalories per entry; for example, two 250-calorie
     * breakfast entries give 500.
     */
    public static HashMap<String, CaloriesCheckInDataModel> logsGroupByMealType(CheckIn checkIn) {
        HashMap<String, CaloriesCheckInDataModel> mealTypeHashMap = new HashMap<>();
        for (String mealType : MEAL_ORDER) {
            CaloriesCheckInDataModel caloriesTypeData = new CaloriesCheckInDataModel();
            caloriesTypeData.setData(new ArrayList<>());
            caloriesTypeData.setTotalCal(0);
            mealTypeHashMap.put(mealType, caloriesTypeData);
        }
        if (checkIn == null) {
            return mealTypeHashMap;
        }
        if (!checkIn.containsProperty("foods")) {
            return mealTypeHashMap;
        }
        // The cast requires the stored property to be an ArrayList, which is what editCheckin and
        // updateCheckin store.
        ArrayList<HashMap<String, Object>> foods = (ArrayList<HashMap<String, Object>>) checkIn.getProperty("foods");
        ObjectMapper objectmapper = new ObjectMapper();
        FoodSearchData caloriesCheckData;
        for (HashMap<String, Object> foodData : foods) {
            caloriesCheckData = null;
            try {
                caloriesCheckData = objectmapper.convertValue(foodData, FoodSearchData.class);
            } catch (Exception e) {
                Log.e(LOG_TAG, "IOexception while logsGroupByMealType ", e);
                continue;
            }
            Double totalCalInFood = 0d;
            totalCalInFood = calculateTotalCalories(caloriesCheckData);
            // A null meal or one not in MEAL_ORDER finds no bucket, so that entry is dropped.
            CaloriesCheckInDataModel caloriesTypeData = mealTypeHashMap.get(caloriesCheckData.getMeal());
            if (caloriesTypeData != null) {
                // A new list is built and set rather than adding to the one returned by getData.
                List<FoodSearchData> dataList = new ArrayList<>(caloriesTypeData.getData());
                dataList.add(caloriesCheckData);
                caloriesTypeData.setData(dataList);
                // The int cast truncates, but calculateTotalCalories already returns whole
                // numbers.
                caloriesTypeData.setTotalCal((int) (caloriesTypeData.getTotalCal() + totalCalInFood));
            }


        }


        return mealTypeHashMap;
    }

    /**
     * Returns the "consumedcalories" goal value truncated to an int, or 0 when the profile is null
     * or no such goal is cached. The profile is only null-checked.
     */
    public static Integer getBudgetCalorie(UserProfile userProfile) {
        if(userProfile != null) {
            AZGoal activity = GoalCache.Companion.getInstance().getGoal("consumedcalories", null);
            if (activity != null) {
                return activity.getValue().intValue();
            }
        }
        return 0;
    }

    /**
     * Weight and units come from the userProfile argument, while height, age and gender come from
     * settingsHelper's profile. Without a profile it returns 2000.
     */
    public static int getDailyCalories(Context context, UserProfile userProfile, SettingsHelper settingsHelper) {
        if (userProfile != null) {
            UnitsType unitsType = userProfile.getUnitsOrDefault();
            double userWeightInKg = userProfile.getWeightOrDefault();
            // A weight below 1 is replaced by 80.
            if (userWeightInKg < 1.0) {
                userWeightInKg = 80;
            }
            // Height is in metres; below 0.5 it becomes 1.75, and the formula below multiplies it
            // by 100.
            double userHeight = settingsHelper.getUserProfile().getHeightOrDefault();
            if (userHeight < 0.5) {
                userHeight = DEFAULT_USER_HEIGHT; //default height
            }
            int age = settingsHelper.getUserProfile().getAgeOrDefault();
            // isFemale selects -161.5 instead of +5 in the bmr below. For a 70 kg, 1.75 m,
            // 30-year-old man: 700 + 1093.75 - 150 + 5 = 1648.75.
            boolean isFemale = settingsHelper.getUserProfile().getGenderOrDefault() == Gender.FEMALE;
            // BMR Calculation
            double bmr = (10 * userWeightInKg) + (userHeight * 6.25 * 100) - (5 * age) + (isFemale ? -161 - 0.5 : 5);
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_CALORIES_WEIGHT, Context.MODE_PRIVATE);
            // Defaults to 0.5 when unset. An absolute value of 0.001 or less counts as
            // maintaining, which sets the change to 0, so the result is the activity-scaled bmr.
            float caloriesPerWeek = prefs.getFloat(CALORIES_PER_WEEK, 0.5f); // in kg or lbs
            // With this check, a stored weekly rate of 0.0005 counts as maintaining.
            boolean shouldMaintain = (Math.abs(caloriesPerWeek) <= 0.001);
            // The negation turns the stored weekly rate of 0.5 into -0.5.
            int sign = -1;
            double weightInKg = sign * caloriesPerWeek;
            if (shouldMaintain) {
                weightInKg = 0;
            } else if (unitsType == UnitsType.METRIC) {
                weightInKg = UnitsConversionUtils.kilogramsToPounds(weightInKg);
            }

            // Scales bmr by the activity multiplier, for example 1648.75 * 1.2 = 1978.5 for
            // sedentary.
            double activeLevel = getActiveValue(prefs);
            bmr *= activeLevel; //we need this active / exercise daily calories
            // Defaults to 0 when no target weight is stored.
            double targetWeight = prefs.getFloat(CALORIES_GAIN_LOSE_WEIGHT, 0);
            NumberFormat nf = NumberFormatUtils.newInstance();
            nf.setMaximumFractionDigits(1);
            // Both weights are formatted to at most one fraction digit and parsed back, so 70.04
            // and 70.0 compare equal. A match returns the activity-scaled bmr whatever the weekly
            // rate.
            if (Float.compare(DateUtils.tryParseFloat(nf.format(targetWeight)), DateUtils.tryParseFloat(nf.format(userWeightInKg))) == 0) {
                return (int) bmr;
            }
            // 3500 calories per pound, spread over a week
            double changePerDay = Math.round(3500 * weightInKg / 7d);
            // Worked through: 0.5 kg metric gives -0.5 kg, about -1.102 lb, then round(3500 *
            // -1.102 / 7) = -551. Negating gives 551, and 1978.5 + 551 = 2529.5, returned as 2529.
            changePerDay *= -1;
            changePerDay = bmr + changePerDay;
            return (int) changePerDay;
        }
        return 2000;
    }

    /**
     * Maps the stored level name, uppercased, to its multiplier; with nothing stored it uses
     * SEDENTARY (1.2). NormalLevel.valueOf throws IllegalArgumentException for a name that is not
     * a constant, and a constant not listed in the switch keeps 1.0.
     */
    private static double getActiveValue(SharedPreferences prefs) {
        String normalLevelString = prefs.getString(CALORIES_GOAL_ACTIVE, NormalLevel.SEDENTARY.toString());
        NormalLevel normalLevel = NormalLevel.valueOf(normalLevelString.toUpperCase());
        double returnValue = 1.0;
        switch (normalLevel) {
            case SEDENTARY:
                returnValue = 1.2;
                break;
            case LIGHTLY_ACTIVE:
                returnValue = 1.375;
                break;
            case ACTIVE:
                returnValue = 1.55;
                break;
            case VERY_ACTIVE:
                returnValue = 1.7;
                break;
            case EXTREME:
                returnValue = 1.9;
                break;
        }
        return returnValue;
    }

    /**
     * Saves the budget as the "consumedcalories" goal through GoalSettingFragment; with a null
     * profile it only logs a warning.
     */
    public static void setBudgetCalorie(Integer budget, UserProfile userProfile) {
        if(userProfile != null) {
            GoalSettingFragment.save(budget, ActivityDefinitionsProvider.getInstance().getActivityForType("consumedcalories", null), false, userProfile);
        } else {
            Log.w(LOG_TAG, "Unable to fetch user profile");
        }
    }

    /**
     * The formatter is shared and changed between calls, which is why the calories label uses no
     * fraction digits and the later three use at most one. Grouping is off. Example: 1234.56
     * calories shows "1235 " and 12.34 carbs shows "12.3 g"; the decimal separator follows the
     * default locale.
     */
    public static void formatCaloriesLabel(Map<String, Double> nutritionSummation, TextView tvCalories, TextView totalCarbs, TextView totalFat, TextView protein) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(false);
        formatter.setMaximumFractionDigits(0);
        setLabel(nutritionSummation, formatter, tvCalories, CALORIES);
        formatter.setMaximumFractionDigits(1);
        setLabel(nutritionSummation, formatter, totalCarbs, TOTAL_CARBS);
        setLabel(nutritionSummation, formatter, totalFat, TOTAL_FAT);
        setLabel(nutritionSummation, formatter, protein, PROTEIN);
    }

    /**
     * Shows "-" when the key is missing. Calories get a trailing space and every other key gets "
     * g".
     */
    public static void setLabel(Map<String, Double> nutritionSummation, NumberFormat formatter, TextView tvCalories, String labelKey) {
        if (nutritionSummation.get(labelKey) != null) {
            Double calories = nutritionSummation.get(labelKey);
            if (labelKey.equalsIgnoreCase(CALORIES)) {
                tvCalories.setText(String.format("%s ", formatter.format(calories)));
            } else {
                tvCalories.setText(String.format("%s g", formatter.format(calories)));
            }

        } else {
            tvCalories.setText("-");
        }
    }

    /**
     * Finds the search text field by R.id.search_src_text and sets both its hint and text colour
     * to white.
     */
    public static void showSearchViewCursor(SearchView searchEditText, Context context) {
        SearchView.SearchAutoComplete et = (SearchView.SearchAutoComplete) searchEditText
                .findViewById(R.id.search_src_text);
        et.setHintTextColor(ContextCompat.getColor(context, android.R.color.white));
        et.setTextColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * Close only cancels the dialog. Get premium logs an app event, tagging the screen only for
     * the quick-add and recipe fragment class names, then opens the premium screen with source.
     */
    public static void showAlertDialog(String title, String msg, final Context context, final String className, final String source) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNegativeButton(R.string.close, (dialog, which) -> {
                    dialog.cancel();
                })
                .setPositiveButton(R.string.get_premium,  (dialog, which) -> {
                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                    Bundle bundle = new Bundle();
                    if(className.equalsIgnoreCase(SearchQuickFragment.class.getName())){
                        bundle.putString("Selection Screen", "Calories - Quick Add");
                    } else if(className.equalsIgnoreCase(SearchRecipeFragment.class.getName())){
                        bundle.putString("Selection Screen", "Calories - Recipe");
                    }
                    logger.logEvent("AA_Application Premium Select", bundle);
                    PremiumScreenActivity.start(context, source);
                })
                .create()
                .show();
    }

    /**
     * Emits the sum of calculateTotalCalories over the list, or 0.0 for an empty list. No
     * scheduler is set, so the work runs on the subscribing thread.
     */
    public static Single<Double> sumCalories(List<FoodSearchData> list) {
        return Observable.fromIterable(list).map(foodItem -> {
            return CaloriesManager.calculateTotalCalories(foodItem);
        }).reduce(0d, (aDouble, aDouble2) -> aDouble + aDouble2);
    }

    /**
     * Multiplies totalCarbs by the check-in's numberOfServings and servingSize.servingWeight,
     * defaulting each to 1, then by 1000, the same factor the "g" unit branch applies. Example:
     * 0.02 * 2 * 50 * 1000 = 2000. Values are read through toString, so numeric strings are
     * accepted.
     */
    public static double getCarbsFromFoodCheckin(ICheckIn foodCheckin) {
        Map<String, Object> nutrition = foodCheckin.getPropertyAsMap("nutrition");
        if(nutrition == null) {
            return 0;
        }
        Object carbs = nutrition.get(CaloriesManager.TOTAL_CARBS);
        double carbsDouble = carbs == null ? 0 : Double.parseDouble(carbs.toString());
        double numberOfServings = 1;
        if (foodCheckin.getProperty("numberOfServings") != null) {
            numberOfServings = foodCheckin.getPropertyAsDouble("numberOfServings");
        }
        double carbsTotal = carbsDouble * numberOfServings;
        double servingWeight = 1;
        Map<String, Object> servingSize = foodCheckin.getPropertyAsMap("servingSize");
        if (servingSize != null && servingSize.containsKey("servingWeight")) {
            servingWeight = Double.parseDouble(servingSize.get("servingWeight").toString());
        }
        carbsTotal =  carbsTotal * servingWeight;
        carbsTotal *= 1000;
        return carbsTotal;
    }

    /**
     * Same computation for a FoodItem; an empty serving weight string counts as 1.
     */
    public static double getCarbsFromFoodNutritions(FoodItem item) {
        Map<String, Object> nutritions = item.getNutrition();
        if(nutritions == null) {
            return 0;
        }
        Object carbs = nutritions.get(CaloriesManager.TOTAL_CARBS);
        double carbsDouble = carbs == null ? 0 : Double.parseDouble(carbs.toString());
        double numberOfServings = 1;
        if (item.hasNumberOfServings()) {
            numberOfServings = item.getNumberOfServings();
        }
        double carbsTotal = carbsDouble * numberOfServings;
        double servingWeight = 1;
        ServingSizeData servingSize = item.getServingSize();
        if (servingSize != null && !TextUtils.isEmpty(servingSize.getServingWeight())) {
            servingWeight = Double.parseDouble(servingSize.getServingWeight());
        }
        carbsTotal =  carbsTotal * servingWeight;
        carbsTotal *= 1000;
        return carbsTotal;
    }

    /**
     * Applies only the factor of 1000, with no serving scaling; a missing or null value gives 0.
     */
    public static float getCarbsFromNutrition(Map<String, Object> nutrition) {
        float carbsTotal = 0;
        if(nutrition != null && nutrition.containsKey(CaloriesManager.TOTAL_CARBS)) {
            Number carbs = (Number) nutrition.get(CaloriesManager.TOTAL_CARBS);
            if(carbs != null) {
                carbsTotal = carbs.floatValue();
            }
        }
        carbsTotal *= 1000;
        return carbsTotal;
    }

    /**
     * The entry has only a name, the foodname type, and separately generated id and remoteid. With
     * no nutrition it adds nothing to totals, and calculateTotalCalories gives 0 for it.
     */
    public static FoodSearchData createFoodEntryForFakeFoodItem(String foodName) {
        FoodSearchData foodEntry = new FoodSearchData();
        foodEntry.setId(APIObjectUtils.generateNewRemoteId());
        foodEntry.setRemoteId(APIObjectUtils.generateNewRemoteId());
        foodEntry.setName(foodName);
        foodEntry.setType(LOG_TYPE_FOOD_NAME);
        return foodEntry;
    }

    /**
     * Product of serving weight, carbs, 1000 and servings, each missing factor counting as 1 and
     * missing carbs as 0. servingSizes is not consulted, unlike in getNutritionSummation.
     */
    public static double getTotalCarbsFromFood(FoodSearchData item) {
        double servingWeightNumber = 1;
        if (item.getServingSize() != null && !TextUtils.isEmpty(item.getServingSize().getServingWeight())) {
            servingWeightNumber = Double.parseDouble(item.getServingSize().getServingWeight());
        }
        double numberOfServingsNumber = 1;
        if (item.getNumberOfServings() != null) {
            numberOfServingsNumber = item.getNumberOfServings();
        }
        double carbsPerServing = 0;
        Map<String, Double> nutrition = item.getNutrition();
        if(nutrition != null) {
            Double carbs = item.getNutrition().get(CaloriesManager.TOTAL_CARBS);
            carbsPerServing = carbs == null ? 0 : carbs;
        }
        return servingWeightNumber * carbsPerServing * 1000 * numberOfServingsNumber;
    }

    /**
     * Returns 0 unless the item has a calories value and a servingSize; servingSizes is not
     * consulted. A negative weight is treated as 1. Math.rint rounds half to even, so 120 * 1 *
     * 1.5 gives 180 and a raw 2.5 gives 2.
     */
    public static double calculateTotalCalories(FoodSearchData item) {
        Double totalCalInFood = 0d;
        Map<String, Double> nutrition = item.getNutrition();
        if (nutrition != null && nutrition.containsKey(CaloriesManager.CALORIES)) {
            if (item.getServingSize() != null) {
                Double servingWeight = Double.parseDouble(TextUtils.isEmpty(item.getServingSize().getServingWeight()) ? String.valueOf(SERVING_WEIGHT) : item.getServingSize().getServingWeight());
                if (servingWeight < 0) {
                    servingWeight = 1d;
                }
                Double numberOfServings = item.getNumberOfServings();
                if (numberOfServings == null) {
                    numberOfServings = NUMBER_OF_SERVINGS;
                }
                Double caloriesPerServing = nutrition.get(CaloriesManager.CALORIES);
                totalCalInFood = Math.rint(caloriesPerServing * servingWeight * numberOfServings);
            }
        }
        return totalCalInFood;
    }
}
