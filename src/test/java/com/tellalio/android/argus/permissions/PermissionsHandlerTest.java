/*
 * Checks that PermissionsHandler runs the granted action straight away, and never the not-granted
 * one, for a permission the app already holds.
 */
package com.tellalio.android.argus.permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A permission already held runs IfGrantedThen at once and never IfNotGrantedThen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionsHandlerTest {
    @Test
    public void grantedPermissionRunsOnlyTheGrantedAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Grants the permission on the shadow application before the request, so the handler finds
        // it already held.
        shadowOf(activity.getApplication()).grantPermissions(Permission.ACCESS_FINE_LOCATION.permissionId);
        List<String> ran = new ArrayList<>();
        // Both actions record into the same list, so the result shows which actions ran and in
        // what order.
        PermissionsHandler.withContextOf(activity).tryToObtain(Permission.ACCESS_FINE_LOCATION,
                () -> ran.add("granted"), () -> ran.add("not granted"));
        assertEquals(List.of("granted"), ran);
    }
}
