/*
 * Holds the single id returned when a follow starts. Jackson binds it from the JSON key "id", and
 * it is carried through Android parcels with the nullable string helpers. The id is set only at
 * construction, and there is no setter.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class StartFollowResponse extends AbstractAPIObject {

    @JsonProperty( "id" )
    private String id;

    /**
     * If the "id" key is absent, the id is null.
     */
    @JsonCreator
    public StartFollowResponse(@JsonProperty( "id" ) String id ) {
        this.id = id;
    }

    protected StartFollowResponse(Parcel in) {
        // Reads back the one string that writeToParcel writes.
        this.id = ParcelHelper.readNullableString(in);
    }

    public String getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, this.id);
    }

    /**
     * Android finds this creator by name to rebuild instances through the protected constructor.
     */
    public static final Parcelable.Creator<StartFollowResponse> CREATOR = new Parcelable.Creator<StartFollowResponse>() {
        @Override
        public StartFollowResponse createFromParcel(Parcel in) {
            return new StartFollowResponse(in);
        }

        @Override
        public StartFollowResponse[] newArray(int size) {
            return new StartFollowResponse[size];
        }
    };

}
