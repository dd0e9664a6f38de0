package com.tellalio.android.argus.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.LocationClientType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.details.RecordUserActivityFragment;
import com.tellalio.android.argus.check_ins.details.ResolverScreensJobTest;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.gps.MotionProcessorActivity;
import com.tellalio.android.argus.main_menu.SelectActivity;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A walk recorded from the record page: the add selector's walking entry opens the record page,
 * whose Start opens the GPS recorder; the fixes the phone reports become the route and distance,
 * and ending the walk (end, then the completion screen's accept) stops the recorder, whose check-in
 * job saves the walk as an activity check-in on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionRecordingJobTest {
    private ServiceController<MotionMonitorService> recorder;
    /** The commands handed over; the check-in work runner takes other started services off the list. */
    private final java.util.Set<Intent> delivered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    @After
    public void tearDown() {
        AppEntry.closeScreens();
        if (recorder != null) {
            recorder.destroy();
        }
    }

    private static Location at(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(time);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + (time - System.currentTimeMillis()) * 1_000_000L);
        return location;
    }

    /** The service works on its own handler thread and posts back to the main looper: runs it (and the clock) until the condition holds. */
    private static boolean idle(Callable<Boolean> condition) throws InterruptedException {
        return AppEntry.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    /**
     * Hands the recorder the commands the screens sent it with startService since the last call, as
     * Android delivers them (the other started services stay queued for their takers).
     */
    private void deliverCommands(Application app) {
        for (Intent sent : shadowOf(app).getAllStartedServices()) {
            if (sent.getComponent() != null && MotionMonitorService.class.getName().equals(sent.getComponent().getClassName())
                    && delivered.add(sent)) {
                recorder.withIntent(sent).startCommand(0, delivered.size());
            }
        }
    }

    /** Hands the recorder its commands until it reaches the state. */
    private void reach(Application app, IMotionMonitorService binder, MotionMonitorService.State state) {
        try {
            assertTrue(idle(() -> {
                deliverCommands(app);
                return binder.getState() == state.ordinal();
            }));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static View recordButton(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecordUserActivityFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.action_record);
            }
        }
        return null;
    }

    /**
     * Steps: jolts of half a g, 0.3 s apart, then rest at 0 (as the samples the recorder feeds itself while
     * the sensor is quiet), from the phone's accelerometer, delivered on the handler the recorder registered
     * with, as Android delivers them; the recorder reads the event's time as the system's.
     */
    public static void walk(SensorEventListener listener, Sensor accelerometer, int steps) throws InterruptedException {
        for (int n = 0; n < steps; n++) {
            for (float z : new float[] {4.9f, 0f}) {
                SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, z}).build();
                ((Handler) listener).post(() -> {
                    event.timestamp = System.nanoTime();
                    listener.onSensorChanged(event);
                });
            }
            Thread.sleep(300);
        }
    }

    /** The activity check-ins the stand-in holds for the user. */
    private static List<JsonNode> walks(Store.User user) {
        List<JsonNode> walks = new ArrayList<>();
        JsonNode all = (JsonNode) user.data.get("checkins");
        for (java.util.Iterator<JsonNode> it = all == null ? java.util.Collections.emptyIterator() : all.elements(); it.hasNext(); ) {
            JsonNode checkIn = it.next();
            if ("activity".equals(checkIn.path("type").asText())) {
                walks.add(checkIn);
            }
        }
        return walks;
    }

    @Test
    public void aWalkIsRecordedFromTheRecordPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User user = AppEntry.signIn("walker" + System.nanoTime() + "@example.com");
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app);
        // The user picks the phone's own location client in the settings (no Play services here).
        UserProfile profile = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        profile.setLocationClientType(LocationClientType.NATIVE);
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile, true, true);
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACTIVITY_RECOGNITION");
        // The Play services version the merged manifest's meta-data names, as a device resolves it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putInt("com.google.android.gms.version", app.getResources().getInteger(com.google.android.gms.base.R.integer.google_play_services_version));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);

        SelectActivity select = ResolverScreensJobTest.addSelector();
        View[] walking = new View[1];
        assertTrue(AppEntry.waitFor(() -> (walking[0] = ResolverScreensJobTest.entry(select.findViewById(R.id.popular_view_group), "activity", "walking")) != null, 5000));
        walking[0].performClick();
        FragmentActivity recordPage = (FragmentActivity) AppEntry.open(AppEntry.nextStarted(select, UserActivityResolverActivity.class));
        assertTrue(AppEntry.waitFor(() -> recordButton(recordPage) != null, 5000));
        recordButton(recordPage).performClick();
        Intent recording = AppEntry.nextStarted(recordPage, MotionProcessorActivity.class);

        // Android creates the recorder for the screen's bind and hands over its binder.
        Intent bind = new Intent(app, MotionMonitorService.class);
        recorder = Robolectric.buildService(MotionMonitorService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), recorder.get().onBind(bind));
        Activity recorderScreen = AppEntry.open(recording);
        IMotionMonitorService binder = IMotionMonitorService.Stub.asInterface(recorder.get().onBind(bind));
        // Starting, the recorder queues the new walk as a check-in.
        AppEntry.runCheckInWork(app, () -> reach(app, binder, MotionMonitorService.State.LAUNCHED));
        SensorEventListener[] phone = new SensorEventListener[1];
        assertTrue(idle(() -> (phone[0] = sensors.getListeners().isEmpty() ? null : sensors.getListeners().get(0)) != null));

        // The walk: once the recorder is measuring (fixes before its first second are not part of
        // the route), each fix it takes extends the route on the screen's map (the map and splits
        // pages each hand it the fix, so every point comes twice); the user steps between the fixes.
        // It measures from its processor's second window (the first after the start is passed over); a
        // window closes at a sample a second (system time) after its start, and the recorder's watchdog
        // feeds a sample each second (the clock): at most three seconds of both, each run on its thread.
        Callable<Boolean> measuring = () -> binder.getCheckIn() != null && binder.getCheckIn().getProperty("distance") != null;
        Looper recorderThread = ReflectionHelpers.getField(recorder.get(), "mServiceLooper");
        for (int second = 0; second < 3 && !measuring.call(); second++) {
            Thread.sleep(1000);
            shadowOf(recorderThread).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(measuring.call());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) recorderScreen).getSupportFragmentManager()
                .findFragmentById(R.id.container_map_fragment)).getMapAsync(ready -> map[0] = ready);
        List<LatLng> fixes = Arrays.asList(new LatLng(52.5200, 13.4050), new LatLng(52.5209, 13.4050), new LatLng(52.5218, 13.4050));
        long now = System.currentTimeMillis();
        for (int i = 0; i < fixes.size(); i++) {
            shadowOf(locations).simulateLocation(at(fixes.get(i).latitude, fixes.get(i).longitude, now + i * 30_000));
            List<LatLng> walked = fixes.subList(0, i + 1);
            assertTrue(idle(() -> drawn(map[0], "polylines").size() == 1
                    && walked.equals(new ArrayList<>(new LinkedHashSet<>(((Polyline) drawn(map[0], "polylines").get(0)).getPoints())))));
            walk(phone[0], accelerometer, i < 2 ? 12 : 0);
        }
        assertEquals(fixes.get(2), ((Marker) drawn(map[0], "markers").get(1)).getPosition());
        assertTrue(idle(() -> {
            CheckIn walk = binder.getCheckIn();
            return walk != null && walk.getProperty("distance") instanceof Number && ((Number) walk.getProperty("distance")).doubleValue() > 150;
        }));

        // End: the recorder pauses and the completion screen asks for a note; accepting it ends the walk.
        recorderScreen.findViewById(R.id.action_end).performClick();
        Intent completion = AppEntry.nextStarted(recorderScreen, CompletionActivity.class);
        Activity done = AppEntry.open(completion);
        done.findViewById(R.id.toolbar_accept_button).performClick();
        assertTrue(done.isFinishing());
        // Accepting ends the walk: the recorder stops and queues the finished walk as a check-in, which
        // holds the whole walk (the updates queued on the way are passed over).
        while (shadowOf(app).getNextStartedService() != null) {
        }
        shadowOf(recorderScreen).receiveResult(completion, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        AppEntry.runCheckInWork(app, () -> reach(app, binder, MotionMonitorService.State.IDLE));
        assertTrue(AppEntry.waitFor(() -> walks(user).size() == 1 && walks(user).get(0).path("distance").asDouble() > 150, 10000));
        assertEquals("walking", walks(user).get(0).path("subtype").asText());
        // the route's length: 0.0018 degrees of latitude (the steps between fixes are on it)
        assertEquals(200.2, walks(user).get(0).path("distance").asDouble(), 0.5);
    }

    @Test
    public void aGpsWalkWithoutPlayServicesLeavesTheRecorderReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("noplay" + System.nanoTime() + "@example.com");
        AppEntry.prepareDevice(app);
        // A phone without Play services; the user keeps the default (Google) location client.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putInt("com.google.android.gms.version", app.getResources().getInteger(com.google.android.gms.base.R.integer.google_play_services_version));
        Intent bind = new Intent(app, MotionMonitorService.class);
        recorder = Robolectric.buildService(MotionMonitorService.class, bind).create();
        IMotionMonitorService binder = IMotionMonitorService.Stub.asInterface(recorder.get().onBind(bind));
        MotionMonitorService.start(app, new MotionMonitorParameters(true, true, false, new CheckIn("activity", "walking"), true),
                MotionMonitorService.ACTION_START_ARGUS_MOTION_PROCESSOR);
        // The recorder cannot record the route: it gives the walk up and goes back to idle, ready for the next one.
        reach(app, binder, MotionMonitorService.State.IDLE);
    }

    @Test
    public void aRestoredWalkGoesOnFromItsDistance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("restored" + System.nanoTime() + "@example.com");
        // A walk of 500 m that the recorder restores (the app was closed while recording), then 100 m more.
        long now = System.currentTimeMillis();
        CheckIn walk = new CheckIn("activity", "walking");
        walk.setStart(now - 600_000);
        walk.setDistance(500f);
        walk.setProperty("distance_profile", new ArrayList<>(Arrays.asList(new Number[][] {{300_000L, 500.0}})));
        CheckInUpdater updater = new CheckInUpdater(app, app.getSharedPreferences("restore", Context.MODE_PRIVATE));
        updater.setCheckIn(walk, null, false, true);
        updater.onNewMotionProcessorData(0, 0, new com.tellalio.matlab.MotionProcessorStepCounterDetail[] {
                new com.tellalio.matlab.MotionProcessorStepCounterDetail(now, 100, 1.4f, 100f)}, null);
        assertEquals(600.0, updater.getCheckIn().getDistance(), 0.01);
    }

    @Test
    public void aWalksProfileCountsFromItsStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("profile" + System.nanoTime() + "@example.com");
        com.tellalio.matlab.MotionProcessorInterface processor = com.tellalio.matlab.MotionProcessorInterface.getInstance(true);
        CheckInUpdater updater = new CheckInUpdater(app, app.getSharedPreferences("profile", Context.MODE_PRIVATE));
        CheckIn walk = new CheckIn("activity", "walking");
        walk.setStart(System.currentTimeMillis());
        updater.setCheckIn(walk, null, false, true);
        // A second of samples at 50 Hz, as the recorder passes the sensor's clock (1000 s since boot, in µs).
        for (int i = 0; i <= 50; i++) {
            processor.addAccelerometerDataInput(1_000_000_000d + i * 20_000d, 0, 0, 1);
        }
        updater.onNewMotionProcessorData(0, 0, new com.tellalio.matlab.MotionProcessorStepCounterDetail[] {
                processor.getStepCounterDetailAtIndex(0)}, null);
        // The first window closes one second into the walk.
        List<?> profile = (List<?>) updater.getCheckIn().getProperty("distance_profile");
        assertEquals(1000, ((Number[]) profile.get(0))[0].doubleValue(), 500);
    }

    /** What the map stand-in keeps drawn on it ("markers" or "polylines"); the stand-in draws nothing to look at. */
    public static List<?> drawn(GoogleMap map, String kind) {
        return ReflectionHelpers.getField(map, kind);
    }
}
