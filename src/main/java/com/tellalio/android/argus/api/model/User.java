/*
 * Models an API user that Jackson reads and writes, ignoring unknown JSON properties and using
 * custom Uri serializers for the picture and background links. The same object also round-trips
 * through an Android Parcel. The JSON constructor swaps a missing gender or missing counters for
 * defaults, so later code, writeToParcel included, can call methods on them directly. User(Parcel)
 * and writeToParcel must keep the same field order. The sized image getters rewrite a trailing
 * "=s0" on the stored links.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tellalio.android.argus.api.model.serializers.UriDeserializer;
import com.tellalio.android.argus.api.model.serializers.UriSerializer;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * This class represents a user from our api. The parameters for the constructor
 * are extremely similar to the fields available for the user class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends AbstractAPIObject {
    /**
     * Rebuilds a User through the private Parcel constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    @JsonProperty("id")
    private String id;
    @JsonProperty("picture")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    private Uri pictureUri;
    @JsonProperty("background")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    private Uri backgroundUri;
    @JsonProperty("first_name")
    private String firstName;
    @JsonProperty("name")
    private String name;
    @JsonProperty("about")
    private String about;
    @JsonProperty("gender")
    private Gender gender;
    @JsonProperty("following")
    private CountingHeader following;
    @JsonProperty("followers")
    private CountingHeader followers;
    @JsonProperty("friends")
    private CountingHeader friends;
    @JsonProperty("isFollowing")
    private boolean isFollowing;
    @JsonProperty("isFriend")
    private boolean isFriend;
    @JsonProperty("incomingFriendRequest")
    private String incomingFriendRequest;
    @JsonProperty("outgoingFriendRequest")
    private String outgoingFriendRequest;
    @JsonProperty("username")
    private String username;
    @JsonProperty("created")
    private Long created;
    @JsonProperty("premium")
    private Boolean premium;

    /**
     * Jackson builds each user through this constructor. A property missing from the JSON arrives
     * as null for object parameters and false for the two primitive booleans.
     */
    @JsonCreator
    public User(@JsonProperty("id") String id,
				@JsonProperty("picture") @JsonSerialize(using = UriSerializer.class) Uri pictureUri,
				@JsonProperty("background") @JsonSerialize(using = UriSerializer.class) Uri backgroundUri,
				@JsonProperty("first_name") String firstName,
				@JsonProperty("name") String name,
				@JsonProperty("about") String about,
				@JsonProperty("gender") Gender gender,
				@JsonProperty("following") CountingHeader following,
				@JsonProperty("followers") CountingHeader followers,
				@JsonProperty("friends") CountingHeader friends,
				@JsonProperty("isFollowing") boolean isFollowing,
				@JsonProperty("isFriend") boolean isFriend,
				@JsonProperty("incomingFriendRequest") String incomingFriendRequest,
				@JsonProperty("outgoingFriendRequest") String outgoingFriendRequest,
				@JsonProperty("username") String username,
			    @JsonProperty("created") Long created,
				@JsonProperty("premium") Boolean premium) {
        this.id = id;
        this.pictureUri = pictureUri;
        this.backgroundUri = backgroundUri;
        this.firstName = firstName;
        this.name = name;
        this.about = about;
        // A missing gender becomes Gender.UNKNOWN and missing counters become CountingHeader(0).
        // Together with the Parcel constructor, this keeps the counters non-null for their getters
        // and for writeToParcel.
        this.gender = gender != null ? gender : Gender.UNKNOWN;
        this.following = following != null ? following : new CountingHeader(0);
        this.followers = followers != null ? followers : new CountingHeader(0);
        this.friends = friends != null ? friends : new CountingHeader(0);
        this.isFollowing = isFollowing;
        this.isFriend = isFriend;
        this.incomingFriendRequest = incomingFriendRequest;
        this.outgoingFriendRequest = outgoingFriendRequest;
        this.username = username;
        this.created = created;
		// When the JSON omits premium, the field keeps its default of null, so callers of
		// getPremium must handle null.
		if(premium != null) {
			this.premium = premium;
		}
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method must be mirrored in the other, or every later field is misread.
     */
    private User(Parcel in) {
        this.id = ParcelHelper.readNullableString(in);
        this.pictureUri = (Uri) ParcelHelper.readNullableParcelable(in, getClass().getClassLoader());
        this.backgroundUri = (Uri) ParcelHelper.readNullableParcelable(in, getClass().getClassLoader());
        this.firstName = ParcelHelper.readNullableString(in);
        this.name = ParcelHelper.readNullableString(in);
        this.about = ParcelHelper.readNullableString(in);
        // valueOf parses the string that writeToParcel builds from gender.toString(). The two must
        // agree, or this throws IllegalArgumentException.
        this.gender = Gender.valueOf(in.readString());
        // Only the count of each counter travels in the parcel, so each CountingHeader is rebuilt
        // from its int.
        this.following = new CountingHeader(in.readInt());
        this.followers = new CountingHeader(in.readInt());
        this.friends = new CountingHeader(in.readInt());
        this.isFollowing = ParcelHelper.readBoolean(in);
        this.isFriend = ParcelHelper.readBoolean(in);
        this.incomingFriendRequest = ParcelHelper.readNullableString(in);
        this.outgoingFriendRequest = ParcelHelper.readNullableString(in);
        this.username = ParcelHelper.readNullableString(in);
        this.created =  ParcelHelper.readNullableLong(in);
		this.premium =  ParcelHelper.readNullableBoolean(in);
    }

    public String getId() {
        return id;
    }

    public Uri getPictureUri() {
        return pictureUri;
    }

    public Uri getBackgroundUri() {
        return backgroundUri;
    }

    @JsonIgnore
    public Uri getPictureUri(int size) {
        Uri uri = getPictureUri();
        if (uri != null) {
            String imageUriString = uri.toString();
            if (imageUriString.endsWith("=s0") && size > 0) {
                imageUriString = imageUriString.substring(0, imageUriString.length() - 1) + String.valueOf(size);
            }
            return Uri.parse(imageUriString);
        }
        return null;
    }

    @JsonIgnore
    public Uri getBackgroundUri(int size) {
        Uri uri = getBackgroundUri();
        if (uri != null) {
            String imageUriString = uri.toString();
            if (imageUriString.endsWith("=s0") && size > 0) {
                imageUriString = imageUriString.substring(0, imageUriString.length() - 1) + String.valueOf(size);
            }
            return Uri.parse(imageUriString);
        }
        return null;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }

    public Gender getGender() {
        return gender;
    }

    public CountingHeader getFollowing() {
        return following;
    }

    public CountingHeader getFollowers() {
        return followers;
    }

    public CountingHeader getFriends() {
        return friends;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public boolean isOutgoingFriendRequest() {
        // True for any non-null, non-empty request string; its content is not inspected.
        return !TextUtils.isEmpty(outgoingFriendRequest);
    }

    public String getOutgoingFriendRequest() {
        return outgoingFriendRequest;
    }

    public boolean isIncomingFriendRequest() {
        // Uses the same non-empty test as isOutgoingFriendRequest, applied to the incoming request
        // string.
        return !TextUtils.isEmpty(incomingFriendRequest);
    }

    public String getIncomingFriendRequest() {
        return incomingFriendRequest;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

	public Boolean getPremium() {
		return premium;
	}

	public void setPremium(Boolean premium) {
		this.premium = premium;
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of writes below fixes the parcel layout that User(Parcel) reads.
        ParcelHelper.writeNullable(dest, id);
        ParcelHelper.writeNullable(dest, pictureUri, flags);
        ParcelHelper.writeNullable(dest, backgroundUri, flags);
        ParcelHelper.writeNullable(dest, firstName);
        ParcelHelper.writeNullable(dest, name);
        ParcelHelper.writeNullable(dest, about);
        // A null gender is written as UNKNOWN, so the reader's valueOf always receives a string.
        dest.writeString((gender != null ? gender : Gender.UNKNOWN).toString());
        // No null check is made here; both constructors always set the three counters.
        dest.writeInt(following.getCount());
        dest.writeInt(followers.getCount());
        dest.writeInt(friends.getCount());
        ParcelHelper.write(dest, isFollowing);
        ParcelHelper.write(dest, isFriend);
        ParcelHelper.writeNullable(dest, incomingFriendRequest);
        ParcelHelper.writeNullable(dest, outgoingFriendRequest);
        ParcelHelper.writeNullable(dest, username);
        ParcelHelper.writeNullable(dest,created);
		ParcelHelper.writeNullable(dest,premium);
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", pictureUri='" + pictureUri + '\'' +
                ", backgroundUri='" + backgroundUri + '\'' +
                ", firstName='" + firstName + '\'' +
                ", name='" + name + '\'' +
                ", about='" + about + '\'' +
                ", gender='" + gender + '\'' +
                ", following=" + following +
                ", followers=" + followers +
                ", friends=" + friends +
                ", username=" + username +
                ", created=" + created +
				", premium=" + premium +
				'}';
    }
}
