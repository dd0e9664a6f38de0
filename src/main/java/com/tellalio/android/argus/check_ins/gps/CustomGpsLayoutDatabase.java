/*
 * Persists per-activity GPS screen choices in a private SharedPreferences file. It stores the
 * chosen layout as a GpsViewHelper enum name and the tag shown in each numbered slot. Keys join
 * the activity type and subtype with a space, and slot keys also add the slot number. Reads fall
 * back to defaults when nothing is stored, and all access goes through one lazily created
 * instance.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.utils.AppContextProvider;

/**
 * Manager for the activity customization
 */
public class CustomGpsLayoutDatabase {
    private static final String PREFERENCES_NAME = "CustomGpsLayoutDatabase";
    private static CustomGpsLayoutDatabase sCustomGpsLayoutDatabase;
    private final SharedPreferences mSharedPreferences;

    private CustomGpsLayoutDatabase() {
        mSharedPreferences = AppContextProvider.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static CustomGpsLayoutDatabase getInstance() {
        if (sCustomGpsLayoutDatabase == null) {
            sCustomGpsLayoutDatabase = new CustomGpsLayoutDatabase();
        }

        return sCustomGpsLayoutDatabase;
    }

    /**
     * Get the id of the layout saved for the specific activity GPS support that
     * defines from what string text ID must to be used.
     */
    public int getGpsSavedLayoutId(ActivityDefinition activityDefinition) {
        // The layout is stored as an enum name rather than a raw resource id and is mapped back
        // here; an activity with nothing saved gets TAB_CUSTOM_GPS_3.
        String gpsLayoutEnumName = mSharedPreferences.getString(buildKey(activityDefinition), GpsViewHelper.GpsLayoutsId.TAB_CUSTOM_GPS_3.name());
        return GpsViewHelper.getInstance().getLayoutIdFromEnumName(gpsLayoutEnumName);
    }

    /**
     * For example, a type A and subtype B give the key "A B".
     */
    private String buildKey(ActivityDefinition activityDefinition) {
        return activityDefinition.getType() + " " + activityDefinition.getSubtype();
    }

    public void saveLayoutForActivity(ActivityDefinition activityDefinition, int layoutId) {
        String enumName = GpsViewHelper.getInstance().getEnumNameFromLayoutId(layoutId);
        // commit() writes to disk synchronously before returning.
        mSharedPreferences.edit().putString(buildKey(activityDefinition), enumName).commit();
    }

    /**
     * Slot 2 of the same activity gives "A B 2", which cannot equal a layout key because of the
     * extra part.
     */
    private String buildKeyFotCustomTextview(ActivityDefinition activity, int customTextviewNumber) {
        return activity.getType() + " " + activity.getSubtype() + " " + customTextviewNumber;
    }

    public void saveCustomTextViewItem(ActivityDefinition activityDefinition, int i, String tag) {
        mSharedPreferences.edit().putString(buildKeyFotCustomTextview(activityDefinition, i), tag).commit();
    }

    public String getCustomTextViewItem(ActivityDefinition activityDefinition, int i, UnitsType unitsType) {
        // When nothing is saved, the default is the id of the i-th entry in the factory's
        // validator list for these units, so i must be a valid index into that list.
        return mSharedPreferences.getString(buildKeyFotCustomTextview(activityDefinition, i),
                GpsTagElementFactory.getInstance(unitsType).getListHoldersWithValidators().get(i).getId());
    }
}
