/*
 * Holds a payload of alert text, image, URL and timeout read from JSON and passed around as a
 * Parcelable. The three strings are written with nullable helpers, while the timeout is a
 * primitive written and read as a plain long, so it is never null. Unknown JSON keys reach the
 * inherited any-setter and are discarded.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Aps extends AbstractAPIObject
{
    @JsonProperty("alert")
    private String mAlert;

    @JsonProperty("img")
    private String mImage;

    @JsonProperty("url")
    private String mURL;

    @JsonProperty("timeout")
    private long mTimeout;

    @JsonCreator
    public Aps(@JsonProperty("alert") String alert,
                 @JsonProperty("img") String image,
                 @JsonProperty("url") String url,
                 @JsonProperty("timeout")long timeout)
    {
        mAlert = alert;
        mImage = image;
        mURL = url;
        mTimeout = timeout;
    }

    /**
     * Reads alert, image, URL and then the raw timeout long, the same order writeToParcel uses;
     * reordering either side would mix up the values.
     */
    protected Aps(Parcel in)
    {
        mAlert = ParcelHelper.readNullableString(in);
        mImage = ParcelHelper.readNullableString(in);
        mURL = ParcelHelper.readNullableString(in);
        mTimeout = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        ParcelHelper.writeNullable(dest, mAlert);
        ParcelHelper.writeNullable(dest, mImage);
        ParcelHelper.writeNullable(dest, mURL);
        dest.writeLong(mTimeout);
    }

    public static final Parcelable.Creator<Aps> CREATOR = new Parcelable.Creator<Aps>() {
        @Override
        public Aps createFromParcel(Parcel in)
        {
            return new Aps(in);
        }

        @Override
        public Aps[] newArray(int size)
        {
            return new Aps[size];
        }
    };

    public String getAlert() {
        return mAlert;
    }

    public String getImage() {
        return mImage;
    }

    public String getURL() {
        return mURL;
    }

    public long getTimeout() {
        return mTimeout;
    }

    /**
     * Lists all four fields for logging; unset string fields print as "null".
     */
    @Override
    public String toString()
    {
        return "Aps{" +
                "mAlert='" + mAlert + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mURL='" + mURL + '\'' +
                ", mTimeout=" + mTimeout +
                '}';
    }

}
