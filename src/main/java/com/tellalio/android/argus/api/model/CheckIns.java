/*
 * Holds one page of check-ins and a flag saying whether more are available. Jackson builds it from
 * the "checkins" and "hasMore" keys and ignores "count" and "_query". Check-ins are deserialized
 * as CheckIn objects and exposed through the ICheckIn interface in an unmodifiable list. Only the
 * hasMore flag goes into a Parcel, so an instance rebuilt from a Parcel has a null check-in list.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Result object type which contains list of check-ins and
 * a flag telling whether more are available
 *
 */
@JsonIgnoreProperties({"count", "_query"})
public class CheckIns extends AbstractAPIObject {

    @JsonProperty("hasMore")
    private boolean mHasMore;

    @JsonProperty("checkins")
    @JsonDeserialize(as = ArrayList.class, contentAs = CheckIn.class)
    private List<ICheckIn> mCheckIns;

    // A missing "hasMore" key gives false, the default for a primitive boolean.
    @JsonCreator
    public CheckIns(@JsonProperty("checkins") List<ICheckIn> checkIns, @JsonProperty("hasMore") boolean hasMore) {
        // A missing "checkins" key leaves the list null rather than empty.
        mCheckIns = checkIns != null ? Collections.unmodifiableList(checkIns) : null;
        mHasMore = hasMore;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public List<ICheckIn> getCheckIns() {
        return mCheckIns;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelHelper.write(parcel,mHasMore);
    }

    protected CheckIns(Parcel parcel) {
        // Reads back only the flag, mirroring writeToParcel, so mCheckIns stays null.
        mHasMore = ParcelHelper.readBoolean(parcel);
    }

    public static final Parcelable.Creator<CheckIns> CREATOR = new Parcelable.Creator<CheckIns>() {
        @Override
        public CheckIns createFromParcel(Parcel in) {
            return new CheckIns(in);
        }

        @Override
        public CheckIns[] newArray(int size) {
            return new CheckIns[size];
        }
    };
    
}
