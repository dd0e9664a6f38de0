/*
 * Wraps the "meta" object of a push registration reply. Jackson parses the nested JSON into a
 * PushRegisterMetaResponse, which then travels inside this object's parcel.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PushRegisterResponse extends AbstractAPIObject{

    @JsonProperty("meta")
    private PushRegisterMetaResponse mMeta;

    @JsonCreator
    public PushRegisterResponse(@JsonProperty("meta") PushRegisterMetaResponse meta) {
        mMeta = meta;
    }

    public static final Parcelable.Creator<PushRegisterResponse> CREATOR = new Parcelable.Creator<PushRegisterResponse>() {
        public PushRegisterResponse createFromParcel(Parcel in) {
            return new PushRegisterResponse(in);
        }

        public PushRegisterResponse[] newArray(final int size) {
            return new PushRegisterResponse[size];
        }
    };

    protected PushRegisterResponse(Parcel in) {
        // Passes PushRegisterMetaResponse's class loader so the nested parcelable's class can be
        // resolved. A meta that was null when written comes back null.
        mMeta = ParcelHelper.readNullableParcelable(in,
                PushRegisterMetaResponse.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Passes flags through to the nested object's write; the order must stay in step with the
        // Parcel constructor.
        ParcelHelper.writeNullable(dest, mMeta, flags);
    }


    @Override
    public String toString() {
        // Includes the nested object's toString, for example
        // PushRegisterResponse{mMeta=PushRegisterMetaResponse{mCode=200}}.
        return "PushRegisterResponse{" +
                "mMeta=" + mMeta +
                '}';
    }
}
