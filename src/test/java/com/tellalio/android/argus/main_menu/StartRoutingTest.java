/*
 * Sends the app's launcher intent through AppLauncher and checks which activity class the app
 * starts next. Before each test the backend is started and any default session is cleared. Each
 * test then sets up its own state before launching: a cleared first-launch flag, a sign-in, or a
 * changed remote setting.
 */
package com.tellalio.android.argus.main_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.AppLauncher;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.onboarding.SplashScreenActivity;
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where the launcher sends each user, from the manifest's launcher intent: a first launch to the
 * first-run screen, a signed-out user to sign-in, a signed-in user to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    @Before
    public void startBackend() throws Exception {
        BackendServer.startDefault();
        // A signed-in session of an earlier test in this JVM is kept in memory.
        com.tellalio.android.argus.authentication.SessionController.setDefaultSession(null);
    }

    /**
     * Fails unless a screen starts within 15000 ms, and returns the fully qualified class name of
     * the started component so it can be compared with getName().
     */
    private String screenAfterLaunch() throws Exception {
        AppLauncher.open(AppLauncher.launcherIntent());
        Intent next = AppEntry.nextStarted(15000);
        assertNotNull("the launcher opens a screen", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchOpensTheFirstRunScreen() throws Exception {
        assertEquals(SplashScreenActivity.class.getName(), screenAfterLaunch());
    }

    @Test
    public void signedOutUserWhoLaunchedBeforeIsAskedToSignIn() throws Exception {
        // Only the first-launch flag is cleared and no one signs in, so routing moves past the
        // first-run screen and stops at sign-in.
        new GlucoseBuddyParameters(RuntimeEnvironment.getApplication()).setIsFirstLaunch(false);
        assertEquals(AuthenticationActivity.class.getName(), screenAfterLaunch());
    }

    @Test
    public void signedInUserReachesTheMainScreen() throws Exception {
        AppEntry.signIn("start.routing@example.com");
        assertEquals(MainActivity.class.getName(), screenAfterLaunch());
    }

    @Test
    public void remoteAppSettingsAreLoadedAtStart() throws Exception {
        // The change is made in the backend store's app settings rather than on the device, so a
        // false value seen after launch must have come from the server.
        com.fasterxml.jackson.databind.node.ObjectNode settings = BackendServer.startDefault().store().appSettings;
        synchronized (settings) {
            settings.putObject("a1c-enabled").put("value", false);
        }
        try {
            screenAfterLaunch();
            // A1C is read as disabled only because the launch loaded the settings changed above.
            assertFalse(AZB.getA1CEnabledValue());
        } finally {
            // The setting goes back to true even when the assertion fails, so later tests in this
            // JVM that use the same backend store see it enabled.
            synchronized (settings) {
                settings.putObject("a1c-enabled").put("value", true);
            }
        }
    }
}
