/*
 * Describes one subscription record. It holds ids for the record itself, its client and its user,
 * a type and a status string, and three long values for the end, created and start dates. Jackson
 * builds it through the annotated constructor and skips unknown keys. Parceling writes the five
 * strings and then the three longs, and the parcel constructor reads them back in exactly that
 * order. Any field added, removed or moved must change both sides together. There are no setters,
 * so the values are fixed after construction.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties( ignoreUnknown = true )
public class SubscriptionAssets extends AbstractAPIObject {

    @JsonProperty( "id" )
    private String mId;

    @JsonProperty( "type" )
    private String mType;

    /**
     * The JSON uses snake_case keys such as "client_id" and "end_date", which these annotations
     * map onto the camel-case fields.
     */
    @JsonProperty( "client_id" )
    private String mClientId;

    @JsonProperty( "user_id" )
    private String mUserId;

    @JsonProperty( "status" )
    private String mStatus;

    /**
     * The date values are primitive longs, so a record always has a number in these fields and
     * never null.
     */
    @JsonProperty( "end_date" )
    private long mEndDate;

    @JsonProperty( "created" )
    private long mCreated;

    @JsonProperty( "start_date" )
    private long mStartDate;


    /**
     * With Jackson's default settings, a missing string key gives null and a missing date key
     * gives 0.
     */
    @JsonCreator
    public SubscriptionAssets(
        @JsonProperty( "id" ) String pId,
        @JsonProperty( "type" ) String pType,
        @JsonProperty( "client_id" ) String pClientId,
        @JsonProperty( "user_id" ) String pUserId,
        @JsonProperty( "status" ) String pStatus,
        @JsonProperty( "end_date" ) long pEndDate,
        @JsonProperty( "created" ) long pCreated,
        @JsonProperty( "start_date" ) long pStartDate )
    {
        super();

        this.mId = pId;
        this.mType = pType;
        this.mClientId = pClientId;
        this.mUserId = pUserId;
        this.mStatus = pStatus;
        this.mEndDate = pEndDate;
        this.mCreated = pCreated;
        this.mStartDate = pStartDate;
    }

    protected SubscriptionAssets(Parcel in) {
        // The reads follow the order id, type, client id, user id, status, end date, created,
        // start date. This is the same order writeToParcel uses.
        this.mId = ParcelHelper.readNullableString(in);
        this.mType = ParcelHelper.readNullableString(in);
        this.mClientId = ParcelHelper.readNullableString(in);
        this.mUserId = ParcelHelper.readNullableString(in);
        this.mStatus = ParcelHelper.readNullableString(in);
        // The three dates are read with readNullableLong, matching the writeNullable calls for the
        // long fields at the end of writeToParcel.
        this.mEndDate = ParcelHelper.readNullableLong(in);
        this.mCreated = ParcelHelper.readNullableLong(in);
        this.mStartDate = ParcelHelper.readNullableLong(in);
    }

    /**
     * Android finds this creator by name to rebuild records through the protected constructor.
     */
    public static final Parcelable.Creator<SubscriptionAssets> CREATOR = new Parcelable.Creator<SubscriptionAssets>() {
        @Override
        public SubscriptionAssets createFromParcel(Parcel in) {
            return new SubscriptionAssets(in);
        }

        @Override
        public SubscriptionAssets[] newArray(int size) {
            return new SubscriptionAssets[size];
        }
    };

    @JsonProperty( "id" )
    public String getId()
    {
        return this.mId;
    }

    @JsonProperty( "type" )
    public String getType()
    {
        return this.mType;
    }

    @JsonProperty( "client_id" )
    public String getClientId()
    {
        return this.mClientId;
    }

    @JsonProperty( "user_id" )
    public String getUserId()
    {
        return this.mUserId;
    }

    @JsonProperty( "status" )
    public String getStatus()
    {
        return this.mStatus;
    }

    @JsonProperty( "end_date" )
    public long getEndDate()
    {
        return this.mEndDate;
    }

    @JsonProperty( "created" )
    public long getCreated()
    {
        return this.mCreated;
    }

    @JsonProperty( "start_date" )
    public long getStartDate()
    {
        return this.mStartDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the five strings first and then the three longs. Reordering these lines breaks
        // the parcel constructor unless it is changed in the same way.
        ParcelHelper.writeNullable(dest, this.mId);
        ParcelHelper.writeNullable(dest, this.mType);
        ParcelHelper.writeNullable(dest, this.mClientId);
        ParcelHelper.writeNullable(dest, this.mUserId);
        ParcelHelper.writeNullable(dest, this.mStatus);
        ParcelHelper.writeNullable(dest, this.mEndDate);
        ParcelHelper.writeNullable(dest, this.mCreated);
        ParcelHelper.writeNullable(dest, this.mStartDate);
    }
}
