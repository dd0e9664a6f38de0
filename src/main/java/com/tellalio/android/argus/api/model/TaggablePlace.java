/*
 * Describes a place that can be tagged, with an icon, a Location, an address and a name. It is
 * mapped from JSON keys and passed between components as a Parcelable, with the nested Location
 * parceled through its own class loader. Equality and the hash code depend only on the location.
 * Two places with the same location but different names are therefore equal and hash alike.
 * getAddress falls back to the name when the address is null or empty.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO class for Taggable Places
 */
public class TaggablePlace extends AbstractAPIObject {

    @JsonProperty( "icon" )
    private String icon;

    @JsonProperty( "location" )
    private Location location;

    @JsonProperty( "address" )
    private String address;

    @JsonProperty( "name" )
    private String name;

    /**
     * Reads in the order icon, location, address, name, matching writeToParcel. The Location class
     * loader is needed to rebuild the nested parcelable.
     */
    public TaggablePlace(Parcel parcel) {
        icon = ParcelHelper.readNullableString( parcel );
        location = ParcelHelper.readNullableParcelable( parcel, Location.class.getClassLoader() );
        address = ParcelHelper.readNullableString( parcel );
        name = ParcelHelper.readNullableString( parcel );
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        ParcelHelper.writeNullable( dest, icon );
        // The location is itself parcelable, so the caller's flags are passed on when writing it.
        ParcelHelper.writeNullable( dest, location, flags );
        ParcelHelper.writeNullable( dest, address );
        ParcelHelper.writeNullable( dest, name );
    }

    public static final Parcelable.Creator<TaggablePlace> CREATOR = new Parcelable.Creator<TaggablePlace>() {
        @Override
        public TaggablePlace createFromParcel( Parcel source ) {
            return new TaggablePlace(source);
        }

        @Override
        public TaggablePlace[] newArray( int size ) {
            return new TaggablePlace[size];
        }
    };

    public TaggablePlace(@JsonProperty( "icon" )String icon,
                         @JsonProperty( "location" )Location location,
                         @JsonProperty( "address" )String address,
                         @JsonProperty( "name" )String name)
    {
        this.icon = icon;
        this.location = location;
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        // Example: an address of "" with the name "Cafe" returns "Cafe", while the address "Main
        // St" returns "Main St". If both are null, the result is null.
        return address != null && address.length() > 0 ? address : name;
    }

    public String getIcon() {
        return icon;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // String.format prints the word null for any field that is null.
        return String.format("TaggablePlace{address='%s', icon='%s', location=%s, name='%s'}",
                address, icon, location, name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaggablePlace)) return false;

        TaggablePlace place = (TaggablePlace) o;

        // Only the location is compared. Two places with null locations are equal.
        return location != null ? location.equals(place.location) : place.location == null;

    }

    @Override
    public int hashCode() {
        // A null location hashes to 0. This keeps the hash consistent with equals, which also
        // treats null locations as equal.
        return location != null ? location.hashCode() : 0;
    }
}
