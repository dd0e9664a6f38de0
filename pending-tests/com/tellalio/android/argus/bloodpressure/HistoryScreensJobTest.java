package com.tellalio.android.argus.bloodpressure;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.cyvoria.glucosebuddyfree.R;
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.bodyweight.BodyWeightActivity;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** A logged blood pressure shows on the blood-pressure history screen; the weight screen lists its readings. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensJobTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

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
        AddMultiCheckinActivity.start(app, "bloodpressure");
        Intent log = shadowOf(app).getNextStartedActivity();
        AddMultiCheckinActivity form = Robolectric.buildActivity(AddMultiCheckinActivity.class, log).setup().get();
        ViewGroup rows = form.findViewById(R.id.form_container);
        String[] values = {"120", "80", "70"};
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.item_checkin_form_value)).setText(values[i]);
        }
        form.findViewById(R.id.toolbar_accept_button).performClick();
        waitFor(form::isFinishing);

        BloodPressureHistoryActivity history = Robolectric.buildActivity(BloodPressureHistoryActivity.class).setup().get();
        waitFor(() -> rows(history) == 1);
        BodyWeightActivity weight = Robolectric.buildActivity(BodyWeightActivity.class).setup().get();
        waitFor(() -> rows(weight) == 0);
    }
}
