/*
 * Persists rate-us state in a private SharedPreferences file named RateUsPreferences. It holds
 * boolean flags, including FOOD_DETAILS_FTUE_VISIBLE, and a set of distinct significant event
 * names. It also holds app-open and food-photo counters, plus a stored version value with the time
 * it was reset. Readers return fixed defaults for keys never written: false, 0, an empty set,
 * Integer.MIN_VALUE or -1. resetVersionData starts a new cycle by storing the version value and
 * current time and clearing the counters and dialog flag. Writes use apply, except the food-photo
 * counter, which uses commit.
 */
package com.tellalio.android.argus.rate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * Accumulate data to be used in {@link com.tellalio.android.argus.rate.RateUsController} decision making process and other places.
 * User attributes:
 *  - was app upgraded from legacy version?
 *  - was rate button  pressed?
 *  - was rate us dialog visible?
 *  - last rate us dialog version
 *  - application version
 *  - application update timestamp
 */
public class RateUsSharedPreferences {
    private static final String SHARED_PREFERENCES_RATE_US_NAME = "RateUsPreferences";
    private static final String UPGRADED_FROM_LEGACY = "UPGRADED_FROM_LEGACY";
    private static final String WAS_RATE_BUTTON_PRESSED_KEY = "KEY_WAS_RATE_BUTTON_PRESSED";
    private static final String WAS_DIALOG_VISIBLE_KEY = "KEY_WAS_DIALOG_VISIBLE";
    /**
     * Default for getLastVersion. Being below any stored version value, it makes
     * wasApplicationUpdated true for a store that was never reset.
     */
    private static final int UNKNOWN_VERSION_CODE = Integer.MIN_VALUE;
    private static final String LAST_SHOWN_FOR_VERSION_KEY = "LastShownForVersion";
    private static final String SIGNIFICANT_EVENTS_COUNT_KEY = "SIGNIFICANT_EVENTS_COUNT_KEY";
    private static final String APPLICATION_OPEN_EVENT = "APPLICATION_OPEN_EVENT";
    private static final String TIMESTAMP_OF_VERSION_UPDATE_KEY = "TIMESTAMP_OF_VERSION_UPDATE_KEY";
    private static final int UNKNOWN_VERSION_UPDATE_TIMESTAMP = -1;
    private static final String FOOD_PHOTO_UPLOADED_COUNT = "FOOD_PHOTO_UPLOADED_COUNT";
    private static final String FOOD_DETAILS_FTUE_VISIBLE = "FOOD_DETAILS_FTUE_VISIBLE";

    private SharedPreferences sharedPreferences;

    public RateUsSharedPreferences(Context context){
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_RATE_US_NAME, Context.MODE_PRIVATE);
    }

    public boolean wasUpgradedFromLegacy(){
        return sharedPreferences.getBoolean(UPGRADED_FROM_LEGACY, false);
    }

    public void setUpgradedFromLegacy(boolean wasUpgradedFromLegacy){
        sharedPreferences.edit().putBoolean(UPGRADED_FROM_LEGACY, wasUpgradedFromLegacy).apply();
    }

    public boolean wasRateButtonPressed(){
        return sharedPreferences.getBoolean(WAS_RATE_BUTTON_PRESSED_KEY, false);
    }

    public void userClickedOnRateButton(){
        sharedPreferences.edit().putBoolean(WAS_RATE_BUTTON_PRESSED_KEY, true).apply();
    }

    public boolean wasRateUsDialogVisible(){
        return sharedPreferences.getBoolean(WAS_DIALOG_VISIBLE_KEY, false);
    }

    public void rateDialogShowed(){
        sharedPreferences.edit().putBoolean(WAS_DIALOG_VISIBLE_KEY, true).apply();
    }

    public boolean wasApplicationUpdated(){
        // True until resetVersionData has run. Before that, getLastVersion returns
        // Integer.MIN_VALUE, which is below 9582, or the timestamp is still -1. Afterwards the
        // stored value is exactly 9582, not below, and a real timestamp is set, so the result is
        // false.
        return getLastVersion() < 9582 || getTimestampOfVersionUpdate() == UNKNOWN_VERSION_UPDATE_TIMESTAMP;
    }

    public long getTimestampOfVersionUpdate(){
        return sharedPreferences.getLong(TIMESTAMP_OF_VERSION_UPDATE_KEY, UNKNOWN_VERSION_UPDATE_TIMESTAMP);
    }

    public int getSignificantEventSize(){
        // A never-written key yields the empty default set, so the size is 0.
        return sharedPreferences.getStringSet(SIGNIFICANT_EVENTS_COUNT_KEY, new HashSet<>()).size();
    }

    public void reportSignificantEvent(String eventName){
        // Once the set holds EVENTS_COUNT_TO_SHOW_RATE_US names, further reports are dropped.
        // Names are distinct, so from empty, "a", "a", "b" gives size 2 when the limit is above 2.
        if(TellalioDialogShowCriteria.EVENTS_COUNT_TO_SHOW_RATE_US <= getSignificantEventSize()){
            return;
        }

        // copy, the set returned by SharedPreferences must not be modified
        Set<String> events = new HashSet<>(sharedPreferences.getStringSet(SIGNIFICANT_EVENTS_COUNT_KEY, new HashSet<>()));
        events.add(eventName);
        sharedPreferences.edit().putStringSet(SIGNIFICANT_EVENTS_COUNT_KEY, events).apply();
    }

    public void reportApplicationOpenEvent(){
        // Starts from 0 when never written, so the first open stores 1; resetVersionData removes
        // the key, returning it to 0.
        int applicationOpenCount = sharedPreferences.getInt(APPLICATION_OPEN_EVENT, 0);
        applicationOpenCount++;
        sharedPreferences.edit().putInt(APPLICATION_OPEN_EVENT, applicationOpenCount).apply();
    }

    public int getApplicationOpenEvent(){
        return sharedPreferences.getInt(APPLICATION_OPEN_EVENT, 0);
    }
    public void resetVersionData(){
        long timestampOfVersionUpdate = System.currentTimeMillis();
        // All changes go through one editor and are applied together, so the getters never see the
        // new version value with old counters. The removed keys read back as their defaults, 0 or
        // an empty set.
        sharedPreferences.edit().putInt(LAST_SHOWN_FOR_VERSION_KEY, 9582)
                .putLong(TIMESTAMP_OF_VERSION_UPDATE_KEY, timestampOfVersionUpdate)
                .putBoolean(WAS_DIALOG_VISIBLE_KEY, false)
                .remove(SIGNIFICANT_EVENTS_COUNT_KEY)
                .remove(APPLICATION_OPEN_EVENT)
                .remove(FOOD_PHOTO_UPLOADED_COUNT)
                .apply();
    }

    public int getLastVersion(){
        return sharedPreferences.getInt(LAST_SHOWN_FOR_VERSION_KEY, UNKNOWN_VERSION_CODE);
    }

    public void reportFoodPhotoUploadedEvent(){
        long uploadsNumber  = getFoodPhotoUploadedEventCount();
        // commit writes synchronously before returning, unlike the apply calls elsewhere. The
        // pre-increment stores the old count plus one, so the first upload stores 1.
        sharedPreferences.edit().putLong(FOOD_PHOTO_UPLOADED_COUNT, ++uploadsNumber).commit();
    }

    public long getFoodPhotoUploadedEventCount(){
        return sharedPreferences.getLong(FOOD_PHOTO_UPLOADED_COUNT, 0 );
    }

    public boolean wasFtueForFoodDetailsSeen(){
        return sharedPreferences.getBoolean(FOOD_DETAILS_FTUE_VISIBLE, false);
    }

    public void setFtueForFoodDetailsSeen(boolean wasFtueForDetailsSeen){
        sharedPreferences.edit().putBoolean(FOOD_DETAILS_FTUE_VISIBLE, wasFtueForDetailsSeen).apply();
    }


}
