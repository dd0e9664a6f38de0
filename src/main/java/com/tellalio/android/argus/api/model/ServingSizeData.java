/*
 * Holds one serving size as three nullable strings: unit, serving weight and type. Jackson fills
 * it from JSON through the annotated constructor and ignores unknown keys. Android passes it
 * between components as a Parcelable. The parcel constructor reads the three strings in the same
 * order that writeToParcel writes them, so the two must change together. The setters are hidden
 * from Jackson, so JSON mapping uses only the constructor and the getters.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO Class representing Serving Size data
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServingSizeData extends AbstractAPIObject {
    private static final long serialVersionUID = -582181377807937473L;

    /**
     * Android finds this creator by the exact field name CREATOR and uses it to rebuild instances
     * through the protected parcel constructor.
     */
    public static final Parcelable.Creator<ServingSizeData> CREATOR = new Parcelable.Creator<ServingSizeData>() {
        @Override
        public ServingSizeData createFromParcel(Parcel source) {
            return new ServingSizeData(source);
        }

        @Override
        public ServingSizeData[] newArray(int size) {
            return new ServingSizeData[size];
        }
    };

    /**
     * Both the fields and the getters are bound to the same JSON keys, so serialization writes
     * these keys back as "unit", "servingWeight" and "type".
     */
    @JsonProperty( "unit" )
    private String mUnit;

    @JsonProperty( "servingWeight" )
    private String mServingWeight;

    @JsonProperty( "type" )
    private String mType;

    @JsonProperty( "unit" )
    public String getUnit()
    {
        return this.mUnit;
    }

    @JsonProperty( "servingWeight" )
    public String getServingWeight()
    {
        return this.mServingWeight;
    }

    @JsonProperty( "type" )
    public String getType()
    {
        return this.mType;
    }

    @JsonIgnore
    public void setUnit( String pUnit )
    {
        this.mUnit = pUnit;
    }

    @JsonIgnore
    public void setType( String pType )
    {
        this.mType = pType;
    }

    @JsonIgnore
    public void setServingWeight( String pServingWeight )
    {
        this.mServingWeight = pServingWeight;
    }

    @JsonIgnore
    public boolean hasServingWeight()
    {
        // Only null counts as missing here. An empty string still returns true.
        return (getServingWeight() != null) ? true : false;
    }

    public ServingSizeData()
    {

    }

    @Override
    public String toString()
    {
        return "ServingSizeData{" +
            "mUnit='" + mUnit + '\'' +
            ", mServingWeight='" + mServingWeight + '\'' +
            ", mType='" + mType + '\'' +
            '}';
    }

    /**
     * Jackson builds instances through this constructor and binds each JSON key to its parameter.
     * A key missing from the input leaves its field null.
     */
    @JsonCreator
    public ServingSizeData(
        @JsonProperty( "unit" ) String pUnit,
        @JsonProperty( "servingWeight" ) String pServingWeight,
        @JsonProperty( "type" ) String pType )
    {
        this.mUnit = pUnit;
        this.mServingWeight = pServingWeight;
        this.mType = pType;
    }

    /**
     * Reads in the order unit, serving weight, type. This must stay in step with writeToParcel, or
     * the values land in the wrong fields.
     */
    protected ServingSizeData(Parcel in) {
        this.mUnit = ParcelHelper.readNullableString(in);
        this.mServingWeight = ParcelHelper.readNullableString(in);
        this.mType = ParcelHelper.readNullableString(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, this.mUnit);
        ParcelHelper.writeNullable(dest, this.mServingWeight);
        ParcelHelper.writeNullable(dest, this.mType);
    }
}
