package com.tellalio.android.argus.addmulticheckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.cyvoria.glucosebuddyfree.R;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A glucose reading logged from the main screen's add menu is saved and reaches v2/checkins. */
@RunWith(RobolectricTestRunner.class)
public class LogReadingJobTest {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.startDefault();
    }

    @Test
    public void glucoseReadingIsRequiredThenSavedAndSynced() throws Exception {
        Store.User user = server.store().createUser("logger@example.com", "pw");
        SessionController.setDefaultSession(new Session(user.id, server.store().newToken(user)));
        Context context = RuntimeEnvironment.getApplication();
        // What the Facebook SDK's init provider does when the app starts, and the analytics account
        // the app's build gives CleverTap (there is none in this manifest).
        com.facebook.FacebookSdk.setApplicationId("0");
        com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        com.clevertap.android.sdk.CleverTapAPI.changeCredentials("TEST-000-000-000", "000-000");
        // A phone has an ANDROID_ID; the API sends it as the device UUID header.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The sync service the app binds to.
        CheckInsSyncService sync = Robolectric.buildService(CheckInsSyncService.class).create().get();
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, CheckInsSyncService.class), sync.onBind(new Intent(context, CheckInsSyncService.class)));
        // The main screen's add menu opens the form this way.
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AddMultiCheckinActivity.start(main, "glucose");
        Intent started = shadowOf(main).getNextStartedActivity();
        AddMultiCheckinActivity activity = Robolectric.buildActivity(AddMultiCheckinActivity.class, started).setup().get();

        EditText value = ((ViewGroup) activity.findViewById(R.id.form_container)).getChildAt(0)
                .findViewById(R.id.item_checkin_form_value);
        activity.findViewById(R.id.toolbar_accept_button).performClick();
        assertEquals(activity.getString(R.string.common_field_required), value.getError().toString());

        value.setText("123");
        // The job system is played by JobIntentService's compat (startService) path: Robolectric's
        // JobScheduler keeps no work items. The work runs on a worker thread, as the job system runs it.
        AppEntry.runCheckInWork((android.app.Application) context, () -> activity.findViewById(R.id.toolbar_accept_button).performClick());
        assertTrue(AppEntry.waitFor(activity::isFinishing, 10000));
        assertTrue(AppEntry.waitFor(() -> String.valueOf(user.data.get("checkins")).contains("123"), 10000));
        sync.clearSyncData(); // no check-ins left for later tests
        sync.onDestroy(); // as Android ends the service, so its threads and session observer go with the test
    }
}
