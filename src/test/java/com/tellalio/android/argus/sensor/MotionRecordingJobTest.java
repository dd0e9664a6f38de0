package com.tellalio.android.argus.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Recording a GPS activity the way MotionProcessorActivity drives the motion monitor service:
 * start, pause, resume and stop by the intent actions its fragment sends; the locations it receives
 * become the route and the distance of the activity's check-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own Application joins the build with the start issue
public class MotionRecordingJobTest {
    private static Intent action(Application app, String action, MotionMonitorParameters parameters) {
        Intent intent = new Intent(app, MotionMonitorService.class);
        intent.putExtra(MotionMonitorService.ACTION_PARAMETER_ACTION_TYPE, action);
        if (parameters != null) {
            intent.putExtra(MotionMonitorService.ACTION_PARAMETER_MOTION_MONITOR_PARAMETERS, parameters);
        }
        return intent;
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
    private static void idle(Callable<Boolean> condition) throws InterruptedException {
        AppEntry.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    private static boolean distanceOver(IMotionMonitorService binder, double metres) throws Exception {
        CheckIn recorded = binder.getCheckIn();
        return recorded != null && recorded.getProperty("distance") instanceof Number
                && ((Number) recorded.getProperty("distance")).doubleValue() > metres;
    }

    @Test
    public void startPauseResumeStopRecordsTheRoute() throws Exception {
        BackendServer.startDefault();
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.setContext(app);
        // The user picks the phone's own location client in the settings (no Play services here).
        com.tellalio.android.argus.api.model.UserProfile profile =
                com.tellalio.android.argus.authentication.TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        profile.setLocationClientType(com.tellalio.android.argus.api.model.LocationClientType.NATIVE);
        com.tellalio.android.argus.authentication.TestProfileRepositoryImpl.INSTANCE.updateUser(profile, true, true);
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACTIVITY_RECOGNITION");
        // The Play services version the merged manifest's meta-data names, as a device resolves it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putInt("com.google.android.gms.version", app.getResources().getInteger(com.google.android.gms.base.R.integer.google_play_services_version));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        CheckIn running = new CheckIn("activity", "run");
        MotionMonitorParameters parameters = new MotionMonitorParameters(true, false, false, running, true);
        ServiceController<MotionMonitorService> controller = Robolectric.buildService(MotionMonitorService.class,
                action(app, MotionMonitorService.ACTION_START_ARGUS_MOTION_PROCESSOR, parameters)).create();
        MotionMonitorService service = controller.get();
        try {
            IMotionMonitorService binder = IMotionMonitorService.Stub.asInterface(
                    service.onBind(new Intent(app, MotionMonitorService.class)));
            controller.startCommand(0, 1);
            idle(() -> binder.getState() == MotionMonitorService.State.LAUNCHED.ordinal());
            assertEquals(MotionMonitorService.State.LAUNCHED.ordinal(), binder.getState());

            long now = System.currentTimeMillis();
            shadowOf(locationManager).simulateLocation(at(52.5200, 13.4050, now));
            shadowOf(locationManager).simulateLocation(at(52.5209, 13.4050, now + 30_000));
            idle(() -> distanceOver(binder, 50)); // the first stretch is in the route

            service.onStartCommand(action(app, MotionMonitorService.ACTION_PAUSE_ARGUS_MOTION_PROCESSOR, null), 0, 2);
            idle(() -> binder.getState() == MotionMonitorService.State.PAUSED.ordinal());
            assertEquals(MotionMonitorService.State.PAUSED.ordinal(), binder.getState());
            service.onStartCommand(action(app, MotionMonitorService.ACTION_RESUME_ARGUS_MOTION_PROCESSOR, null), 0, 3);
            idle(() -> binder.getState() == MotionMonitorService.State.LAUNCHED.ordinal());
            assertEquals(MotionMonitorService.State.LAUNCHED.ordinal(), binder.getState());
            shadowOf(locationManager).simulateLocation(at(52.5218, 13.4050, now + 90_000));
            idle(() -> distanceOver(binder, 150)); // the service's thread is past the last fix

            CheckIn recorded = binder.getCheckIn();
            assertNotNull(recorded);
            // Two stretches of about 100 m each.
            Object distance = recorded.getProperty("distance");
            assertNotNull(String.valueOf(new com.fasterxml.jackson.databind.ObjectMapper().valueToTree(recorded)), distance);
            double metres = ((Number) distance).doubleValue();
            assertTrue("distance " + metres, metres > 150 && metres < 300);
            assertTrue(recorded.containsProperty("path"));

            service.onStartCommand(action(app, MotionMonitorService.ACTION_STOP_ARGUS_MOTION_PROCESSOR, null), 0, 4);
            idle(() -> binder.getState() == MotionMonitorService.State.IDLE.ordinal());
            assertEquals(MotionMonitorService.State.IDLE.ordinal(), binder.getState());
        } finally {
            controller.destroy();
        }
    }
}
