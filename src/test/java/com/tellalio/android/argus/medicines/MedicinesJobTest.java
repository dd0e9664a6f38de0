/*
 * Drives the app under Robolectric against a local backend to check medicines in three flows. A
 * new medicine is checked for a name, saved and then renamed from the Glucose tab's logger. A
 * fixed-dose medicine keeps its dosage type when renamed. A swipe in the profile's medication list
 * removes a medicine from the screen and the server. Shared helpers find views by exact text
 * (withText), lay the window out at a fixed size so lists have room for rows (layOut), and read
 * the server's glucose_items as text (medicines). Each test binds the check-ins sync service
 * before opening screens, then closes screens and ends the sync in its finally block.
 */
package com.tellalio.android.argus.medicines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarFragment;
import com.tellalio.android.argus.plans.GlucosePlanCompositeFragment;
import com.tellalio.android.argus.profile.ProfileActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.TimelineJobTest;
import com.tellalio.android.argus.glucose.GlucoseFragment;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.v3logger.LoggingActivity;
import com.tellalio.android.argus.v3logger.form.meds.AddOrEditMedicineActivity;
import com.tellalio.android.argus.v3logger.form.meds.goal.MedicineGoalListActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * From the Glucose tab's log button, the Medicine category lists the user's medicines
 * (v2/glucose/items); a new one is added (its name is required) and saved, then edited.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicinesJobTest {

    /** The first view under root showing the text, or null. */
    private static View withText(View root, String text) {
        // Depth-first in child order, so the first match in layout order is returned; the match is
        // on the whole text, so "Metformin" does not match a view showing "Metformin XR".
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // No TextView under root shows exactly this text.
        return null;
    }

    /**
     * Measures and lays out the whole window at exactly 1080 by 4000 pixels. Views then have real
     * sizes and positions, which swipeLeft needs for row.getTop and list.getWidth, and the tall
     * height leaves room for many list rows at once.
     */
    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /**
     * Returns the logger for the Medicine category only after its page has both the create button
     * and a hidden spinner.
     */
    private static LoggingActivity medicineCategory(MainActivity main) throws Exception {
        LoggingActivity log = category(main, "Medicine");
        // The category's page is up once the server's list of the user's medicines is in (its spinner gone).
        assertTrue(AppEntry.waitFor(() -> log.findViewById(R.id.createMedicine) != null
                && log.findViewById(R.id.loading).getVisibility() == View.GONE, 10000));
        // Lays out again so rows that arrived with the server's list are in the view tree when
        // withText searches it.
        layOut(log);
        return log;
    }

    /** The Glucose tab's log button opens the logger, and its category strip's tile of that name is tapped. */
    public static LoggingActivity category(MainActivity main, String name) throws Exception {
        // A one-element array lets the lambda passed to waitFor hand the found fragment out, since
        // a captured local must be effectively final.
        GlucoseFragment[] tab = new GlucoseFragment[1];
        assertTrue(AppEntry.waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // Only a GlucoseFragment whose view exists counts; if several match, the last one
                // in the manager's list is kept.
                if (fragment instanceof GlucoseFragment && fragment.getView() != null) {
                    tab[0] = (GlucoseFragment) fragment;
                }
            }
            return tab[0] != null;
        }, 10000));
        tab[0].requireView().findViewById(R.id.addGlucose).performClick();
        // The logger is the next screen main starts; it is laid out so the category strip has a
        // size before its rows are read.
        LoggingActivity log = (LoggingActivity) AppEntry.open(AppEntry.nextStarted(main, LoggingActivity.class));
        layOut(log);
        RecyclerView categories = log.findViewById(R.id.categoryRecylerView);
        View tile = null;
        // Tries one adapter position at a time, scrolling and laying out before each search, and
        // stops at the first tile showing the name.
        for (int i = 0; tile == null && i < categories.getAdapter().getItemCount(); i++) {
            categories.scrollToPosition(i); // the category strip scrolls sideways
            layOut(log);
            tile = withText(categories, name);
        }
        // The match is the tile's label; climbing parents to the view with id mainLayout reaches
        // the view that takes the click.
        while (tile.getId() != R.id.mainLayout) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        return log;
    }

    /** The user's medicines on the backend, read as the backend writes them (holding the user). */
    private static String medicines(Store.User user) {
        // String.valueOf turns a missing glucose_items into "null", which contains no medicine
        // name, so waits on it keep polling instead of throwing.
        synchronized (user) {
            return String.valueOf(user.data.get("glucose_items"));
        }
    }

    @Test
    public void addListAndEdit() throws Exception {
        // System.nanoTime in the email gives each run a new user, so no medicines from an earlier
        // test are on the server.
        BackendServer.startDefault();
        Store.User user = AppEntry.signIn("meds" + System.nanoTime() + "@example.com");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        // The sync is bound before any screen opens; finally ends it whether the test passes or
        // not.
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // The main screen is the next screen started after the launcher intent, with a 15000
            // ms limit.
            MainActivity main = (MainActivity) AppEntry.open(AppEntry.nextStarted(15000));

            LoggingActivity log = medicineCategory(main);
            // Create starts the form for a result, so the form is taken from the shadow's
            // for-result queue and built by hand rather than through AppEntry.open.
            log.findViewById(R.id.createMedicine).performClick();
            ShadowActivity.IntentForResult create = shadowOf(log).getNextStartedActivityForResult();
            ActivityController<AddOrEditMedicineActivity> started = Robolectric.buildActivity(AddOrEditMedicineActivity.class, create.intent);
            shadowOf(started.get()).setCallingActivity(log.getComponentName()); // started for a result
            AddOrEditMedicineActivity form = started.setup().get();
            // Saving with an empty name must leave the form open and set the required-field error
            // on the name box.
            form.findViewById(R.id.saveMedicine).performClick();
            assertEquals(form.getString(R.string.please_fill_in_this_field),
                    String.valueOf(((EditText) form.findViewById(R.id.medicineName)).getError()));
            ((EditText) form.findViewById(R.id.medicineName)).setText("Metformin");
            ((EditText) form.findViewById(R.id.dosageAmountEditText)).setText("500");
            // With a name and a dosage of 500 filled in, saving must finish the form.
            form.findViewById(R.id.saveMedicine).performClick();
            assertTrue(form.isFinishing());
            // Hands the form's result code and intent back to the logger as its activity result,
            // since the two activities were built separately.
            shadowOf(log).receiveResult(create.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            // Next sends the logged entry. The wait looks for "Metformin" with its JSON quotes, so
            // it matches that exact name and not a longer one.
            log.findViewById(R.id.nextbtn).performClick();
            assertTrue(AppEntry.waitFor(() -> medicines(user).contains("\"Metformin\""), 10000));

            // A second trip through the logger, whose reloaded list must now show the saved
            // medicine.
            LoggingActivity again = medicineCategory(main);
            assertTrue(AppEntry.waitFor(() -> { layOut(again); return withText(again.getWindow().getDecorView(), "Metformin") != null; }, 10000));
            AddOrEditMedicineActivity edit = renameMetformin(again);
            // Waits for the edit form to close, then checks the server at once, without another
            // wait.
            assertTrue(AppEntry.waitFor(edit::isFinishing, 10000));
            assertTrue(medicines(user).contains("\"Metformin XR\""));
            assertEquals(1, user.data.get("glucose_items").size()); // the edit replaced the medicine it names
        } finally {
            AppEntry.closeScreens();
            TimelineJobTest.endSync(sync);
        }
    }

    /** A medicine taken at a fixed dose, renamed from the logger, stays fixed on the server. */
    @Test
    public void editingAFixedDosageMedicineKeepsItFixed() throws Exception {
        BackendServer.startDefault();
        Store.User user = AppEntry.signIn("fixed" + System.nanoTime() + "@example.com");
        // The server starts with one medicine, id m1, at a fixed 500 Mg dose, before the app first
        // loads its list.
        user.data.put("glucose_items", new ObjectMapper().readTree("[{\"id\":\"m1\",\"name\":\"Metformin\",\"type\":\"medicine\","
                + "\"units\":\"Mg\",\"dosage\":500,\"dosage_type\":\"Fixed\"}]"));
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            LoggingActivity log = medicineCategory((MainActivity) AppEntry.open(AppEntry.nextStarted(15000)));
            // Searches only medsListing for the name, laying out on each poll so new rows are
            // found.
            assertTrue(AppEntry.waitFor(() -> { layOut(log); return withText(log.findViewById(R.id.medsListing), "Metformin") != null; }, 10000));
            renameMetformin(log);
            assertTrue(AppEntry.waitFor(() -> medicines(user).contains("\"Metformin XR\""), 10000));
            // The message argument prints the whole server list if the dosage type is lost.
            assertTrue(medicines(user), medicines(user).contains("\"dosage_type\":\"Fixed\""));
        } finally {
            AppEntry.closeScreens();
            TimelineJobTest.endSync(sync);
        }
    }

    /** Opens Metformin's edit form from the logger's medicine list, renames it Metformin XR and saves. */
    private static AddOrEditMedicineActivity renameMetformin(LoggingActivity log) throws Exception {
        // Climbs from the label showing Metformin to the first ancestor holding a menuButton,
        // which is the medicine's row.
        View row = withText(log.findViewById(R.id.medsListing), "Metformin");
        while (row.findViewById(R.id.menuButton) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.menuButton).performClick();
        // The edit form is the next screen started, with a 5000 ms limit.
        AddOrEditMedicineActivity edit = (AddOrEditMedicineActivity) AppEntry.open(AppEntry.nextStarted(5000));
        ((EditText) edit.findViewById(R.id.medicineName)).setText("Metformin XR");
        // Returns without waiting, so each caller chooses what to wait on: the form finishing or
        // the server's list.
        edit.findViewById(R.id.saveMedicine).performClick();
        return edit;
    }

    /** The plan tab's calendar page, once the main screen shows it. */
    public static DiabetesCalendarFragment calendar(MainActivity main) {
        // Returns the calendar only once the plan composite fragment's child is a
        // DiabetesCalendarFragment; until then it returns null, so callers poll it.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof GlucosePlanCompositeFragment && ((GlucosePlanCompositeFragment) tab).getChildFragment() instanceof DiabetesCalendarFragment) {
                return (DiabetesCalendarFragment) ((GlucosePlanCompositeFragment) tab).getChildFragment();
            }
        }
        return null;
    }

    /** A finger drags the row leftwards across the list, as a swipe to delete. */
    private static void swipeLeft(RecyclerView list, View row) {
        // All events share one down time. Ten moves run from the list's right edge to x 0, 20 ms
        // apart, and the up comes at 220 ms. For a width of 1080, right is 1079, the first move is
        // at x 971.1, and the tenth is at 0.
        long down = SystemClock.uptimeMillis();
        // The touch height is the row's vertical middle in the list's coordinates, which needs the
        // row laid out first.
        float y = row.getTop() + row.getHeight() / 2f;
        int right = list.getWidth() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE, right - right * step / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 0, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row slides out
    }

    /**
     * A signed-in user in the plan (coaching granted by the test) whose goals are set, with the
     * server's medicines {@code glucoseItems} (or none); the phone keeps the server's profile, as
     * signing in does.
     */
    public static Store.User planUser(String name, String glucoseItems) throws Exception {
        // Writes server data before the device is prepared: an active coachingpremium asset, the
        // diabetes_type2-1 curriculum and a 10000-step goal. A null glucoseItems leaves the
        // medicine list unset.
        BackendServer.startDefault();
        Store.User user = AppEntry.signIn(name + System.nanoTime() + "@example.com");
        ObjectMapper json = new ObjectMapper();
        user.data.put("assets", json.readTree("[{\"id\":\"a1\",\"type\":\"coachingpremium\",\"status\":\"active\"}]"));
        user.profile.put("plan_curriculum_Id", "diabetes_type2-1");
        user.profile.set("goals", json.readTree("{\"steps\":{\"value\":10000}}"));
        if (glucoseItems != null) {
            user.data.put("glucose_items", json.readTree(glucoseItems));
        }
        AppEntry.prepareDevice(RuntimeEnvironment.getApplication());
        // The profile repository is refreshed so the phone reads this server profile; the wait
        // ends once it reports goal setup done.
        TestProfileRepositoryImpl.INSTANCE.refresh();
        assertTrue(AppEntry.waitFor(() -> TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().hasCompletedGoalsSetup(), 10000));
        return user;
    }

    /** From the launcher, the Plans tab's profile icon opens the profile screen. */
    public static Activity openProfile(Application app) throws Exception {
        AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainActivity main = (MainActivity) AppEntry.open(AppEntry.nextStarted(15000));
        // Page 2 is the tab holding the calendar; its child fragment is created later, so both it
        // and its view are polled.
        main.switchToPage(2);
        assertTrue(AppEntry.waitFor(() -> calendar(main) != null && calendar(main).getView() != null, 15000));
        calendar(main).requireView().findViewById(R.id.toolbar_profile_icon).performClick();
        return AppEntry.open(AppEntry.nextStarted(main, ProfileActivity.class));
    }

    @Test
    public void aMedicineDeletedFromMyMedicationLeavesTheListAndTheServer() throws Exception {
        // Taking one medicine daily.
        Store.User user = planUser("meds", "[{\"id\":\"m1\",\"name\":\"Metformin\",\"type\":\"medicine\",\"dosage\":500,"
                + "\"track_as_goal\":true,\"frequency\":{\"rate\":1,\"unit\":\"day\"}}]");
        // planUser has already started the server, signed in and prepared the device, so only the
        // sync is bound here.
        Application app = RuntimeEnvironment.getApplication();
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            Activity profile = openProfile(app);
            profile.findViewById(R.id.medicationLayout).performClick();
            Activity goals = AppEntry.open(AppEntry.nextStarted(profile, MedicineGoalListActivity.class));
            RecyclerView list = goals.findViewById(R.id.medsListing);
            // The swipe is attached once the server's list is in, when the loading spinner goes.
            assertTrue(AppEntry.waitFor(() -> { layOut(goals); return goals.findViewById(R.id.loading).getVisibility() == View.GONE
                    && withText(list, "Metformin") != null; }, 10000));
            // Climbs from the label to the list's direct child, the row view that swipeLeft drags.
            View row = withText(list, "Metformin");
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            swipeLeft(list, row);
            // The check looks for the bare name with no quotes, so any remaining mention of
            // Metformin on the server keeps the wait going.
            assertTrue(AppEntry.waitFor(() -> !medicines(user).contains("Metformin"), 10000));
            // The list reloads from the server: the last medicine gone, the screen shows its empty view.
            assertTrue(AppEntry.waitFor(() -> goals.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE
                    && list.getVisibility() == View.GONE, 10000));
        } finally {
            AppEntry.closeScreens();
            TimelineJobTest.endSync(sync);
        }
    }
}
