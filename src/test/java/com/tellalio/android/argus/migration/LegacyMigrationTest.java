package com.tellalio.android.argus.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.common.AppRater;
import com.cyvoria.glucosebuddyfree.data.gb.GBLogs;
import com.cyvoria.glucosebuddyfree.global.Globals;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.glucose.GlucoseTabTest;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.migration.resync_settings.ResyncActivity;
import com.tellalio.android.argus.onboarding.LegacyAppDetector;
import com.tellalio.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Date;

/**
 * An upgrade from the legacy app (its preferences hold its database version) of a signed-in user: the
 * app's launcher class is the upload screen, which sends the legacy database to the backend and opens the
 * main screen once it is imported, where the legacy app's readings are the user's.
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
        // The legacy database where a device keeps it: <data dir>/data/<package>/databases, laid out as the
        // legacy app copies it from its assets, with two readings (115 and 164 mg/dL) as its BG screen saves them.
        File legacyFile = new File(Environment.getDataDirectory(), "data/" + app.getPackageName() + "/databases/glucosebuddyupdated.sqlite");
        legacyFile.getParentFile().mkdirs();
        try (InputStream shipped = app.getAssets().open("glucosebuddyupdated.sqlite")) {
            Files.copy(shipped, legacyFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase legacy = SQLiteDatabase.openDatabase(legacyFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        long now = System.currentTimeMillis();
        for (float mgdl : new float[] {115, 164}) {
            GBLogs log = new GBLogs();
            log.log_value = Globals.getInstance().mgdL_mmolL(mgdl);
            log.uuid = "legacy-" + mgdl;
            log.reading_on = log.reading_on_utc = log.created_on = log.updated_on = new Date(now - (long) mgdl * 1000);
            legacy.insert("logs", null, log.getContentValues(false));
        }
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

            // The old readings are the user's: the main screen's Glucose tab shows them.
            AppEntry.bindSyncService(app);
            MainActivity main = (MainActivity) AppEntry.open(opened);
            assertTrue(AppEntry.waitFor(() -> GlucoseTabTest.glucoseTab(main) != null && GlucoseTabTest.glucoseTab(main).getView() != null, 10000));
            View stats = GlucoseTabTest.glucoseTab(main).requireView().findViewById(R.id.header_glucose_stats);
            assertTrue(AppEntry.waitFor(() -> "164 mg/dL".contentEquals(((TextView) stats.findViewById(R.id.second_stat_value)).getText()), 10000));
            assertEquals("115 mg/dL", ((TextView) stats.findViewById(R.id.third_stat_value)).getText().toString());

            // Settings' "Resync classic app data" sends the legacy database again: its two readings stay one check-in each.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            Activity settings = AppEntry.open(AppEntry.moreTabRow(main, main.getString(R.string.activity_title_settings)));
            settings.findViewById(R.id.action_resync_classic).performClick();
            Activity resync = AppEntry.open(AppEntry.nextStarted(settings, ResyncActivity.class));
            resync.findViewById(R.id.resync_settings_action).performClick();
            // The upload, then the status checks its answer starts (again a second after an unfinished import),
            // run on the app's server-call threads and answer on the main thread: it runs until the sync is over.
            Object presenter = ReflectionHelpers.getField(resync, "presenter");
            while (ReflectionHelpers.<Boolean>getField(presenter, "syncInProgress")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            assertTrue(resync.findViewById(R.id.resync_settings_finish).getVisibility() == View.VISIBLE);
            assertEquals(2, user.data.get("checkins").size());
        } finally {
            upload.pause().stop().destroy();
            AppEntry.closeScreens();
            SessionController.setDefaultSession(null);
        }
    }
}
