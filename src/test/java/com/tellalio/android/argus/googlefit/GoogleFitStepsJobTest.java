package com.tellalio.android.argus.googlefit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.glucose.GlucoseFragment;
import com.tellalio.android.argus.main_menu.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Google Fit connected from the More tab: the Glucose tab has Fit record the phone's step counter, and pulling the
 * tab down syncs Fit's daily total into the day's steps check-in, which the tab lists.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitStepsJobTest {

    @After
    public void tearDown() {
        AppEntry.closeScreens();
        // The check-in job keeps its files of the first app that ran it; the next test's app has its own.
        ReflectionHelpers.setStaticField(CheckinSyncServiceAPI.class, "sPendingSyncObjectsFile", null);
        ReflectionHelpers.setStaticField(CheckinSyncServiceAPI.class, "sFragmentsDirectory", null);
    }

    @Test
    public void stepsFitRecordedShowInTheGlucoseTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("fitsteps" + System.nanoTime() + "@example.com");
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(stepCounter);
        MainActivity main = AppEntry.mainScreen();
        AppEntry.connectGoogleFit(main, "fit@example.com");
        assertTrue("the Glucose tab has Fit record the steps", AppEntry.waitFor(() -> !sensors.getListeners().isEmpty(), 10000));
        // The counter counts since boot: Fit takes the first reading as its base and records the 42-step rise.
        for (float counted : new float[]{1000f, 1042f}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                    .setValues(new float[]{counted}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
        View tab = main.getSupportFragmentManager().getFragments().stream().filter(GlucoseFragment.class::isInstance)
                .map(Fragment::requireView).findFirst().get();
        AppEntry.runCheckInWork(app, () -> {
            // What the tab's pull-to-refresh layout calls once the user has pulled it down.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(tab.findViewById(R.id.swipeRefreshView), "mListener").onRefresh();
            try {
                assertTrue("the steps check-in is queued", AppEntry.waitFor(() -> shadowOf(app).getAllStartedServices().stream()
                        .anyMatch(work -> work.hasExtra(CheckinSyncServiceAPI.INTENT_EXTRA_ACTION_TYPE_KEY)), 15000));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        RecyclerView list = tab.findViewById(R.id.recycler_view_checkins);
        assertTrue("the tab lists Fit's 42 steps", AppEntry.waitFor(() -> AppEntry.rowWithText(AppEntry.laidOut(list), "42 steps") != null, 15000));
    }
}
