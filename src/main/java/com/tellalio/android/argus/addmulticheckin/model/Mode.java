package com.tellalio.android.argus.addmulticheckin.model;

/**
 *  Represents server request mode
 */
public enum Mode {
    /**
     * Only these two values exist; code that switches on Mode has no other case.
     */
    NEW, UPDATE
}
