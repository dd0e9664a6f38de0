/*
 * Holds one premium subscription record parsed by Jackson from JSON and passes it between Android
 * components as a Parcelable. Jackson builds it through the annotated constructor, which maps each
 * JSON key to one field. The getters carry the same keys so the object can be written back out.
 * writeToParcel and the Parcel constructor move the nine fields through ParcelHelper in one fixed
 * order, and CREATOR rebuilds instances from that stream.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are skipped, so extra fields in a server reply don't make parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PremiumSubscriptionAssets extends AbstractAPIObject {

    @JsonProperty("id")
    private String mId;
    @JsonProperty("type")
    private String mType;
    @JsonProperty("clientId")
    private String mClientId;
    @JsonProperty("userId")
    private String mUserId;
    @JsonProperty("status")
    private String mStatus;
    /**
     * endDate, created and startDate are primitive longs, so under Jackson's default settings a
     * missing key reaches the constructor as 0 rather than null.
     */
    @JsonProperty("endDate")
    private long mEndDate;
    @JsonProperty("created")
    private long mCreated;
    @JsonProperty("startDate")
    private long mStartDate;
    /**
     * productId is public and has no getter, unlike the other fields; its annotation still
     * includes it in JSON, and it travels last in the parcel.
     */
    @JsonProperty("productId")
    public String productId;

    /**
     * No null checks are made here, so any string key absent from the JSON leaves its field null.
     */
    @JsonCreator
    public PremiumSubscriptionAssets(@JsonProperty("id") final String id,
                                     @JsonProperty("type") final String type,
                                     @JsonProperty("clientId") final String clientId,
                                     @JsonProperty("userId") final String userId,
                                     @JsonProperty("status") final String status,
                                     @JsonProperty("endDate") final long endDate,
                                     @JsonProperty("created") final long created,
                                     @JsonProperty("startDate") final long startDate,
                                     @JsonProperty("productId") final String productId) {

        mId = id;
        mType = type;
        mClientId = clientId;
        mUserId = userId;
        mStatus = status;
        mEndDate = endDate;
        mCreated = created;
        mStartDate = startDate;
        this.productId = productId;
    }


    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }


    @JsonProperty("clientId")
    public String getClientId() {
        return mClientId;
    }

    @JsonProperty("userId")
    public String getUserId() {
        return mUserId;
    }

    @JsonProperty("status")
    public String getStatus() {
        return mStatus;
    }

    @JsonProperty("endDate")
    public long getEndDate() {
        return mEndDate;
    }

    @JsonProperty("created")
    public long getCreated() {
        return mCreated;
    }

    @JsonProperty("startDate")
    public long getStartDate() {
        return mStartDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Fields are written in exactly the order the Parcel constructor reads them; adding,
        // removing or reordering one here must be mirrored there, or every later field is read
        // from the wrong slot.
        ParcelHelper.writeNullable(dest, mId);
        ParcelHelper.writeNullable(dest, mType);
        ParcelHelper.writeNullable(dest, mClientId);
        ParcelHelper.writeNullable(dest, mUserId);
        ParcelHelper.writeNullable(dest, mStatus);
        ParcelHelper.writeNullable(dest, mEndDate);
        ParcelHelper.writeNullable(dest, mCreated);
        ParcelHelper.writeNullable(dest,mStartDate);
        ParcelHelper.writeNullable(dest,productId);

    }


    protected PremiumSubscriptionAssets(Parcel in) {

        // Reads in the same order writeToParcel wrote; the three dates come back through
        // readNullableLong to match the writeNullable calls that stored them.
        mId = ParcelHelper.readNullableString(in);
        mType = ParcelHelper.readNullableString(in);
        mClientId = ParcelHelper.readNullableString(in);
        mUserId = ParcelHelper.readNullableString(in);
        mStatus = ParcelHelper.readNullableString(in);
        mEndDate = ParcelHelper.readNullableLong(in);
        mCreated = ParcelHelper.readNullableLong(in);
        mStartDate = ParcelHelper.readNullableLong(in);
        productId = ParcelHelper.readNullableString(in);
    }

    /**
     * Lets Android recreate single instances, and arrays of them, from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<PremiumSubscriptionAssets> CREATOR = new Parcelable.Creator<PremiumSubscriptionAssets>() {
        @Override
        public PremiumSubscriptionAssets createFromParcel(Parcel source) {
            return new PremiumSubscriptionAssets(source);
        }

        @Override
        public PremiumSubscriptionAssets[] newArray(int size) {
            return new PremiumSubscriptionAssets[size];
        }
    };
}
