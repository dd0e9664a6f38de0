/*
 * Holds a subscription receipt record with id, user, client, product, type and status strings plus
 * three nullable Long values for start, end and creation. It is filled either by Jackson from JSON
 * or from an Android Parcel. Both constructors derive the active flag from the status with the
 * same case-insensitive check, so the flag is never carried in JSON or in the parcel. The Parcel
 * constructor reads nine nullable values in exactly the order writeToParcel writes them. Adding,
 * removing or reordering a field means changing both together, or later fields will be read from
 * the wrong slots.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutPlanUpdateSubscribedReceiptModel extends AbstractAPIObject {

    @JsonProperty("id")
    private String mId;

    /**
     * Boxed Long, so a missing JSON value or a parceled null stays null instead of turning into 0;
     * the same holds for created and endDate.
     */
    @JsonProperty("startDate")
    private Long mStartDate;

    @JsonProperty("status")
    private String mStatus;

    @JsonProperty("created")
    private Long mCreated;

    @JsonProperty("userId")
    private String mUserId;

    @JsonProperty("endDate")
    private Long mEndDate;

    @JsonProperty("type")
    private String mType;

    @JsonProperty("clientId")
    private String mClientId;

    @JsonProperty("productId")
    private String mProductId;

    /**
     * Derived from status only: "Active" or "ACTIVE" give true, while null or any other text gives
     * false.
     */
    @JsonIgnore
    private boolean isActive;


    /**
     * Reads with the nullable helpers, which pair with ParcelHelper.writeNullable in
     * writeToParcel; the order here is id, startDate, status, created, userId, endDate, type,
     * clientId, productId.
     */
    protected WorkoutPlanUpdateSubscribedReceiptModel(Parcel in) {
        mId = ParcelHelper.readNullableString(in);
        mStartDate = ParcelHelper.readNullableLong(in);
        mStatus = ParcelHelper.readNullableString(in);
        mCreated = ParcelHelper.readNullableLong(in);
        mUserId = ParcelHelper.readNullableString(in);
        mEndDate = ParcelHelper.readNullableLong(in);
        mType = ParcelHelper.readNullableString(in);
        mClientId = ParcelHelper.readNullableString(in);
        mProductId = ParcelHelper.readNullableString(in);
        // Recomputed after reading because the flag itself is not written to the parcel.
        isActive = "active".equalsIgnoreCase(mStatus);
    }

    /**
     * Android uses this creator to rebuild instances from a parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<WorkoutPlanUpdateSubscribedReceiptModel> CREATOR = new Parcelable.Creator<WorkoutPlanUpdateSubscribedReceiptModel>() {
        @Override
        public WorkoutPlanUpdateSubscribedReceiptModel createFromParcel(Parcel in) {
            return new WorkoutPlanUpdateSubscribedReceiptModel(in);
        }

        @Override
        public WorkoutPlanUpdateSubscribedReceiptModel[] newArray(int size) {
            return new WorkoutPlanUpdateSubscribedReceiptModel[size];
        }
    };

    /**
     * Jackson maps each JSON property onto the matching parameter by name; properties absent from
     * the JSON arrive as null, and unknown properties are dropped by the class annotation.
     */
    @JsonCreator
    public WorkoutPlanUpdateSubscribedReceiptModel(@JsonProperty("id") String id,
                                                   @JsonProperty("startDate") Long startDate,
                                                   @JsonProperty("status") String status,
                                                   @JsonProperty("created") Long created,
                                                   @JsonProperty("userId") String userId,
                                                   @JsonProperty("endDate") Long endDate,
                                                   @JsonProperty("type") String type,
                                                   @JsonProperty("clientId") String clientId,
                                                   @JsonProperty("productId") String productId) {
        mId = id;
        mStartDate = startDate;
        mStatus = status;
        mCreated = created;
        mUserId = userId;
        mEndDate = endDate;
        mType = type;
        mClientId = clientId;
        mProductId = productId;
        isActive = "active".equalsIgnoreCase(mStatus);
    }

    @JsonProperty("status")
    public String getStatus() {
        return mStatus;
    }

    /**
     * Ignored for JSON so the derived flag is not written out as an extra property.
     */
    @JsonIgnore
    public boolean isActive() {
        return isActive;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("startDate")
    public Long getStartDate() {
        return mStartDate;
    }

    @JsonProperty("endDate")
    public Long getEndDate() {
        return mEndDate;
    }

    @JsonProperty("created")
    public Long getCreated() {
        return mCreated;
    }

    @JsonProperty("userId")
    public String getUserId() {
        return mUserId;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("clientId")
    public String getClientId() {
        return mClientId;
    }

    @JsonProperty("productId")
    public String getProductId() {
        return mProductId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value goes through writeNullable so nulls survive the round trip; keep this order
        // identical to the Parcel constructor.
        ParcelHelper.writeNullable(dest, mId);
        ParcelHelper.writeNullable(dest, mStartDate);
        ParcelHelper.writeNullable(dest, mStatus);
        ParcelHelper.writeNullable(dest, mCreated);
        ParcelHelper.writeNullable(dest, mUserId);
        ParcelHelper.writeNullable(dest, mEndDate);
        ParcelHelper.writeNullable(dest, mType);
        ParcelHelper.writeNullable(dest, mClientId);
        ParcelHelper.writeNullable(dest, mProductId);
    }
}
