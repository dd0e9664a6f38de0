package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.TimelineJobTest;
import com.tellalio.android.argus.glucose.GlucoseFragment;
import com.tellalio.android.argus.glucose.adapter.CheckinsAdapter;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.sensor.MotionRecordingJobTest;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.android.argus.view.charts.BarGraph;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A weight check-in tapped on the timeline opens its details (weight, note, tags); edit opens the
 * body-weight completion screen, whose save reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInDetailsJobTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens(); // the screens it opened would otherwise keep listening in later tests
    }

    /** Posts a check-in as another device of the user would; returns the backend's id for it. */
    static String post(BackendServer server, String json) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "v2/checkins").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "OAuth " + SessionController.getDefaultSession().getAccessToken());
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        return new com.fasterxml.jackson.databind.ObjectMapper().readTree(post.getInputStream()).path("id").asText();
    }

    static String get(BackendServer server, String path) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        get.setRequestProperty("Authorization", "OAuth " + SessionController.getDefaultSession().getAccessToken());
        return new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The main screen (the check-in sync service already bound). */
    static MainActivity mainScreen(Application app) throws Exception {
        AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return (MainActivity) AppEntry.open(AppEntry.nextStarted(15000));
    }

    /** Taps the first check-in listed on the Glucose tab's timeline; returns the screen it opens. */
    static Intent openFromTimeline(MainActivity main, Application app, int count) throws Exception {
        GlucoseFragment[] tab = new GlucoseFragment[1];
        assertTrue(AppEntry.waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof GlucoseFragment && fragment.getView() != null) {
                    tab[0] = (GlucoseFragment) fragment;
                }
            }
            return tab[0] != null;
        }, 10000));
        RecyclerView list = tab[0].requireView().findViewById(R.id.recycler_view_checkins);
        CheckinsAdapter adapter = (CheckinsAdapter) list.getAdapter();
        assertTrue(AppEntry.waitFor(() -> adapter.getItems().size() == count, 10000));
        TimelineJobTest.firstCheckIn(list).performClick();
        return AppEntry.nextStarted(5000);
    }

    @Test
    public void weightCheckInShowsItsNoteAndTagsAndIsEdited() throws Exception {
        BackendServer server = BackendServer.startDefault();
        Store.User user = AppEntry.signIn("details" + System.nanoTime() + "@example.com");
        long now = System.currentTimeMillis();
        post(server, "{\"type\":\"weight\",\"remoteid\":\"dt-" + now + "\",\"value\":72.5,\"note\":\"After the run\","
                + "\"tags\":[\"sauna\"],\"timestamp\":" + (now - 60_000) + "}");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            MainActivity main = mainScreen(app);
            Intent opened = openFromTimeline(main, app, 1);
            assertEquals(CheckinDetailActivity.class.getName(), opened.getComponent().getClassName());
            CheckinDetailActivity details = (CheckinDetailActivity) AppEntry.open(opened);
            assertTrue(AppEntry.waitFor(() -> details.findViewById(R.id.fragment_note_with_photo_textview) != null, 10000));
            assertEquals("After the run", ((TextView) details.findViewById(R.id.fragment_note_with_photo_textview)).getText().toString());
            assertEquals(1, ((ViewGroup) details.findViewById(R.id.fragment_tag_gridview)).getChildCount());
            // The weight's own section shows it (its definition names the weight details), in the default units.
            assertTrue(AppEntry.waitFor(() -> details.findViewById(R.id.heart_rate_fragment_textview) != null
                    && ((TextView) details.findViewById(R.id.heart_rate_fragment_textview)).getText().toString().equals("159.8 LBS"), 10000));

            Toolbar toolbar = details.findViewById(R.id.main_menu_toolbars);
            toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
            Intent edit = Screens.next(details, CompletionBodyWeightActivity.class);
            CompletionBodyWeightActivity editor = Robolectric.buildActivity(CompletionBodyWeightActivity.class, edit).setup().get();
            // The weight row starts from the stored weight (it showed none).
            Fragment page = editor.getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment instanceof LogUserActivityFragment).findFirst().get();
            assertTrue(AppEntry.waitFor(() -> ((LogUserActivityFragment) page).getOptions().containsValue(72.5), 5000));
            // The tag dialog shows the check-in's tag ticked; Done keeps it.
            editor.findViewById(R.id.completion_activity_tag_container).performClick();
            Fragment form = editor.getSupportFragmentManager().findFragmentByTag(CompletionBodyWeightFragment.TAG);
            assertTrue(AppEntry.waitFor(() -> form.getChildFragmentManager().findFragmentByTag("AddTagsDialogFragment") != null, 5000));
            form.getChildFragmentManager().findFragmentByTag("AddTagsDialogFragment").requireView().findViewById(R.id.dialog_fragment_add_tags_done).performClick();
            AppEntry.runCheckInWork(app, () -> editor.findViewById(R.id.toolbar_accept_button).performClick());
            assertTrue(editor.isFinishing());
            assertTrue(AppEntry.waitFor(() -> String.valueOf(user.data.get("checkins")).contains("\"version\":2"), 15000));
            String saved = String.valueOf(user.data.get("checkins"));
            assertTrue(saved, saved.contains("\"tags\":[\"sauna\"]"));
        } finally {
            TimelineJobTest.endSync(sync);
        }
    }

    /**
     * A blood pressure's link (a notification tap opens the same) shows its details at each of six opens, also when
     * the check-in arrives before the screen's first layout, as a quick answer does.
     */
    @Test
    public void checkInLinkShowsItsDetailsEachTime() throws Exception {
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn("link" + System.nanoTime() + "@example.com");
        long now = System.currentTimeMillis();
        String id = post(server, "{\"type\":\"bloodpressure\",\"remoteid\":\"bp-" + now + "\",\"systolic\":120,\"diastolic\":80,\"heartrate\":70,\"value\":0,\"timestamp\":" + now + "}");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        ThreadPoolExecutor calls = (ThreadPoolExecutor) API.getInstance().mHTTPAsyncTasksExecutor;
        try {
            for (int open = 0; open < 6; open++) {
                Intent opened = AppEntry.nextStarted(AppEntry.openLink("com.cyvoria.glucosebuddyfree://checkin/" + id + "#type=bloodpressure"), CheckinDetailActivity.class);
                ActivityController<CheckinDetailActivity> screen = Robolectric.buildActivity(CheckinDetailActivity.class, opened).create().start();
                for (long end = System.currentTimeMillis() + 10000; (calls.getActiveCount() > 0 || !calls.getQueue().isEmpty()) && System.currentTimeMillis() < end; ) {
                    Thread.sleep(10); // the check-in's answer reaches the main thread before the screen is shown
                }
                CheckinDetailActivity details = screen.postCreate(null).resume().visible().get();
                assertTrue("open " + open, AppEntry.waitFor(() -> AppEntry.rowWithText(details.getWindow().getDecorView(), "Avg Systolic") != null, 10000));
                screen.pause().stop().destroy();
                AppEntry.closeScreens();
            }
        } finally {
            TimelineJobTest.endSync(sync);
        }
    }

    /** A walk another device of the user recorded, tapped on the timeline: its details' map section shows the route. */
    @Test
    public void walkShowsItsRouteOnTheMapSection() throws Exception {
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn("route" + System.nanoTime() + "@example.com");
        long now = System.currentTimeMillis();
        post(server, "{\"type\":\"activity\",\"subtype\":\"walking\",\"remoteid\":\"rt-" + now + "\",\"distance\":200.2,\"duration\":60,\"activeDuration\":60,\"steps\":90,\"met\":3.5,\"calories\":4.2,\"live\":false,\"privacy\":4,\"value\":0,\"start\":" + (now - 60_000) + ",\"end\":" + now + ",\"timestamp\":" + now
                + ",\"path\":[[" + (now - 60_000) + ",52.52,13.405],[" + (now - 30_000) + ",52.5209,13.405],[" + now + ",52.5218,13.405]]}");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            CheckinDetailActivity details = (CheckinDetailActivity) AppEntry.open(openFromTimeline(mainScreen(app), app, 1));
            GoogleMap[] map = new GoogleMap[1];
            assertTrue(AppEntry.waitFor(() -> details.getSupportFragmentManager().findFragmentById(R.id.container_map_fragment) != null, 10000));
            ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.container_map_fragment)).getMapAsync(ready -> map[0] = ready);
            assertTrue(AppEntry.waitFor(() -> !MotionRecordingJobTest.drawn(map[0], "polylines").isEmpty(), 10000));
            assertEquals(Arrays.asList(new LatLng(52.52, 13.405), new LatLng(52.5209, 13.405), new LatLng(52.5218, 13.405)),
                    ((Polyline) MotionRecordingJobTest.drawn(map[0], "polylines").get(0)).getPoints());
        } finally {
            TimelineJobTest.endSync(sync);
        }
    }

    /** What the details screen, opened from its link, shows beside that label for a check-in of that type with those fields, stored by another device. */
    private static String shownBeside(String type, String fields, String label) throws Exception {
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn(type + System.nanoTime() + "@example.com");
        long now = System.currentTimeMillis();
        String id = post(server, "{\"type\":\"" + type + "\",\"remoteid\":\"" + type + "-" + now + "\"," + fields + ",\"timestamp\":" + now + "}");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            CheckinDetailActivity details = (CheckinDetailActivity) AppEntry.open(AppEntry.nextStarted(
                    AppEntry.openLink("com.cyvoria.glucosebuddyfree://checkin/" + id + "#type=" + type), CheckinDetailActivity.class));
            View[] shown = new View[1];
            assertTrue(AppEntry.waitFor(() -> (shown[0] = AppEntry.rowWithText(details.getWindow().getDecorView(), label)) != null, 10000));
            return ((TextView) ((ViewGroup) shown[0].getParent()).getChildAt(1)).getText().toString();
        } finally {
            TimelineJobTest.endSync(sync);
        }
    }

    /** A blood pressure another device averaged to fractions shows its values rounded to the nearest whole number. */
    @Test
    public void bloodPressureShowsItsValuesRounded() throws Exception {
        String systolic = shownBeside("bloodpressure", "\"systolic\":128.7,\"diastolic\":80,\"heartrate\":70,\"value\":0", "Avg Systolic");
        assertTrue(systolic, systolic.startsWith("129 "));
    }

    /** A glucose reading another device stored with a fraction shows rounded to the nearest whole number. */
    @Test
    public void glucoseShowsItsValueRounded() throws Exception {
        String shown = shownBeside("glucose", "\"value\":99.6", " Blood glucose");
        assertTrue(shown, shown.startsWith("100 "));
    }

    /** A continuous glucose reading, tapped on its details' graph, shows the time it was taken. */
    @Test
    public void continuousGlucoseReadingShowsItsTime() throws Exception {
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn("cgm" + System.nanoTime() + "@example.com");
        long start = (System.currentTimeMillis() - 3_600_000L) / 131_072L * 131_072L;
        // one reading 65 s after the start, in the graph's middle (two hours drawn on each side)
        post(server, "{\"type\":\"glucose\",\"subtype\":\"continuous\",\"remoteid\":\"cgm-" + start + "\",\"value\":120,\"start\":" + start
                + ",\"end\":" + (start + 130_000) + ",\"timestamp\":" + start + ",\"glucose_profile\":[[65000,120]]}");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            CheckinDetailActivity details = (CheckinDetailActivity) AppEntry.open(openFromTimeline(mainScreen(app), app, 1));
            assertTrue(AppEntry.waitFor(() -> details.findViewById(R.id.line_chart) != null
                    && ((LineChart) details.findViewById(R.id.line_chart)).getData() != null, 10000));
            // the screen drawn, then a finger on the graph's middle
            View screen = details.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            LineChart chart = details.findViewById(R.id.line_chart);
            chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
            ResolverScreensJobTest.tap(details, chart);
            String label = ((TextView) details.findViewById(R.id.graph_details_label)).getText().toString();
            assertTrue(label, label.startsWith(new SimpleDateFormat("hh:mm a").format(new Date(start + 65_000)) + " "));
        } finally {
            TimelineJobTest.endSync(sync);
        }
    }

    /** A night too short for a sleep chart (it has no chart samples), opened from its link: its details draw the chart's slots, not the chart error. */
    @Test
    public void shortNightShowsItsSleepChart() throws Exception {
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn("night" + System.nanoTime() + "@example.com");
        long now = System.currentTimeMillis();
        String id = post(server, "{\"type\":\"sleepreport\",\"remoteid\":\"sr-" + now + "\",\"value\":0,\"start\":" + (now - 600_000) + ",\"end\":" + now
                + ",\"timestamp\":" + now + ",\"sleepreport\":{\"start\":" + (now - 600_000) + ",\"end\":" + now + ",\"duration\":600.0}}");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            Intent opened = AppEntry.nextStarted(AppEntry.openLink("com.cyvoria.glucosebuddyfree://checkin/" + id + "#type=sleepreport"), CheckinDetailActivity.class);
            System.setProperty("robolectric.createActivityContexts", "true"); // the chart sizes itself by the screen's display
            CheckinDetailActivity details;
            try {
                details = (CheckinDetailActivity) AppEntry.open(opened);
            } finally {
                System.clearProperty("robolectric.createActivityContexts");
            }
            assertTrue(AppEntry.waitFor(() -> details.findViewById(R.id.fragment_bar_graph_view) != null
                    && ((BarGraph) details.findViewById(R.id.fragment_bar_graph_view)).getBarGraphAdapter() != null, 10000));
            assertEquals(View.VISIBLE, details.findViewById(R.id.fragment_bar_graph_view).getVisibility());
        } finally {
            TimelineJobTest.endSync(sync);
        }
    }

    /**
     * A weight kept on the phone while it was offline, opened: the screen uploads it, and the upload's answer comes while
     * the screen is still busy (its spinner turning), before the weight section has read the user's profile, which it
     * does once the main thread is idle. The check-in shows as uploaded (no sync button), and its weight shows.
     */
    @Test
    public void weightUploadedBeforeTheProfileIsReadShowsAsUploaded() throws Exception {
        BackendServer.startDefault();
        AppEntry.signIn("early" + System.nanoTime() + "@example.com");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            CheckIn weight = new CheckIn("weight", null);
            weight.setTimestamp(System.currentTimeMillis());
            weight.setProperty("value", 72.5);
            sync.requestDatabaseBlocking().insert(Collections.singletonList(weight));
            CheckinDetailActivity.start(weight);
            ActivityController<CheckinDetailActivity> screen = Robolectric.buildActivity(CheckinDetailActivity.class, AppEntry.nextStarted(5000)).create().start();
            // the main thread busy: it runs one message at a time and never idles, a frame always waiting
            Handler main = new Handler(Looper.getMainLooper());
            boolean[] busy = {true};
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (busy[0]) {
                        main.post(this);
                    }
                }
            });
            ViewAnimator buttons = screen.get().findViewById(R.id.view_animator_toolbar_buttons);
            for (long end = System.currentTimeMillis() + 10000; buttons.getCurrentView().getId() == R.id.fragment_check_in_details_force_sync
                    && System.currentTimeMillis() < end; Thread.sleep(1)) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            busy[0] = false;
            assertTrue(buttons.getCurrentView().getId() != R.id.fragment_check_in_details_force_sync);
            CheckinDetailActivity details = screen.postCreate(null).resume().visible().get();
            assertTrue(AppEntry.waitFor(() -> "159.8 LBS".equals(((TextView) details.findViewById(R.id.heart_rate_fragment_textview)).getText().toString()), 10000));
            screen.pause().stop().destroy();
        } finally {
            TimelineJobTest.endSync(sync);
        }
    }
}
