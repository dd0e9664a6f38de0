/*
 * Receives the Accept or Deny choice from DialogActivity.showPermissionDialog.
 */
package com.tellalio.android.argus.permissions;

public interface LocationPermissionCallback {
    void onPermissionAccepted();

    void onPermissionDenied();
}
