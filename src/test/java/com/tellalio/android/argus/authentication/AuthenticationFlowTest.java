package com.tellalio.android.argus.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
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
 * screen the launcher opens for a signed-out user, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationFlowTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The screen the launcher opens for a user who has launched the app before and is signed out. */
    private AuthenticationActivity signInScreen(Context context) throws Exception {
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
        if (repeat != null) {
            repeat.setText(password);
        }
    }

    private static void signIn(AuthenticationActivity activity, String email, String password) {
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
        SessionController.setDefaultSession(null);
        new GlucoseBuddyParameters(context).setIsFirstLaunch(false);
        AppEntry.prepareDevice(context);
        AppEntry.bindSyncService(context);
        try {
            AuthenticationActivity activity = signInScreen(context);
            activity.findViewById(R.id.action_sign_up_dummy).performClick();
            View signUpForm = activity.findViewById(R.id.sign_up_form);
            type(signUpForm, email, "secret1");
            signUpForm.findViewById(R.id.action_sign_in).performClick();
            assertTrue(AppEntry.waitFor(SessionController::isUserLoggedIn, 10000));
            assertEquals(store.userByEmail(email).id, SessionController.getDefaultSession().getUserId());

            // The settings screen's sign-out link, which names the signed-in user.
            ParseDeepLinkActivity.launchDeepLinkActivity(activity, DeepLinkUtils.URI_SIGN_OUT.buildUpon()
                    .appendQueryParameter("userid", SessionController.getDefaultSession().getUserId()).build());
            assertTrue(AppEntry.waitFor(() -> !SessionController.isUserLoggedIn(), 10000));

            AuthenticationActivity again = signInScreen(context);
            signIn(again, email, "secret1");
            assertTrue(AppEntry.waitFor(SessionController::isUserLoggedIn, 10000));
            assertEquals(store.userByEmail(email).id, SessionController.getDefaultSession().getUserId());
        } finally {
            for (ActivityController<?> screen : screens) {
                screen.pause().stop().destroy();
            }
            AppEntry.closeScreens();
            SessionController.setDefaultSession(null);
        }
    }
}
