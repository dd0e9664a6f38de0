/*
 * Keeps one privacy string per data category (water, wine, calories, weather, steps, run activity)
 * plus a "forcePublic" value, for JSON exchange and Parcel transfer. Every constructor except the
 * copy and Parcel ones, and every setter, replaces a null input with a Privacy string. Values are
 * stored as raw strings and are not checked against the Privacy constants. equals and hashCode
 * both ignore letter case, so "Public" and "public" count as the same setting. The Parcel path
 * writes and reads the seven fields in a fixed order that differs from the JSON constructor's
 * parameter order.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.TextUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrivacySettings extends AbstractAPIObject {

    @JsonProperty("drink-water")
    private String mDrinkWaterPrivacy;

    @JsonProperty("drink-wine")
    private String mDrinkWinePrivacy;

    @JsonProperty("calories")
    private String mCaloriesPrivacy;

    @JsonProperty("weather")
    private String mWeatherPrivacy;

    @JsonProperty("steps")
    private String mStepsPrivacy;

    @JsonProperty("activity-run")
    private String mActivityRunPrivacy;

    /**
     * Although its key is "forcePublic", this value is stored and defaulted exactly like the six
     * category strings.
     */
    @JsonProperty("forcePublic")
    private String mPrivacyOverride;

    /**
     * Constructs a PrivacySettings.
     */
    public PrivacySettings() {
        // Starts every field at PRIVATE's string directly rather than through
        // Privacy.DEFAULT_VALUE; the two agree only while DEFAULT_VALUE is PRIVATE.
        mPrivacyOverride = Privacy.PRIVATE.getStringValue();
        mDrinkWaterPrivacy = Privacy.PRIVATE.getStringValue();
        mDrinkWinePrivacy = Privacy.PRIVATE.getStringValue();
        mCaloriesPrivacy = Privacy.PRIVATE.getStringValue();
        mWeatherPrivacy = Privacy.PRIVATE.getStringValue();
        mStepsPrivacy = Privacy.PRIVATE.getStringValue();
        mActivityRunPrivacy = Privacy.PRIVATE.getStringValue();
    }

    /**
     * Constructs a PrivacySettings.
     *
     * @param privacyOverride
     * @param drinkWaterPrivacy
     * @param drinkWinePrivacy
     * @param caloriesPrivacy
     * @param weatherPrivacy
     * @param stepsPrivacy
     * @param activityRunPrivacy
     */
    @JsonCreator
    public PrivacySettings(
            final @JsonProperty("forcePublic") String privacyOverride,
            final @JsonProperty("drink-water") String drinkWaterPrivacy,
            final @JsonProperty("drink-wine") String drinkWinePrivacy,
            final @JsonProperty("calories") String caloriesPrivacy,
            final @JsonProperty("weather") String weatherPrivacy,
            final @JsonProperty("steps") String stepsPrivacy,
            final @JsonProperty("activity-run") String activityRunPrivacy) {

        // A JSON key that is missing or null arrives here as null and is replaced with
        // DEFAULT_VALUE's string. A payload holding only "steps":"public" yields "public" for
        // steps and "private" for the other six fields.
        mPrivacyOverride = privacyOverride == null ? Privacy.DEFAULT_VALUE.getStringValue() : privacyOverride;
        mDrinkWaterPrivacy = drinkWaterPrivacy == null ? Privacy.DEFAULT_VALUE.getStringValue() : drinkWaterPrivacy;
        mDrinkWinePrivacy = drinkWinePrivacy == null ? Privacy.DEFAULT_VALUE.getStringValue() : drinkWinePrivacy;
        mCaloriesPrivacy = caloriesPrivacy == null ? Privacy.DEFAULT_VALUE.getStringValue() : caloriesPrivacy;
        mWeatherPrivacy = weatherPrivacy == null ? Privacy.DEFAULT_VALUE.getStringValue() : weatherPrivacy;
        mStepsPrivacy = stepsPrivacy == null ? Privacy.DEFAULT_VALUE.getStringValue() : stepsPrivacy;
        mActivityRunPrivacy = activityRunPrivacy == null ? Privacy.DEFAULT_VALUE.getStringValue() : activityRunPrivacy;
    }

    /**
     * Copies the values straight from the other instance's getters without null defaulting; a null
     * argument throws NullPointerException at the first getter call. Strings are immutable, so
     * later setter calls on the copy leave the source unchanged.
     */
    public PrivacySettings(final PrivacySettings privacySettings) {
        mPrivacyOverride = privacySettings.getPrivacyOverride();
        mDrinkWaterPrivacy = privacySettings.getDrinkWaterPrivacy();
        mDrinkWinePrivacy = privacySettings.getDrinkWinePrivacy();
        mCaloriesPrivacy = privacySettings.getCaloriesPrivacy();
        mWeatherPrivacy = privacySettings.getWeatherPrivacy();
        mStepsPrivacy = privacySettings.getStepsPrivacy();
        mActivityRunPrivacy = privacySettings.getActivityRunPrivacy();
    }

    public String getDrinkWaterPrivacy() {
        return mDrinkWaterPrivacy;
    }

    public void setDrinkWaterPrivacy(String drinkWaterPrivacy) {
        // Like every setter here, null resets the field to DEFAULT_VALUE's string instead of
        // storing null. Any non-null string is kept as given, even one Privacy does not recognise.
        mDrinkWaterPrivacy = drinkWaterPrivacy == null ? Privacy.DEFAULT_VALUE.getStringValue() : drinkWaterPrivacy;
    }

    public String getDrinkWinePrivacy() {
        return mDrinkWinePrivacy;
    }

    public void setDrinkWinePrivacy(String drinkWinePrivacy) {
        mDrinkWinePrivacy = drinkWinePrivacy == null ? Privacy.DEFAULT_VALUE.getStringValue() : drinkWinePrivacy;
    }

    public String getCaloriesPrivacy() {
        return mCaloriesPrivacy;
    }

    public void setCaloriesPrivacy(String caloriesPrivacy) {
        mCaloriesPrivacy = caloriesPrivacy == null ? Privacy.DEFAULT_VALUE.getStringValue() : caloriesPrivacy;
    }

    public String getWeatherPrivacy() {
        return mWeatherPrivacy;
    }

    public void setWeatherPrivacy(String weatherPrivacy) {
        mWeatherPrivacy = weatherPrivacy == null ? Privacy.DEFAULT_VALUE.getStringValue() : weatherPrivacy;
    }

    public String getStepsPrivacy() {
        return mStepsPrivacy;
    }

    public void setStepsPrivacy(String stepsPrivacy) {
        mStepsPrivacy = stepsPrivacy == null ? Privacy.DEFAULT_VALUE.getStringValue() : stepsPrivacy;
    }

    public String getActivityRunPrivacy() {
        return mActivityRunPrivacy;
    }

    public void setActivityRunPrivacy(String activityRunPrivacy) {
        mActivityRunPrivacy = activityRunPrivacy == null ? Privacy.DEFAULT_VALUE.getStringValue() : activityRunPrivacy;
    }

    public String getPrivacyOverride() {
        return mPrivacyOverride;
    }

    public void setPrivacyOverride(final String mPrivacyOverride) {
        // The parameter shares the field's name, so the this. prefix is what directs the
        // assignment to the field.
        this.mPrivacyOverride = mPrivacyOverride == null ?
                Privacy.DEFAULT_VALUE.getStringValue() : mPrivacyOverride;
    }

    /**
     * Android uses this to rebuild instances through the Parcel constructor below.
     */
    public static final Parcelable.Creator<PrivacySettings> CREATOR = new Parcelable.Creator<PrivacySettings>() {
        public PrivacySettings createFromParcel(Parcel in) {
            return new PrivacySettings(in);
        }

        public PrivacySettings[] newArray(int size) {
            return new PrivacySettings[size];
        }
    };

    protected PrivacySettings(Parcel in) {
        // Uses plain readString in writeToParcel's order: the six category fields, then the
        // override last. No null defaulting happens here, so a null that was written comes back as
        // null.
        mDrinkWaterPrivacy = in.readString();
        mDrinkWinePrivacy = in.readString();
        mCaloriesPrivacy = in.readString();
        mWeatherPrivacy = in.readString();
        mStepsPrivacy = in.readString();
        mActivityRunPrivacy = in.readString();
        mPrivacyOverride = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor; the override goes last here even though
        // it is the first parameter of the JSON constructor.
        dest.writeString(mDrinkWaterPrivacy);
        dest.writeString(mDrinkWinePrivacy);
        dest.writeString(mCaloriesPrivacy);
        dest.writeString(mWeatherPrivacy);
        dest.writeString(mStepsPrivacy);
        dest.writeString(mActivityRunPrivacy);
        dest.writeString(mPrivacyOverride);
    }

    @Override
    public boolean equals(final Object that) {
        if (this == that)
            return true;

        if (!(that instanceof PrivacySettings))
            return false;

        final PrivacySettings thatPrivacySettings = (PrivacySettings) that;

        // Compares all seven fields with TextUtils.stringEqualsIgnoreCase and returns false at the
        // first mismatch. Case is ignored, so a field holding "PUBLIC" equals one holding
        // "public".
        if (!TextUtils.stringEqualsIgnoreCase(mActivityRunPrivacy,
                thatPrivacySettings.mActivityRunPrivacy))
            return false;

        if (!TextUtils.stringEqualsIgnoreCase(mCaloriesPrivacy,
                thatPrivacySettings.mCaloriesPrivacy))
            return false;

        if (!TextUtils.stringEqualsIgnoreCase(mDrinkWaterPrivacy,
                thatPrivacySettings.mDrinkWaterPrivacy))
            return false;

        if (!TextUtils.stringEqualsIgnoreCase(mDrinkWinePrivacy,
                thatPrivacySettings.mDrinkWinePrivacy))
            return false;

        if (!TextUtils.stringEqualsIgnoreCase(mPrivacyOverride,
                thatPrivacySettings.mPrivacyOverride))
            return false;

        if (!TextUtils.stringEqualsIgnoreCase(mStepsPrivacy,
                thatPrivacySettings.mStepsPrivacy))
            return false;

        if (!TextUtils.stringEqualsIgnoreCase(mWeatherPrivacy,
                thatPrivacySettings.mWeatherPrivacy))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields in parcel order with a multiplier of 31, ignoring letter case as
        // equals does. A null field contributes 0.
        int result = caseInsensitiveHash(mDrinkWaterPrivacy);
        result = 31 * result + caseInsensitiveHash(mDrinkWinePrivacy);
        result = 31 * result + caseInsensitiveHash(mCaloriesPrivacy);
        result = 31 * result + caseInsensitiveHash(mWeatherPrivacy);
        result = 31 * result + caseInsensitiveHash(mStepsPrivacy);
        result = 31 * result + caseInsensitiveHash(mActivityRunPrivacy);
        result = 31 * result + caseInsensitiveHash(mPrivacyOverride);
        return result;
    }

    /**
     * Works like String.hashCode over case-folded characters, so strings that differ only in case
     * hash the same and hashCode stays consistent with equals. Folding through upper case and then
     * lower case maps characters that share an upper-case form to one code. For "Ab": h = 'a' =
     * 97, then 31 * 97 + 'b' (98) = 3105.
     */
    private static int caseInsensitiveHash(final String value) {
        if (value == null)
            return 0;
        int h = 0;
        for (int i = 0; i < value.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
        }
        return h;
    }
}
