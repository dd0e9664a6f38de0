/*
 * Represents a timeline entry that links to a URL, with text and an image. Its position in time is
 * stored only as an offset within a day and is anchored to the current day each time it is read.
 * The JSON constructor turns the incoming "ts" value into that offset once. getTimeStampBase then
 * picks the start or end of today as the anchor, depending on the offset's sign, and both
 * getTimestamp and getTimestampInDays build on it. Day boundaries come from the device's default
 * time zone at the moment of each call.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Parcel;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.serializers.UriDeserializer;
import com.tellalio.android.argus.api.model.serializers.UriSerializer;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.joda.time.DateTimeZone;

/**
 * The "endts" key is skipped when reading JSON, so input that carries it still deserializes.
 */
@JsonIgnoreProperties("endts")
public class DeepLinkTimelineObject extends AbstractAPIObject implements TimelineObject{

    private static final String PROPERTY_TS = "ts";
    private static final String PROPERTY_IMAGE = "image";
    private static final String PROPERTY_TRACK_ID = "trackId";

    public static final Creator<DeepLinkTimelineObject> CREATOR = new Creator<DeepLinkTimelineObject>() {
        @Override
        public DeepLinkTimelineObject createFromParcel(Parcel in) {
            return new DeepLinkTimelineObject(in);
        }

        @Override
        public DeepLinkTimelineObject[] newArray(int size) {
            return new DeepLinkTimelineObject[size];
        }
    };

    @JsonProperty("id")
    private final String mId;

    @JsonProperty(PROPERTY_TRACK_ID)
    private final String mTrackId;

    @JsonProperty("url")
    @JsonSerialize(using = UriSerializer.class)
    @JsonDeserialize(using = UriDeserializer.class)
    private final Uri mUrl;

    @JsonProperty("text")
    private final String mText;

    @JsonProperty(PROPERTY_IMAGE)
    @JsonSerialize(using = UriSerializer.class)
    @JsonDeserialize(using = UriDeserializer.class)
    private final Uri mImage;

    @JsonProperty(PROPERTY_TS)
    private final long mRelativeTimestamp;

    /**
     * Cached day count for the anchor last passed to DateUtils. Neither cache field is parcelled,
     * serialized or part of equals.
     */
    @JsonIgnore
    private long mTimestampInDays;
    @JsonIgnore
    private Long mLastGeneratedTimestampBase;

    @JsonCreator
    public DeepLinkTimelineObject(@JsonProperty("id") String id,
                                  @JsonProperty(PROPERTY_TRACK_ID) String trackId,
                                  @JsonProperty("url") @JsonDeserialize(using = UriDeserializer.class) Uri url,
                                  @JsonProperty("text") String text,
                                  @JsonProperty(PROPERTY_IMAGE) @JsonDeserialize(using = UriDeserializer.class) Uri image,
                                  @JsonProperty(PROPERTY_TS) long relativeTimestamp) {
        // Falls back to trackId and then to "#unknown", so mId is never null; equals and hashCode
        // call methods on it without a null check.
        id = id == null ? trackId != null ? trackId : "#unknown" : id;
        this.mId = id;
        this.mTrackId = trackId;
        this.mUrl = url;
        this.mText = text;
        this.mImage = image;
        // Bounds of the current day: 00:00:00.000 and 23:59:59.999 local time.
        final long minTs = getMinBaseTimestamp();
        final long maxTs = getMaxBaseTimestamp();
        // The offset may not reach a full day in either direction: 86,400,000 minus one, which is
        // 86,399,999 ms, or its negative.
        final long minAmount = -24 * 60 * 60 * 1000 + 1;
        final long maxAmount = 24 * 60 * 60 * 1000 - 1;
        // absolute timestamps within today become offsets from midnight; result is clamped to one day
        if (minTs <= relativeTimestamp && relativeTimestamp <= maxTs) {
            relativeTimestamp -= minTs;
        }
        // Example: a ts of today's midnight plus 3,600,000 becomes 3,600,000 (01:00). A ts of
        // 5,000,000 lies outside today, so it is kept as an offset (01:23:20). A ts of 100,000,000
        // is clamped to 86,399,999, and an absolute timestamp from another day is clamped to that
        // same upper bound.
        relativeTimestamp = Math.min(maxAmount, relativeTimestamp);
        relativeTimestamp = Math.max(minAmount, relativeTimestamp);
        this.mRelativeTimestamp = relativeTimestamp;
    }

    /**
     * Reads fields in the order writeToParcel writes them. mId uses plain writeString and
     * readString because the JSON constructor never leaves it null.
     */
    protected DeepLinkTimelineObject(Parcel in) {
        mId = in.readString();
        mTrackId = ParcelHelper.readNullableString(in);
        mUrl = ParcelHelper.readNullableParcelable(in, DeepLinkTimelineObject.class.getClassLoader());
        mText = ParcelHelper.readNullableString(in);
        mImage = ParcelHelper.readNullableParcelable(in, DeepLinkTimelineObject.class.getClassLoader());
        mRelativeTimestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        ParcelHelper.writeNullable(dest, mTrackId);
        ParcelHelper.writeNullable(dest, mUrl, flags);
        ParcelHelper.writeNullable(dest, mText);
        ParcelHelper.writeNullable(dest, mImage, flags);
        dest.writeLong(mRelativeTimestamp);
    }

    @Override
    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty(PROPERTY_IMAGE)
    @JsonSerialize(using = UriSerializer.class)
    public Uri getImage() {
        return mImage;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }

    @JsonProperty("url")
    @JsonSerialize(using = UriSerializer.class)
    public Uri getUrl() {
        return mUrl;
    }

    /**
     * No check-ins are attached; both methods return null, not an empty list.
     */
    @Override
    public ICheckIn getAssociatedCheckIn() {
        return null;
    }

    @Override
    public List<ICheckIn> getAssociatedCheckIns() {
        return null;
    }

    @Override
    public int getFactoryId() {
        return R.id.dummy_hexagon_view_factory;
    }

    /**
     * Recomputes the day count only when the anchor differs from the last one used, so repeated
     * calls within the same day reuse the cached value. The cast selects the DateTimeZone overload
     * for the null argument.
     */
    @Override
    @JsonIgnore
    public long getTimestampInDays() {
        long timestamp = getTimeStampBase();
        if (mLastGeneratedTimestampBase == null || mLastGeneratedTimestampBase != timestamp) {
            mLastGeneratedTimestampBase = timestamp;
            mTimestampInDays = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(mLastGeneratedTimestampBase, (DateTimeZone) null);
        }
        return mTimestampInDays;
    }

    @JsonIgnore
    @Override
    public long getTimestamp() {
        // Example: an offset of -60,000 anchored at today's 23:59:59.999 gives 23:58:59.999 today,
        // and an offset of 3,600,000 anchored at midnight gives 01:00 today.
        return getTimeStampBase() + mRelativeTimestamp;
    }

    @JsonIgnore
    private long getTimeStampBase() {
        // Negative offsets count back from the end of today; zero and positive offsets count
        // forward from its start.
        if (mRelativeTimestamp < 0) {
            return getMaxBaseTimestamp();
        } else {
            return getMinBaseTimestamp();
        }
    }

    private long getMaxBaseTimestamp() {
        // Starts from the current time in the default time zone, so the result moves forward at
        // each local midnight.
        final Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    private long getMinBaseTimestamp() {
        final Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @JsonIgnore
    @Override
    public String getType() {
        return "com.cyvoria.glucosebuddyfree:internal";
    }

    @JsonIgnore
    @Override
    public String getSubtype() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Compares the six stored fields and leaves out the cached day fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeepLinkTimelineObject)) return false;

        DeepLinkTimelineObject that = (DeepLinkTimelineObject) o;

        if (mRelativeTimestamp != that.mRelativeTimestamp) return false;
        if (!mId.equals(that.mId)) return false;
        if (mImage != null ? !mImage.equals(that.mImage) : that.mImage != null) return false;
        if (mText != null ? !mText.equals(that.mText) : that.mText != null) return false;
        if (mTrackId != null ? !mTrackId.equals(that.mTrackId) : that.mTrackId != null) return false;
        if (mUrl != null ? !mUrl.equals(that.mUrl) : that.mUrl != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mId.hashCode();
        result = 31 * result + (mTrackId != null ? mTrackId.hashCode() : 0);
        result = 31 * result + (mImage != null ? mImage.hashCode() : 0);
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        result = 31 * result + (mText != null ? mText.hashCode() : 0);
        // Folds the 64-bit offset into an int by XOR-ing its upper and lower halves.
        result = 31 * result + (int) (mRelativeTimestamp ^ (mRelativeTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{ ");
        sb.append("id='").append(mId).append('\'');
        sb.append(", trackId='").append(mTrackId).append('\'');
        sb.append(", image=").append(mImage);
        sb.append(", url=").append(mUrl);
        sb.append(", text='").append(mText).append('\'');
        sb.append(", relativeTimestamp=").append(mRelativeTimestamp);
        sb.append(" }");
        return sb.toString();
    }
}
