/*
 * Holds one news feed entry decoded from the API and carries it between Android components as a
 * Parcelable. Jackson builds it through the annotated constructor. That constructor wraps incoming
 * lists as read-only views and substitutes zero-count headers when likes or comments are missing.
 * The Parcel constructor and writeToParcel form a second path, and they must read and write the
 * same fields in the same order. Only the likes and comments headers can be replaced after
 * construction, since no other field has a setter; the nested LikesHeader adds a userLiked flag to
 * a counted header.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.serializers.UriDeserializer;
import com.tellalio.android.argus.api.model.serializers.UriSerializer;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsFeed extends AbstractAPIObject {

    @JsonProperty("id")
    private String mId;

    @JsonProperty("parentId")
    private String mParentId;

    @JsonProperty("from")
    private String mFromId;

    @JsonProperty("message")
    private String mMessage;

    @JsonProperty("timestamp")
    private long mTimestamp;

    @JsonProperty("modified")
    private long mModified;

    @JsonProperty("icon")
    private String mIcon;

    /**
     * The url field is converted between JSON text and Uri by the custom serializer pair rather
     * than by Jackson's defaults, and getUrl repeats the serializer annotation so output through
     * the getter uses the same conversion.
     */
    @JsonProperty("url")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    private Uri mUrl;

    @JsonProperty("canFollow")
    private boolean mCanFollow;

    @JsonProperty("push")
    private boolean mPush;

    /**
     * Key "likes" binds to LikesHeader, which carries a count plus the userLiked flag, while
     * "comments" binds to a plain CountingHeader with only a count.
     */
    @JsonProperty("likes")
    private LikesHeader mLikesHeader;

    @JsonProperty("comments")
    private CountingHeader mCommentsHeader;

    /**
     * The as and contentAs hints make Jackson build an ArrayList with the named element type for
     * each list field.
     */
    @JsonProperty("images")
    @JsonDeserialize(as = ArrayList.class, contentAs = String.class)
    private List<String> mImages;

    @JsonProperty("tags")
    @JsonDeserialize(as = ArrayList.class, contentAs = Tag.class)
    private List<Tag> mTags;

    @JsonProperty("cells")
    @JsonDeserialize(as = ArrayList.class, contentAs = TitleValuePair.class)
    private List<TitleValuePair> mCells;

    @JsonProperty("place")
    private Place mPlace;

    @JsonProperty("with")
    @JsonDeserialize(as = ArrayList.class, contentAs = UserPointer.class)
    private List<UserPointer> mWith;

    /**
     * Jackson matches each JSON key to the parameter with the same name, so the parameter order
     * here need not follow the field order or the Parcel order.
     */
    @JsonCreator
    public NewsFeed(@JsonProperty("id") String id,
                    @JsonProperty("parentId") String parentId,
                    @JsonProperty("from") String fromId,
                    @JsonProperty("message") String message,
                    @JsonProperty("timestamp") long timestamp,
                    @JsonProperty("modified") long modified,
                    @JsonProperty("icon") String icon,
                    @JsonProperty("url") @JsonDeserialize(using = UriDeserializer.class)
                        Uri url,
                    @JsonProperty("images") List<String> images,
                    @JsonProperty("tags") List<Tag> tags,
                    @JsonProperty("canFollow") boolean canFollow,
                    @JsonProperty("push") boolean push,
                    @JsonProperty("likes") LikesHeader likesHeader,
                    @JsonProperty("comments") CountingHeader commentsHeader,
                    @JsonProperty("cells") List<TitleValuePair> cells,
                    @JsonProperty("place") Place place,
                    @JsonProperty("with") List<UserPointer> with) {
        mId = id;
        mParentId = parentId;
        mFromId = fromId;
        mMessage = message;
        mTimestamp = timestamp;
        mModified = modified;
        mIcon = icon;
        mUrl = url;
        // Collections.unmodifiableList returns a read-only view, not a copy, so the getters cannot
        // change the list but later changes by the caller to the list passed in still show
        // through. A null list stays null rather than becoming empty.
        mImages = images != null ? Collections.unmodifiableList(images) : null;
        mTags = tags != null ? Collections.unmodifiableList(tags) : null;
        mCanFollow = canFollow;
        mPush = push;
        // A missing likes or comments object becomes a header with count 0 (and userLiked false
        // for likes), so both headers are non-null after construction; writeToParcel relies on
        // this because it calls methods on each header.
        mLikesHeader = likesHeader != null ? likesHeader : new LikesHeader(0, false);
        mCommentsHeader = commentsHeader != null ? commentsHeader : new CountingHeader(0);
        mCells = cells != null ? Collections.unmodifiableList(cells) : null;
        mPlace = place;
        mWith = with != null ? Collections.unmodifiableList(with) : null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so adding or moving a read without the matching write shifts every value after it.
     */
    protected NewsFeed(Parcel in) {
        mId = ParcelHelper.readNullableString(in);
        mParentId = ParcelHelper.readNullableString(in);
        mFromId = ParcelHelper.readNullableString(in);
        mMessage = ParcelHelper.readNullableString(in);
        mTimestamp = in.readLong();
        mModified = in.readLong();
        mIcon = ParcelHelper.readNullableString(in);
        mUrl = ParcelHelper.readNullableParcelable(in, Uri.class.getClassLoader());
        mCanFollow = ParcelHelper.readBoolean(in);
        mPush = ParcelHelper.readBoolean(in);
        // The headers are not parceled as objects: the likes count, the userLiked flag and the
        // comments count cross as three primitives in the order written, and both headers are
        // rebuilt from them here.
        int likes = in.readInt();
        boolean userLiked = ParcelHelper.readBoolean(in);
        int comments = in.readInt();
        mLikesHeader = new LikesHeader(likes, userLiked);
        mCommentsHeader = new CountingHeader(comments);
        List<String> imagesList = ParcelHelper.readStringList(in);
        mImages = imagesList != null ? Collections.unmodifiableList(imagesList) : null;
        List<Tag> tags = ParcelHelper.readParcelableList(in, Tag.class.getClassLoader());
        mTags = tags != null ? Collections.unmodifiableList(tags) : null;
        List<TitleValuePair> cells = ParcelHelper.readParcelableList(in, TitleValuePair.class.getClassLoader());
        mCells = cells != null ? Collections.unmodifiableList(cells) : null;
        mPlace = ParcelHelper.readNullableParcelable(in, Place.class.getClassLoader());
        List<UserPointer> with = ParcelHelper.readParcelableList(in, UserPointer.class.getClassLoader());
        mWith = with != null ? Collections.unmodifiableList(with) : null;
    }

    public String getId() {
        return mId;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getFromId() {
        return mFromId;
    }

    public String getMessage() {
        return mMessage;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public long getModified() {
        return mModified;
    }

    public String getIcon() {
        return mIcon;
    }

    @JsonSerialize(using = UriSerializer.class)
    public Uri getUrl() {
        return mUrl;
    }

    /**
     * Returns the read-only view or null; calling add or remove on a non-null result throws
     * UnsupportedOperationException.
     */
    public List<String> getImages() {
        return mImages;
    }

    public List<Tag> getTags() {
        return mTags;
    }

    public boolean isCanFollow() {
        return mCanFollow;
    }

    public boolean isPush() {
        return mPush;
    }

    public List<UserPointer> getWith() {
        return mWith;
    }

    public LikesHeader getLikesHeader() {
        return mLikesHeader;
    }

    /**
     * The new header must be non-null, because writeToParcel calls getCount and isUserLiked on it.
     */
    public void setLikesHeader(LikesHeader likesHeader) {
        mLikesHeader = likesHeader;
    }

    public CountingHeader getCommentsHeader() {
        return mCommentsHeader;
    }

    /**
     * Same non-null requirement as setLikesHeader, since writeToParcel calls getCount on this
     * header.
     */
    public void setCommentsHeader(CountingHeader commentsHeader) {
        mCommentsHeader = commentsHeader;
    }

    /**
     * Writes in the order the Parcel constructor reads. Each list goes through the ParcelHelper
     * writer that matches its reader (string list for images, parcelable list for the others), and
     * flags are passed on to nested parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, mId);
        ParcelHelper.writeNullable(dest, mParentId);
        ParcelHelper.writeNullable(dest, mFromId);
        ParcelHelper.writeNullable(dest, mMessage);
        dest.writeLong(mTimestamp);
        dest.writeLong(mModified);
        ParcelHelper.writeNullable(dest, mIcon);
        ParcelHelper.writeNullable(dest, mUrl, flags);
        ParcelHelper.write(dest, mCanFollow);
        ParcelHelper.write(dest, mPush);
        dest.writeInt(mLikesHeader.getCount());
        ParcelHelper.write(dest, mLikesHeader.isUserLiked());
        dest.writeInt(mCommentsHeader.getCount());
        ParcelHelper.writeStringList(dest, mImages);
        ParcelHelper.writeParcelableList(dest, mTags, flags);
        ParcelHelper.writeParcelableList(dest, mCells, flags);
        ParcelHelper.writeNullable(dest, mPlace, flags);
        ParcelHelper.writeParcelableList(dest, mWith, flags);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; createFromParcel
     * delegates to the protected Parcel constructor, and newArray supplies typed arrays.
     */
    public static final Parcelable.Creator<NewsFeed> CREATOR = new Parcelable.Creator<NewsFeed>() {
        @Override
        public NewsFeed createFromParcel(Parcel in) {
            return new NewsFeed(in);
        }

        @Override
        public NewsFeed[] newArray(int size) {
            return new NewsFeed[size];
        }
    };

    @Override
    public String toString() {
        // Builds a debug string covering every field, including cells and place, which have no
        // getters; the message text is included unchanged.
        return "NewsFeed{" +
                "mId='" + mId + '\'' +
                ", mParentId='" + mParentId + '\'' +
                ", mFromId='" + mFromId + '\'' +
                ", mMessage='" + mMessage + '\'' +
                ", mTimestamp=" + mTimestamp +
                ", mModified=" + mModified +
                ", mIcon='" + mIcon + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mImages=" + mImages +
                ", mTags=" + mTags +
                ", mCanFollow=" + mCanFollow +
                ", mPush=" + mPush +
                ", mLikesHeader=" + mLikesHeader +
                ", mCommentsHeader=" + mCommentsHeader +
                ", mCells=" + mCells +
                ", mPlace=" + mPlace +
                ", mWith=" + mWith +
                '}';
    }

    /**
     * A specific subclass for likes, because it includes additionally the
     * userLiked flag.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LikesHeader extends CountingHeader {
        /**
         * Stored next to the inherited count. setUserLiked changes only this flag, so a caller
         * that flips it must also update the count if the two are meant to agree.
         */
        @JsonProperty("userLiked")
        private boolean mUserLiked;

        public LikesHeader(@JsonProperty("count") int count,
                           @JsonProperty("userLiked") boolean userLiked) {
            // The count is held by CountingHeader; this subclass stores only the flag.
            super(count);
            mUserLiked = userLiked;
        }

        public boolean isUserLiked() {
            return mUserLiked;
        }

        public void setUserLiked(boolean userLiked) {
            mUserLiked = userLiked;
        }
    }
}
