package com.tellalio.android.argus.api.model;

import android.os.Parcel;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The DiscoverRecommendation model object class
 */
public final class DiscoverRecommendation extends AbstractAPIObject {

    /**
     * Creator object used to create a DiscoverRecommendation from a Parcel
     */
    public static final Creator<DiscoverRecommendation> CREATOR = new Creator<DiscoverRecommendation>() {
        @Override
        public DiscoverRecommendation createFromParcel(Parcel source) {
            return new DiscoverRecommendation(source);
        }

        @Override
        public DiscoverRecommendation[] newArray(int size) {
            return new DiscoverRecommendation[size];
        }
    };

    @JsonProperty("id")
    private String mId;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("about")
    private String mAbout;

    @JsonProperty("url")
    private String mUrl;

    /**
     * Returns initialised DiscoverRecommendation from json string.
     *
     * @param id string id.
     * @param name string name.
     * @param about string about.
     * @param url string url.
     */
    @JsonCreator
    public DiscoverRecommendation(@JsonProperty("id") String id,
                                  @JsonProperty("name") String name,
                                  @JsonProperty("about") String about,
                                  @JsonProperty("url") String url
                                  ) {
        // Any of the four values may be null; nothing is checked or defaulted.
        mId = id;
        mName = name;
        mAbout = about;
        mUrl = url;
    }

    /**
     * Returns initialised DiscoverRecommendation from parcel object.
     *
     * @param in parcel object
     */
    protected DiscoverRecommendation(Parcel in) {
        // Each string is read through the nullable helper in the order id, name, about, url. This
        // must match writeToParcel, or the values land in the wrong fields.
        mId = ParcelHelper.readNullableString(in);
        mName = ParcelHelper.readNullableString(in);
        mAbout = ParcelHelper.readNullableString(in);
        mUrl = ParcelHelper.readNullableString(in);
    }

    /**
     * @return recommendation id.
     */
    public String getId() {
        return mId;
    }

    /**
     * @return recommendation name.
     */
    public String getName() {
        return mName;
    }

    /**
     * @return recommendation description.
     */
    public String getAbout() {
        return mAbout;
    }

    /**
     * @return recommendation url.
     */
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must stay in step with the Parcel constructor. Adding a field means
        // adding it in the same position in both.
        ParcelHelper.writeNullable(out, mId);
        ParcelHelper.writeNullable(out, mName);
        ParcelHelper.writeNullable(out, mAbout);
        ParcelHelper.writeNullable(out, mUrl);
    }
}
