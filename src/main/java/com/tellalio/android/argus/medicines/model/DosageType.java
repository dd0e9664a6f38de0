/*
 * Holds the "Fixed" and "Flexible" dosage strings as constants on an annotation type.
 */
package com.tellalio.android.argus.medicines.model;

public @interface DosageType {

    String FIXED = "Fixed";
    String FLEXIBLE = "Flexible";
}
