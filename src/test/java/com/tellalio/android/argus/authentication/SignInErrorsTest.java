package com.tellalio.android.argus.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters;
import com.tellalio.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in screen's error paths against the backend stand-in, from the screen the launcher opens
 * for a signed-out user: a wrong password gets the backend's message and no session; signing up with
 * an email that has an account offers to sign in instead.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInErrorsTest {
    /**
     * JUnit makes a new instance for each test, so each test registers its own address; the
     * nanoTime part keeps it from matching an account an earlier test created.
     */
    private final String email = "existing" + System.nanoTime() + "@example.com";
    private ActivityController<AuthenticationActivity> screen;

    @Before
    public void openSignInScreen() throws Exception {
        // The account has the password "secret1", so the wrong-password test fails on the password
        // alone, and the sign-up test reuses an address that is already taken.
        BackendServer.startDefault().store().createUser(email, "secret1");
        Context context = RuntimeEnvironment.getApplication();
        // With no default session the user is signed out, which is the state the launcher needs in
        // order to open the sign-in screen.
        SessionController.setDefaultSession(null);
        new GlucoseBuddyParameters(context).setIsFirstLaunch(false);
        AppEntry.prepareDevice(context);
        AppEntry.bindSyncService(context);
        // The intent the launch starts is taken from AppEntry.nextStarted, which is given 15000
        // ms, and setup() then runs the activity through create, start and resume.
        AppEntry.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        screen = Robolectric.buildActivity(AuthenticationActivity.class, AppEntry.nextStarted(15000)).setup();
    }

    @After
    public void closeSignInScreen() {
        // screen stays null if setup threw before assigning it; the check keeps teardown from
        // adding a NullPointerException on top of that failure.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        AppEntry.closeScreens();
    }

    /**
     * The field is looked up inside the given form because the sign-in and sign-up forms share the
     * ids edit_text_email and edit_text_password.
     */
    private static void type(View form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    @Test
    public void wrongPasswordShowsTheBackendMessageAndSignsNobodyIn() throws Exception {
        AuthenticationActivity activity = screen.get();
        activity.showSignInView();
        View form = activity.findViewById(R.id.sign_in_form);
        type(form, R.id.edit_text_email, email);
        type(form, R.id.edit_text_password, "wrong-password");
        form.findViewById(R.id.sign_in).performClick();
        // The toast is polled for up to 10000 ms rather than read at once, since the answer to the
        // click may arrive later.
        assertTrue(AppEntry.waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals("The password you entered is incorrect.", ShadowToast.getTextOfLatestToast());
        // A rejected password must leave no session behind.
        assertFalse(SessionController.isUserLoggedIn());
    }

    @Test
    public void signingUpWithARegisteredEmailOffersSignIn() throws Exception {
        AuthenticationActivity activity = screen.get();
        // This switches the screen to the sign-up form; its submit button below carries the id
        // action_sign_in.
        activity.findViewById(R.id.action_sign_up_dummy).performClick();
        View form = activity.findViewById(R.id.sign_up_form);
        type(form, R.id.edit_text_email, email);
        type(form, R.id.edit_text_password, "secret1");
        type(form, R.id.edit_text_repeat_password, "secret1");
        form.findViewById(R.id.action_sign_in).performClick();
        // The offer, not the app's notice that this phone lacks Google Play services, which may come first.
        assertTrue(AppEntry.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        // Accepting the offer must bring the sign-in form into view within 5000 ms, still with no
        // session.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppEntry.waitFor(() -> activity.findViewById(R.id.sign_in_form).getVisibility() == View.VISIBLE, 5000));
        assertFalse(SessionController.isUserLoggedIn());
    }

    @Test
    public void facebookThatCannotBeReachedLeavesTheButtonUsable() throws Exception {
        AuthenticationActivity activity = screen.get();
        View facebook = activity.findViewById(R.id.action_sign_in_with_facebook);
        facebook.performClick();
        // The started intent is kept so the result below is delivered against the same request.
        Intent login = AppEntry.nextStarted(activity, FacebookActivity.class);
        // The button stays disabled while the login is outstanding, then is enabled again once it
        // comes back cancelled.
        assertFalse(facebook.isEnabled());
        // No Facebook app, browser or network here: Facebook's screen comes back cancelled.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(facebook.isEnabled());
        assertFalse(SessionController.isUserLoggedIn());
    }

    @Test
    public void signingUpWithoutAPasswordAsksForOne() throws Exception {
        AuthenticationActivity activity = screen.get();
        activity.findViewById(R.id.action_sign_up_dummy).performClick();
        View form = activity.findViewById(R.id.sign_up_form);
        // An unregistered address with both password fields left empty; Done on the repeat field
        // submits the form.
        type(form, R.id.edit_text_email, "new" + System.nanoTime() + "@example.com");
        ((EditText) form.findViewById(R.id.edit_text_repeat_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());
        assertFalse(SessionController.isUserLoggedIn());
    }
}
