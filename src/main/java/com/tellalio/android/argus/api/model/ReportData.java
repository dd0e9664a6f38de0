/*
 * Holds one report entry that is parsed by Jackson from JSON, passed between components as a
 * Parcelable and sorted through its Comparable order. Jackson fills the fields directly through
 * the no-argument constructor and the field annotations. birthday is parsed by UserProfile's
 * birthday deserializer. The Parcel constructor and writeToParcel move the ten fields in one fixed
 * order through ParcelHelper. compareTo orders reports by the month of their start date and then
 * by creation time, both descending.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportData implements Serializable, Parcelable, Comparable<ReportData> {

    @JsonProperty("id")
    private String id;

    /**
     * from, to and created are boxed Longs, so a missing key leaves them null. Their long getters
     * unbox them and throw NullPointerException when the value is null.
     */
    @JsonProperty("fromDate")
    private Long from;

    @JsonProperty("toDate")
    private Long to;

    @JsonProperty("created")
    private Long created;

    @JsonProperty("name")
    private String name;

    @JsonProperty("birthday")
    @JsonDeserialize(using = UserProfile.UserProfileBirthdayDateDeserializer.class)
    private Date birthday;

    @JsonProperty("shareLink")
    private String shareLink;

    @JsonProperty("email")
    private String email;

    /**
     * Kept as the raw integer code and converted only when getStatus is called.
     */
    @JsonProperty("status")
    private int status;

    @JsonProperty("gender")
    private Gender gender;

    /*
     * Is default constructor needed for Jackson
     */
    public ReportData() {

    }

    public String getEmail() {
        return email;
    }

    public long getFrom() {
        return from;
    }

    public Gender getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getShareLink() {
        return shareLink;
    }

    @JsonIgnore
    public ReportStatus getStatus() {
        // Converts the stored code on each call: 0 gives AVAILABLE, 1 gives PROCESSING, and any
        // other code gives UNKNOWN.
        return ReportStatus.fromInt(status);
    }

    public long getTo() {
        return to;
    }

    public long getCreated() {
        return created;
    }

    public static final Parcelable.Creator<ReportData> CREATOR = new Parcelable.Creator<ReportData>() {
        public ReportData createFromParcel(Parcel in) {
            return new ReportData(in);
        }

        public ReportData[] newArray(int size) {
            return new ReportData[size];
        }
    };

    public ReportData(Parcel in) {
        // Reads the ten fields in the exact order writeToParcel writes them; a change to one
        // method must be mirrored in the other.
        id = ParcelHelper.readNullableString(in);
        from = ParcelHelper.readNullableLong(in);
        to = ParcelHelper.readNullableLong(in);
        created = ParcelHelper.readNullableLong(in);
        name = ParcelHelper.readNullableString(in);
        birthday = ParcelHelper.readNullableDate(in);
        shareLink = ParcelHelper.readNullableString(in);
        email = ParcelHelper.readNullableString(in);
        status = ParcelHelper.readNullableInteger(in);
        gender = ParcelHelper.readNullableParcelable(in,
                Gender.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, id);
        ParcelHelper.writeNullable(dest, from);
        ParcelHelper.writeNullable(dest, to);
        ParcelHelper.writeNullable(dest, created);
        ParcelHelper.writeNullable(dest, name);
        ParcelHelper.writeNullable(dest, birthday);
        ParcelHelper.writeNullable(dest, shareLink);
        ParcelHelper.writeNullable(dest, email);
        ParcelHelper.writeNullable(dest, status);
        ParcelHelper.writeNullable(dest, gender);
    }

    @Override
    public int compareTo(ReportData another) {
        // Compares the MonthAndYear of the two from dates with the arguments swapped, which
        // reverses MonthAndYear's own ordering. On a tie, newer created values sort first. For two
        // reports in the same month created at 100 and 200, the one created at 100 gets
        // Long.compare(200, 100) = 1, so the one created at 200 sorts ahead. from and created must
        // be non-null on both reports, or unboxing throws.
        MonthAndYear my = new MonthAndYear(getFrom());
        MonthAndYear other = new MonthAndYear(another.getFrom());
        int res = other.compareTo(my);
        if (res == 0) {
            return Long.compare(another.getCreated(), getCreated());
        }
        return res;
    }
}
