package com.tellalio.android.argus.addmulticheckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.cyvoria.glucosebuddyfree.R;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A glucose reading logged from the main screen's add menu is saved and reaches v2/checkins. */
@RunWith(RobolectricTestRunner.class)
public class LogReadingJobTest {
    @After
    public void closeScreens() {
        AppEntry.closeScreens();
    }

    @Test
    public void glucoseReadingIsRequiredThenSavedAndSynced() throws Exception {
        Store.User user = AppEntry.signIn("logger" + System.nanoTime() + "@example.com");
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = AppEntry.mainScreen();
        AddMultiCheckinActivity activity = (AddMultiCheckinActivity) AppEntry.open(
                AppEntry.addMenuItem(main, R.string.new_fab_glucose));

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
    }
}
