/*
 * Holds a workout plan subscription, made of a list of SubscriptionAssets and a status string,
 * either read from JSON by Jackson or rebuilt from an Android Parcel. Both constructors wrap the
 * asset list read-only and derive the active flag from the status. The flag is never parceled or
 * serialized, so it always follows the status. writeToParcel and the Parcel constructor must keep
 * the same field order: assets first, then status.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutPlanSubscription extends AbstractAPIObject {

    @JsonProperty("assets")
    @JsonDeserialize(as = ArrayList.class, contentAs = SubscriptionAssets.class)
    private List<SubscriptionAssets> mAssets;

    @JsonProperty("status")
    private String mStatus;

    /**
     * Derived, not stored: true only when status equals "active" ignoring case, so "ACTIVE" gives
     * true and a null status gives false.
     */
    @JsonIgnore
    private boolean isActive;


    protected WorkoutPlanSubscription(Parcel in) {
        final List<SubscriptionAssets> assets =
                ParcelHelper.readParcelableList(in, SubscriptionAssets.class.getClassLoader());
        // Collections.unmodifiableList gives a read-only view, so callers of getAssets cannot add
        // or remove entries; a null list stays null rather than becoming empty.
        mAssets = assets != null ? Collections.unmodifiableList(assets) : null;
        mStatus = ParcelHelper.readNullableString(in);
        // Recomputed here because writeToParcel writes only the assets and the status.
        isActive = "active".equalsIgnoreCase(mStatus);
    }

    public static final Parcelable.Creator<WorkoutPlanSubscription> CREATOR = new Parcelable.Creator<WorkoutPlanSubscription>() {
        @Override
        public WorkoutPlanSubscription createFromParcel(Parcel in) {
            return new WorkoutPlanSubscription(in);
        }

        @Override
        public WorkoutPlanSubscription[] newArray(int size) {
            return new WorkoutPlanSubscription[size];
        }
    };

    /**
     * Jackson builds instances through this constructor; the list is deserialized as an ArrayList
     * of SubscriptionAssets before it is wrapped.
     */
    @JsonCreator
    public WorkoutPlanSubscription(@JsonProperty("assets")
                                   @JsonDeserialize(as = ArrayList.class, contentAs = SubscriptionAssets.class)
                                           List<SubscriptionAssets> assets,
                                   @JsonProperty("status") String status) {
        mAssets = assets != null ? Collections.unmodifiableList(assets) : null;
        mStatus = status;
        isActive = "active".equalsIgnoreCase(mStatus);
    }

    @JsonProperty("status")
    public String getStatus() {
        return mStatus;
    }

    @JsonIgnore
    public boolean isActive() {
        return isActive;
    }

    @JsonProperty("assets")
    public List<SubscriptionAssets> getAssets() {
        return mAssets;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor, which reads the asset list before the status.
        ParcelHelper.writeParcelableList(dest, mAssets, flags);
        ParcelHelper.writeNullable(dest, mStatus);
    }
}
