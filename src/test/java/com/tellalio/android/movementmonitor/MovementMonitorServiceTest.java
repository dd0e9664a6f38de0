/*
 * Drives the movement monitor service through the AIDL binder a client gets, and its steps manager
 * on its own, under Robolectric where Google Fit cannot connect. The first test registers a state
 * callback, expects a not-ready first state and a null location answer, then sets a config and
 * reads it back from the binder and from the "config" shared preferences. The second sends two
 * on-foot recognition results as start commands and checks the foreground notification's title.
 * The third checks that failed Fit reads answer null for steps and -1 for the cumulative total.
 */
package com.tellalio.android.movementmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import com.tellalio.android.movementmonitor.callback.ICumulativeStepsCallback;
import com.tellalio.android.movementmonitor.callback.ILocationsCallback;
import com.tellalio.android.movementmonitor.callback.IStepsCallback;
import com.tellalio.android.movementmonitor.impl.MovementMonitorService;
import com.tellalio.android.movementmonitor.manager.StepsManager;
import com.tellalio.android.movementmonitor.model.MovementLocation;
import com.tellalio.android.movementmonitor.model.MovementSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The movement monitor service bound as a client binds it, with Google Fit never connecting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MovementMonitorServiceTest {

    @Test
    public void waitsForGoogleFitAndKeepsItsConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MovementMonitorService service = Robolectric.buildService(MovementMonitorService.class).create().get();
        // In the same process, Stub.asInterface returns the local stub, so each call runs directly
        // on the service.
        IMovementMonitorService monitor = IMovementMonitorService.Stub.asInterface(
                service.onBind(new Intent(app, MovementMonitorService.class)));

        final List<Integer> states = new ArrayList<>();
        monitor.register(new IMovementMonitorCallback.Stub() {
            @Override
            public void onMovementMonitorState(int state) {
                states.add(state);
            }
        });
        // Play services are not on this device: the Fit client never connects (in progress, or failed once
        // the client reports it, depending on timing), so the monitor is not ready and answers no data.
        assertFalse(MovementMonitor.MonitorState.values()[states.get(0)].isReady);
        final List<List<MovementLocation>> answers = new ArrayList<>();
        monitor.queryLocations(0, System.currentTimeMillis(), new ILocationsCallback.Stub() {
            @Override
            public void onResult(List<MovementLocation> locations) {
                answers.add(locations);
            }
        });
        // Nothing idles a looper between the query and this check, so the answer must already have
        // arrived when queryLocations returned.
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        MovementMonitorConfig config = new MovementMonitorConfig();
        config.activityMinConfidence = 70;
        config.notificationTextIdle = "Resting";
        monitor.setConfig(config);
        assertEquals(config, monitor.getConfig());
        // 70 differs from the default of 0 used in this read, so the check fails unless setConfig
        // wrote the value under "activity_min_confidence".
        assertEquals(70, app.getSharedPreferences("config", 0).getInt("activity_min_confidence", 0));
    }

    @Test
    public void keepsShowingWalkingWhileTheUserWalks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<MovementMonitorService> service = Robolectric.buildService(MovementMonitorService.class).create();
        MovementMonitorConfig config = new MovementMonitorConfig();
        config.notificationTextIdle = "Resting";
        config.notificationTextTracking = "Walking";
        // The texts are set before any start command, so they are in place when the first activity
        // update arrives.
        IMovementMonitorService.Stub.asInterface(service.get().onBind(new Intent(app, MovementMonitorService.class))).setConfig(config);

        // Activity recognition finds the user on foot, and again at its next update.
        for (int update = 1; update <= 2; update++) {
            Intent result = new Intent(app, MovementMonitorService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                    new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.ON_FOOT, 100), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
            // Start ids 1 and 2; the second update checks that a repeated on-foot result keeps the
            // tracking title.
            service.withIntent(result).startCommand(0, update);
        }
        // This is the latest notification passed to startForeground.
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Walking", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aFailedStepsReadAnswersNoResultNotZeroSteps() {
        // The state listener does nothing; only the query answers are checked.
        StepsManager steps = new StepsManager(RuntimeEnvironment.getApplication(), state -> { });
        // The Fit client connects, but its history reads fail (no Fit service on this device).
        steps.onConnected(null);
        // Runs whatever onConnected posted to the main looper before the queries are made.
        shadowOf(Looper.getMainLooper()).idle();
        final List<Object> answers = new ArrayList<>();
        steps.querySteps(0, System.currentTimeMillis(), new IStepsCallback.Stub() {
            @Override
            public void onResult(List<MovementSteps> result) {
                answers.add(result);
            }
        });
        steps.queryCumulativeSteps(0, System.currentTimeMillis(), new ICumulativeStepsCallback.Stub() {
            @Override
            public void onResult(long total) {
                answers.add(total);
            }
        });
        // Lets the results of the failed reads reach their callbacks, in query order.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected answers are null for the step list and -1 for the total, so a failed read
        // is not taken for a real count of zero.
        assertEquals(Arrays.asList(null, -1L), answers);
    }
}
