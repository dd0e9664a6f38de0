/*
 * Robolectric test of email sign-up, sign-out and sign-in against the default backend, ending with
 * push registration. signInScreen opens the app's launch intent and builds the
 * AuthenticationActivity that launch starts, keeping each controller so the finally block can
 * destroy it. type fills the email and password fields, and the repeat field when the form has
 * one; signIn shows the sign-in form, fills it and presses its button. After each step the test
 * waits on SessionController and compares the session's user id with the backend Store's record.
 * It then runs the RegistrationIntentService that signing in started and waits for the token to
 * appear in the user's pushTokens.
 */
package com.tellalio.android.argus.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.gcm.GcmTokenStorage;
import com.tellalio.android.argus.gcm.RegistrationIntentService;
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign up, sign out and sign in again with email and password, from the sign-in
 * screen the launcher opens for a signed-out user, against the backend stand-in; signing in
 * registers the phone's push token there.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationFlowTest {
    /**
     * Every built screen is collected here so the finally block destroys each one, even if an
     * assertion fails partway through.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The screen the launcher opens for a user who has launched the app before and is signed out. */
    private AuthenticationActivity signInScreen(Context context) throws Exception {
        // Starts the app the way the launcher does; the activity built next comes from the intent
        // that launch starts.
        AppEntry.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        ActivityController<AuthenticationActivity> screen =
                Robolectric.buildActivity(AuthenticationActivity.class, AppEntry.nextStarted(15000)).setup();
        screens.add(screen);
        return screen.get();
    }

    private static void type(View form, String email, String password) {
        ((EditText) form.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) form.findViewById(R.id.edit_text_password)).setText(password);
        EditText repeat = form.findViewById(R.id.edit_text_repeat_password);
        // Only a form with a repeat-password field has one to fill, so one helper serves both the
        // sign-up and sign-in forms.
        if (repeat != null) {
            repeat.setText(password);
        }
    }

    private static void signIn(AuthenticationActivity activity, String email, String password) {
        // Switches to the sign-in form first, so that its fields exist.
        activity.showSignInView();
        View form = activity.findViewById(R.id.sign_in_form);
        type(form, email, password);
        form.findViewById(R.id.sign_in).performClick();
    }

    @Test
    public void signUpSignOutAndSignInAgain() throws Exception {
        Store store = BackendServer.startDefault().store();
        String email = "new.user" + System.nanoTime() + "@example.com";
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the session and marking a later launch makes the launcher open the sign-in
        // screen.
        SessionController.setDefaultSession(null);
        new GlucoseBuddyParameters(context).setIsFirstLaunch(false);
        AppEntry.prepareDevice(context);
        AppEntry.bindSyncService(context);
        try {
            AuthenticationActivity activity = signInScreen(context);
            // This button switches the screen to the sign-up form, whose submit button has the id
            // action_sign_in.
            activity.findViewById(R.id.action_sign_up_dummy).performClick();
            View signUpForm = activity.findViewById(R.id.sign_up_form);
            type(signUpForm, email, "secret1");
            signUpForm.findViewById(R.id.action_sign_in).performClick();
            assertTrue(AppEntry.waitFor(SessionController::isUserLoggedIn, 10000));
            // The session holds the id the backend gave the new account.
            assertEquals(store.userByEmail(email).id, SessionController.getDefaultSession().getUserId());

            // The settings screen's sign-out link, which names the signed-in user.
            ParseDeepLinkActivity.launchDeepLinkActivity(activity, DeepLinkUtils.URI_SIGN_OUT.buildUpon()
                    .appendQueryParameter("userid", SessionController.getDefaultSession().getUserId()).build());
            // Signing out clears the session.
            assertTrue(AppEntry.waitFor(() -> !SessionController.isUserLoggedIn(), 10000));

            // A second launch while signed out opens a fresh sign-in screen.
            AuthenticationActivity again = signInScreen(context);
            signIn(again, email, "secret1");
            assertTrue(AppEntry.waitFor(SessionController::isUserLoggedIn, 10000));
            assertEquals(store.userByEmail(email).id, SessionController.getDefaultSession().getUserId());

            // Signing in registers the phone for push: the push service's token reaches the stand-in.
            Intent[] registration = {null};
            assertTrue(AppEntry.waitFor(() -> { // started once the profile has arrived
                Application app = (Application) context;
                // Each poll drains every started service. filterEquals compares the action, data,
                // type, class and categories but not the extras, so it picks out the registration
                // intent.
                for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
                    if (new Intent(context, RegistrationIntentService.class).filterEquals(next)) {
                        registration[0] = next;
                    }
                }
                return registration[0] != null;
            }, 10000));
            // Robolectric only records started services, so the test builds the service itself and
            // runs it with flags 0 and start id 1.
            Robolectric.buildService(RegistrationIntentService.class, registration[0]).create().startCommand(0, 1);
            // The token must be stored on the phone and also be listed among the user's push
            // tokens on the backend.
            assertTrue(AppEntry.waitFor(() -> GcmTokenStorage.getGcmToken(context) != null
                    && store.userByEmail(email).pushTokens.contains(GcmTokenStorage.getGcmToken(context)), 10000));
        } finally {
            for (ActivityController<?> screen : screens) {
                screen.pause().stop().destroy();
            }
            // Cleanup also resets the session, so a later test starts signed out.
            AppEntry.closeScreens();
            SessionController.setDefaultSession(null);
        }
    }
}
