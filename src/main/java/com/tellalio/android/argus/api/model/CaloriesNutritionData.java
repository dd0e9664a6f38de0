/*
 * Describes one nutrition row from the server: a name, a unit and a key as strings, plus decimal,
 * bold and tabbed values. Jackson builds it through the annotated constructor and ignores unknown
 * keys. The Parcel constructor rebuilds it from what writeToParcel wrote. The Parcel layout is the
 * three strings followed by the three Integers, in field order, and both sides must follow that
 * layout exactly.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CaloriesNutritionData extends AbstractAPIObject
{
    @JsonProperty("name")
    private String mName;
    @JsonProperty("unit")
    private String mUnit;

    @JsonProperty("key")
    private String mKey;
    /**
     * Typed as Integer rather than int, so a missing JSON value stays null instead of becoming 0.
     */
    @JsonProperty("decimal")
    private Integer mDecimal;
    @JsonProperty("bold")
    private Integer mBold;
    @JsonProperty("tabbed")
    private Integer mTabbed;

    @JsonProperty("name")
    public String getName()
    {
        return mName;
    }
    @JsonProperty("unit")
    public String getUnit()
    {
        return mUnit;
    }

    @JsonProperty("key")
    public String getKey()
    {
        return mKey;
    }
    @JsonProperty("decimal")
    public Integer getDecimal()
    {
        return mDecimal;
    }
    @JsonProperty("bold")
    public Integer getBold()
    {
        return mBold;
    }
    @JsonProperty("tabbed")
    public Integer getTabbed()
    {
        return mTabbed;
    }

    /**
     * Any argument may be null when its key is absent, and no value is defaulted.
     */
    @JsonCreator
    public CaloriesNutritionData(@JsonProperty("name") String name,
                           @JsonProperty("unit") String unit,

                           @JsonProperty("key") String key,
                           @JsonProperty("decimal") Integer decimal,
                           @JsonProperty("bold") Integer bold,
                           @JsonProperty("tabbed") Integer tabbed)
    {
        mName = name;
        mUnit = unit;
        mKey = key;
        mDecimal = decimal;
        mBold = bold;
        mTabbed = tabbed;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Strings are written first, then Integers, and the Parcel constructor reads them in this
        // same sequence.
        ParcelHelper.writeNullable(parcel,mName);
        ParcelHelper.writeNullable(parcel,mUnit);
        ParcelHelper.writeNullable(parcel,mKey);
        ParcelHelper.writeNullable(parcel,mDecimal);
        ParcelHelper.writeNullable(parcel,mBold);
        ParcelHelper.writeNullable(parcel,mTabbed);
    }

    public static final Parcelable.Creator<CaloriesNutritionData> CREATOR = new Parcelable.Creator<CaloriesNutritionData>() {
        @Override
        public CaloriesNutritionData createFromParcel(Parcel in) {
            return new CaloriesNutritionData(in);
        }

        @Override
        public CaloriesNutritionData[] newArray(int size) {
            return new CaloriesNutritionData[size];
        }
    };

    protected CaloriesNutritionData(Parcel in) {
        mName = ParcelHelper.readNullableString(in);
        mUnit = ParcelHelper.readNullableString(in);
        mKey = ParcelHelper.readNullableString(in);
        // The Integers are read after all three strings, in the order decimal, bold, tabbed.
        mDecimal = ParcelHelper.readNullableInteger(in);
        mBold = ParcelHelper.readNullableInteger(in);
        mTabbed = ParcelHelper.readNullableInteger(in);
    }
}
