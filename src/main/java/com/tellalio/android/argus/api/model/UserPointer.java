/*
 * Lightweight reference to a user, made of an id, a display name and an optional username. It is
 * read from JSON ignoring unknown properties, carried in a Parcel, sorted by name, and exposed
 * through the AbstractUserPointer accessors.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.community.AbstractUserPointer;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserPointer extends AbstractUserPointer implements Comparable<UserPointer> {
    public static final Parcelable.Creator<UserPointer> CREATOR = new Parcelable.Creator<UserPointer>() {
        @Override
        public UserPointer createFromParcel(Parcel source) {
            return new UserPointer(source);
        }

        @Override
        public UserPointer[] newArray(int size) {
            return new UserPointer[size];
        }
    };
    @JsonProperty("id")
    private String mId;
    @JsonProperty("name")
    private String mName;
    @JsonProperty("username")
    private String username;
    
    public UserPointer(String id, String name) {
        // The two-argument form leaves the username null.
        this(id, name, null);
    }

    public UserPointer(@JsonProperty("id") String id, @JsonProperty("name") String name, @JsonProperty("username") String username) {
        mId = id;
        mName = name;
        this.username = username;
    }

    private UserPointer(Parcel in) {
        // Reads id, name and username in the same order writeToParcel writes them.
        this.mId = ParcelHelper.readNullableString(in);
        this.mName = ParcelHelper.readNullableString(in);
        this.username = ParcelHelper.readNullableString(in);
    }
    

  @JsonProperty("id")
  public String getId() {
    return mId;
  }

  @JsonProperty("name")
  public String getName() {
    return mName;
  }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, this.mId);
        ParcelHelper.writeNullable(dest, this.mName);
        ParcelHelper.writeNullable(dest, this.username);
    }

    @Override
    public int compareTo(UserPointer another) {
        if (another == null) {
            if (getName() == null) {
                return 0;
            }

            return 1;
        }

        if (getName() == null && another.getName() == null) {
            return 0;
        }

        if (another.getName() == null) {
            return 1;
        }

        if (getName() == null) {
            return -1;
        }

        return getName().compareToIgnoreCase(another.getName());
    }


    @JsonIgnore
    @Override
    public String getPointerId() {
        return getId();
    }

    @JsonIgnore
    @Override
    public String getPointerName() {
        return getName();
    }

    @Override
    public String getPointerNickname() {
        return username;
    }
}
