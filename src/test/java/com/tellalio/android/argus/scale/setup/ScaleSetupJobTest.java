package com.tellalio.android.argus.scale.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.view.View;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The smart scale set-up: it asks for what the scale needs (location permission, Bluetooth on)
 * and offers the set-up button until both are there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScaleSetupJobTest {

    @Test
    public void setUpButtonStaysUntilLocationAndBluetoothAreReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.setContext(app);
        AppEntry.prepareDevice(app);
        shadowOf(app).denyPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        // Opened from an activity through its start(Context) (no screen of the app calls it yet).
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ScaleSetupActivity.start(host);
        Intent opened = shadowOf(host).getNextStartedActivity();
        ActivityController<ScaleSetupActivity> controller = Robolectric.buildActivity(ScaleSetupActivity.class, opened).setup();
        try {
            ScaleSetupActivity setup = controller.get();
            View button = setup.findViewById(R.id.scale_setup_button);
            assertEquals(View.VISIBLE, button.getVisibility());

            // The user allows location and turns Bluetooth on, then taps set-up again.
            shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
            button.performClick();
            assertEquals(View.VISIBLE, button.getVisibility());
            shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
            setup.findViewById(R.id.scale_setup_button).performClick();
            assertEquals(View.GONE, button.getVisibility());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
