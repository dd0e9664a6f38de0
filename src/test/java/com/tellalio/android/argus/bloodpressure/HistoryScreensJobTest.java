package com.tellalio.android.argus.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyvoria.glucosebuddyfree.R;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.bodyweight.BodyWeightActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A logged blood pressure shows on the blood-pressure history screen, its details with the heart rate; the weight screen lists its readings and averages them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensJobTest {

    private static int rows(Activity screen) {
        ListView list = screen.findViewById(R.id.list_view_insights);
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    @Test
    public void loggedBloodPressureIsListed() throws Exception {
        BackendServer server = BackendServer.startDefault();
        Store.User user = server.store().createUser("history@example.com", "pw");
        SessionController.setDefaultSession(new Session(user.id, server.store().newToken(user)));
        android.app.Application app = RuntimeEnvironment.getApplication();
        // What the Facebook SDK's init provider does when the app starts, and the analytics account
        // the app's build gives CleverTap (there is none in this manifest).
        com.facebook.FacebookSdk.setApplicationId("0");
        com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        com.clevertap.android.sdk.CleverTapAPI.changeCredentials("TEST-000-000-000", "000-000");
        // A phone has an ANDROID_ID; the API sends it as the device UUID header.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The sync service the app binds to.
        com.tellalio.android.argus.check_ins.sync.CheckInsSyncService sync = Robolectric.buildService(
                com.tellalio.android.argus.check_ins.sync.CheckInsSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, sync.getClass()),
                sync.onBind(new Intent(app, sync.getClass())));
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        AddMultiCheckinActivity.start(main, "bloodpressure");
        Intent log = shadowOf(main).getNextStartedActivity();
        AddMultiCheckinActivity form = Robolectric.buildActivity(AddMultiCheckinActivity.class, log).setup().get();
        ViewGroup rows = form.findViewById(R.id.form_container);
        String[] values = {"120", "80", "70"};
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.item_checkin_form_value)).setText(values[i]);
        }
        // The form hands the check-in to CheckinSyncServiceAPI's job, which stores it.
        AppEntry.runCheckInWork(app, () -> form.findViewById(R.id.toolbar_accept_button).performClick());
        assertTrue(AppEntry.waitFor(form::isFinishing, 10000));

        BloodPressureHistoryActivity history = Robolectric.buildActivity(BloodPressureHistoryActivity.class).setup().get();
        assertTrue(AppEntry.waitFor(() -> rows(history) == 1, 10000));
        // Its row opens the reading's details, which show the heart rate logged with it.
        ListView list = history.findViewById(R.id.list_view_insights);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Activity details = AppEntry.open(AppEntry.nextStarted(5000));
        assertTrue(AppEntry.waitFor(() -> AppEntry.rowWithText(details.getWindow().getDecorView(), "Avg Heart rate") != null, 10000));
        TextView heartRate = (TextView) ((ViewGroup) AppEntry.rowWithText(details.getWindow().getDecorView(), "Avg Heart rate").getParent()).getChildAt(1);
        assertEquals("70 bpm", heartRate.getText().toString());
        AppEntry.closeScreens();
        BodyWeightActivity weight = Robolectric.buildActivity(BodyWeightActivity.class).setup().get();
        assertTrue(AppEntry.waitFor(() -> rows(weight) == 0, 10000));
        sync.clearSyncData(); // no check-ins left for later tests
        sync.onDestroy(); // as Android ends the service, so its threads and session observer go with the test
    }

    @Test
    public void loggedWeightIsTheWeightScreensAverage() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("history.weight" + System.nanoTime() + "@example.com");
        CheckInsSyncService sync = AppEntry.bindSyncService(app);
        CheckIn weight = new CheckIn("weight", null);
        weight.setTimestamp(System.currentTimeMillis());
        weight.setValue(80.0);
        AppEntry.runCheckInWork(app, () -> CheckinSyncServiceAPI.insertCheckin(app, weight));
        View screen = AppEntry.open(new Intent(app, BodyWeightActivity.class)).getWindow().getDecorView();
        assertTrue(AppEntry.waitFor(() -> AppEntry.rowWithText(screen, "Average weight") != null, 10000));
        TextView average = (TextView) ((ViewGroup) AppEntry.rowWithText(screen, "Average weight").getParent()).getChildAt(0);
        boolean shown = AppEntry.waitFor(() -> "176.4 lb".contentEquals(average.getText()), 10000); // 80 kg in pounds
        sync.clearSyncData(); // no check-ins left for later tests
        AppEntry.closeScreens();
        assertTrue(shown);
    }
}
