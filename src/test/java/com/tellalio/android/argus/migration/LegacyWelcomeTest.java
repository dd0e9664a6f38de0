package com.tellalio.android.argus.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.argus.GlucoseBuddyApplication;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.launch.LaunchActivity;
import com.tellalio.android.argus.onboarding.LegacyAppDetector;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A legacy-app user without a session: the launcher opens LegacyWelcomeActivity before sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LegacyWelcomeTest {
    @Test
    public void legacyUserWithoutSessionIsWelcomedBeforeSignIn() throws Exception {
        BackendServer.startDefault();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("GB_Pref", Context.MODE_PRIVATE).edit().putFloat("currentDBVersion", 3f).commit();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Screens.next(launch, LegacyWelcomeActivity.class);
    }
}
