/*
 * Pairs a user id with an access token and can be passed through Android parcels or Java
 * serialization. Equality and the hash code both use the two values, so two sessions match only
 * when the user id and the token are both equal. The parcel constructor reads the user id first
 * and then the token, which is the order writeToParcel writes them.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

/**
 *
 * Basic session, which only has the access token and the userId
 */
public final class Session implements Serializable, Parcelable {

    private static final String LOG_TAG = Session.class.getSimpleName();

    private String mAccessToken;

    private String mUserId;

    /**
     * Throws NullPointerException with the given message if either argument is null. The check
     * runs before any field is assigned.
     */
    public Session(String userId, String accessToken) {
        // Validate arguments
        Objects.requireNonNull( userId , "UserId parameter cannot be null!" );
        Objects.requireNonNull( accessToken , "AccessToken parameter cannot be null!" );

        this.mUserId = userId;
        this.mAccessToken = accessToken;
    }

    protected Session(Parcel in) {
        // Reads the user id and then the token with plain readString. This must match the
        // writeString order in writeToParcel.
        this.mUserId = in.readString();
        this.mAccessToken = in.readString();
    }

    /**
     * Returns the access token
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Sets the access token
     */
    public void setAccessToken( String pAccessToken  ) {
        // Unlike the constructor, the setters do not check for null.
        this.mAccessToken = pAccessToken ;
    }

    /**
     * Returns the user id
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * Sets the new user Id for the given session
     */
    public void setUserId(String pUserId) {
        this.mUserId = pUserId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUserId);
        dest.writeString(this.mAccessToken);
    }

    @Override
    public boolean equals( Object pObject )
    {
        // Same reference
        if ( this == pObject )
            return true;

        if ( pObject instanceof Session == false )
            return false;

        Session session = (Session) pObject;
        // Returns false as soon as either the token or the user id differs, and returns true only
        // when both are equal.
        return (!getAccessToken().equals( session.getAccessToken() ) ||
            !getUserId().equals( session.getUserId() )) ? false : true;
    }

    @Override
    public int hashCode() {
        // Example: user id "a" (hash 97) and token "b" (hash 98) give 97 * 31 + 98 = 3105.
        // Sessions that are equal therefore get equal hashes.
        int result = mUserId.hashCode() * 31;
        result = result + mAccessToken.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Session{" +
                "mAccessToken='" + mAccessToken + '\'' +
                ", mUserId='" + mUserId + '\'' +
                '}';
    }

    /**
     * Android uses this creator to rebuild sessions from a parcel through the protected
     * constructor.
     */
    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
