/*
 * Wraps a single program id read from JSON so it can be passed between Android components as a
 * Parcelable. Jackson builds it through the annotated constructor. The parcel carries only the id,
 * through ParcelHelper's nullable methods, so a null id survives the round trip.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a single program object
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProgramDetailsData extends AbstractAPIObject {

    @JsonProperty("id")
    private String mId;

    /**
     * Constructs a ProgramDetailsData
     *
     * @param id
     */
    @JsonCreator
    public ProgramDetailsData(@JsonProperty("id") String id) {
        mId = id;
    }

    /**
     * Android rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ProgramDetailsData> CREATOR = new Parcelable.Creator<ProgramDetailsData>() {
        @Override
        public ProgramDetailsData createFromParcel(Parcel source) {
            return new ProgramDetailsData(source);
        }

        @Override
        public ProgramDetailsData[] newArray(int size) {
            return new ProgramDetailsData[size];
        }
    };

    /**
     * Retrieve Id from Program details
     * @return
     */
    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is the only value written, and the Parcel constructor reads exactly this one
        // value back.
        ParcelHelper.writeNullable(dest, mId);
    }

    protected ProgramDetailsData(Parcel in) {
        mId = ParcelHelper.readNullableString(in);
    }
}
