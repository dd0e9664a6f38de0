/*
 * Checks the upload screen's failure path. The legacy database file holds plain text, the legacy
 * preferences record a database version, and a user is signed in. Once the skip button shows, the
 * latest toast must carry the backend's read error, the server must hold no legacyUpload record,
 * and the upgrade must still be detected. Skip then starts the main screen.
 */
package com.tellalio.android.argus.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.onboarding.LegacyAppDetector;
import com.tellalio.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The legacy upload when the backend cannot read the legacy database: the upload screen shows the
 * backend's message with retry and skip, keeps the upgrade pending, and skip goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyUploadErrorsTest {
    @Test
    public void anUnreadableDatabaseIsReportedAndCanBeSkipped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        // Writes the legacy preference file's database version directly, with commit so it is on
        // disk before the upload screen starts.
        app.getSharedPreferences("GB_Pref", Context.MODE_PRIVATE).edit().putFloat("currentDBVersion", 3f).commit();
        File legacyFile = new File(Environment.getDataDirectory(), "data/" + app.getPackageName() + "/databases/glucosebuddyupdated.sqlite");
        legacyFile.getParentFile().mkdirs();
        // Fourteen ASCII bytes with no database structure, so the backend cannot read the upload.
        Files.write(legacyFile.toPath(), "not a database".getBytes(StandardCharsets.US_ASCII));
        Store.User user = AppEntry.signIn("legacy-broken" + System.nanoTime() + "@example.com");
        // Storage permission and a mounted external storage state, as on a phone, before the
        // upload screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Built with the launcher intent, as the app opens it for an upgrade.
        ActivityController<UploadDatabaseActivity> upload =
                Robolectric.buildActivity(UploadDatabaseActivity.class, new Intent(app, LaunchHelper.getLauncherClass())).setup();
        try {
            View skip = upload.get().findViewById(R.id.skip_button);
            // The skip button becoming visible marks the end of the failed upload; the asserts
            // after it read the outcome.
            assertTrue(AppEntry.waitFor(() -> skip.getVisibility() == View.VISIBLE, 10000));
            assertEquals("The uploaded database could not be read.", ShadowToast.getTextOfLatestToast());
            assertFalse(user.data.containsKey("legacyUpload"));
            assertTrue(new LegacyAppDetector(app).isUpgradeFromLegacyApp());

            skip.performClick();
            assertEquals(MainActivity.class.getName(), AppEntry.nextStarted(5000).getComponent().getClassName());
        } finally {
            // Tears down the hand-built activity and clears the session so later tests start
            // signed out.
            upload.pause().stop().destroy();
            SessionController.setDefaultSession(null);
        }
    }
}
