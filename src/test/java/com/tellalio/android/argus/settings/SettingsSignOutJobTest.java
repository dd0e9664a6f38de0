package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Settings, from the More tab, signs the user out: confirmed, the session ends, on the server too (its token
 * is refused), and the screen closes; Google Fit, connected, is disconnected.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSignOutJobTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens();
        SessionController.setDefaultSession(null);
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        AppEntry.signIn("leaving" + System.nanoTime() + "@example.com");
        String token = SessionController.getDefaultSession().getAccessToken();
        SettingsActivity settings = signOut(AppEntry.mainScreen());
        assertTrue(settings.isFinishing());
        // The app tells the server, with the signed-out session's token: the token no longer signs in.
        BackendServer server = BackendServer.startDefault();
        assertTrue(AppEntry.waitFor(() -> server.store().userForToken(token) == null, 10000));
        HttpURLConnection me = (HttpURLConnection) new URL(server.baseUrl() + "v2/users/me").openConnection();
        me.setRequestProperty("Authorization", "OAuth " + token);
        assertEquals(401, me.getResponseCode());
    }

    @Test
    public void signOutDisconnectsGoogleFit() throws Exception {
        AppEntry.signIn("leaving" + System.nanoTime() + "@example.com");
        MainActivity main = AppEntry.mainScreen();
        AppEntry.connectGoogleFit(main, "fit@example.com");
        signOut(main);
        // The next user of this phone finds Fit off, not the leaving user's Google account syncing into theirs.
        assertTrue(AppEntry.waitFor(() -> !new GoogleFitServiceImpl().isIntegrationEnabled(), 10000));
    }

    /** More → Settings → Sign out, confirmed; the settings screen, once the session has ended. */
    private static SettingsActivity signOut(MainActivity main) throws Exception {
        SettingsActivity settings = (SettingsActivity) AppEntry.open(AppEntry.moreTabRow(main, main.getString(R.string.activity_title_settings)));
        Instrumentation android = new Instrumentation(); // settings covers the main screen: Android pauses and stops it
        android.callActivityOnPause(main);
        android.callActivityOnStop(main);

        settings.findViewById(R.id.action_sign_out).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppEntry.waitFor(() -> !SessionController.isUserLoggedIn(), 10000));
        return settings;
    }
}
