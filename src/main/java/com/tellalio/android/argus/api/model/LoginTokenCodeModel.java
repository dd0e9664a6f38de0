/*
 * Carries a user id and a code between JSON, Android parcels and calling code. It can be built
 * empty and filled through the setters, or filled in one step through the Jackson creator. Both of
 * those paths and the parcel constructor set the same two fields, each of which may be null.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Code Model for Login Token
 */
public class LoginTokenCodeModel extends AbstractAPIObject {


    @JsonProperty("user_id")
    private String mUserId;

    @JsonProperty("code")
    private String mCode;

    @JsonProperty("code")
    public String getCode() {
        return this.mCode;
    }

    @JsonProperty("code")
    public void setCode(String aCode) {
        this.mCode = aCode;
    }

    @JsonProperty("user_id")
    public String getUserId() {
        return this.mUserId;
    }

    @JsonProperty("user_id")
    public void setUserId(String aUserId) {
        this.mUserId = aUserId;
    }

    public LoginTokenCodeModel() {
        super();
    }

    /**
     * Jackson uses this constructor rather than the no-argument one, passing each value from its
     * JSON key, with null for a key the JSON lacks.
     */
    @JsonCreator
    public LoginTokenCodeModel(final @JsonProperty("user_id") String aUserId,
                                final @JsonProperty("code") String aCode) {
        super();
        mUserId = aUserId;
        mCode = aCode;
    }

    /**
     * Reads the user id and then the code, the same order in which writeToParcel writes them;
     * either value may be null.
     */
    protected LoginTokenCodeModel(Parcel in) {
        mUserId = ParcelHelper.readNullableString(in);
        mCode = ParcelHelper.readNullableString(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, mUserId);
        ParcelHelper.writeNullable(dest, mCode);
    }

    public static final Parcelable.Creator<LoginTokenCodeModel> CREATOR = new Parcelable.Creator<LoginTokenCodeModel>() {
        @Override
        public LoginTokenCodeModel createFromParcel(Parcel in) {
            return new LoginTokenCodeModel(in);
        }

        @Override
        public LoginTokenCodeModel[] newArray(int size) {
            return new LoginTokenCodeModel[size];
        }
    };
}
