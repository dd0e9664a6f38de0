/*
 * Runs the signed-out legacy path from start to finish. The legacy app's own screens build its
 * database and log two readings; this app's launcher then shows the legacy welcome, signs in a
 * user created on the server beforehand, uploads the database and reaches the main screen.
 * Environment's data directory is pointed at a temp tree whose data/<package> links to the app's
 * data directory, so the upload finds the legacy database at the path a phone uses; finally puts
 * the original back. The Glucose tab must show both readings and the resync widget, whose sync
 * button leads to a completed migration.
 */
package com.tellalio.android.argus.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyvoria.glucosebuddyfree.GB_DashboardActivity;
import com.cyvoria.glucosebuddyfree.LegacyAppTest;
import com.cyvoria.glucosebuddyfree.SplashActivity;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.glucose.GlucoseTabTest;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.launch.LaunchActivity;
import com.tellalio.android.argus.migration.resync_settings.ResyncActivity;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * A user of the older app, readings logged there, opens this app signed out: the launcher opens
 * LegacyWelcomeActivity, its sign-in goes on to the database upload, and the main screen's Glucose tab
 * shows the older app's readings under the widget that syncs them again.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyWelcomeTest {
    @Test
    public void legacyUserIsWelcomedSignsInAndFindsTheOlderReadings() throws Exception {
        // The user exists on the server with a password but has no session on the phone.
        Store store = BackendServer.startDefault().store();
        String email = "legacy" + System.nanoTime() + "@example.com";
        store.createUser(email, "secret1");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage, where the backups are written
        SessionController.setDefaultSession(null); // no session, whatever an earlier test left
        // Kept so finally can put Environment's original data directory back.
        File dataDirectory = Environment.getDataDirectory();
        try {
            // A phone's data directory holds data/<package>, the app's own directory, where the upload finds the
            // older app's database; Robolectric keeps the two apart.
            File device = Files.createTempDirectory("device").toFile();
            // The symbolic link makes <temp>/data/<package> and the app's data directory the same
            // files, so a database written under the app's data directory is found under the
            // device-style path.
            Files.createSymbolicLink(Files.createDirectories(device.toPath().resolve("data")).resolve(app.getPackageName()), app.getDataDir().toPath());
            // Environment.getDataDirectory reads this static field, so the swap must happen before
            // the legacy app writes and before the upload looks for the file.
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", device);

            // The older app's start (its splash builds its database) and two readings on its dashboard.
            Activity splash = AppEntry.open(new Intent(app, SplashActivity.class));
            // The dashboard is the screen the splash starts next; each logReading call saves one
            // reading through it.
            Activity dashboard = AppEntry.open(Screens.next(splash, GB_DashboardActivity.class));
            LegacyAppTest.logReading(dashboard, "115");
            LegacyAppTest.logReading(dashboard, "164");

            // The launcher intent opens LaunchActivity, which must next start the legacy welcome
            // for this signed-out user.
            LaunchActivity launch = (LaunchActivity) AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            Activity welcome = AppEntry.open(Screens.next(launch, LegacyWelcomeActivity.class));
            welcome.findViewById(R.id.welcome_have_account).performClick();
            AuthenticationActivity signIn = (AuthenticationActivity) AppEntry.open(Screens.next(welcome, AuthenticationActivity.class));
            View form = signIn.findViewById(R.id.sign_in_form);
            ((EditText) form.findViewById(R.id.edit_text_email)).setText(email);
            ((EditText) form.findViewById(R.id.edit_text_password)).setText("secret1");
            form.findViewById(R.id.sign_in).performClick();
            // Waits for the session before looking for the upload screen, which sign-in starts
            // next.
            assertTrue(AppEntry.waitFor(SessionController::isUserLoggedIn, 10000));
            Activity upload = AppEntry.open(AppEntry.nextStarted(signIn, UploadDatabaseActivity.class));
            // The upload screen starts the main screen on its own once the import is done.
            MainActivity main = (MainActivity) AppEntry.open(AppEntry.nextStarted(upload, MainActivity.class));

            assertTrue(AppEntry.waitFor(() -> GlucoseTabTest.glucoseTab(main) != null && GlucoseTabTest.glucoseTab(main).getView() != null, 10000));
            View tab = GlucoseTabTest.glucoseTab(main).requireView();
            View stats = tab.findViewById(R.id.header_glucose_stats);
            // Both readings must come through the upload and import: 164 mg/dL in the second stat
            // and 115 mg/dL in the third.
            assertTrue(AppEntry.waitFor(() -> "164 mg/dL".contentEquals(((TextView) stats.findViewById(R.id.second_stat_value)).getText()), 10000));
            assertEquals("115 mg/dL", ((TextView) stats.findViewById(R.id.third_stat_value)).getText().toString());

            // Over the readings, the widget offering to sync them again: a line and its two buttons.
            View resync = tab.findViewById(R.id.resync_widget);
            // The widget must be shown and less than a quarter of the tab's height, so it sits
            // over the readings without covering the tab.
            assertTrue(resync.isShown() && resync.getHeight() < tab.getHeight() / 4);
            assertTrue(AppEntry.rowWithText(resync, app.getString(R.string.resync_widget_text)).isShown());
            TextView sync = resync.findViewById(R.id.sync_widget_sync_button);
            assertEquals(app.getString(R.string.resync_widget_sync), sync.getText().toString());
            assertEquals(app.getString(R.string.resync_widget_hide), ((TextView) resync.findViewById(R.id.sync_widget_hide_button)).getText().toString());
            sync.performClick();
            Activity resyncScreen = AppEntry.open(AppEntry.nextStarted(main, ResyncActivity.class));
            resyncScreen.findViewById(R.id.resync_settings_action).performClick();
            TextView status = resyncScreen.findViewById(R.id.resync_settings_status);
            // The status text must change to the completed-migration message after the resync
            // action.
            assertTrue(AppEntry.waitFor(() -> app.getString(R.string.resync_status_migration_completed).contentEquals(status.getText()), 10000));
        } finally {
            // Restores the real data directory before anything else, so later tests never see the
            // temp tree.
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
            AppEntry.closeScreens();
            SessionController.setDefaultSession(null);
        }
    }
}
