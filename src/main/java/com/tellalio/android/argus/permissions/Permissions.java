package com.tellalio.android.argus.permissions;

import com.tellalio.android.argus.utils.AndroidVersionUtilsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Permissions set which the application uses.
 */
public final class Permissions implements Iterable<Permission> {

    ///////////////////////////////////////////////////////////////////////////
    //                      Public constants
    ///////////////////////////////////////////////////////////////////////////

    public static class Preset {
        /**
         * A combination of permissions that allows the app to use an external storage.
         */
        public static final Permissions EXTERNAL_STORAGE = combined(Permission.READ_STORAGE, Permission.WRITE_STORAGE);

        /**
         * A combination of permissions that allows the app select or take a picture and store it on
         * the external storage.
         */
        public static final Permissions SETTING_PICTURES = combined(
            Permission.CAMERA,
            Permission.READ_STORAGE,
            Permission.WRITE_STORAGE
        );

        /**
         * A combination of permissions that the widget uses.
         */
        public static final Permissions WIDGET = combined(
            Permission.ACCESS_FINE_LOCATION,
            Permission.STEP_COUNTS_CHANGED
        );

        /**
         * A combination of permissions needed to retrieve Google Fit data.
         */
        public static final Permissions FIT_DATA = createFitPermissions();

        /**
         * A combination with the fine location permission only.
         */
        public static final Permissions LOCATION_PERMISSION = combined(Permission.ACCESS_FINE_LOCATION);

        /**
         * Built once when Preset is loaded, so it reflects the device's OS version at that time.
         */
        private static Permissions createFitPermissions() {
            List<Permission> permissions = new ArrayList<>();

            if (AndroidVersionUtilsKt.isBelowMarshmallow())
                permissions.add(Permission.GET_ACCOUNTS);

            permissions.add(Permission.BODY_SENSORS);

            // Recognizing activities; Android 10 and above also needs the platform permission.
            if (AndroidVersionUtilsKt.is10OrAbove()) {
                // The GMS permission is requested on every version; Android 10 and above add the
                // platform one.
                permissions.add(Permission.ACTIVITY_RECOGNITION_GMS);
                permissions.add(Permission.ACTIVITY_RECOGNITION);
            } else {
                permissions.add(Permission.ACTIVITY_RECOGNITION_GMS);
            }


            // Passes through combined, so duplicates would collapse into one.
            return combined(permissions.toArray(new Permission[permissions.size()]));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //                      Private constants
    ///////////////////////////////////////////////////////////////////////////

    private static final PermissionBehaviorProvider PROVIDER = new PermissionBehaviorProvider();

    ///////////////////////////////////////////////////////////////////////////
    //                      Private fields
    ///////////////////////////////////////////////////////////////////////////

    private final Set<Permission> permissions = new HashSet<>();

    ///////////////////////////////////////////////////////////////////////////
    //                      Constructor
    ///////////////////////////////////////////////////////////////////////////

    private Permissions(Permission... permissions) {
        // Backed by a HashSet: duplicates collapse, so combined(CAMERA, CAMERA) holds one
        // permission.
        Collections.addAll(this.permissions, permissions);
    }


    ///////////////////////////////////////////////////////////////////////////
    //                      Public methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns a combination of the given {@code permissions}, as a {@link Permissions}.
     *
     * @param permissions list of permissions to combine
     */
    public static Permissions combined(Permission... permissions) {
        return new Permissions(permissions);
    }

    /**
     * Returns {@code true} if this is exactly combination of the given {@code permissions},
     * and {@code false} otherwise.
     *
     * @param permissions list of permissions to compare to
     */
    public boolean are(Permission... permissions) {
        // Compares through equals, which compares the held permissions.
        return this.equals(combined(permissions));
    }

    /**
     * Returns a collection of unique identifiers of the permissions in this set.
     * @return a collection of ids of the permissions that this set represents.
     */
    public Collection<String> getIdentifiers() {
        // Order follows HashSet iteration and is not defined; each id appears once.
        List<String> result = new ArrayList<>();
        for (Permission permission : this.permissions)
            result.add(permission.permissionId);
        return result;
    }

    /**
     * Returns default behavior for the combined set of permissions.
     *
     * @return default behavior for the combined set of permissions
     */
    public PermissionRequestBehavior behavingAsUsual() {
        return PROVIDER.getBehavior(this);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                      Overridden methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the hash code.
     */
    @Override
    public int hashCode() {
        // An empty set gives the same value as any empty Set, which is 0.
        if (permissions.isEmpty())
            return Collections.emptySet().hashCode();

        // Enum hash codes are identity-based, so this value can differ between runs and must not
        // be stored.
        List<Integer> hashCodes = new ArrayList<>(permissions.size());
        for (Permission permission : permissions)
            hashCodes.add(permission.hashCode());

        // Sort the hash codes so that the result does not depend on the set's iteration order.
        Collections.sort(hashCodes);

        // Example: sorted codes [5, 9] give 31 * 5 + 9 = 164. Large values wrap around as int
        // arithmetic.
        int hashCode = 0;
        for (int otherHashCode : hashCodes)
            hashCode = 31 * hashCode + otherHashCode;

        return hashCode;
    }

    /**
     * Checks for equality with another object.
     *
     * @param object object to compare this one with
     *
     * @return {@code true} if this instance is equal to {@code object}, {@code false} otherwise
     */
    @Override
    public boolean equals(Object object) {
        // A null or a different class is never equal.
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;

        // Two sets are treated as equal when they hold the same permissions.
        Permissions other = ((Permissions) object);

        return permissions.equals(other.permissions);
    }

    @Override
    public Iterator<Permission> iterator() {
        // Exposes the backing set's iterator.
        return permissions.iterator();
    }
}
