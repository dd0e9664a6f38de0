/*
 * Carries one nutrient info entry as four strings: name, unit, drv and recommended. Jackson fills
 * it through the annotated constructor and ignores unknown keys, or the Parcel constructor
 * rebuilds it, and any field may be null. writeToParcel and the Parcel constructor both handle the
 * fields in the order name, unit, drv, recommended, and both must keep that order.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CaloriesInfoData extends AbstractAPIObject {
    @JsonProperty("name")
    private String mName;
    @JsonProperty("unit")
    private String mUnit;

    @JsonProperty("drv")
    private String mDrv;
    @JsonProperty("recommended")
    private String mRecommended;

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
    @JsonProperty("drv")
    public String getDrv()
    {
        return mDrv;
    }
    @JsonProperty("recommended")
    public String getRecommended(){return mRecommended;}

    /**
     * Any key absent from the JSON arrives as null and is stored as it is.
     */
    @JsonCreator
    public CaloriesInfoData(@JsonProperty("name") String name,
                        @JsonProperty("unit") String unit,
                        @JsonProperty("drv") String drv,
                            @JsonProperty("recommended") String recommended) {
        mName = name;
        mUnit = unit;
        mDrv = drv;
        mRecommended = recommended;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Written in the same order the Parcel constructor reads them, so a new field has to go at
        // the same position in both places.
        ParcelHelper.writeNullable(parcel,mName);
        ParcelHelper.writeNullable(parcel,mUnit);
        ParcelHelper.writeNullable(parcel,mDrv);
        ParcelHelper.writeNullable(parcel,mRecommended);

    }

    public static final Parcelable.Creator<CaloriesInfoData> CREATOR = new Parcelable.Creator<CaloriesInfoData>() {
        @Override
        public CaloriesInfoData createFromParcel(Parcel in) {
            return new CaloriesInfoData(in);
        }

        @Override
        public CaloriesInfoData[] newArray(int size) {
            return new CaloriesInfoData[size];
        }
    };

    /**
     * Reads the four strings back in the order writeToParcel wrote them.
     */
    protected CaloriesInfoData(Parcel in) {
        mName = ParcelHelper.readNullableString(in);
        mUnit = ParcelHelper.readNullableString(in);
        mDrv = ParcelHelper.readNullableString(in);
        mRecommended = ParcelHelper.readNullableString(in);
    }
}
