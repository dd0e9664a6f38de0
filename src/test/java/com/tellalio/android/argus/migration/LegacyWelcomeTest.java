package com.tellalio.android.argus.migration;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.launch.LaunchActivity;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A legacy-app user without a session: the launcher opens LegacyWelcomeActivity before sign-in; the sign-in
 * there and the next launch open the Application's launcher class for such users, the database upload.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyWelcomeTest {
    @Test
    public void legacyUserWithoutSessionIsWelcomedBeforeSignIn() throws Exception {
        Store store = BackendServer.startDefault().store();
        String email = "legacy" + System.nanoTime() + "@example.com";
        store.createUser(email, "secret1");
        Context app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app);
        app.getSharedPreferences("GB_Pref", Context.MODE_PRIVATE).edit().putFloat("currentDBVersion", 3f).commit();
        SessionController.setDefaultSession(null); // no session, whatever an earlier test left
        try {
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            Activity welcome = AppEntry.open(Screens.next(launch, LegacyWelcomeActivity.class));
            welcome.findViewById(R.id.welcome_have_account).performClick();
            AuthenticationActivity signIn = (AuthenticationActivity) AppEntry.open(Screens.next(welcome, AuthenticationActivity.class));
            View form = signIn.findViewById(R.id.sign_in_form);
            ((EditText) form.findViewById(R.id.edit_text_email)).setText(email);
            ((EditText) form.findViewById(R.id.edit_text_password)).setText("secret1");
            form.findViewById(R.id.sign_in).performClick();
            assertTrue(AppEntry.waitFor(SessionController::isUserLoggedIn, 10000));
            AppEntry.nextStarted(signIn, UploadDatabaseActivity.class); // the sign-in goes on to the upload

            LaunchActivity relaunch = (LaunchActivity) AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            AppEntry.nextStarted(relaunch, UploadDatabaseActivity.class); // and so does the next launch
        } finally {
            AppEntry.closeScreens();
            SessionController.setDefaultSession(null);
        }
    }
}
