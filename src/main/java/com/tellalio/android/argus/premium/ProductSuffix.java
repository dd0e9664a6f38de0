/*
 * Lists product-id suffixes for monthly and yearly plans, with and without a trial; Jackson
 * serializes each constant as its suffix string, and UNKNOWN as null.
 */
package com.tellalio.android.argus.premium;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ProductSuffix {
    UNKNOWN(null),
    MONTHLY(".1m"),
    YEARLY(".1y"),
    MONTHLY_TRIAL(".1m.withtrial"),
    YEARLY_TRIAL(".1y.withtrial");

    private final String mValue ;

    ProductSuffix(String value) {
        mValue = value;
    }

    @JsonValue
    public String getStringValue() {
        return mValue;
    }
}
