/*
 * Holds one blog page entry, with id, permalink list, title list and thumbnail image, built by
 * Jackson through the annotated constructor and carried between Android components as a
 * Parcelable. The title is a list of strings, not a single string. Unknown JSON keys go to the
 * inherited any-setter, which drops them. Parcel writing and reading share one fixed order: id,
 * permalinks, title, thumbnail.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * New Feed Object. 
 */
public class BlogPage extends AbstractAPIObject
{
    @JsonProperty("id")
    private String mId;

    @JsonProperty("permalinks")
    private List<String> mPermaLinks;

    @JsonProperty("title")
    private List<String> mTitle;

    @JsonProperty("thumbnailImage")
    private String mThumbnailImage;

    @JsonCreator
    public BlogPage(@JsonProperty("id") String id,
                    @JsonProperty("permalinks") List<String> permalinks,
                    @JsonProperty("title") List<String> title,
                    @JsonProperty("thumbnailImage") String thumbnailImage)
    {
        mId = id;
        mPermaLinks = permalinks;
        mTitle = title;
        mThumbnailImage = thumbnailImage;
    }

    public String getId() {
        return mId;
    }

    public List<String> getPermaLinks() {
        return mPermaLinks;
    }

    public List<String> getTitle() {
        return mTitle;
    }

    public String getThumbnailImage() {
        return mThumbnailImage;
    }

    /**
     * Must read in the same sequence writeToParcel writes; the two string lists go through
     * ParcelHelper's list helpers rather than the nullable string ones.
     */
    protected BlogPage(Parcel in)
    {
        mId = ParcelHelper.readNullableString(in);
        mPermaLinks = ParcelHelper.readStringList(in);
        mTitle = ParcelHelper.readStringList(in);
        mThumbnailImage = ParcelHelper.readNullableString(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        ParcelHelper.writeNullable(dest, mId);
        ParcelHelper.writeStringList(dest, mPermaLinks);
        ParcelHelper.writeStringList(dest, mTitle);
        ParcelHelper.writeNullable(dest, mThumbnailImage);
    }

    public static final Parcelable.Creator<BlogPage> CREATOR = new Parcelable.Creator<BlogPage>() {
        @Override
        public BlogPage createFromParcel(Parcel in)
        {
            return new BlogPage(in);
        }

        @Override
        public BlogPage[] newArray(int size)
        {
            return new BlogPage[size];
        }
    };

    /**
     * Builds a debug string from all four fields; the lists print through their own toString.
     */
    @Override
    public String toString()
    {
        return "NewsFeed{" +
                "mId='" + mId + '\'' +
                "mId='" + mPermaLinks + '\'' +
                "mId='" + mTitle + '\'' +
                "mThumbnailImage='" + mThumbnailImage + '\'' +
                '}';
    }
}
