package com.tellalio.android.argus.permissions;

/**
 * An action to perform in case the permission status request is not successful
 * (denied by the user now or priorly).
 *
 */
@FunctionalInterface
public interface IfNotGrantedThen extends Runnable {

    /**
     * {@link IfNotGrantedThen} that does nothing.
     */
    IfNotGrantedThen DO_NOTHING = () -> {};
}
