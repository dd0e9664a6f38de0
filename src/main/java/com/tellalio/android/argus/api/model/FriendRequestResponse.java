/*
 * Represents a friend request record from the API and exposes it to community code as a user
 * pointer whose id and name are the request's own id and name. Jackson builds it through the
 * annotated constructor, and the Parcel constructor reads the five fields back in the order
 * writeToParcel writes them.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.community.AbstractUserPointer;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FriendRequestResponse extends AbstractUserPointer {
    @JsonProperty("id")
    private String id;
    @JsonProperty("from")
    private String from ;
    @JsonProperty("status")
    private String status;
    @JsonProperty("name")
    private String name;
    @JsonProperty("template")
    private EMailTemplate template;

    @JsonCreator
    public  FriendRequestResponse(@JsonProperty("id") String id,
                                  @JsonProperty("from") String from,
                                   @JsonProperty("status") String status,
                                    @JsonProperty("name") String name,
                                  @JsonProperty("template") EMailTemplate template){
        this.id = id;
        this.from = from;
        this.status = status;
        this.name = name;
        this.template  = template;
    }



    /**
     * Private, so only CREATOR rebuilds instances from a parcel; the read order must match
     * writeToParcel exactly, with the template read last as a nullable parcelable.
     */
    private FriendRequestResponse( Parcel in ) {
        id = ParcelHelper.readNullableString( in );
        from = ParcelHelper.readNullableString( in );
        status = ParcelHelper.readNullableString( in );
        name = ParcelHelper.readNullableString( in );
        template = ( EMailTemplate )ParcelHelper.readNullableParcelable( in, FriendRequestResponse.class.getClassLoader() );
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        ParcelHelper.writeNullable( dest, id );
        ParcelHelper.writeNullable( dest, from );
        ParcelHelper.writeNullable( dest, status );
        ParcelHelper.writeNullable( dest, name );
        ParcelHelper.writeNullable( dest, template, flags );
    }

    public static final Parcelable.Creator<FriendRequestResponse> CREATOR = new Parcelable.Creator<FriendRequestResponse>() {
        @Override
        public FriendRequestResponse createFromParcel( Parcel in ) {
            return new FriendRequestResponse( in );
        }

        @Override
        public FriendRequestResponse[] newArray( int size ) {
            return new FriendRequestResponse[size];
        }
    };

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("from")
    public String getFrom() {
        return from;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("template")
    public EMailTemplate getTemplate() {
        return template;
    }

    /**
     * Only id, from and status appear in the text; name and template are left out.
     */
    @JsonIgnore
    @Override
    public String toString() {
        return "FriendResponse{" +
                "id='" + id + '\'' +
                ", from='" + from + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * Excluded from JSON so the pointer view adds no keys beyond the request's own fields.
     */
    @Override
    @JsonIgnore
    public String getPointerId() {
        return getId();
    }

    @JsonIgnore
    @Override
    public String getPointerName() {
        return getName();
    }

    /**
     * No nickname is carried, so this always returns null.
     */
    @Override
    public String getPointerNickname() {
        return null;
    }
}
