/*
 * Collects the social details of a check-in (note, image URI, place, privacy, tagged users and
 * tags) so they can be passed around as a Parcelable and later applied to a MutableCheckIn. A
 * bundle can start empty, be seeded from an existing ICheckIn, or be restored from a Parcel, and
 * the setters can change it in between. addCheckInSocialData then copies the fields onto a
 * MutableCheckIn. It trims the note, and it turns the image URI into a "photos" property or
 * removes that property. The list getters return new ArrayList copies, so callers cannot change
 * the bundle's lists through them.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * POJO class that is used for param passing
 */
public class CheckInSocialDataBundle implements Parcelable {

    public static final String KEY = "CHECKIN_SOCIAL_DATA_KEY";

    private String note;
    private Uri imageUri;
    private Place place;
	/**
	 * Starts at the Privacy default, so an empty bundle still has a defined privacy value.
	 */
	private int privacy = Privacy.DEFAULT_VALUE.getIntValue();


    /**
     * Starts as an empty list rather than null, but the setters and the ICheckIn constructor may
     * still store null here, and the getters handle that case.
     */
    private List<UserPointer> taggedUsers = Collections.emptyList();

    private List<String> serverTags = Collections.emptyList();
    
    public CheckInSocialDataBundle() {
	}
    
    /**
     * A null photo URI from the check-in leaves imageUri null instead of being parsed. A null
     * privacy falls back to the default value.
     */
    public CheckInSocialDataBundle(ICheckIn oldCheckIn) {
        note = oldCheckIn.getNote();
        String photoUri = APIObjectUtils.getPhotoUri(oldCheckIn);
        imageUri = photoUri == null ? null : Uri.parse(photoUri);
        taggedUsers = oldCheckIn.getWith();
        privacy = oldCheckIn.getPrivacy() == null ? Privacy.DEFAULT_VALUE.getIntValue() : oldCheckIn.getPrivacy().intValue();
        serverTags = oldCheckIn.getTags();
        place = oldCheckIn.getPlace();
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: note, image URI, privacy,
     * tagged users, tags, place.
     */
    protected CheckInSocialDataBundle(Parcel parcel) {
        note = parcel.readString();
        imageUri = ParcelHelper.readNullableParcelable(parcel,Uri.class.getClassLoader());
        privacy = parcel.readInt();
        taggedUsers= ParcelHelper.readParcelableList(parcel,UserPointer.class.getClassLoader());
        serverTags = ParcelHelper.readStringList(parcel);
        place = ParcelHelper.readNullableParcelable(parcel,Place.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(note);
        // The URI and the place go through the nullable helpers, while note and privacy use plain
        // writeString and writeInt, and the Parcel constructor mirrors each call.
        ParcelHelper.writeNullable(parcel,imageUri,i);
        parcel.writeInt(privacy);
        ParcelHelper.writeParcelableList(parcel,taggedUsers,i);
        ParcelHelper.writeStringList(parcel, serverTags);
        ParcelHelper.writeNullable(parcel,place,i);
    }

    public static final Parcelable.Creator<CheckInSocialDataBundle> CREATOR = new Parcelable.Creator<CheckInSocialDataBundle>() {
        @Override
        public CheckInSocialDataBundle createFromParcel(Parcel source) {
            return new CheckInSocialDataBundle(source);
        }

        @Override
        public CheckInSocialDataBundle[] newArray(int size) {
            return new CheckInSocialDataBundle[size];
        }
    };
  
    
    /**
     * Passes each field to the check-in's setters, null values included, so the bundle's state
     * replaces what those setters hold.
     */
    public void addCheckInSocialData(MutableCheckIn mutableCheckIn){
        // remove surrounding whitespace from the note
        mutableCheckIn.setNote(note == null? null : note.trim());
        
        // A null result removes the "photos" property instead of setting it.
        List<HashMap<String, Object>> photosJsonArray = APIObjectUtils.createPhotoJsonObject(imageUri);
        if (photosJsonArray == null) {
            mutableCheckIn.removeProperty("photos");
        }
        else {
            mutableCheckIn.setProperty("photos", (Object) photosJsonArray);
        }

        mutableCheckIn.setWith(taggedUsers);
        mutableCheckIn.setTags(serverTags);
        mutableCheckIn.setPlace(place);
        mutableCheckIn.setPrivacy(privacy);
        
    }

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	
	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

    public void setServerTags(List<String> serverTags) {
        this.serverTags = serverTags;
    }

    public void setTaggedUsers(List<UserPointer> taggedUsers) {
        this.taggedUsers = taggedUsers;
    }

	/*****************************  Getters *********************************/
	
	public String getNote() {
		return note;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public int getPrivacy() {
		return privacy;
	}

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    /**
     * Returns a new ArrayList on each call, or an empty one when the field is null, so changes
     * made by the caller do not reach the bundle.
     */
    public ArrayList<String> getServerTags() {
        return serverTags == null ? new ArrayList<String>() : new ArrayList<>(serverTags);
    }

    public ArrayList<UserPointer> getTaggedUsers() {
        return taggedUsers == null ? new ArrayList<UserPointer>() : new ArrayList<>(taggedUsers);
    }
}
