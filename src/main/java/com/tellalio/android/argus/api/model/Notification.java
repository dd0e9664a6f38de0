/*
 * Holds one notification decoded from the API and passes it between Android components as a
 * Parcelable. Jackson builds it through the annotated constructor, while the Parcel constructor
 * and writeToParcel must keep one shared field order. Tags arrive as plain strings; getTags turns
 * them into Tag objects on its first call and caches them in a client-side field that is not
 * written to the Parcel.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Notification extends AbstractAPIObject {
    /**
     * Android uses this CREATOR to rebuild instances; createFromParcel delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
    @JsonProperty("from")
    private String mFrom;

    /**
     * The JSON key for the time here is "ts", not "timestamp" as in the news feed model.
     */
    @JsonProperty("ts")
    private long mTimestamp;

    @JsonProperty("url")
    private String mURL;

    @JsonProperty("tags")
    @JsonDeserialize(as = ArrayList.class, contentAs = String.class)
    private List<String> mStringTags;

    @JsonProperty("timeout")
    private long mTimeout;

    @JsonProperty("aps")
    @JsonDeserialize(contentAs = Aps.class)
    private Aps mAps;


    @JsonProperty("images")
    @JsonDeserialize(as = ArrayList.class, contentAs = String.class)
    private List<String> mImages;

    @JsonProperty("type")
    private String mType;

    @JsonProperty("subtype")
    private String mSubtype;


    // Client side
    private List<Tag> mTags;


    /**
     * Reads in the same order writeToParcel writes. mTags is not read and stays null, so a
     * parceled copy rebuilds its Tag list from mStringTags on the first getTags call.
     */
    protected Notification(Parcel in) {
        mType = ParcelHelper.readNullableString(in);
        mSubtype = ParcelHelper.readNullableString(in);
        mFrom = ParcelHelper.readNullableString(in);
        mTimestamp = in.readLong();
        mURL = ParcelHelper.readNullableString(in);
        List<String> stringTags = ParcelHelper.readStringList(in);
        mStringTags = stringTags != null ? Collections.unmodifiableList(stringTags) : null;
        mTimeout = in.readLong();
        // Aps uses the plain Parcel readParcelable and writeParcelable calls instead of
        // ParcelHelper, so this read and the matching write must change together.
        mAps = in.readParcelable(Aps.class.getClassLoader());
        List<String> images = ParcelHelper.readStringList(in);
        mImages = images != null ? Collections.unmodifiableList(images) : null;
    }

    /**
     * Binds by JSON key name and wraps both lists as read-only views, keeping null as null; mTags
     * is left for getTags to fill.
     */
    @JsonCreator
    public Notification(@JsonProperty("type") String type,
                        @JsonProperty("subtype") String subtype,
                        @JsonProperty("from") String from,
                        @JsonProperty("ts") long timestamp,
                        @JsonProperty("url") String url,
                        @JsonProperty("tags") List<String> stringTags,
                        @JsonProperty("timeout") long timeout,
                        @JsonProperty("images") List<String> images,
                        @JsonProperty("aps") Aps aps) {
        mType = type;
        mSubtype = subtype;
        mFrom = from;
        mTimestamp = timestamp;
        mURL = url;
        mStringTags = stringTags != null ? Collections.unmodifiableList(stringTags) : null;
        mImages = images != null ? Collections.unmodifiableList(images) : null;
        mTimeout = timeout;
        mAps = aps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, mType);
        ParcelHelper.writeNullable(dest, mSubtype);
        ParcelHelper.writeNullable(dest, mFrom);
        dest.writeLong(mTimestamp);
        ParcelHelper.writeNullable(dest, mURL);
        ParcelHelper.writeStringList(dest, mStringTags);
        dest.writeLong(mTimeout);
        dest.writeParcelable(mAps, flags);
        ParcelHelper.writeStringList(dest, mImages);
    }


    public String getFrom() {
        return mFrom;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getURL() {
        return mURL;
    }

    public String getType() {
        return mType;
    }

    public String getSubtype() {
        return mSubtype;
    }

    public List<String> getStringTags() {
        return mStringTags;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public List<String> getImages() {
        return mImages;
    }

    public Aps getAps() {
        return mAps;
    }

    /**
     * Builds the Tag list once and caches it, which is consistent because mStringTags cannot
     * change after construction. A null mStringTags gives an empty list, never null. Example:
     * string tags ["a", "b"] yield two Tags, each with its string and an empty second argument.
     * The cached list is a plain ArrayList, so changes made by callers persist in later calls.
     */
    public List<Tag> getTags() {
        if (mTags == null) {
            mTags = new ArrayList<Tag>();
            if (mStringTags != null) {
                for (String stringTag : mStringTags) {
                    mTags.add(new Tag(stringTag, ""));
                }
            }
        }

        return mTags;
    }

    @Override
    public String toString() {
        // mTags prints as null until getTags has been called at least once.
        return "Notification{" +
                "mFrom='" + mFrom + '\'' +
                ", mTimestamp=" + mTimestamp +
                ", mURL='" + mURL + '\'' +
                ", mStringTags=" + mStringTags +
                ", mTimeout=" + mTimeout +
                ", mAps=" + mAps +
                ", mTags=" + mTags +
                ", mImages=" + mImages +
                ", mType='" + mType + '\'' +
                ", mSubtype='" + mSubtype + '\'' +
                '}';
    }
}
