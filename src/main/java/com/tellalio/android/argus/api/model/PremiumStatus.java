package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The user's premium subscription state from the API: a status plus the subscription assets behind
 * it.
 */
public class PremiumStatus extends AbstractAPIObject{

    public enum Status {

        INACTIVE("inactive"),
        ACTIVE("active");

        private final String status;

        Status(String status) {
            this.status = status;
        }

        @JsonValue
        public String getStatus() {
            return status;
        }

    }

    /**
     * The product id that marks premium granted as a reward rather than bought. It is compared
     * case-insensitively against the first asset only.
     */
    private static final String AWARDED_PREMIUM_PRODUCT_ID = "tellalio.branch.reward.month";

    /**
     * Returned when no PremiumStatus is available at all, or when the status value has no matching
     * case in analyzePremiumStatus.
     */
    private static Boolean ASSUME_PREMIUM_WHEN_DONT_KNOW = false;

    private static final String LOG_TAG = "PremiumStatus";

    @JsonProperty("assets")
    @JsonDeserialize(as = ArrayList.class, contentAs = PremiumSubscriptionAssets.class)
    private List<PremiumSubscriptionAssets> mAssets = new ArrayList<PremiumSubscriptionAssets>();

    @JsonProperty("status")
    private Status mStatus;

    @JsonProperty("status")
    public Status getStatus() {
        return mStatus;
    }

    @JsonProperty("status")
    public void setStatus(Status mStatus) {
        this.mStatus = mStatus;
    }

    public PremiumStatus() {
    }

    protected PremiumStatus(Parcel in) {
        List<PremiumSubscriptionAssets> assets = ParcelHelper.readParcelableList(in, PremiumSubscriptionAssets.class.getClassLoader());
        mAssets = assets != null ? Collections.unmodifiableList(assets) : null;
        Serializable status = ParcelHelper.readNullableSerializable(in);
        // A value that is not a Status is treated as no status rather than failing the cast.
        mStatus = status instanceof Status ? (Status) status : null;
    }

    @JsonCreator
    public PremiumStatus(@JsonProperty("assets") @JsonDeserialize(as = ArrayList.class, contentAs
            = PremiumSubscriptionAssets.class) List<PremiumSubscriptionAssets> assets,
                                @JsonProperty("status") Status status) {
        mAssets = assets != null ? Collections.unmodifiableList(assets) : null;
        mStatus = status;
    }

    @JsonProperty("assets")
    public List<PremiumSubscriptionAssets> getAssets() {
        return mAssets;
    }

    public Date getExpirationDate(){
        // Only the first asset is used. Its end value is taken as milliseconds since the epoch, as
        // java.util.Date expects.
        return mAssets != null && mAssets.size()>0 ? new Date(mAssets.get(0).getEndDate()) : null;
    }

    public Date getJoiningDate(){
        return mAssets != null && mAssets.size()>0 ? new Date(mAssets.get(0).getStartDate()) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelableList(dest, mAssets, flags);
        // Assets first, then status as a Serializable. The Parcel constructor reads them back in
        // that order.
        ParcelHelper.writeNullable(dest, mStatus);
    }

    @Override
    public String toString() {
        return "PremiumStatus{" +
                "isPremium=" + isPremium() +
                " expirationDate=" + getExpirationDate() +
                " status" + getStatus()  +
                "}";
    }

    /**
     * Verifies if the given {@link PremiumStatus} and see if there is any Tellalio Rewards on it
     *
     * @param premiumStatus an instance of {@link PremiumStatus}
     * @return {@code true} is there is any indication Tellalio Rewards
     */
    public static boolean isPremiumFromAward(PremiumStatus premiumStatus) {
        List<PremiumSubscriptionAssets> assets = premiumStatus.getAssets();
        if (assets != null && !assets.isEmpty()) {
            // Only the first asset is checked. A reward found in a later asset is not detected.
            return AWARDED_PREMIUM_PRODUCT_ID.equalsIgnoreCase(assets.get(0).productId);
        }
        // If the premium isn't active no product id
        return false;
    }

    /**
     * Based on the given {@link PremiumStatus} we see if the user is premium, some times the
     * {@code premiumStatus} might be null
     *
     * @param premiumStatus and instance of {@link PremiumStatus}
     * @return {@code true} is the user is premium, returns {@link #ASSUME_PREMIUM_WHEN_DONT_KNOW} if
     *                      none given
     */
    public static boolean isPremium(PremiumStatus premiumStatus) {
        return premiumStatus == null ? ASSUME_PREMIUM_WHEN_DONT_KNOW : premiumStatus.isPremium();
    }

    public boolean isPremium() {
        return analyzePremiumStatus();
    }

    /**
     * Analyze the premium status of of the user
     *
     * @return {@code true} is premium user
     */
    private boolean analyzePremiumStatus() {
        Status status = getStatus();

        // A missing status means not premium. This differs from a missing PremiumStatus, which
        // falls back to ASSUME_PREMIUM_WHEN_DONT_KNOW.
        if (null == status) {
            return false;
        }

        switch (status) {
            case ACTIVE:
                return true;
            case INACTIVE:
                return false;
            // With the two current constants, this runs only if a new Status value is added
            // without a case here.
            default:
                // If can't be determined then make sure to let the developers know so they fix
                // it on the API side
                String message =
                        String.format("Unrecognized user status in the API - " +
                                        "check the implementation, %s enum doesn't contain value " +
                                        "\"%s\"",
                                "PremiumStatus",
                                status);
                // The exception is only logged to capture a stack trace. It is never thrown, and
                // the method still returns.
                Log.e(LOG_TAG, message, new RuntimeException(message));

                return ASSUME_PREMIUM_WHEN_DONT_KNOW;
        }
    }

    public static final Parcelable.Creator<PremiumStatus> CREATOR = new Parcelable.Creator<PremiumStatus>() {
        @Override
        public PremiumStatus createFromParcel(Parcel in) {
            return new PremiumStatus(in);
        }

        @Override
        public PremiumStatus[] newArray(int size) {
            return new PremiumStatus[size];
        }
    };

}
