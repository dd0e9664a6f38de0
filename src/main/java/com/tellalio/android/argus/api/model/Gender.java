/*
 * Lists gender values with their JSON strings and a per-value stride factor; Jackson reads strings
 * through fromStringValue and writes each value as its string.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum Gender {

	MALE( .415, "male" ),
	FEMALE( .413, "female" ),
	OTHER( .413, "other" ),
	/**
	 * Has no string, so it serializes as JSON null.
	 */
	UNKNOWN( .413, null );
	/**
	 * Matches case-insensitively against male, female and other; null or any other text gives
	 * UNKNOWN, since equalsIgnoreCase returns false for null.
	 */
	@JsonCreator
    public static Gender fromStringValue( String pValue )
    {
        if ( MALE.getStringValue().equalsIgnoreCase( pValue ) )
        {
            return MALE;
        }
        else if ( FEMALE.getStringValue().equalsIgnoreCase( pValue ) )
        {
            return FEMALE;
        }
        else if ( OTHER.getStringValue().equalsIgnoreCase( pValue ) )
        {
            return OTHER;
        }
        else
        {
            return UNKNOWN;
        }
    }
    private final double mStrideFactor;
	private final String mValue;
    
	Gender( double strideFactor, String value ) {
		mStrideFactor = strideFactor;
		mValue = value;
	}
    
	public double getStrideFactor() {
		return mStrideFactor;
	}

	@JsonValue
    public String getStringValue()
    {
        return mValue;
    }

}
