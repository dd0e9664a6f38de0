/*
 * Contract for objects whose finish action callers can trigger.
 */
package com.tellalio.android.argus.common;

public interface CanFinish {
    void finish();
}
