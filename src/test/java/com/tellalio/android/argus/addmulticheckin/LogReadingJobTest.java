/*
 * Robolectric tests that drive the app's check-in screens end to end against the backend server
 * and check what lands in the signed-in user's data there. Each test signs in a new user through
 * AppEntry, opens screens from the main screen, fills views, and then polls with AppEntry.waitFor,
 * because saving and syncing finish after the click returns. medicineForm and answerPicker are
 * used as a pair: the first puts medicines on the server and opens the form, and the second drives
 * the picker that form started, then hands the picker's result back to the form.
 */
package com.tellalio.android.argus.addmulticheckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.cyvoria.glucosebuddyfree.R;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.addmulticheckin.medicine.MedicineListActivity;
import com.tellalio.android.argus.check_ins.timeline.TimelineJobTest;
import com.tellalio.android.argus.glucose.GlucoseTabTest;
import com.tellalio.android.argus.glucose.service.EditFoodCheckinService;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.medicines.MedicinesJobTest;
import com.tellalio.android.argus.v3logger.LoggingActivity;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** A glucose reading logged from the main screen's add menu is saved and reaches v2/checkins. */
@RunWith(RobolectricTestRunner.class)
public class LogReadingJobTest {
    /**
     * Runs after every test, whether it passed or failed, so the screens opened through AppEntry
     * are closed before the next test.
     */
    @After
    public void closeScreens() {
        AppEntry.closeScreens();
    }

    @Test
    public void glucoseReadingIsRequiredThenSavedAndSynced() throws Exception {
        // System.nanoTime makes each address unique, so every test signs in as a user that no
        // earlier test has used.
        Store.User user = AppEntry.signIn("logger" + System.nanoTime() + "@example.com");
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = AppEntry.mainScreen();
        AddMultiCheckinActivity activity = (AddMultiCheckinActivity) AppEntry.open(
                AppEntry.addMenuItem(main, R.string.new_fab_glucose));

        // The value field is taken from the first row inside form_container, and the
        // required-field error is expected on that field.
        EditText value = ((ViewGroup) activity.findViewById(R.id.form_container)).getChildAt(0)
                .findViewById(R.id.item_checkin_form_value);
        // Accepting while the field is still empty has to be refused, and the field's error must
        // read exactly as the common required-field string.
        activity.findViewById(R.id.toolbar_accept_button).performClick();
        assertEquals(activity.getString(R.string.common_field_required), value.getError().toString());

        value.setText("123");
        // The job system is played by JobIntentService's compat (startService) path: Robolectric's
        // JobScheduler keeps no work items. The work runs on a worker thread, as the job system runs it.
        AppEntry.runCheckInWork((android.app.Application) context, () -> activity.findViewById(R.id.toolbar_accept_button).performClick());
        // Accept with a value ends the screen, but the wait allows up to 10 s for the worker
        // thread.
        assertTrue(AppEntry.waitFor(activity::isFinishing, 10000));
        // String.valueOf turns a missing "checkins" entry into "null", so the check keeps waiting
        // until the server has stored a check-in that contains 123.
        assertTrue(AppEntry.waitFor(() -> String.valueOf(user.data.get("checkins")).contains("123"), 10000));
    }

    /** A blood pressure entered in the logger is listed in its drawer systolic over diastolic. */
    @Test
    public void bloodPressureIsListedSystolicOverDiastolic() throws Exception {
        BackendServer.startDefault();
        AppEntry.signIn("bp" + System.nanoTime() + "@example.com");
        LoggingActivity log = MedicinesJobTest.category(AppEntry.mainScreen(), "Blood Pressure");
        // The three rows are filled in order below with 120, 80 and 70, and only the first two
        // appear in the expected label.
        assertTrue(AppEntry.waitFor(() -> log.findViewById(R.id.inputsContainer) != null
                && ((ViewGroup) log.findViewById(R.id.inputsContainer)).getChildCount() == 3, 10000));
        ViewGroup rows = log.findViewById(R.id.inputsContainer);
        String[] values = {"120", "80", "70"};
        for (int i = 0; i < 3; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.item_checkin_form_value)).setText(values[i]);
        }
        RecyclerView drawer = log.findViewById(R.id.drawerItems);
        // One drawer item is expected for the single blood pressure entry.
        assertTrue(AppEntry.waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getItemCount() == 1, 10000));
        // RecyclerView creates its row views only during layout, so without this exact 1080x2000
        // pass rowWithText would find no rows.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 1080, 2000);
        assertTrue(AppEntry.rowWithText(drawer, "120/80 mmHg") != null);
    }

    /** The user's medicines "Med 01" to "Med <count>" on the server; the add menu's Medicine opens the form. */
    private static AddMultiCheckinActivity medicineForm(int count) throws Exception {
        Store.User user = AppEntry.signIn("meds" + System.nanoTime() + "@example.com");
        // Builds a JSON array with a comma before every item except the first; for count 2 it
        // gives m01/"Med 01" and m02/"Med 02", zero-padded to two digits.
        StringBuilder medicines = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            medicines.append(i > 1 ? "," : "").append(String.format("{\"id\":\"m%02d\",\"name\":\"Med %02d\",\"type\":\"medicine\",\"units\":\"mg\"}", i, i));
        }
        // The list is stored as a Jackson tree under glucose_items, so the app reads it from the
        // server like any saved medicines.
        user.data.put("glucose_items", new ObjectMapper().readTree(medicines.append("]").toString()));
        return (AddMultiCheckinActivity) AppEntry.open(AppEntry.addMenuItem(AppEntry.mainScreen(), R.string.new_fab_medicine));
    }

    /** The medicine picker the form started, once the server's list is in: the named rows are ticked (scrolled to), then Done, or Back. */
    private static void answerPicker(AddMultiCheckinActivity form, boolean done, String... names) throws Exception {
        ShadowActivity.IntentForResult pick;
        // getNextStartedActivityForResult consumes one request per call, so the loop discards the
        // form's earlier requests until the medicine-picker request code comes up.
        do { // past the screens the main screen started on its own
            pick = shadowOf(form).getNextStartedActivityForResult();
        } while (pick.requestCode != MedicineListActivity.REQUEST_CODE_PICK_MEDS);
        MedicineListActivity picker = (MedicineListActivity) AppEntry.open(pick.intent);
        ListView list = picker.findViewById(R.id.lv_select);
        // A set item-click listener is taken as the sign that the picker has loaded its list.
        assertTrue(AppEntry.waitFor(() -> list.getOnItemClickListener() != null, 10000));
        for (String name : names) {
            // Scrolls one position at a time and idles the main looper so the ListView builds the
            // newly visible rows; the loop stops once the named row exists or after getCount()
            // steps.
            for (int i = 0; i < list.getCount() && AppEntry.rowWithText(list, name) == null; i++) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ((View) AppEntry.rowWithText(list, name).getParent()).findViewById(R.id.select_medicine).performClick();
        }
        // Lets the clicks' posted updates run before checking the Done button.
        shadowOf(Looper.getMainLooper()).idle();
        if (done) {
            assertEquals(View.VISIBLE, picker.findViewById(R.id.toolbar_done).getVisibility());
            picker.findViewById(R.id.toolbar_done).performClick();
        } else {
            // Leaves the picker without Done, so the form gets whatever result Back sets.
            picker.onBackPressed();
        }
        // Activities built separately by Robolectric do not pass results to each other, so the
        // picker's result code and intent are delivered to the form by hand, matched to the
        // original request intent.
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Counts the rows in meds_recycler_view, which is the number of medicines on the form.
     */
    private static int meds(AddMultiCheckinActivity form) {
        return ((RecyclerView) form.findViewById(R.id.meds_recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void medicineFormStaysWhenPickerIsLeftAfterBack() throws Exception {
        AddMultiCheckinActivity form = medicineForm(1);
        answerPicker(form, true, "Med 01");
        form.onBackPressed(); // back on a new medicine entry reopens the picker
        // The reopened picker is closed with Done and nothing newly ticked.
        answerPicker(form, true);
        form.findViewById(R.id.add_med_view).performClick();
        // The third picker, opened from add_med_view, is left with Back; the form must stay open
        // and keep its single medicine.
        answerPicker(form, false);
        assertFalse(form.isFinishing());
        assertEquals(1, meds(form));
    }

    @Test
    public void pickerKeepsPreselectedMedicinesBelowTheFold() throws Exception {
        // Twenty medicines place "Med 20" below the first screen of rows, so reaching it needs the
        // scrolling loop.
        AddMultiCheckinActivity form = medicineForm(20);
        answerPicker(form, true, "Med 01", "Med 20");
        assertEquals(2, meds(form));
        form.findViewById(R.id.add_med_view).performClick();
        // Reopening the picker and pressing Done without ticking anything must keep both
        // preselected medicines, including the one below the fold.
        answerPicker(form, true);
        assertEquals(2, meds(form));
    }

    /** A quick carbs entry kept without calories (as the form's load allows) is edited from the Glucose tab and saved. */
    @Test
    public void quickCarbsWithoutCaloriesAreSaved() throws Exception {
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn("quick" + System.nanoTime() + "@example.com");
        long at = System.currentTimeMillis() - 60_000;
        // The same time value fills the day's remoteid, both timestamps and the food's id and
        // remoteid; the calories value is 0 and the food carries totalCarbs 0.045.
        TimelineJobTest.post(server, String.format("{\"type\":\"consumedcalories\",\"remoteid\":\"day-%d\",\"timestamp\":%d,\"value\":0,"
                + "\"foods\":[{\"name\":\"Carbs\",\"type\":\"quick\",\"id\":\"q%d\",\"remoteid\":\"q%d\",\"timestamp\":%d,\"nutrition\":{\"totalCarbs\":0.045}}]}", at, at, at, at, at));
        MainActivity main = AppEntry.mainScreen();
        assertTrue(AppEntry.waitFor(() -> GlucoseTabTest.glucoseTab(main) != null && GlucoseTabTest.glucoseTab(main).getView() != null, 10000));
        RecyclerView list = GlucoseTabTest.glucoseTab(main).requireView().findViewById(R.id.recycler_view_checkins);
        assertTrue(AppEntry.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));
        TimelineJobTest.firstCheckIn(list).performClick();
        AddMultiCheckinActivity form = (AddMultiCheckinActivity) AppEntry.open(AppEntry.nextStarted(main, AddMultiCheckinActivity.class));
        ViewGroup rows = form.findViewById(R.id.form_container);
        // The form must show 0.045 as "45.0" in its only row before the value is changed to 50.
        assertTrue(AppEntry.waitFor(() -> rows.getChildCount() == 1 && "45.0".contentEquals(
                ((EditText) rows.getChildAt(0).findViewById(R.id.item_checkin_form_value)).getText()), 10000));
        ((EditText) rows.getChildAt(0).findViewById(R.id.item_checkin_form_value)).setText("50");
        form.findViewById(R.id.toolbar_accept_button).performClick();
        // Unlike the reading test, this save is expected to end the screen as soon as the click
        // returns.
        assertTrue(form.isFinishing());
    }

    /** A quick add in the logger's Carbs with a note and no tags: the note is on the food the day's calories get. */
    @Test
    public void quickCarbsKeepTheirNoteWithoutTags() throws Exception {
        Store.User user = AppEntry.signIn("quicknote" + System.nanoTime() + "@example.com");
        LoggingActivity log = MedicinesJobTest.category(AppEntry.mainScreen(), "Carbs");
        // The Carbs logger has four input rows; only the first two get values below.
        assertTrue(AppEntry.waitFor(() -> log.findViewById(R.id.inputsContainer) != null
                && ((ViewGroup) log.findViewById(R.id.inputsContainer)).getChildCount() == 4, 10000));
        ViewGroup rows = log.findViewById(R.id.inputsContainer);
        ((EditText) log.findViewById(R.id.notesTextArea)).setText("after a walk");
        Thread.sleep(600); // the note reaches the form 300 ms after the last keystroke
        ((EditText) rows.getChildAt(0).findViewById(R.id.item_checkin_form_value)).setText("200");
        ((EditText) rows.getChildAt(1).findViewById(R.id.item_checkin_form_value)).setText("30");
        TextView save = log.findViewById(R.id.nextbtn);
        // The label "Save (1)" confirms that one entry is pending before saving.
        assertTrue(AppEntry.waitFor(() -> "Save (1)".contentEquals(save.getText()), 5000));
        save.performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] edit = new Intent[1];
        // The one-element array carries the intent out of the lambda, and each poll consumes one
        // started service until an EditFoodCheckinService intent appears.
        assertTrue(AppEntry.waitFor(() -> (edit[0] = shadowOf(app).getNextStartedService()) != null && edit[0].getComponent() != null
                && EditFoodCheckinService.class.getName().equals(edit[0].getComponent().getClassName()), 10000));
        // Robolectric does not run started services itself, so the service is created and given
        // the intent here.
        Robolectric.buildService(EditFoodCheckinService.class, edit[0]).create().startCommand(0, 1);
        // The note has to appear in the stored check-in JSON even though no tags were chosen.
        assertTrue(AppEntry.waitFor(() -> String.valueOf(user.data.get("checkins")).contains("\"note\":\"after a walk\""), 10000));
    }

    /** A food edit, once its check-in is written, lets go of the sync service and ends. */
    @Test
    public void foodEditReleasesTheSyncServiceAndStops() throws Exception {
        AppEntry.signIn("editend" + System.nanoTime() + "@example.com");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a phone
        // Bound connections are counted before the edit so the assertion at the end can compare
        // against the same baseline.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        FoodSearchData food = new FoodSearchData();
        food.setName("Apple");
        shadowOf(app).clearStartedServices(); // those the app started before
        // Starts an edit with an empty first list and one food named Apple.
        EditFoodCheckinService.start(app, Collections.emptyList(), Collections.singletonList(food), Privacy.DEFAULT_VALUE, null, System.currentTimeMillis());
        EditFoodCheckinService edit = Robolectric.buildService(EditFoodCheckinService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The service must stop itself once the check-in is written, and the wait allows up to 10
        // s.
        assertTrue(AppEntry.waitFor(() -> shadowOf(edit).isStoppedBySelf(), 10000));
        // An unchanged count of bound connections shows that any binding made during the edit has
        // been released.
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }
}
