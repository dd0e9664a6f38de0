/*
 * Tests the Glucose tab's timeline against check-ins posted straight to the test backend's
 * v2/checkins. Each test signs in, posts check-ins, binds a cleared sync service with bindSync,
 * launches the app and waits for the timeline's RecyclerView to list them. listed flattens the
 * adapter's day sections into check-in types, and firstCheckIn forces a layout so rows exist to
 * read, tap or long-press. run covers listing, filtering through FiltersActivity, whose intent and
 * result pass through parceled, and deletion through CheckinSyncServiceAPI's work run on its own
 * thread. post, parceled, bindSync, endSync and firstCheckIn are public for other tests.
 */
package com.tellalio.android.argus.check_ins.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.glucose.FiltersActivity;
import com.tellalio.android.argus.glucose.GlucoseFragment;
import com.tellalio.android.argus.glucose.adapter.CheckinsAdapter;
import com.tellalio.android.argus.glucose.adapter.DaySection;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The Glucose tab's timeline lists the user's check-ins by day (a walk by its hours and minutes); its
 * filter screen narrows it to one type; a check-in deleted with a long press leaves the list and the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens(); // the screens it opened would otherwise keep listening in later tests
    }

    /**
     * Needs a default session, as set by signing in, since its access token authorizes the
     * request; any status but 200 fails the test.
     */
    public static void post(BackendServer server, String json) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "v2/checkins").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "OAuth " + SessionController.getDefaultSession().getAccessToken());
        post.setRequestProperty("Content-Type", "application/json");
        // The stream is closed before getResponseCode, so the whole JSON body has been written
        // when the response is read.
        try (OutputStream out = post.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }

    /**
     * Returns null until a GlucoseFragment with a created view exists, which makes it usable as a
     * wait condition.
     */
    private static GlucoseFragment timeline(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GlucoseFragment && fragment.getView() != null) {
                return (GlucoseFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Gives the type of every check-in in adapter order, day by day; for example two glucose
     * readings on one day and a weight on another give three entries.
     */
    private static List<String> listed(RecyclerView list) {
        List<String> types = new ArrayList<>();
        for (DaySection day : ((CheckinsAdapter) list.getAdapter()).getItems()) {
            day.getItems().forEach(item -> types.add(item.getCheckIn().getType()));
        }
        return types;
    }

    /** The intent as another activity receives it on a phone: its extras parceled, not shared. */
    public static Intent parceled(Intent intent) {
        // Writes the intent into a parcel and reads it back, so extras reach the receiver as
        // copies rebuilt from bytes.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Rewinds to the start; reading from the end position would fail.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // Recycled in finally so the pooled parcel is returned even if reading throws.
            parcel.recycle();
        }
    }

    /**
     * The check-in sync service the app binds to, holding no check-ins of earlier users (the
     * local store outlives a test in this JVM; the app clears it when users change).
     */
    public static CheckInsSyncService bindSync(Application app) {
        // A service instance built directly; its binder is registered below, so the app's
        // bindService calls reach this instance.
        CheckInsSyncService sync = Robolectric.buildService(CheckInsSyncService.class).create().get();
        // The database is opened before clearing it, so clearSyncData works on a store that is
        // ready.
        sync.requestDatabaseBlocking();
        sync.clearSyncData();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CheckInsSyncService.class), sync.onBind(new Intent(app, CheckInsSyncService.class)));
        return sync;
    }

    /** Ends the service as Android would, leaving no check-ins for later tests. */
    public static void endSync(CheckInsSyncService sync) {
        sync.clearSyncData();
        sync.onDestroy();
    }

    /** The first check-in row the list shows. */
    public static View firstCheckIn(RecyclerView list) {
        // A RecyclerView creates no child rows until measured and laid out; 1080 by 4000 pixels
        // gives room for every row these tests post.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without item_checkin_text, such as day headers, are skipped.
            if (list.getChildAt(i).findViewById(R.id.item_checkin_text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no check-in shown");
    }

    @Test
    public void listsFiltersAndDeletes() throws Exception {
        BackendServer server = BackendServer.startDefault();
        Store.User user = AppEntry.signIn("timeline" + System.nanoTime() + "@example.com");
        long now = System.currentTimeMillis();
        // Glucose a minute ago, weight two minutes ago and, at 86_400_000 ms per day, another
        // glucose two days ago. Together with the two walks, five check-ins fall on two days.
        post(server, "{\"type\":\"glucose\",\"remoteid\":\"tl-g-" + now + "\",\"value\":111,\"timestamp\":" + (now - 60_000) + "}");
        post(server, "{\"type\":\"weight\",\"remoteid\":\"tl-w-" + now + "\",\"value\":72.5,\"timestamp\":" + (now - 120_000) + "}");
        post(server, "{\"type\":\"glucose\",\"remoteid\":\"tl-o-" + now + "\",\"value\":95,\"timestamp\":" + (now - 2 * 86_400_000L) + "}");
        // Each walk ends three minutes ago and starts its duration earlier; 1815 s is 30 min 15 s,
        // shown as "0h 30min", and 3900 s is 65 min, shown as "1h 05min".
        for (int seconds : new int[]{1815, 3900}) { // walks of 30 min 15 s and 1 h 5 min
            post(server, "{\"type\":\"activity\",\"subtype\":\"walking\",\"remoteid\":\"tl-a" + seconds + "-" + now + "\",\"distance\":0,\"steps\":0,"
                    + "\"met\":3.5,\"calories\":0,\"live\":false,\"privacy\":4,\"value\":0,\"duration\":" + seconds + ",\"activeDuration\":" + seconds
                    + ",\"start\":" + (now - 180_000 - seconds * 1000L) + ",\"end\":" + (now - 180_000) + ",\"timestamp\":" + (now - 180_000) + "}");
        }

        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = bindSync(app);
        try {
            run(server, user, app);
        } finally {
            // Runs even when run fails, so later tests find the store empty.
            endSync(sync);
        }
    }

    /** A glucose row tapped opens the log form on that reading, its value filled in from the local store. */
    @Test
    public void aTappedGlucoseRowOpensItsReadingForEditing() throws Exception {
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn("timeline-edit" + System.nanoTime() + "@example.com");
        long now = System.currentTimeMillis();
        post(server, "{\"type\":\"glucose\",\"remoteid\":\"tl-e-" + now + "\",\"value\":111,\"timestamp\":" + (now - 60_000) + "}");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = bindSync(app);
        try {
            // The launch intent opens the app's launcher screen, which starts MainActivity;
            // nextStarted waits up to 15 s for that.
            AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            MainActivity main = (MainActivity) AppEntry.open(AppEntry.nextStarted(15000));
            assertTrue(AppEntry.waitFor(() -> timeline(main) != null, 10000));
            RecyclerView list = timeline(main).requireView().findViewById(R.id.recycler_view_checkins);
            // One row: only the reading posted above exists for this new user.
            assertTrue(AppEntry.waitFor(() -> list.getAdapter() != null && listed(list).size() == 1, 10000));
            firstCheckIn(list).performClick();
            AddMultiCheckinActivity form = (AddMultiCheckinActivity) AppEntry.open(AppEntry.nextStarted(main, AddMultiCheckinActivity.class));
            ViewGroup fields = form.findViewById(R.id.form_container);
            // The posted value 111 comes back as "111.0" in the form's first field.
            assertTrue(AppEntry.waitFor(() -> fields.getChildCount() > 0
                    && "111.0".equals(((TextView) fields.getChildAt(0).findViewById(R.id.item_checkin_form_value)).getText().toString()), 10000));
        } finally {
            endSync(sync);
        }
    }

    /**
     * Expects the five check-ins from listsFiltersAndDeletes, then filters to weight and deletes
     * it.
     */
    private static void run(BackendServer server, Store.User user, Application app) throws Exception {
        AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainActivity main = (MainActivity) AppEntry.open(AppEntry.nextStarted(15000));
        assertTrue(AppEntry.waitFor(() -> timeline(main) != null, 10000));
        View tab = timeline(main).requireView();
        RecyclerView list = tab.findViewById(R.id.recycler_view_checkins);
        assertTrue(AppEntry.waitFor(() -> list.getAdapter() != null && listed(list).size() == 5, 10000));
        // Two day sections: today's four check-ins and the one two days old.
        assertEquals(2, ((CheckinsAdapter) list.getAdapter()).getItems().size()); // two days
        List<String> shown = new ArrayList<>();
        // Called only for its layout, so the loop below sees the rows.
        firstCheckIn(list); // the rows laid out
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_checkin_text);
            shown.add(text == null ? null : text.getText().toString());
        }
        // Header rows add null; the list's text is the failure message.
        assertTrue(shown.toString(), shown.contains("0h 30min") && shown.contains("1h 05min"));

        // Filters: only weight.
        tab.findViewById(R.id.filters).performClick();
        Intent filters = AppEntry.nextStarted(main, FiltersActivity.class);
        // The filter screen is built from the parceled intent, as another activity would receive
        // it.
        FiltersActivity screen = Robolectric.buildActivity(FiltersActivity.class, parceled(filters)).setup().get();
        RecyclerView types = screen.findViewById(R.id.listTypes);
        // measure(0, 0) passes UNSPECIFIED specs; the layout then creates the type rows so their
        // checkboxes can be ticked.
        types.measure(0, 0);
        types.layout(0, 0, 1000, 4000);
        for (int i = 0; i < types.getChildCount(); i++) {
            View row = types.getChildAt(i);
            // Only the row labelled "Body Weight" is ticked.
            if ("Body Weight".contentEquals(((TextView) row.findViewById(R.id.cell_checkin_name)).getText())) {
                ((CheckBox) row.findViewById(R.id.select_checkin)).setChecked(true);
            }
        }
        screen.findViewById(R.id.toolbar_done).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The filter result is handed to MainActivity by hand, with the intent that started the
        // screen, and parceled like the start intent.
        shadowOf(main).receiveResult(filters, shadow.getResultCode(), parceled(shadow.getResultIntent()));
        // Only the two-minute-old weight remains listed.
        assertTrue(AppEntry.waitFor(() -> listed(list).size() == 1 && listed(list).get(0).equals("weight"), 10000));

        // Long press, Ok: the weight check-in is deleted.
        firstCheckIn(list).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        int sdk = Build.VERSION.SDK_INT;
        // Restored in finally, so code after the click sees the real SDK level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25); // JobIntentService's compat path
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle(); // the dialog hands the click over through its handler
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Started services without the action extra are skipped, leaving the delete work's intent.
        Intent work;
        do {
            work = shadowOf(app).getNextStartedService();
        } while (!work.hasExtra(CheckinSyncServiceAPI.INTENT_EXTRA_ACTION_TYPE_KEY));
        Intent deleteWork = work;
        // onHandleWork is called through reflection, on a worker thread rather than the main
        // thread, as the job system would.
        CheckinSyncServiceAPI api = Robolectric.buildService(CheckinSyncServiceAPI.class).create().get();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(api, "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, deleteWork)));
        worker.start();
        // The row leaves the list once the work has run.
        assertTrue(AppEntry.waitFor(() -> listed(list).isEmpty(), 10000));
        // On the backend the deletion is a "deleted":true flag in the user's stored check-ins, not
        // a removal.
        assertTrue(AppEntry.waitFor(() -> String.valueOf(user.data.get("checkins")).contains("\"deleted\":true"), 15000));
    }
}
