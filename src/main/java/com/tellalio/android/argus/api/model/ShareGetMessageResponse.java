/*
 * Wraps a single message string from a share response. Jackson builds it from the "message" key.
 * It travels between Android components as a Parcelable, with the same ParcelHelper pair used to
 * write and read the string. The message is set only at construction, and there is no setter.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ShareGetMessageResponse extends AbstractAPIObject {

    @JsonProperty( "message" )
    private String mMessage;

    /**
     * Jackson uses this constructor. If the "message" key is absent, the message is null.
     */
    @JsonCreator
    public ShareGetMessageResponse(
        @JsonProperty( "message" ) String pMessage )
    {
        super();

        this.mMessage = pMessage;
    }

    protected ShareGetMessageResponse(Parcel in) {
        // Reads the one string that writeToParcel writes, using the matching nullable helper.
        this.mMessage = ParcelHelper.readNullableString(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, this.mMessage);
    }

    /**
     * Android finds this creator by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<ShareGetMessageResponse> CREATOR = new Parcelable.Creator<ShareGetMessageResponse>() {
        @Override
        public ShareGetMessageResponse createFromParcel(Parcel in) {
            return new ShareGetMessageResponse(in);
        }

        @Override
        public ShareGetMessageResponse[] newArray(int size) {
            return new ShareGetMessageResponse[size];
        }
    };

    /**
     * May return null when the JSON had no message.
     */
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "ShareGetMessageResponse{" +
                "mMessage='" + mMessage + '\'' +
                '}';
    }
}
