package com.tellalio.android.argus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.tellalio.android.argus.onboarding.SplashScreenActivity;
import com.tellalio.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone does on a fresh install: the backend stand-in answers on 127.0.0.1,
 * Robolectric creates the Application the manifest names, and the manifest's launcher intent opens
 * the first activity; each activity the app starts follows. Prints what the first-run screen shows.
 * Run: mvn -o -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Before
    public void startBackend() throws Exception {
        BackendServer.startDefault();
        // A fresh install: no session kept in memory by an earlier test in this JVM.
        com.tellalio.android.argus.authentication.SessionController.setDefaultSession(null);
    }

    @Test
    public void freshInstallReachesTheFirstRunScreen() throws Exception {
        Intent launch = AppLauncher.launcherIntent();
        Activity launcher = AppLauncher.open(launch);
        System.out.println("Launcher: " + launcher.getClass().getSimpleName());

        Intent next = AppEntry.nextStarted(15000);
        assertNotNull("the launcher opens a screen", next);
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());

        Activity firstRun = AppLauncher.open(next);
        System.out.println("First screen: " + firstRun.getClass().getSimpleName());
        for (String text : AppLauncher.visibleTexts(firstRun)) {
            System.out.println("  " + text);
        }
    }
}
