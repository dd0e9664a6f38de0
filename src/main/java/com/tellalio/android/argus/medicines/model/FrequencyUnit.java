/*
 * Holds the single frequency unit string "day" as a package-private annotation constant.
 */
package com.tellalio.android.argus.medicines.model;

@interface FrequencyUnit {
    String DAY = "day";
}
