/*
 * Callback pair through which an APITask reports either its error or the profile it received.
 */
package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.UserProfile;

interface APITaskListener {
    void onAPITaskFailure(APITask sender, Throwable error);

    void onAPITaskSuccess(APITask sender, UserProfile profile);
}
