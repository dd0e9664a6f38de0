/*
 * Contract for objects that can show or hide a progress indicator.
 */
package com.tellalio.android.argus.common;

public interface HasProgress {
    void setProgressVisible(boolean visible);
}
