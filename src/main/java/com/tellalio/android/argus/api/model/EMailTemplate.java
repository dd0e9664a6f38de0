package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.text.Html;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The EMailTemplate model object class
 */
public class EMailTemplate extends AbstractAPIObject {

    /**
     * Creator object used to create an EMailTemplate from a Parcel
     */
    public static final Creator<EMailTemplate> CREATOR = new Creator<EMailTemplate>() {
        @Override
        public EMailTemplate createFromParcel(Parcel source) {
            return new EMailTemplate(source);
        }

        @Override
        public EMailTemplate[] newArray(int size) {
            return new EMailTemplate[size];
        }
    };

    @JsonProperty("subject")
    private final String mSubject;

    @JsonProperty("body")
    private final String mBodyHtml;

    /**
     * Derived from mBodyHtml and ignored by Jackson, so it is never serialized; both constructors
     * rebuild it.
     */
    @JsonIgnore
    private final CharSequence mBody;

    /**
     * Returns initialised EMailTemplate from json string.
     *
     * @param body html body text
     * @param subject string subject text
     */
    @JsonCreator
    public EMailTemplate(@JsonProperty("body") String body, @JsonProperty("subject") String subject) {
        // The parameter order is body then subject, which is the reverse of the field and parcel
        // order.
        mSubject = subject;
        mBodyHtml = body;
        // Parses the HTML into displayable styled text. A null body stays null instead of being
        // passed to the parser.
        mBody = mBodyHtml != null ? Html.fromHtml(mBodyHtml): null;
    }

    /**
     * Returns initialised EMailTemplate from parcel object.
     *
     * @param in parcel object
     */
    protected EMailTemplate(Parcel in) {

        // Only subject and HTML body are read, in the same order writeToParcel writes them.
        mSubject = ParcelHelper.readNullableString(in);
        mBodyHtml = ParcelHelper.readNullableString(in);
        // The styled body is rebuilt from the HTML here just as in the JSON constructor, because
        // it is not carried in the Parcel.
        mBody = mBodyHtml != null ? Html.fromHtml(mBodyHtml): null;
    }

    /**
     * @return Text to be displayed as body in html format.
     */
    @JsonProperty("body")
    public String getBodyHtml() {
        return mBodyHtml;
    }

    /**
     * @return Text to be displayed as body.
     */
    @JsonIgnore
    public CharSequence getBody() {
        return mBody;
    }

    /**
     * @return Text to be displayed for email subject.
     */
    @JsonProperty("subject")
    public String getSubject() {
        return mSubject;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the HTML source is written; mBody is derived and rebuilt on read.
        ParcelHelper.writeNullable(out, mSubject);
        ParcelHelper.writeNullable(out, mBodyHtml);

    }
}
