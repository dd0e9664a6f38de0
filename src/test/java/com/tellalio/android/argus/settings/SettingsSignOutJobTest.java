package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings, from the More tab, signs the user out: confirmed, the session ends and the screen closes. */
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
        MainActivity main = AppEntry.mainScreen();
        SettingsActivity settings = (SettingsActivity) AppEntry.open(AppEntry.moreTabRow(main, main.getString(R.string.activity_title_settings)));
        Instrumentation android = new Instrumentation(); // settings covers the main screen: Android pauses and stops it
        android.callActivityOnPause(main);
        android.callActivityOnStop(main);

        settings.findViewById(R.id.action_sign_out).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppEntry.waitFor(() -> !SessionController.isUserLoggedIn(), 10000));
        assertTrue(settings.isFinishing());
    }
}
