package com.tellalio.android.argus.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.karumi.dexter.Dexter;

/**
 * Handle requesting permissions.
 */
public final class PermissionsHandler {
    /**
     * Built only through withContextOf, which is why the constructors are private.
     */
    private static final String LOG_TAG = PermissionsHandler.class.getSimpleName();

    private Activity activity;

    /**
     * Let this class hold the context of the request for
     * actualizing behavior defined by {@link Permission} and
     * {@link PermissionRequestBehavior}.
     *
     * @param activity the activity from which the request will happen
     * @return a new permission request handler
     */
    public static PermissionsHandler withContextOf(Activity activity) {
        // The activity is kept and used for both the permission checks and the Dexter request.
        return new PermissionsHandler(activity);
    }

    /**
     * Let this class hold the context of the request for
     * actualizing behavior defined by {@link Permission} and
     * {@link PermissionRequestBehavior}.
     *
     * @param fragment the fragment from which the request will happen
     * @return a new permission request handler
     */
    public static PermissionsHandler withContextOf(Fragment fragment) {
        return new PermissionsHandler(fragment);
    }

    /**
     * Assuming the state of {@link PermissionsHandler} is correct, attempts
     * to obtain the required permission.
     *
     * @param permission  permission to obtain
     * @param onGranted   the callback to run if the permission status is {@code granted}
     * @param onNotGranted the callback to run if the permission status is {@code not granted}
     */
    public void tryToObtain(Permission permission, IfGrantedThen onGranted, IfNotGrantedThen onNotGranted) {
        // Uses the permission's default behavior for denial and rationale handling.
        this.tryToObtain(permission, permission.behavingAsUsual(), onGranted, onNotGranted);
    }

    /**
     * Assuming the state of {@link PermissionsHandler} is correct, attempts
     * to obtain the required permission, behaving as requested by the {@code behavior}
     * in case the request will be denied.
     *
     * @param permission  permission to obtain
     * @param onGranted   the callback to run if the permission status is {@code granted}
     * @param onNotGranted the callback to run if the permission status is {@code not granted}
     */
    public void tryToObtain(Permission permission, PermissionRequestBehavior permissionRequestBehavior,
                            IfGrantedThen onGranted, IfNotGrantedThen onNotGranted) {
        // Throws if no activity was set; this runs before anything is logged or requested.
        assertHasContext();
        Log.d(LOG_TAG, String.format("Requested permission %s", permission.permissionId));

        // When already granted, onGranted runs synchronously and no system dialog or Dexter
        // request occurs.
        if (hasPermissionAlready(permission)) {
            onGranted.run();
        } else {
            // The listener runs onGranted or onNotGranted and then shows any denial dialog.
            PermissionRequestOutcomeListener listener = new PermissionRequestOutcomeListener(
                    activity,
                    permissionRequestBehavior,
                    onGranted,
                    onNotGranted
            );
            // Dexter reports asynchronously through the listener.
            Dexter.withContext(activity)
                    .withPermission(permission.permissionId)
                    .withListener(listener)
                    .check();
        }
    }

    /**
     * Assuming the state of {@link PermissionsHandler} is correct, attempts
     * to obtain the required permissions.
     *
     * @param permissions the permissions to obtain
     * @param onGranted   the callback to run if the permissions status is {@code granted}
     * @param onNotGranted the callback to run if the permissions status is {@code will not} be granted
     */
    public void tryToObtain(Permissions permissions, IfGrantedThen onGranted, IfNotGrantedThen onNotGranted) {
        // Uses the set's default behavior, which is the same for every set.
        this.tryToObtain(permissions, permissions.behavingAsUsual(), onGranted, onNotGranted);
    }

    /**
     * Assuming the state of {@link PermissionsHandler} is correct, attempts
     * to obtain the required permissions.
     *
     * @param permissions         the permissions to obtain
     * @param permissionsBehavior behavior to invoke in case of request outcomes that differ from grant
     * @param onGranted           the callback to run if the permissions status is {@code granted}
     * @param onNotGranted         the callback to run if the permissions status is {@code will not} be granted
     */
    public void tryToObtain(Permissions permissions, PermissionRequestBehavior permissionsBehavior,
                            IfGrantedThen onGranted, IfNotGrantedThen onNotGranted) {
        // Validate preconditions and method arguments.
        assertHasContext();
        // All four checks run before any permission is looked at.
        Asserts.assertNotNull("permissions", permissions);
        Asserts.assertNotNull("behavior", permissions);
        Asserts.assertNotNull("ifGranted", onGranted);
        Asserts.assertNotNull("ifNotGranted", onNotGranted);

        // Obtain permissions.
        if (hasPermissionsAlready(permissions)) {
            onGranted.run();
        } else {
            PermissionRequestOutcomeListener listener = new PermissionRequestOutcomeListener(
                    activity,
                    permissionsBehavior,
                    onGranted,
                    onNotGranted
            );
            // Identifiers come from a HashSet, so the request order is not fixed.
            Dexter.withContext(activity)
                    .withPermissions(permissions.getIdentifiers())
                    .withListener(listener)
                    .check();
        }
    }

    /**
     * Checks if the application has the given permission already.
     *
     * @param permission a permission to check
     * @return {@code true} if the permission is already granted, {@code false} otherwise
     */
    public boolean hasPermissionAlready(Permission permission) {
        Asserts.assertNotNull("permission", permission);

        // checkCallingOrSelfPermission also counts this app's own grants, not only those of an IPC
        // caller.
        return activity.checkCallingOrSelfPermission(permission.permissionId) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if the application has the given permission already.
     *
     * @param permission a permission to check
     * @return {@code true} if the permission is already granted, {@code false} otherwise
     */
    public static boolean hasPermissionAlready(Permission permission, Context context) {
        Asserts.assertNotNull("permission", permission);

        // Same check as the instance method, against any given context.
        return context.checkCallingOrSelfPermission(permission.permissionId) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if the application holds all the given permissions.
     *
     * @param permissions the list of permissions to check
     * @return {@code true} if the application has all the given {@code permissions},
     * {@code false} otherwise
     */
    public static boolean hasPermissionsAlready(Permissions permissions, Context context) {
        Asserts.assertNotNull("permissions", permissions);

        // Stops at the first permission not granted; an empty set returns true.
        for (Permission permission : permissions) {
            if (!hasPermissionAlready(permission, context))
                return false;
        }

        return true;
    }

    /**
     * Checks if the application holds all the given permissions.
     *
     * @param permissions the list of permissions to check
     * @return {@code true} if the application has all the given {@code permissions},
     * {@code false} otherwise
     */
    public boolean hasPermissionsAlready(Permissions permissions) {
        Asserts.assertNotNull("permissions", permissions);

        // Stops at the first permission not granted; an empty set returns true.
        for (Permission permission : permissions) {
            if (!hasPermissionAlready(permission))
                return false;
        }

        return true;
    }

    private PermissionsHandler(Fragment fragment) {
        Asserts.assertNotNull("fragment", fragment);
        // The fragment must be attached; the handler keeps its activity, not the fragment.
        Asserts.assertNotNull(String.format("Fragment %s has no context", fragment), fragment.getContext());

        // getActivity is not null-checked here; a null activity makes assertHasContext throw
        // later.
        initialize(fragment.getActivity());
    }

    private PermissionsHandler(Activity activity) {
        // The check uses the label "context" for the activity.
        Asserts.assertNotNull("context", activity);
        initialize(activity);
    }

    private void initialize(Activity activity) {
        this.activity = activity;
    }

    private void assertHasContext() {
        // Guards every tryToObtain against a handler whose activity is null.
        if (activity == null)
            throw new RuntimeException("tryToObtain called without setting context by withContextOf - implementation error!");
    }
}
