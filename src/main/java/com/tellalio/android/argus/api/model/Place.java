/*
 * Holds a named location for API data and Parcel transfer. Both constructors only assign the name
 * and location, and writeToParcel writes them in the order the Parcel constructor reads them.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Place extends AbstractAPIObject {

    @JsonProperty("name")
    private String mName;

    @JsonProperty("location")
    private Location mLocation;

    @JsonCreator
    public Place(@JsonProperty("name") String name,
                 @JsonProperty("location") Location location) {
        mName = name;
        mLocation = location;
    }

    /**
     * Reads name then location, mirroring writeToParcel; either value may come back null.
     */
    protected Place(Parcel in) {
        mName = ParcelHelper.readNullableString(in);
        mLocation = ParcelHelper.readNullableParcelable(in, Location.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, mName);
        ParcelHelper.writeNullable(dest, mLocation, flags);
    }

    public Location getLocation() {
        return mLocation;
    }

    public String getName() {
        return mName;
    }

    /**
     * Copies only the name and location from a TaggablePlace; the argument must be non-null
     * because its getters are called directly.
     */
    public static Place fromTaggablePlace(TaggablePlace place) {
        return new Place(place.getName(), place.getLocation());
    }

    /**
     * Android uses this CREATOR to rebuild Place instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
