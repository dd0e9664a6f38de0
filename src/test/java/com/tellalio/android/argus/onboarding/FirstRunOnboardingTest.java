/*
 * Walks through the first launch one screen at a time: the launch screen, the splash, get-started,
 * welcome, and then authentication. Each activity is built from the intent the previous one
 * started, taken with Screens.next. Building the first launch screen clears the first-launch flag,
 * so a second launch screen goes straight to authentication. The splash moves on only after the
 * main looper has been idled for two seconds.
 */
package com.tellalio.android.argus.onboarding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.main_menu.launch.LaunchActivity;
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The first launch: splash -> get started -> welcome -> sign up; the next launch goes to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunOnboardingTest {
    /**
     * The server is started once for the whole class, before any launch reads from it.
     */
    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.startDefault();
    }

    @Test
    public void firstLaunchShowsSplashGetStartedWelcomeThenSignUp() throws Exception {
        com.tellalio.android.argus.authentication.SessionController.setDefaultSession(null); // a fresh install has none
        // Setting up the launch screen is enough for it to start the splash and record that the
        // first launch has happened.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent splashIntent = Screens.next(launch, SplashScreenActivity.class);
        // The flag is already cleared at this point, which is what sends the second launch below
        // to sign-in.
        assertFalse(new GlucoseBuddyParameters(launch).isFirstLaunch());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        // Advances the main looper's clock by two seconds so the splash's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent getStartedIntent = Screens.next(splash, GBGetStartedActivity.class);
        // The splash finishes itself, so going back from get-started cannot return to it.
        assertTrue(splash.isFinishing());

        GBGetStartedActivity getStarted = Robolectric.buildActivity(GBGetStartedActivity.class, getStartedIntent).setup().get();
        getStarted.findViewById(R.id.bottomlayout).performClick();
        Intent welcomeIntent = Screens.next(getStarted, WelcomeOnboardingActivity.class);

        WelcomeOnboardingActivity welcome = Robolectric.buildActivity(WelcomeOnboardingActivity.class, welcomeIntent).setup().get();
        welcome.findViewById(R.id.bottomlayout).performClick();
        Screens.next(welcome, AuthenticationActivity.class);

        // The same launch screen on a second launch, with the first-launch flag already cleared,
        // skips the onboarding.
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Screens.next(again, AuthenticationActivity.class);
    }
}
