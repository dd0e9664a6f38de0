/*
 * Represents a text and url pair read from JSON and passed as a Parcelable. A static helper scans
 * a list of tags for user links and records each linked user in a caller-supplied map keyed by
 * user id. The helper only adds entries. It never removes entries and never overwrites an existing
 * key.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;

/**
 * POJO class for all the tags that are present
 */
public class Tag extends AbstractAPIObject {
    /**
     * Marks a tag url as pointing to a user, and extractUsersFromTags strips this prefix to get
     * the user id.
     */
    public static final String USER_PREFIX = "/user/";

    /**
     * Does nothing if either argument is null. Example: a tag with url "/user/42" and text "x"
     * adds key "42" mapped to a UserPointer built from "42" and "x". When several tags share an
     * id, the first one's text is kept.
     */
    public static void extractUsersFromTags(List<Tag> tags, HashMap<String, UserPointer> users) {
        if(users != null && tags != null) {
            for(Tag t : tags) {
                if(!TextUtils.isEmpty(t.getUrl()) && t.getUrl().startsWith(USER_PREFIX)) {
                    // String.replace removes every occurrence of the prefix in the url, not only
                    // the leading one.
                    String userId = t.getUrl().replace(USER_PREFIX, "");

                    if(!users.containsKey(userId)) {
                        users.put(userId, new UserPointer(userId, t.getText()));
                    }
                }
            }
        }
    }


    @JsonProperty( "text" )
    private String mText;

    @JsonProperty( "url" )
    private String mUrl;

    /**
     * Jackson uses this constructor. A missing "text" or "url" key leaves that field null.
     */
    @JsonCreator
    public Tag(
            @JsonProperty( "text" ) String pText,
            @JsonProperty( "url" ) String pUrl

    ) {
        super();

        this.mText = pText;
        this.mUrl = pUrl;

    }

    protected Tag(Parcel in) {
        // Reads the text and then the url, which is the order writeToParcel writes them.
        this.mText = ParcelHelper.readNullableString(in);
        this.mUrl = ParcelHelper.readNullableString(in);
    }

    /**
     * Android finds this creator by name to rebuild tags through the protected constructor.
     */
    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public String getText() {
        return mText;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, this.mText);
        ParcelHelper.writeNullable(dest, this.mUrl);
    }
}
