/*
 * Models a single user comment that is read from and written to JSON through Jackson and passed
 * between Android components as a Parcelable. Both public constructors go through initialize, so
 * the tag list is wrapped the same way whichever path builds the object, and the Parcel
 * constructor repeats that wrapping. Reading from a Parcel must follow the exact field order that
 * writeToParcel uses.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;

import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Comment extends AbstractAPIObject{

    @JsonProperty("id")
    private String mId;
    @JsonProperty("from")
    private UserPointer mFrom;
    @JsonProperty("comment")
    private String mComment;
    @JsonProperty("timestamp")
    private long mTimestamp;
    @JsonProperty("tags")
    @JsonDeserialize(as =ArrayList.class, contentAs = Tag.class)
    private List<Tag> mTags;

    /**
     * Builds a new local comment. A null session falls back to the default session, and if there
     * is still no session or no user id, the author stays null. The id and tags start null, and
     * the timestamp is the current wall-clock time in milliseconds.
     */
    public Comment(Session session, String comment){
        if(session == null){
            session = SessionController.getDefaultSession();
        }
        String userId = session != null ? session.getUserId() : null;
        UserPointer user = null;
        if(userId != null){
            // Only the user id is known here, so the second UserPointer argument is passed as
            // null.
            user = new UserPointer(userId, null);
        }
        initialize(null, user, comment, System.currentTimeMillis(), null);
    }

    @JsonCreator
    public Comment(@JsonProperty("id") String id,
                   @JsonProperty("from") UserPointer from,
                   @JsonProperty("comment") String comment,
                   @JsonProperty("timestamp") long timestamp,
                   @JsonProperty("tags") List<Tag> tags) {
        initialize(id, from, comment, timestamp, tags);
    }

    /**
     * This method is public, so it can also reset every field of an existing instance. Null tags
     * stay null rather than becoming empty. A non-null list is wrapped in a read-only view, so
     * callers of getTags cannot change it, but later changes to the list that was passed in still
     * show through.
     */
    public void initialize(String id, UserPointer from, String comment, long timestamp, List<Tag> tags)
    {
        mId = id;
        mFrom = from;
        mComment = comment;
        mTimestamp = timestamp;
        mTags = tags != null ? Collections.unmodifiableList(tags) : null;
    }

    public String getId() {
        return mId;
    }

    public UserPointer getFrom() {
        return mFrom;
    }

    public String getComment() {
        return mComment;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public List<Tag> getTags() {
        return mTags;
    }

    /**
     * Reads id, author, text, timestamp and tags in the same order that writeToParcel writes them;
     * changing the order on one side only corrupts every later field.
     */
    protected Comment(Parcel in) {
        mId = ParcelHelper.readNullableString(in);
        mFrom = ParcelHelper.readNullableParcelable(in, UserPointer.class.getClassLoader());
        mComment = ParcelHelper.readNullableString(in);
        mTimestamp = in.readLong();

        List<Tag> tags = ParcelHelper.readParcelableList(in, Tag.class.getClassLoader());
        mTags = tags != null ? Collections.unmodifiableList(tags) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, mId);
        ParcelHelper.writeNullable(dest, mFrom, flags);
        ParcelHelper.writeNullable(dest, mComment);
        dest.writeLong(mTimestamp);
        ParcelHelper.writeParcelableList(dest, mTags, flags);
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
