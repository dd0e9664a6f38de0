package com.tellalio.android.argus.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.cyvoria.glucosebuddyfree.common.AppRater;
import com.cyvoria.glucosebuddyfree.global.Globals;
import com.tellalio.android.argus.AppEntry;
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

import java.io.File;
import java.time.Duration;

/**
 * An upgrade from the legacy app (its preferences hold its database version) of a signed-in user: the
 * app's launcher class is the upload screen, which sends the legacy database to the backend and opens the
 * main screen once it is imported.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyMigrationTest {
    @Test
    public void legacyUpgradeUploadsTheLegacyDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        // The legacy app ran here: it recorded its database version and counted its launch in its preferences.
        Globals.getInstance().setCurrentDBVersion(app, 3f);
        AppRater.app_launched(app);
        // The legacy database where a device keeps it: <data dir>/data/<package>/databases.
        File legacyFile = new File(Environment.getDataDirectory(), "data/" + app.getPackageName() + "/databases/glucosebuddyupdated.sqlite");
        legacyFile.getParentFile().mkdirs();
        legacyFile.delete();
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(legacyFile, null);
        legacy.execSQL("CREATE TABLE glucose (value REAL, date TEXT)");
        legacy.execSQL("INSERT INTO glucose VALUES (?, ?)", new Object[] {104.0, "2020-03-01 08:00"});
        legacy.close();
        Store.User user = AppEntry.signIn("legacy-upgrade" + System.nanoTime() + "@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage, where the backups are written

        // The start screen the app opens for an upgrade (reminders, sign-out and set-up open LaunchHelper's launcher class).
        Intent next = new Intent(app, LaunchHelper.getLauncherClass());
        assertEquals(UploadDatabaseActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<UploadDatabaseActivity> upload = Robolectric.buildActivity(UploadDatabaseActivity.class, next).setup();
        try {
            for (int i = 0; i < 100 && shadowOf(upload.get()).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the status poll waits 2 s
                Thread.sleep(50);
            }
            Intent opened = shadowOf(upload.get()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(legacyFile.length(), user.data.get("legacyUpload").path("databaseSize").asLong());
            assertFalse(new LegacyAppDetector(app).isUpgradeFromLegacyApp());
        } finally {
            upload.pause().stop().destroy();
            SessionController.setDefaultSession(null);
        }
    }
}
