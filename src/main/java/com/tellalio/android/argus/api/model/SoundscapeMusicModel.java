/*
 * Wraps the list of soundscape tracks under the JSON key "soundscapes", which is deserialized as
 * an ArrayList of SoundscapeMusicData. Both constructors wrap the incoming list in an unmodifiable
 * view, so holders of getData cannot add or remove entries. A null list stays null. The list goes
 * into and out of a parcel through ParcelHelper, using the track class's loader to rebuild each
 * element.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POJO for receiving soundscape music
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class SoundscapeMusicModel extends AbstractAPIObject {
    /**
     * Tells Jackson to build a concrete ArrayList and to type each element as SoundscapeMusicData,
     * instead of leaving the elements as generic maps.
     */
    @JsonProperty( "soundscapes" )
    @JsonDeserialize( as = ArrayList.class, contentAs = SoundscapeMusicData.class )
    private List< SoundscapeMusicData > mData;

    @JsonCreator
    public SoundscapeMusicModel(@JsonProperty( "soundscapes" )
                   @JsonDeserialize( as = ArrayList.class, contentAs = SoundscapeMusicData.class )List< SoundscapeMusicData > pData)
    {
        // unmodifiableList wraps pData without copying it. Later changes made through the original
        // list reference still show through this view.
        this.mData = (pData != null) ? Collections.unmodifiableList( pData ) : null;
    }

    protected SoundscapeMusicModel(Parcel in) {
        // The class loader lets the parcel create SoundscapeMusicData elements while it reads the
        // list back.
        List<SoundscapeMusicData> list = ParcelHelper.readParcelableList(in, SoundscapeMusicData.class.getClassLoader());

        this.mData = (list != null) ? Collections.unmodifiableList( list) : null;
    }

    public static final Parcelable.Creator<SoundscapeMusicModel> CREATOR = new Parcelable.Creator<SoundscapeMusicModel>() {
        @Override
        public SoundscapeMusicModel createFromParcel(Parcel in) {
            return new SoundscapeMusicModel(in);
        }

        @Override
        public SoundscapeMusicModel[] newArray(int size) {
            return new SoundscapeMusicModel[size];
        }
    };

    @JsonProperty( "soundscapes" )
    public List< SoundscapeMusicData > getData() {
        return this.mData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list with the caller's flags passed on to each element, and
        // readParcelableList in the parcel constructor reads it back.
        ParcelHelper.writeParcelableList(dest, this.mData, flags);
    }
}
