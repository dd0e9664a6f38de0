/*
 * Jackson fills id and text through the field annotations and skips unknown JSON fields.
 * Parcelable carries the option between screens, together with its selected flag. The Parcel
 * constructor and writeToParcel must keep one order: id, text, then a selected byte.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One answer a questionnaire question offers: its id (sent back in the answer) and the text shown.
 * Whether the user picked it is kept on screen only, never read from or written to JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlucoseQuestionOption implements Parcelable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("text")
    private String text;

    /**
     * The ignore annotations sit on the field and on both accessors, so Jackson neither reads nor
     * writes the flag under either name.
     */
    @JsonIgnore
    public boolean selected;

    /**
     * Jackson calls this no-argument constructor, then sets the private fields through their
     * annotations.
     */
    public GlucoseQuestionOption() {
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them; changing one order
     * without the other mixes up the values.
     */
    protected GlucoseQuestionOption(Parcel in) {
        id = in.readString();
        text = in.readString();
        // The flag travels as one byte: 1 for true and 0 for false, and any non-zero byte reads as
        // true.
        selected = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    @JsonIgnore
    public boolean isSelected() {
        return selected;
    }

    @JsonIgnore
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild options from a Parcel, including
     * arrays of them through newArray.
     */
    public static final Parcelable.Creator<GlucoseQuestionOption> CREATOR = new Parcelable.Creator<GlucoseQuestionOption>() {
        @Override
        public GlucoseQuestionOption createFromParcel(Parcel in) {
            return new GlucoseQuestionOption(in);
        }

        @Override
        public GlucoseQuestionOption[] newArray(int size) {
            return new GlucoseQuestionOption[size];
        }
    };

    @Override
    public String toString() {
        return "GlucoseQuestionOption{id='" + id + "', text='" + text + "', selected=" + selected + '}';
    }
}
