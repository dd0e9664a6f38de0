package com.tellalio.android.argus.api.model;

import android.os.Parcel;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The DiscoverRecommendations model object class
 */
public final class DiscoverRecommendations extends AbstractAPIObject {

    /**
     * Creator object used to create a DiscoverRecommendations from a Parcel
     */
    public static final Creator<DiscoverRecommendations> CREATOR = new Creator<DiscoverRecommendations>() {
        @Override
        public DiscoverRecommendations createFromParcel(Parcel source) {
            return new DiscoverRecommendations(source);
        }

        @Override
        public DiscoverRecommendations[] newArray(int size) {
            return new DiscoverRecommendations[size];
        }
    };

    @JsonProperty("header")
    private String mHeader;

    /**
     * Tells Jackson to build a concrete ArrayList whose elements are DiscoverRecommendation
     * objects, not generic maps.
     */
    @JsonProperty("recommendations")
    @JsonDeserialize(as = ArrayList.class, contentAs = DiscoverRecommendation.class)
    private List<DiscoverRecommendation> mRecommendations;

    /**
     * Returns initialised DiscoverRecommendations from json string.
     *
     * @param header string header.
     * @param recommendations a list of DiscoverRecommendation
     */
    @JsonCreator
    public DiscoverRecommendations(@JsonProperty("header") String header,
                                   @JsonProperty("recommendations") List<DiscoverRecommendation> recommendations
                                  ) {
        mHeader = header;
        // Wraps the caller's list in a read-only view without copying it, so later changes to the
        // passed list still show through. A missing list stays null.
        mRecommendations = recommendations != null ? Collections.unmodifiableList(recommendations) : null;
    }

    /**
     * Returns initialised DiscoverRecommendations from parcel object.
     *
     * @param in parcel object
     */
    protected DiscoverRecommendations(Parcel in) {
        mHeader = ParcelHelper.readNullableString(in);
        // The read order (header, then list) must match writeToParcel.
        mRecommendations = ParcelHelper.readParcelableList(in, DiscoverRecommendation.class.getClassLoader());
    }

    /**
     * @return List of all Recommendations.
     */
    public List<DiscoverRecommendation> getRecommendations() {
        // May be null when the JSON had no "recommendations" key.
        return mRecommendations;
    }

    /**
     * @return Text to be displayed as header.
     */
    public String getHeader() {
        return mHeader;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelHelper.writeNullable(out, mHeader);
        // The header is written before the list; the Parcel constructor reads them in the same
        // order.
        ParcelHelper.writeParcelableList(out, mRecommendations, flags);
    }
}
