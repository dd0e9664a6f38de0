/*
 * Carries a link and its short form, read from the JSON keys "link" and "shortlink", and passed
 * between Android components as a Parcelable. Both values are set only in the constructors and
 * there are no setters, so they do not change after construction. The parcel read order, link then
 * short link, mirrors writeToParcel.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Short link data class
 */
public class ShareResponse extends AbstractAPIObject {

    @JsonProperty("link")
    private String mLink;

    @JsonProperty("shortlink")
    private String mShortLink;


    /**
     * The short-link key is the all-lowercase "shortlink". Any other spelling in the JSON leaves
     * mShortLink null.
     */
    @JsonCreator
    public ShareResponse(@JsonProperty( "link" )String pLink,@JsonProperty( "shortlink" ) String pShortLink ) {
        this.mLink = pLink;
        this.mShortLink = pShortLink;
    }

    protected ShareResponse(Parcel in) {
        // The read order, link then short link, must match writeToParcel, or the two values are
        // swapped.
        this.mLink = ParcelHelper.readNullableString(in);
        this.mShortLink = ParcelHelper.readNullableString(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, this.mLink);
        ParcelHelper.writeNullable(dest, this.mShortLink);
    }

    /**
     * Android finds this creator by name to rebuild instances through the protected constructor.
     */
    public static final Parcelable.Creator<ShareResponse> CREATOR = new Parcelable.Creator<ShareResponse>() {
        @Override
        public ShareResponse createFromParcel(Parcel in) {
            return new ShareResponse(in);
        }

        @Override
        public ShareResponse[] newArray(int size) {
            return new ShareResponse[size];
        }
    };

    public String getLink() {
        return mLink;
    }

    public String getShortLink() {
        return mShortLink;
    }

    @Override
    public String toString() {
        return "ShareResponse{" +
                "mLink='" + mLink + '\'' +
                ", mShortLink='" + mShortLink + '\'' +
                '}';
    }


}
