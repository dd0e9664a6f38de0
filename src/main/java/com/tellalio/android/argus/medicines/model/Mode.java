package com.tellalio.android.argus.medicines.model;

/**
 * Indicates whether an entry is being created or updated.
 */

public enum Mode {
    /**
     * Only two states exist, so code that switches on this should handle both.
     */
    NEW, UPDATE
}
