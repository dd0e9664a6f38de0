/*
 * Holds one activity definition decoded from JSON by Jackson and passed between Android components
 * as a Parcelable. Jackson builds instances through the @JsonCreator constructor, which fills in
 * defaults for a missing group, android group, title, short title and value list. The annotated
 * getters and fields map the same JSON keys back out, and the int colors go through
 * ColorDeserializer on the way in and ColorSerializer on the way out. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must always change together.
 * After construction, only the lazily built keyword list is ever assigned.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.serializers.ColorDeserializer;
import com.tellalio.android.argus.api.model.serializers.ColorSerializer;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.tellalio.android.argus.utils.TextUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ActivityDefinition extends AbstractAPIObject {

    /**
     * Tag for the warning logged when a group string matches none of the enum's values.
     */
    private final static String LOG_TAG = "Activity";

    /*-
     * Enums.
     */

    public static enum Group {
        /**
         * Each constant carries the lowercase string used in JSON and in parcels. HIDDEN also
         * serves as the fallback for missing or unrecognised input.
         */
        POPULAR("popular"), COMMON("common"), HIDDEN("hidden");

        /**
         * Jackson writes the enum as this string rather than the constant name, so POPULAR becomes
         * "popular" in JSON.
         */
        @JsonValue
        public String getStringValue() {
            return mValue;
        }

        /**
         * Used both by Jackson and by the Parcel constructor. Matching ignores case, so "Popular"
         * or "POPULAR" both give POPULAR. A null value fails every equalsIgnoreCase check, so it
         * takes the fallback branch and returns HIDDEN without throwing.
         */
        @JsonCreator
        public static Group fromStringValue(final String value) {
            if (POPULAR.getStringValue().equalsIgnoreCase(value)) {
                return POPULAR;
            } else if (COMMON.getStringValue().equalsIgnoreCase(value)) {
                return COMMON;
            } else if (HIDDEN.getStringValue().equalsIgnoreCase(value)) {
                return HIDDEN;
            } else {
                // The raw value goes into the message as is, so a null input is logged as "null".
                // The method still returns a constant, which keeps the group fields non-null.
                Log.w(LOG_TAG, "Value \"" + value + "\" is not a valid for property \"group\"! " +
                        "Assigning " + HIDDEN + " enum value.");
                return HIDDEN;
            }
        }

        Group(final String value) {
            mValue = value;
        }

        /**
         * Backing string returned by getStringValue. It is the only form in which a group is
         * written to JSON or to a parcel.
         */
        @JsonIgnore
        private final String mValue;
    }

    /*-
     * Properties.
     */

    @JsonProperty("group")
    @Deprecated
    public Group getGroup() {
        // Never null from either constructor. The JSON path substitutes HIDDEN for an absent key,
        // and the parcel path goes through fromStringValue, which always returns a constant.
        return mGroup;
    }

    @JsonProperty("android_group")
    public Group getAndroidGroup() {
        // When the JSON has no "android_group", the constructor copies the resolved group into
        // this field. For example, {"group":"popular"} alone yields POPULAR here as well.
        return mAndroidGroup;
    }

    @JsonProperty("title")
    public String getTitle() {
        // The JSON constructor turns an absent title into an empty string, so callers get ""
        // rather than null from objects built that way.
        return mTitle;
    }

    @JsonProperty("shorttitle")
    public String getShortTitle() {
        // Gets the same empty-string default as the title.
        return mShortTitle;
    }

    @JsonProperty("icon")
    public String getIcon() {
        return mIcon;
    }

    @JsonProperty("iconcolor")
    public int getIconColor() {
        // Holds the int that ColorDeserializer produced from the JSON value. The field's
        // ColorSerializer turns it back into JSON form.
        return mIconColor;
    }

    @JsonProperty("action")
    public String getAction() {
        // May be null. The JSON constructor keeps this and the other optional strings exactly as
        // given.
        return mAction;
    }

    @JsonProperty("newsfeedmessage")
    public String getNewsFeedMessage() {
        return mNewsFeedMessage;
    }

    @JsonProperty("shareprompt")
    public String getSharePrompt() {
        return mSharePrompt;
    }

    @JsonProperty("suggestpriority")
    public int getSuggestedPriority() {
        // Plain int with no default applied here. An absent key leaves Jackson's default for a
        // primitive parameter.
        return mSuggestedPriority;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("keywords")
    public String getSplittedKeywords() {
        // Returns the raw space-separated keyword string exactly as received, not a split form.
        // getKeywordsArray provides the per-word list.
        return mKeywords;
    }

    @JsonProperty("subtype")
    public String getSubtype() {
        return mSubtype;
    }

    @JsonProperty("titlecolor")
    public int getTitleColor() {
        // Decoded by ColorDeserializer. The same applies to the other color getters below.
        return mTitleColor;
    }

    @JsonProperty("trendstitlecolor")
    public int getTrendsTitleColor() {
        return mTrendsTitleColor;
    }

    @JsonProperty("maptrackcolor")
    public int getMapTrackColor() {
        return mMapTrackColor;
    }

    @JsonProperty("detailbackgroundcolor")
    public int getDetailBackgroundColor() {
        return mDetailBackgroundColor;
    }

    @JsonProperty("navigationcolor")
    public int getNavigationColor() {
        return mNavigationColor;
    }

    @JsonProperty("met")
    public double getMet() {
        // The seven met-related doubles are copied straight from JSON. They are written to and
        // read from the parcel in the order met, low, medium, high, then low, medium and high
        // speed.
        return mMet;
    }

    @JsonProperty("lowmet")
    public double getMetLow() {
        return mMetLow;
    }

    @JsonProperty("midmet")
    public double getMetMedium() {
        return mMetMedium;
    }

    @JsonProperty("highmet")
    public double getMetHigh() {
        return mMetHigh;
    }

    @JsonProperty("lowmetspeed")
    public double getSpeedMetLow() {
        return mMetLowSpeed;
    }

    @JsonProperty("midmetspeed")
    public double getSpeedMetMedium() {
        return mMetMediumSpeed;
    }

    @JsonProperty("highmetspeed")
    public double getSpeedMetHigh() {
        return mMetHighSpeed;
    }

    @JsonProperty("paceunits")
    public boolean isPaceUnitsAvailable() {
        // Plain boolean. It is parcelled through ParcelHelper.write and readBoolean rather than
        // the nullable variants.
        return mPaceUnitsAvailable;
    }

    @JsonProperty("detailslayout")
    public String getDetailsLayout() {
        return mDetailsLayout;
    }

    @JsonIgnore
    public boolean isGPSEnabled() {
        // The "gps" key is three-state: null means the key was absent, so this reports false.
        // Otherwise it returns the stored value.
        return mGPSAvailableAndEnabled != null ? mGPSAvailableAndEnabled : false;
    }

    @JsonIgnore
    public boolean isGPSAvailable() {
        // Here "available" only means the "gps" key was present. For example, "gps": false gives
        // available true and enabled false, while an absent key gives false for both.
        return mGPSAvailableAndEnabled != null;
    }

    @JsonIgnore
    public boolean isStepCounterEnabled() {
        // Same three-state rule as GPS, using the "steps" key.
        return mStepCounterAvailableAndEnabled != null ? mStepCounterAvailableAndEnabled : false;
    }

    @JsonIgnore
    public boolean isStepCounterAvailable() {
        // True whenever the "steps" key was present, whatever its value.
        return mStepCounterAvailableAndEnabled != null;
    }

    @JsonIgnore
    public boolean isHeartRateMonitorEnabled() {
        // Same three-state rule, using the "heartrate" key.
        return mHeartRateMonitorAvailableAndEnabled != null ? mHeartRateMonitorAvailableAndEnabled : false;
    }

    @JsonIgnore
    public boolean isHeartRateMonitorAvailable() {
        // True whenever the "heartrate" key was present, whatever its value.
        return mHeartRateMonitorAvailableAndEnabled != null;
    }

    @JsonProperty("timeonly")
    public boolean isTimeOnly() {
        return mTimeOnly;
    }

    @JsonProperty("detailchartbackgroundcolor")
    public int getDetailChartBackgroundColor() {
        // Decoded through ColorDeserializer like the other color properties.
        return mDetailChartBackgroundColor;
    }

    /**
     * @return non-modifiable list.
     */
    @JsonProperty("values")
    @JsonDeserialize(as = ArrayList.class, contentAs = ValueDefinition.class)
    public List<ValueDefinition> getValueDefinitions() {
        // Never null. The result is either the shared empty list or a read-only view, so add or
        // set throws UnsupportedOperationException. The annotation tells Jackson to build an
        // ArrayList of ValueDefinition when it deserializes through this accessor.
        return mValueDefinitions;
    }

    @JsonIgnore
    public List<String> getKeywordsArray() {
        // Splits once and caches the result in splittedKeywords, so later calls return the same
        // list instance.
        if (splittedKeywords == null) {
            // When TextUtils.isEmpty reports the string empty, the cache holds the immutable empty
            // list instead of a one-element list.
            if (TextUtils.isEmpty(mKeywords)) {
                splittedKeywords = Collections.emptyList();
            } else {
                // Splits on single spaces with String.split, which keeps inner empty tokens but
                // drops trailing ones. "run  trail " therefore gives ["run", "", "trail"].
                // Arrays.asList is fixed-size, so adding to the result throws.
                splittedKeywords = Arrays.asList(mKeywords.split(" "));
            }
        }
        return splittedKeywords;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("urlonly")
    public boolean isUrlOnly() {
        return mUrlOnly;
    }

    @JsonProperty("unit")
    public String getUnitName() {
        return mUnitName;
    }

    @JsonProperty("template")
    public TemplateDefinition getTemplate() {
        // May be null when the JSON has no "template". It is parcelled with the nullable helper.
        return mTemplateDefinition;
    }

    @JsonProperty("calories")
    public CaloriesCountingMethod getCaloriesCountingMethod() {
        // May be null. equals and hashCode treat null as a distinct value.
        return mCaloriesCountingMethod;
    }

    @JsonProperty("goal")
    public GoalDefinition getGoal() {
        // May be null when the JSON has no "goal".
        return mGoal;
    }

    @JsonProperty("category")
    public String getCategory() {
        return mCategory;
    }

    @JsonProperty("privacy")
    public int getPrivacy() {
        // Plain int copied from JSON and parcelled as an int.
        return mPrivacy;
    }

    @JsonIgnore
    public String getSimpleType() {
        // Joins type and subtype with a hyphen when a subtype exists. For example, type "run" with
        // subtype "trail" gives "run-trail", and a null subtype returns the type alone.
        return this.getSubtype() != null ? this.getType() + "-" + this.getSubtype() : this.getType();
    }

    @JsonProperty("aggregationQuantity")
    public String getAggregationQuantity() {
        // Nullable string under a camelCase JSON key, unlike the lowercase keys used elsewhere.
        return aggregationQuantity;
    }

    /*-
     * Constructor.
     */

    @JsonCreator
    public ActivityDefinition(
            @JsonProperty("group") final Group group,
            @JsonProperty("title") final String title,
            @JsonProperty("shorttitle") final String shortTitle,
            @JsonProperty("action") final String action,
            @JsonProperty("newsfeedmessage") final String newsFeedMessage,
            @JsonProperty("shareprompt") final String sharePrompt,
            @JsonProperty("suggestpriority") final int suggestedPriority,
            @JsonProperty("type") final String type,
            @JsonProperty("subtype") final String subtype,
            @JsonProperty("icon") final String icon,
            @JsonProperty("unit") final String unitName,
            @JsonProperty("iconcolor") @JsonDeserialize(using = ColorDeserializer.class) final int iconColor,
            @JsonProperty("titlecolor") @JsonDeserialize(using = ColorDeserializer.class) final int titleColor,
            @JsonProperty("trendstitlecolor") @JsonDeserialize(using = ColorDeserializer.class) final int trendsTitleColor,
            @JsonProperty("maptrackcolor") @JsonDeserialize(using = ColorDeserializer.class) final int mapTrackColor,
            @JsonProperty("detailbackgroundcolor") @JsonDeserialize(using = ColorDeserializer.class) final int detailBackgroundColor,
            @JsonProperty("navigationcolor") @JsonDeserialize(using = ColorDeserializer.class) final int navigationColor,
            @JsonProperty("met") final double met,
            @JsonProperty("lowmet") final double metLow,
            @JsonProperty("midmet") final double metMedium,
            @JsonProperty("highmet") final double metHigh,
            @JsonProperty("lowmetspeed") final double metLowSpeed,
            @JsonProperty("midmetspeed") final double metMediumSpeed,
            @JsonProperty("highmetspeed") final double metHighSpeed,
            @JsonProperty("paceunits") final boolean paceUnitsAvailable,
            @JsonProperty("calories") final CaloriesCountingMethod caloriesCountingMethod,
            @JsonProperty("gps") final Boolean gpsAvailableAndEnabled,
            @JsonProperty("steps") final Boolean stepCounterAvailableAndEnabled,
            @JsonProperty("heartrate") final Boolean heartRateMonitorAvailableAndEnabled,
            @JsonProperty("timeonly") final boolean timeOnly,
            @JsonProperty("values") @JsonSerialize(as = ArrayList.class, contentAs = ValueDefinition.class) final List<ValueDefinition> valueDefinitions,
            @JsonProperty("keywords") final String keywords,
            @JsonProperty("url") final String url,
            @JsonProperty("urlonly") final boolean urlOnly,
            @JsonProperty("template") final TemplateDefinition templateDefinition,
            @JsonProperty("detailslayout") final String detailsLayout,
            @JsonProperty("goal") final GoalDefinition goal,
            @JsonProperty("android_group") final Group androidGroup,
            @JsonProperty("category") final String category,
            @JsonProperty("privacy") final int privacy,
            @JsonProperty("detailchartbackgroundcolor") @JsonDeserialize(using = ColorDeserializer.class) final int detailChartBackgroundColor,
            @JsonProperty("aggregationQuantity") final String aggregationQuantity) {
        // Resolves the group first, because the next line reads mGroup as its fallback. Swapping
        // the two lines would copy null into mAndroidGroup.
        mGroup                               = group              != null ? group              : Group.HIDDEN;
        // Keeps mAndroidGroup non-null, which writeToParcel depends on when it calls
        // getStringValue.
        mAndroidGroup                        = androidGroup       != null ? androidGroup       : mGroup;
        // Title and short title are never null here. writeToParcel relies on this by using plain
        // writeString rather than writeNullable.
        mTitle                               = title              != null ? title              : "";
        mShortTitle                          = shortTitle         != null ? shortTitle         : "";
        // The remaining strings may stay null. Each one is parcelled through ParcelHelper's
        // nullable read and write methods.
        mAction                              = action;
        mNewsFeedMessage                     = newsFeedMessage;
        mSharePrompt                         = sharePrompt;
        mSuggestedPriority                   = suggestedPriority;
        mType                                = type;
        mSubtype                             = subtype;
        mIcon                                = icon;
        mUnitName                            = unitName;
        // These ints have already been through ColorDeserializer, as the parameter annotations
        // direct.
        mIconColor                           = iconColor;
        mTitleColor                          = titleColor;
        mTrendsTitleColor                    = trendsTitleColor;
        mMapTrackColor                       = mapTrackColor;
        mDetailBackgroundColor               = detailBackgroundColor;
        mNavigationColor                     = navigationColor;
        mMet                                 = met;
        mMetLow                              = metLow;
        mMetMedium                           = metMedium;
        mMetHigh                             = metHigh;
        mMetLowSpeed                         = metLowSpeed;
        mMetMediumSpeed                      = metMediumSpeed;
        mMetHighSpeed                        = metHighSpeed;
        mCaloriesCountingMethod              = caloriesCountingMethod;
        mPaceUnitsAvailable                  = paceUnitsAvailable;
        // Keeps the Boolean objects as they are, null included, so the is...Available methods can
        // tell an absent key from an explicit false.
        mGPSAvailableAndEnabled              = gpsAvailableAndEnabled;
        mStepCounterAvailableAndEnabled      = stepCounterAvailableAndEnabled;
        mHeartRateMonitorAvailableAndEnabled = heartRateMonitorAvailableAndEnabled;
        mTimeOnly                            = timeOnly;

        // Normalises both null and empty to Collections.emptyList(). A non-empty list is wrapped
        // in a read-only view over the passed list, not a copy, so it reflects later changes made
        // through the caller's reference.
        if (valueDefinitions != null && valueDefinitions.size() > 0)
            mValueDefinitions = Collections.unmodifiableList(valueDefinitions);
        else
            mValueDefinitions = Collections.emptyList();

        // Stored unsplit. getKeywordsArray splits it on first use.
        mKeywords            = keywords;
        mUrl                 = url;
        mUrlOnly             = urlOnly;
        mTemplateDefinition  = templateDefinition;
        mDetailsLayout       = detailsLayout;
        mGoal                = goal;
        mCategory = category;
        mPrivacy = privacy;
        mDetailChartBackgroundColor = detailChartBackgroundColor;
        this.aggregationQuantity = aggregationQuantity;
    }

    /*-
     * Parcelable stuff.
     */

    protected ActivityDefinition(final Parcel parcel) {
        // Reads in exactly the order writeToParcel writes, each read paired with its matching
        // write. A new field must go at the same position in both methods, or every later read
        // shifts. The group comes back through fromStringValue, which falls back to HIDDEN.
        mGroup                               = Group.fromStringValue(parcel.readString());
        // Read with plain readString to match the plain writeString used for the never-null title
        // and short title.
        mTitle                               = parcel.readString();
        mShortTitle                          = parcel.readString();
        // Nullable strings must be read with ParcelHelper.readNullableString to pair with
        // ParcelHelper.writeNullable.
        mAction                              = ParcelHelper.readNullableString(parcel);
        mNewsFeedMessage                     = ParcelHelper.readNullableString(parcel);
        mSharePrompt                         = ParcelHelper.readNullableString(parcel);
        mSuggestedPriority                   = parcel.readInt();
        mType                                = ParcelHelper.readNullableString(parcel);
        mSubtype                             = ParcelHelper.readNullableString(parcel);
        mIcon                                = ParcelHelper.readNullableString(parcel);
        mUnitName                            = ParcelHelper.readNullableString(parcel);
        mIconColor                           = parcel.readInt();
        mTitleColor                          = parcel.readInt();
        mTrendsTitleColor                    = parcel.readInt();
        mMapTrackColor                       = parcel.readInt();
        mDetailBackgroundColor               = parcel.readInt();
        mNavigationColor                     = parcel.readInt();
        mMet                                 = parcel.readDouble();
        mMetLow                              = parcel.readDouble();
        mMetMedium                           = parcel.readDouble();
        mMetHigh                             = parcel.readDouble();
        mMetLowSpeed                         = parcel.readDouble();
        mMetMediumSpeed                      = parcel.readDouble();
        mMetHighSpeed                        = parcel.readDouble();
        // Each nested parcelable is read with its own class's loader so the parcel can rebuild
        // that type. The result may be null.
        mCaloriesCountingMethod              = (CaloriesCountingMethod) ParcelHelper.readNullableParcelable(parcel, CaloriesCountingMethod.class.getClassLoader());
        // Plain booleans pair ParcelHelper.readBoolean with ParcelHelper.write.
        mPaceUnitsAvailable                  = ParcelHelper.readBoolean(parcel);
        // Restores the three-state flags, null included, so availability survives the round trip.
        mGPSAvailableAndEnabled              = ParcelHelper.readNullableBoolean(parcel);
        mStepCounterAvailableAndEnabled      = ParcelHelper.readNullableBoolean(parcel);
        mHeartRateMonitorAvailableAndEnabled = ParcelHelper.readNullableBoolean(parcel);
        mTimeOnly                            = ParcelHelper.readBoolean(parcel);
        // The list is normalised like in the JSON constructor: null or empty becomes the shared
        // empty list, anything else a read-only view.
        final List<ValueDefinition> list     = ParcelHelper.readParcelableList(parcel, ValueDefinition.class.getClassLoader());

        if (list != null && list.size() > 0)
            mValueDefinitions = Collections.unmodifiableList(list);
        else
            mValueDefinitions = Collections.emptyList();

        mKeywords           = ParcelHelper.readNullableString(parcel);
        mUrl                = ParcelHelper.readNullableString(parcel);
        mUrlOnly            = ParcelHelper.readBoolean(parcel);
        // Template and goal are nullable parcelables, read in the same slots they were written.
        mTemplateDefinition = (TemplateDefinition) ParcelHelper.readNullableParcelable(parcel, TemplateDefinition.class.getClassLoader());
        mDetailsLayout      = ParcelHelper.readNullableString(parcel);
        mGoal               = (GoalDefinition) ParcelHelper.readNullableParcelable(parcel, GoalDefinition.class.getClassLoader());
        // The android group sits after the goal in the parcel layout, not next to the group. It is
        // rebuilt through fromStringValue.
        mAndroidGroup = Group.fromStringValue(parcel.readString());
        mCategory = ParcelHelper.readNullableString(parcel);
        mPrivacy = parcel.readInt();
        mDetailChartBackgroundColor = parcel.readInt();
        // Last slot in the layout. Any new field written after it must be read after it.
        aggregationQuantity = ParcelHelper.readNullableString(parcel);
    }

    @JsonIgnore
    @Override
    public void writeToParcel(final Parcel parcel, int flags) {
        // Needs mGroup to be non-null, which both constructors guarantee.
        parcel.writeString(mGroup.getStringValue());
        // Plain writeString, matching the plain readString in the Parcel constructor.
        parcel.writeString(mTitle);
        parcel.writeString(mShortTitle);
        ParcelHelper.writeNullable(parcel, mAction);
        ParcelHelper.writeNullable(parcel, mNewsFeedMessage);
        ParcelHelper.writeNullable(parcel, mSharePrompt);
        parcel.writeInt(mSuggestedPriority);
        ParcelHelper.writeNullable(parcel, mType);
        ParcelHelper.writeNullable(parcel, mSubtype);
        ParcelHelper.writeNullable(parcel, mIcon);
        ParcelHelper.writeNullable(parcel, mUnitName);
        parcel.writeInt(mIconColor);
        parcel.writeInt(mTitleColor);
        parcel.writeInt(mTrendsTitleColor);
        parcel.writeInt(mMapTrackColor);
        parcel.writeInt(mDetailBackgroundColor);
        parcel.writeInt(mNavigationColor);
        parcel.writeDouble(mMet);
        parcel.writeDouble(mMetLow);
        parcel.writeDouble(mMetMedium);
        parcel.writeDouble(mMetHigh);
        parcel.writeDouble(mMetLowSpeed);
        parcel.writeDouble(mMetMediumSpeed);
        parcel.writeDouble(mMetHighSpeed);
        // The caller's flags are passed to the calories object and the value list. Template and
        // goal below receive 0.
        ParcelHelper.writeNullable(parcel, mCaloriesCountingMethod, flags);
        // Plain booleans use ParcelHelper.write, paired with readBoolean.
        ParcelHelper.write(parcel, mPaceUnitsAvailable);
        // Nullable Booleans keep null distinct from false through the round trip.
        ParcelHelper.writeNullable(parcel, mGPSAvailableAndEnabled);
        ParcelHelper.writeNullable(parcel, mStepCounterAvailableAndEnabled);
        ParcelHelper.writeNullable(parcel, mHeartRateMonitorAvailableAndEnabled);
        ParcelHelper.write(parcel, mTimeOnly);
        // mValueDefinitions is never null, so the list write always has a list to work with.
        ParcelHelper.writeParcelableList(parcel, mValueDefinitions, flags);
        ParcelHelper.writeNullable(parcel, mKeywords);
        ParcelHelper.writeNullable(parcel, mUrl);
        ParcelHelper.write(parcel, mUrlOnly);
        ParcelHelper.writeNullable(parcel, mTemplateDefinition, 0);
        ParcelHelper.writeNullable(parcel, mDetailsLayout);
        ParcelHelper.writeNullable(parcel, mGoal, 0);
        // Needs mAndroidGroup to be non-null, which the group fallback in the JSON constructor and
        // fromStringValue in the Parcel constructor both ensure.
        parcel.writeString(mAndroidGroup.getStringValue());
        ParcelHelper.writeNullable(parcel, mCategory);
        parcel.writeInt(mPrivacy);
        parcel.writeInt(mDetailChartBackgroundColor);
        // Final slot, matching the last read in the Parcel constructor.
        ParcelHelper.writeNullable(parcel, aggregationQuantity);
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances from a parcel. It delegates
     * to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ActivityDefinition> CREATOR = new Parcelable.Creator<ActivityDefinition>() {

        public ActivityDefinition createFromParcel(final Parcel parcel) {
            return new ActivityDefinition(parcel);
        }

        // Lets Android allocate typed arrays when it unparcels arrays of this class.
        public ActivityDefinition[] newArray(final int size) {
            return new ActivityDefinition[size];
        }

    };

    @JsonIgnore
    @Override
    public String toString() {
        // Builds a single-line debug string. Nullable fields print as "null", so an absent gps,
        // steps or heartrate key shows up as null rather than false.
        return new StringBuilder(this.getClass().getSimpleName()).append("{")
                .append(" url = '")
                .append(mUrl).append("'")
                .append(", group = ")
                .append(mGroup)
                .append(", title = '")
                .append(mTitle).append("'")
                .append(", shortTitle = '")
                .append(mShortTitle).append("'")
                .append(", keywords = '")
                .append(mKeywords).append("'")
                .append(", action = '")
                .append(mAction).append("'")
                .append(", newsFeedMessage = '")
                .append(mNewsFeedMessage).append("'")
                .append(", sharePrompt = '")
                .append(mSharePrompt).append("'")
                .append(", suggestedPriority = ")
                .append(mSuggestedPriority).append(", type = '")
                .append(mType).append("'")
                .append(", subtype = '")
                .append(mSubtype).append("'")
                .append(", icon = '")
                .append(mIcon).append("'")
                .append(", unitName = '")
                .append(mUnitName).append("'")
                .append(", iconColor = ")
                .append(mIconColor)
                .append(", titleColor = ")
                .append(mTitleColor)
                .append(", trendsTitleColor = ")
                .append(mTrendsTitleColor)
                .append(", mapTrackColor = ")
                .append(mMapTrackColor)
                .append(", detailBackgroundColor = ")
                .append(mDetailBackgroundColor)
                .append(", navigationColor = ")
                .append(mNavigationColor)
                .append(", met = ")
                .append(mMet)
                .append(", metLow = ")
                .append(mMetLow)
                .append(", metMedium = ")
                .append(mMetMedium)
                .append(", metHigh = ")
                .append(mMetHigh)
                .append(", metLowSpeed = ")
                .append(mMetLowSpeed)
                .append(", metMediumSpeed = ")
                .append(mMetMediumSpeed)
                .append(", metHighSpeed = ")
                .append(mMetHighSpeed)
                .append(", paceUnitsAvailable = ")
                .append(mPaceUnitsAvailable)
                .append(", gpsAvailableAndEnabled = ")
                .append(mGPSAvailableAndEnabled)
                .append(", stepCounterAvailableAndEnabled = ")
                .append(mStepCounterAvailableAndEnabled)
                .append(", heartRateMonitorAvailableAndEnabled = ")
                .append(mHeartRateMonitorAvailableAndEnabled)
                .append(", timeOnly = ")
                .append(mTimeOnly)
                .append(", valueDefinitions = ")
                .append(mValueDefinitions)
                .append(", urlOnly = ")
                .append(mUrlOnly)
                .append(", templateDefinition = ")
                .append(mTemplateDefinition)
                .append(", androidGroup = ")
                .append(mAndroidGroup)
                .append(", category = ")
                .append(mCategory)
                .append(", privacy = ")
                .append(mPrivacy)
                .append(", aggregationQuantity = ")
                .append(aggregationQuantity)
                .append("}")
                .toString();
    }

    @JsonIgnore
    @Override
    public boolean equals(final Object o) {

        // The same reference is equal at once, before any field is compared.
        if (this == o) {
            return true;
        }

        // Uses instanceof, so a subclass instance can compare equal if its fields match. A null
        // argument fails this check and returns false.
        if (!(o instanceof ActivityDefinition)) {
            return false;
        }

        final ActivityDefinition that = (ActivityDefinition) o;

        if (mDetailBackgroundColor != that.mDetailBackgroundColor) {
            return false;
        }
        if (mGPSAvailableAndEnabled != that.mGPSAvailableAndEnabled) {
            return false;
        }
        if (mHeartRateMonitorAvailableAndEnabled != that.mHeartRateMonitorAvailableAndEnabled) {
            return false;
        }
        if (mTimeOnly != that.mTimeOnly) {
            return false;
        }
        if (mIconColor != that.mIconColor) {
            return false;
        }
        if (mMapTrackColor != that.mMapTrackColor) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, consistent
        // with the doubleToLongBits hashing in hashCode.
        if (Double.compare(that.mMet, mMet) != 0) {
            return false;
        }
        if (Double.compare(that.mMetHigh, mMetHigh) != 0) {
            return false;
        }
        if (Double.compare(that.mMetLow, mMetLow) != 0) {
            return false;
        }
        if (Double.compare(that.mMetMedium, mMetMedium) != 0) {
            return false;
        }
        if (Double.compare(that.mMetHighSpeed, mMetHighSpeed) != 0) {
            return false;
        }
        if (Double.compare(that.mMetLowSpeed, mMetLowSpeed) != 0) {
            return false;
        }
        if (Double.compare(that.mMetMediumSpeed, mMetMediumSpeed) != 0) {
            return false;
        }
        // Null-safe comparison: two nulls are equal, and otherwise the non-null side's equals
        // decides. The same pattern is used for every object field below.
        if (mCaloriesCountingMethod != null ? !mCaloriesCountingMethod.equals(that.mCaloriesCountingMethod) : that.mCaloriesCountingMethod != null) {
            return false;
        }
        if (mNavigationColor != that.mNavigationColor) {
            return false;
        }
        if (mPaceUnitsAvailable != that.mPaceUnitsAvailable) {
            return false;
        }
        if (mStepCounterAvailableAndEnabled != that.mStepCounterAvailableAndEnabled) {
            return false;
        }
        if (mSuggestedPriority != that.mSuggestedPriority) {
            return false;
        }
        if (mTitleColor != that.mTitleColor) {
            return false;
        }
        if (mTrendsTitleColor != that.mTrendsTitleColor) {
            return false;
        }
        if (mUrlOnly != that.mUrlOnly) {
            return false;
        }
        if (mAction != null ? !mAction.equals(that.mAction) : that.mAction != null) {
            return false;
        }
        // Enum constants are singletons, so comparing references is enough.
        if (mGroup != that.mGroup) {
            return false;
        }
        if (mIcon != null ? !mIcon.equals(that.mIcon) : that.mIcon != null) {
            return false;
        }
        if (mKeywords != null ? !mKeywords.equals(that.mKeywords) : that.mKeywords != null) {
            return false;
        }
        if (mNewsFeedMessage != null ? !mNewsFeedMessage.equals(that.mNewsFeedMessage) : that.mNewsFeedMessage != null) {
            return false;
        }
        if (mSharePrompt != null ? !mSharePrompt.equals(that.mSharePrompt) : that.mSharePrompt != null) {
            return false;
        }
        if (mShortTitle != null ? !mShortTitle.equals(that.mShortTitle) : that.mShortTitle != null) {
            return false;
        }
        if (mSubtype != null ? !mSubtype.equals(that.mSubtype) : that.mSubtype != null) {
            return false;
        }
        if (mTemplateDefinition != null ? !mTemplateDefinition.equals(that.mTemplateDefinition) : that.mTemplateDefinition != null) {
            return false;
        }
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) {
            return false;
        }

        if (mType != null ? !mType.equals(that.mType) : that.mType != null) {
            return false;
        }

        if (mUnitName != null ? !mUnitName.equals(that.mUnitName) : that.mUnitName != null) {
            return false;
        }

        if (mUrl != null ? !mUrl.equals(that.mUrl) : that.mUrl != null) {
            return false;
        }

        // List.equals compares elements in order, so the same definitions in a different order are
        // unequal.
        if (mValueDefinitions != null ? !mValueDefinitions.equals(that.mValueDefinitions) : that.mValueDefinitions != null) {
            return false;
        }

        if (mGoal != null ? !mGoal.equals(that.mGoal) : that.mGoal != null) {
            return false;
        }

        // Both groups are compared, so two objects with the same group but different android
        // groups are unequal.
        if (mAndroidGroup != that.mAndroidGroup) {
            return false;
        }

        if (mCategory != null ? !mCategory.equals(that.mCategory) : that.mCategory != null) {
            return false;
        }

        if (mPrivacy != that.mPrivacy) {
            return false;
        }

        if (mDetailChartBackgroundColor != that.mDetailChartBackgroundColor) {
            return false;
        }

        if (aggregationQuantity != null ? !aggregationQuantity.equals(that.aggregationQuantity) : that.aggregationQuantity != null) {
            return false;
        }

        // Reached only when every compared field matches.
        return true;
    }

    @JsonIgnore
    @Override
    public int hashCode() {
        // Folds fields in a fixed order with the usual multiply-by-31 step, so reordering these
        // lines changes every hash value. Overflow simply wraps around.
        int result = mGroup != null ? mGroup.hashCode() : 0;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mShortTitle != null ? mShortTitle.hashCode() : 0);
        result = 31 * result + (mKeywords != null ? mKeywords.hashCode() : 0);
        result = 31 * result + (mAction != null ? mAction.hashCode() : 0);
        result = 31 * result + (mNewsFeedMessage != null ? mNewsFeedMessage.hashCode() : 0);
        result = 31 * result + (mSharePrompt != null ? mSharePrompt.hashCode() : 0);
        result = 31 * result + mSuggestedPriority;
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mSubtype != null ? mSubtype.hashCode() : 0);
        result = 31 * result + (mIcon != null ? mIcon.hashCode() : 0);
        result = 31 * result + (mUnitName != null ? mUnitName.hashCode() : 0);
        result = 31 * result + mIconColor;
        result = 31 * result + mTitleColor;
        result = 31 * result + mTrendsTitleColor;
        result = 31 * result + mMapTrackColor;
        result = 31 * result + mDetailBackgroundColor;
        result = 31 * result + mNavigationColor;
        // Each double contributes the XOR of the high and low 32 bits of its raw bit pattern, the
        // same value Double.hashCode gives.
        long temp;
        temp = Double.doubleToLongBits(mMet);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mMetLow);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mMetMedium);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mMetHigh);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mMetLowSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mMetMediumSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mMetHighSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mCaloriesCountingMethod != null ? mCaloriesCountingMethod.hashCode() : 0);
        result = 31 * result + (mPaceUnitsAvailable ? 1 : 0);
        // Three-state flags hash as 0 for null, 1 for false and 2 for true, so an absent key and
        // an explicit false hash differently.
        result = 31 * result + (mGPSAvailableAndEnabled != null ? mGPSAvailableAndEnabled ? 2 : 1 : 0);
        result = 31 * result + (mStepCounterAvailableAndEnabled != null ? mStepCounterAvailableAndEnabled ? 2 : 1 : 0);
        result = 31 * result + (mHeartRateMonitorAvailableAndEnabled != null ? mHeartRateMonitorAvailableAndEnabled ? 2 : 1 : 0);
        result = 31 * result + (mTimeOnly ? 1 : 0);
        // The list hash depends on element order, consistent with the ordered comparison in
        // equals.
        result = 31 * result + (mValueDefinitions != null ? mValueDefinitions.hashCode() : 0);
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        result = 31 * result + (mUrlOnly ? 1 : 0);
        result = 31 * result + (mTemplateDefinition != null ? mTemplateDefinition.hashCode() : 0);
        result = 31 * result + (mGoal != null ? mGoal.hashCode() : 0);
        result = 31 * result + (mAndroidGroup != null ? mAndroidGroup.hashCode() : 0);
        result = 31 * result + (mCategory != null ? mCategory.hashCode() : 0);
        result = 31 * result + mPrivacy;
        result = 31 * result + mDetailChartBackgroundColor;
        // Last field folded in. A new field should be added to both equals and hashCode.
        result = 31 * result + (aggregationQuantity != null ? aggregationQuantity.hashCode() : 0);
        return result;
    }

    /**
     * Overrides the base class hook for JSON keys this class does not map, and discards them.
     */
    @Override
    protected void handleUnknownJsonKeyValuePair(final String name, final Object value) {
        // Do nothing.
    }

    /*-
     * Properties.
     */

    @JsonProperty("group")
    private final Group mGroup;

    /**
     * The field annotations repeat the JSON keys of the getters and constructor parameters, so
     * renaming a key means changing all three places.
     */
    @JsonProperty("title")
    private final String mTitle;

    @JsonProperty("shorttitle")
    private final String mShortTitle;

    @JsonProperty("action")
    private final String mAction;

    @JsonProperty("newsfeedmessage")
    private final String mNewsFeedMessage;

    @JsonProperty("shareprompt")
    private final String mSharePrompt;

    @JsonProperty("suggestpriority")
    private final int mSuggestedPriority;

    @JsonProperty("type")
    private final String mType;

    @JsonProperty("subtype")
    private final String mSubtype;

    @JsonProperty("icon")
    private final String mIcon;

    @JsonProperty("unit")
    private final String mUnitName;

    /**
     * Colors use ColorSerializer on output, while the constructor parameters use ColorDeserializer
     * on input. Both sides must agree on the JSON form.
     */
    @JsonProperty("iconcolor")
    @JsonSerialize(using = ColorSerializer.class)
    private final int mIconColor;

    @JsonProperty("titlecolor")
    @JsonSerialize(using = ColorSerializer.class)
    private final int mTitleColor;

    @JsonProperty("trendstitlecolor")
    @JsonSerialize(using = ColorSerializer.class)
    private final int mTrendsTitleColor;

    @JsonProperty("maptrackcolor")
    @JsonSerialize(using = ColorSerializer.class)
    private final int mMapTrackColor;

    @JsonProperty("detailbackgroundcolor")
    @JsonSerialize(using = ColorSerializer.class)
    private final int mDetailBackgroundColor;

    @JsonProperty("navigationcolor")
    @JsonSerialize(using = ColorSerializer.class)
    private final int mNavigationColor;

    @JsonProperty("met")
    private final double mMet;

    @JsonProperty("lowmet")
    private final double mMetLow;

    @JsonProperty("midmet")
    private final double mMetMedium;

    @JsonProperty("highmet")
    private final double mMetHigh;

    @JsonProperty("lowmetspeed")
    private final double mMetLowSpeed;

    @JsonProperty("midmetspeed")
    private final double mMetMediumSpeed;

    @JsonProperty("highmetspeed")
    private final double mMetHighSpeed;

    @JsonProperty("calories")
    private final CaloriesCountingMethod mCaloriesCountingMethod;

    @JsonProperty("paceunits")
    private final boolean mPaceUnitsAvailable;

    /**
     * Boxed Boolean so null can mean the "gps" key was absent. The same holds for steps and
     * heartrate below.
     */
    @JsonProperty("gps")
    private final Boolean mGPSAvailableAndEnabled;

    @JsonProperty("steps")
    private final Boolean mStepCounterAvailableAndEnabled;

    @JsonProperty("heartrate")
    private final Boolean mHeartRateMonitorAvailableAndEnabled;

    @JsonProperty("timeonly")
    private final boolean mTimeOnly;

    /**
     * Holds either the shared empty list or a read-only view. It is never null after either
     * constructor.
     */
    @JsonProperty("values")
    @JsonSerialize(as = ArrayList.class, contentAs = ValueDefinition.class)
    private final List<ValueDefinition> mValueDefinitions;

    /**
     * Raw keyword string. splittedKeywords caches its split form.
     */
    @JsonProperty("keywords")
    private final String mKeywords;

    /**
     * The fields from here on are not final, but this class assigns them only in its two
     * constructors.
     */
    @JsonProperty("url")
    private String mUrl;

    @JsonProperty("urlonly")
    private boolean mUrlOnly;

    @JsonProperty("template")
    private TemplateDefinition mTemplateDefinition;

    @JsonProperty("detailslayout")
    private String mDetailsLayout;

    @JsonProperty("goal")
    private GoalDefinition mGoal;

    /**
     * Filled from android_group, or from the group as a fallback.
     */
    @JsonProperty("android_group")
    private Group mAndroidGroup;

    @JsonProperty("category")
    private String mCategory;

    @JsonProperty("privacy")
    private int mPrivacy;

    /**
     * Uses the same serializer as the other colors.
     */
    @JsonProperty("detailchartbackgroundcolor")
    @JsonSerialize(using = ColorSerializer.class)
    private final int mDetailChartBackgroundColor;

    /**
     * Last field in both the parcel layout and the hash order.
     */
    @JsonProperty("aggregationQuantity")
    private final String aggregationQuantity;

    @JsonIgnore
    private List<String> splittedKeywords;
}
