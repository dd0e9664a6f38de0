/*
 * Defines the contract for talking to a Bluetooth body scale: check permission, allow or block
 * scanning, start listening with a user profile to get a stream of readings, stop, and swap the
 * profile.
 */
package com.tellalio.android.argus.scale.core;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.permissions.IfGrantedThen;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.dornenex.hetai_bleapi.api.bean.Records;

import io.reactivex.Observable;

public interface ScaleAPI {
    void checkPermission(IfGrantedThen granted, IfNotGrantedThen notGranted);

    void setActive(boolean active);

    Observable<Records> startListening(UserProfile profile);

    void stopListening();

    void updateUser(UserProfile profile);
}
