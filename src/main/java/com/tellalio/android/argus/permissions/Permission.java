package com.tellalio.android.argus.permissions;

import android.Manifest;

/**
 * Android permissions supported by the application.
 */
public enum Permission {

    /**
     * The instance corresponding to {@link Manifest.permission#CAMERA}.
     */
    CAMERA(Manifest.permission.CAMERA),

    /**
     * The instance corresponding to {@link Manifest.permission#ACCESS_FINE_LOCATION}.
     */
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),

    /**
     * Given as a literal string rather than a Manifest constant.
     */
    BACKGROUND_LOCATION_PERMISSION("android.permission.ACCESS_BACKGROUND_LOCATION"),

    /**
     * The instance corresponding to {@link Manifest.permission#READ_EXTERNAL_STORAGE}.
     */
    READ_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),

    /**
     * The instance corresponding to {@link Manifest.permission#WRITE_EXTERNAL_STORAGE}.
     */
    WRITE_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),

    /**
     * The instance corresponding to {@link Manifest.permission#GET_ACCOUNTS}.
     */
    GET_ACCOUNTS(Manifest.permission.GET_ACCOUNTS),

    /**
     * The instance corresponding to {@link Manifest.permission#READ_CONTACTS}.
     */
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),

    /**
     * The instance corresponding to the application's steps count changed permission.
     */
    STEP_COUNTS_CHANGED("com.cyvoria.glucosebuddyfree.intents.STEPS_COUNT_CHANGED"),

    /**
     * The instance corresponding to {@link Manifest.permission#BODY_SENSORS}.
     */
    BODY_SENSORS(Manifest.permission.BODY_SENSORS),

    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    BLUETOOTH(Manifest.permission.BLUETOOTH),

    NOTIFICATION("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE"),

    /**
     * The instance corresponding to {@code android.permission.ACTIVITY_RECOGNITION}.
     */
    ACTIVITY_RECOGNITION("android.permission.ACTIVITY_RECOGNITION"),

    /**
     * The instance corresponding to {@code com.google.android.gms.permission.ACTIVITY_RECOGNITION}.
     */
    ACTIVITY_RECOGNITION_GMS("com.google.android.gms.permission.ACTIVITY_RECOGNITION");

    private static final PermissionBehaviorProvider PROVIDER = new PermissionBehaviorProvider();

    /**
     * Package-private; Permissions and PermissionsHandler read it to build system checks and
     * requests.
     */
    final String permissionId;

    Permission(String permissionId) {
        this.permissionId = permissionId;
    }

    /**
     * Every constant currently gets the same default behavior, a fresh instance per call.
     */
    public PermissionRequestBehavior behavingAsUsual() {
        return PROVIDER.getBehavior(this);
    }

    @Override
    public String toString() {
        // For example CAMERA prints as Permission{android.permission.CAMERA}.
        return String.format("Permission{%s}", permissionId);
    }
}
