package com.tellalio.android.argus.googlefit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.FacebookSdk;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The Google Fit screen the More tab and the step settings open: without a signed-in account it
 * shows Fit disconnected; connecting asks the account chooser for the Fit scopes, and a refused
 * chooser leaves it disconnected with the permission message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own Application joins the build with the start issue
public class GoogleFitIntegrationJobTest {

    @Test
    public void connectAsksForTheAccountAndARefusalKeepsItDisconnected() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.setContext(app);
        // What the Facebook SDK's init provider does when the app starts.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.sdkInitialize(app);
        // The analytics account the app's build gives CleverTap (there is none in this manifest).
        CleverTapAPI.changeCredentials("TEST-000-000-000", "000-000");
        shadowOf(app).grantPermissions("android.permission.BODY_SENSORS",
                "android.permission.ACTIVITY_RECOGNITION",
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION",
                "android.permission.GET_ACCOUNTS");

        // The More tab's Google Fit entry opens the screen this way.
        Activity more = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleFitIntegrationActivity.Companion.start(more, "UserProfileView");
        Intent opened = shadowOf(more).getNextStartedActivity();
        ActivityController<GoogleFitIntegrationActivity> controller =
                Robolectric.buildActivity(GoogleFitIntegrationActivity.class, opened).setup();
        GoogleFitIntegrationActivity activity = controller.get();

        TextView status = activity.findViewById(R.id.curent_status);
        assertEquals(app.getString(R.string.google_fit_integration_status_disconnect), status.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_fit_connect_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.google_fit_disconnect_button).getVisibility());

        activity.findViewById(R.id.google_fit_connect_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertNotNull("the account chooser is asked for the Fit scopes", chooser);
        assertEquals(GoogleFitServiceImpl.Companion.getGOOGLE_FIT_CHOOSE_ACCOUNT_ACTION(), chooser.requestCode);

        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Accepting permission is required to use Google Fit", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.google_fit_integration_status_disconnect), status.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_fit_connect_button).getVisibility());
    }
}
