/*
 * Holds the numeric "code" from the meta part of a push registration reply. Jackson builds it from
 * JSON, and it is carried between Android components as a Parcelable.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PushRegisterMetaResponse extends AbstractAPIObject{

    /**
     * The field is a primitive int, so under Jackson's default settings an absent "code" key
     * reaches the constructor as 0 rather than null.
     */
    @JsonProperty("code")
    private int mCode;

    @JsonCreator
    public PushRegisterMetaResponse(@JsonProperty("code") final int code) {
        mCode = code;
    }

    public static final Parcelable.Creator<PushRegisterMetaResponse> CREATOR = new Parcelable.Creator<PushRegisterMetaResponse>() {
        public PushRegisterMetaResponse createFromParcel(Parcel in) {
            return new PushRegisterMetaResponse(in);
        }

        public PushRegisterMetaResponse[] newArray(final int size) {
            return new PushRegisterMetaResponse[size];
        }
    };

    protected PushRegisterMetaResponse(Parcel in) {
        // Reads back the single int that writeToParcel writes; nothing else is in the stream.
        mCode = in.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mCode);
    }

    @Override
    public String toString() {
        return "PushRegisterMetaResponse{" +
                "mCode=" + mCode +
                '}';
    }
}
