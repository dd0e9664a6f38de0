package com.tellalio.android.argus.permissions;

/**
 * An action to perform in case the permission status request is successful
 * (granted either by request or by user priorly).
 *
 */
@FunctionalInterface
public interface IfGrantedThen extends Runnable {

    /**
     * {@link IfGrantedThen} that does nothing.
     */
    IfGrantedThen DO_NOTHING = () -> {};
}
