/*
 * Each test posts check-ins to the backend for a freshly signed-in user, opens the main screen,
 * waits for the Glucose tab fragment and its view, and then reads the list or a header stat.
 * Posting goes through TimelineJobTest.post. Every wait allows up to 10000 ms because the tab
 * fills its list and headers asynchronously. The filter helper drives the filter screen by hand
 * and feeds its result back to the main activity. The After method closes the screens so they do
 * not linger into later tests.
 */
package com.tellalio.android.argus.glucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.timeline.TimelineJobTest;
import com.tellalio.android.argus.glucose.adapter.CheckinsAdapter;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The main screen's Glucose tab lists the readings the user logged (kept by the backend) and
 * shows the day's average, highest and lowest reading in its header.
 */
@RunWith(RobolectricTestRunner.class)
public class GlucoseTabTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens();
    }

    /**
     * Posts one glucose check-in. The remoteid is built from the time, so readings logged at
     * different times stay distinct, and %s prints the double value, for example 100.0.
     */
    private static void logReading(BackendServer server, double value, long time) throws Exception {
        TimelineJobTest.post(server, String.format("{\"type\":\"glucose\",\"remoteid\":\"phone-%d\",\"value\":%s,\"timestamp\":%d}", time, value, time));
    }

    @Test
    public void readingsAndTheirDayStatsAreShown() throws Exception {
        BackendServer server = BackendServer.startDefault();
        Store.User user = AppEntry.signIn("glucose" + System.nanoTime() + "@example.com");
        long now = System.currentTimeMillis();
        logReading(server, 100, now - 60_000);
        logReading(server, 140, now - 120_000);

        MainActivity main = AppEntry.mainScreen();
        assertTrue(AppEntry.waitFor(() -> glucoseTab(main) != null && glucoseTab(main).getView() != null, 10000));
        View tab = glucoseTab(main).requireView();
        RecyclerView list = tab.findViewById(R.id.recycler_view_checkins);
        assertTrue(AppEntry.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2, 10000));

        View glucoseStats = tab.findViewById(R.id.header_glucose_stats);
        // The three stats are the average, (100 + 140) / 2 = 120, then the highest reading, 140,
        // and the lowest, 100, each shown with its unit.
        assertEquals("120 mg/dL", ((TextView) glucoseStats.findViewById(R.id.first_stat_value)).getText().toString());
        assertEquals("140 mg/dL", ((TextView) glucoseStats.findViewById(R.id.second_stat_value)).getText().toString());
        assertEquals("100 mg/dL", ((TextView) glucoseStats.findViewById(R.id.third_stat_value)).getText().toString());
    }

    /** A day's meal (two foods, 1 kcal/g x 100 g and 2 kcal/g x 50 g) counts once in the header's food calories. */
    @Test
    public void aMealCountsOnceInTheFoodHeader() throws Exception {
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn("glucose-food" + System.nanoTime() + "@example.com");
        long now = System.currentTimeMillis();
        String food = "{\"name\":\"%s\",\"remoteid\":\"%s\",\"timestamp\":%d,\"numberOfServings\":1,"
                + "\"nutrition\":{\"calories\":%s},\"servingSize\":{\"unit\":\"g\",\"servingWeight\":\"%s\"}}";
        // Posts one consumedcalories check-in of value 200 holding two foods. Their 1.0 x 100 g +
        // 2.0 x 50 g also come to 200, so a header showing 200.0 rather than 400.0 shows the meal
        // is counted once.
        TimelineJobTest.post(server, String.format(
                "{\"type\":\"consumedcalories\",\"remoteid\":\"day-%d\",\"timestamp\":%d,\"value\":200,\"foods\":[%s,%s]}", now, now - 60_000,
                String.format(food, "Rice", "r" + now, now - 60_000, 1.0, 100), String.format(food, "Bread", "b" + now, now - 60_000, 2.0, 50)));

        MainActivity main = AppEntry.mainScreen();
        assertTrue(AppEntry.waitFor(() -> glucoseTab(main) != null && glucoseTab(main).getView() != null, 10000));
        View tab = glucoseTab(main).requireView();
        RecyclerView list = tab.findViewById(R.id.recycler_view_checkins);
        // Each food shows as its own row, so the one meal yields two rows.
        assertTrue(AppEntry.waitFor(() -> readings(list) == 2, 10000)); // a row a food
        TextView calories = tab.findViewById(R.id.header_food_stats).findViewById(R.id.second_stat_value);
        // String.valueOf(200.0) is 200.0 with its decimal part, and that is the text the header is
        // expected to show.
        assertTrue(AppEntry.waitFor(() -> String.valueOf(200.0).contentEquals(calories.getText()), 10000));
    }

    /** The day's bolus doses of 2.5 and 1.5 units add up to 4 units in the header. */
    @Test
    public void fractionalInsulinDosesAddUp() throws Exception {
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn("glucose-insulin" + System.nanoTime() + "@example.com");
        long now = System.currentTimeMillis();
        // The dose is part of the remoteid, so the two medicine check-ins do not share one id.
        for (double dose : new double[] {2.5, 1.5}) {
            TimelineJobTest.post(server, String.format("{\"type\":\"medicine\",\"remoteid\":\"dose-%s-%d\",\"value\":%s,\"timestamp\":%d,"
                    + "\"insulin_type\":\"bolus\",\"units\":\"units\"}", dose, now, dose, now - 60_000));
        }

        MainActivity main = AppEntry.mainScreen();
        assertTrue(AppEntry.waitFor(() -> glucoseTab(main) != null && glucoseTab(main).getView() != null, 10000));
        View tab = glucoseTab(main).requireView();
        TextView bolus = tab.findViewById(R.id.header_meds_stats).findViewById(R.id.first_stat_value);
        // 2.5 + 1.5 = 4, and the header is expected to show the sum without a decimal part.
        assertTrue(AppEntry.waitFor(() -> "4 units".contentEquals(bolus.getText()), 10000));
    }

    /** After a filter to one type, Display All on the filter screen lists every type again. */
    @Test
    public void displayAllUndoesATypeFilter() throws Exception {
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn("glucose-all" + System.nanoTime() + "@example.com");
        long now = System.currentTimeMillis();
        logReading(server, 100, now - 60_000);
        logReading(server, 140, now - 120_000);

        MainActivity main = AppEntry.mainScreen();
        assertTrue(AppEntry.waitFor(() -> glucoseTab(main) != null && glucoseTab(main).getView() != null, 10000));
        View tab = glucoseTab(main).requireView();
        RecyclerView list = tab.findViewById(R.id.recycler_view_checkins);
        assertTrue(AppEntry.waitFor(() -> readings(list) == 2, 10000));
        // Only glucose readings were logged, so filtering to Body Weight must empty the list.
        filter(main, tab, "Body Weight"); // none logged
        assertTrue(AppEntry.waitFor(() -> readings(list) == 0, 10000));
        filter(main, tab, "Display All");
        assertTrue(AppEntry.waitFor(() -> readings(list) == 2, 10000));
    }

    /**
     * Sums the check-ins across the adapter's day groups. Returning -1 before the adapter is set
     * keeps a wait for 0 from passing too early.
     */
    private static int readings(RecyclerView list) {
        CheckinsAdapter adapter = (CheckinsAdapter) list.getAdapter();
        return adapter == null ? -1 : adapter.getItems().stream().mapToInt(day -> day.getItems().size()).sum();
    }

    /** Ticks the filter screen's type row of that name, then Done. */
    private static void filter(MainActivity main, View tab, String type) throws Exception {
        tab.findViewById(R.id.filters).performClick();
        Intent filters = AppEntry.nextStarted(main, FiltersActivity.class);
        // The intent the main screen started is passed through TimelineJobTest.parceled before the
        // filter screen is opened with it.
        FiltersActivity screen = (FiltersActivity) AppEntry.open(TimelineJobTest.parceled(filters));
        RecyclerView types = screen.findViewById(R.id.listTypes);
        // The list is measured and laid out by hand at 1000 x 4000 so that its rows exist as
        // children, because the loop below only sees laid-out children.
        types.measure(0, 0);
        types.layout(0, 0, 1000, 4000);
        for (int i = 0; i < types.getChildCount(); i++) {
            // Every row whose name matches exactly is ticked; the other rows are left as they are.
            if (type.contentEquals(((TextView) types.getChildAt(i).findViewById(R.id.cell_checkin_name)).getText())) {
                ((CheckBox) types.getChildAt(i).findViewById(R.id.select_checkin)).setChecked(true);
            }
        }
        screen.findViewById(R.id.toolbar_done).performClick();
        // Delivers the filter screen's result code and parceled result intent to the main
        // activity, which is how the chosen filter reaches the tab.
        shadowOf(main).receiveResult(filters, shadowOf(screen).getResultCode(), TimelineJobTest.parceled(shadowOf(screen).getResultIntent()));
    }

    /**
     * Returns the first GlucoseFragment the main activity's fragment manager lists, or null while
     * none has been added yet; the waits above poll for that.
     */
    public static GlucoseFragment glucoseTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GlucoseFragment) {
                return (GlucoseFragment) fragment;
            }
        }
        return null;
    }
}
