package com.tellalio.android.argus.permissions;

import com.tellalio.android.argus.utils.Asserts;

/**
 * Provider of default permission-related behavior for the permissions
 */
final class PermissionBehaviorProvider {

    /**
     * Gets the default {@link PermissionRequestBehavior} for a certain {@link Permission}.
     *
     * @param permission the permission to get the default behavior for
     * @return the default behavior for the given {@code permission}
     */
    PermissionRequestBehavior getBehavior(Permission permission) {
        // The check runs before any behavior is built.
        Asserts.assertNotNull("permission", permission);

        // A new default instance is returned on every call; no per-permission customization is
        // applied.
        PermissionRequestBehavior behavior = PermissionRequestBehavior.getDefault();
        permission.ordinal();

        return behavior;
    }

    /**
     * Gets the default {@link PermissionRequestBehavior} for a certain set of {@link Permissions}.
     *
     * @param permissions the {@link Permissions} to get the default behavior for
     * @return the default behavior for the given {@link Permissions}
     */
    PermissionRequestBehavior getBehavior(Permissions permissions) {
        // The argument is not read, so every set, empty or null, gets the same default.
        return PermissionRequestBehavior.getDefault();
    }
}
