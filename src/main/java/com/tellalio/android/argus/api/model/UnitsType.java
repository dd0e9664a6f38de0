/*
 * Converts the units setting between its JSON string and an enum. IMPERIAL is the default.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum UnitsType {
	IMPERIAL("english"), METRIC("metric");
	
	private final String mValue;

	UnitsType(String value) {
		mValue = value;
	}

	public static final UnitsType DEFAULT = IMPERIAL;
	
	@JsonCreator
	public static final UnitsType fromStringValue(String value) {
		// Both 'english' and 'imperial' are accepted as imperial units
		if (IMPERIAL.getStringValue().equalsIgnoreCase(value) || "imperial".equalsIgnoreCase(value)) {
			return IMPERIAL;
		} else {
			return METRIC;
		}
	}
	
	@JsonValue
	public String getStringValue() {
		return mValue;
	}

	public String abbreviation() {
		// For IMPERIAL, "english" matches and gives lb. METRIC's "metric" matches neither test, so
		// it gives kg.
		if (IMPERIAL.getStringValue().equalsIgnoreCase(mValue) ||
				"imperial".equalsIgnoreCase(mValue)) {
			return "lb";
		} else {
			return "kg";
		}
	}
}
