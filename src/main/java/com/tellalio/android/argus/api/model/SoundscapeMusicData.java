/*
 * Describes one soundscape track with a title, caption, icon name and audio file name. It is
 * mapped from JSON, ignoring unknown keys, and passed between components as a Parcelable. getImage
 * turns the icon name into a full address by prefixing a fixed base URL. fileExists checks local
 * storage for the audio file under the directory that FileUtils reports. Parcel reading and
 * writing both use the order title, caption, icon, audio.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;

/**
 * POJO class for a soundscape track
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SoundscapeMusicData extends AbstractAPIObject {
    /**
     * This base is joined directly to the icon name in getImage. It ends in a slash, so no
     * separator is added between the two.
     */
    public static final String SOUNDSCAPES_URL = "http://cdn.soundscapes.example/cdn/sleeptime-soundscapes/";

    @JsonProperty("title")
    private String mTitle;

    @JsonProperty("caption")
    private String mCaption;

    @JsonProperty("icon")
    private String mIcon;

    @JsonProperty("audio")
    private String mAudio;

    @JsonProperty("title")
    public String getTitle()
    {
        return this.mTitle;
    }

    public void setTitle (String pTitle){
        this.mTitle = pTitle;
    }

    @JsonProperty("caption")
    public String getCaption()
    {
        return this.mCaption;
    }

    public void setCaption (String pCaption){
        this.mCaption = pCaption;
    }

    @JsonProperty("icon")
    public String getIcon()
    {
        return this.mIcon;
    }

    public void setIcon (String pIcon){
        this.mIcon = pIcon;
    }

    @JsonProperty("audio")
    public String getAudio()
    {
        return this.mAudio;
    }

    public void setAudio (String pAudio){
        this.mAudio = pAudio;
    }

    /**
     * Jackson uses this constructor. Any of the four keys missing from the JSON leaves its field
     * null.
     */
    @JsonCreator
    public SoundscapeMusicData(
            @JsonProperty("title")String pTitle
            ,@JsonProperty("caption")String pCaption
            ,@JsonProperty("icon")String pIcon
            ,@JsonProperty("audio")String pAudio
    ){
        this.mTitle = pTitle;
        this.mCaption = pCaption;
        this.mIcon = pIcon;
        this.mAudio = pAudio;
    }

    protected SoundscapeMusicData(Parcel in) {
        // The read order title, caption, icon, audio must match writeToParcel, or the values shift
        // into the wrong fields.
        this.mTitle = ParcelHelper.readNullableString(in);
        this.mCaption = ParcelHelper.readNullableString(in);
        this.mIcon = ParcelHelper.readNullableString(in);
        this.mAudio = ParcelHelper.readNullableString(in);
    }

    /**
     * Android finds this creator by name to rebuild tracks through the protected constructor.
     */
    public static final Parcelable.Creator<SoundscapeMusicData> CREATOR = new Parcelable.Creator<SoundscapeMusicData>() {
        @Override
        public SoundscapeMusicData createFromParcel(Parcel in) {
            return new SoundscapeMusicData(in);
        }

        @Override
        public SoundscapeMusicData[] newArray(int size) {
            return new SoundscapeMusicData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, this.mTitle);
        ParcelHelper.writeNullable(dest, this.mCaption);
        ParcelHelper.writeNullable(dest, this.mIcon);
        ParcelHelper.writeNullable(dest, this.mAudio);
    }

    public String getImage() {
        // This is plain string concatenation. An icon of "rain.png" gives the base followed by
        // "rain.png", and a null icon gives the base followed by "null".
        return SOUNDSCAPES_URL + getIcon();
    }

    public boolean fileExists() {
        // The directory comes from FileUtils, and the file name is the audio value. The result
        // reflects only whether that file exists at the moment of the call.
        String pathName = FileUtils.getSTAudioPath();

        File file = new File(pathName, getAudio());

        return file.exists();
    }
}
