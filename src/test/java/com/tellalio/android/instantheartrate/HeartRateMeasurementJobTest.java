package com.tellalio.android.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Range;
import android.util.Size;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.heartrate2020.CameraChannel;
import com.tellalio.android.heartrate2020.CameraFrameListener;
import com.tellalio.android.heartrate2020.HeartRateSessionManager;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Measuring the heart rate from the check-in resolver screen: camera frames of a fingertip pulsing
 * at 72 bpm go in (the camera's frame entry; Robolectric's camera delivers none), the measurement
 * stops by itself, and the screen saves its beats per minute as a heart-rate check-in, synced to
 * the backend stand-in as one check-in, which its details screen opens with; Google Fit being connected, the
 * rate is stored in Fit too.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateMeasurementJobTest {
    private static final int SIZE = 16;

    @After
    public void tearDown() {
        AppEntry.closeScreens();
    }

    @Test
    public void framesOfAPulseGiveTheirRateSavedAsACheckIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.setContext(app);
        AppEntry.prepareDevice(app);
        Store.User user = AppEntry.signIn("pulse@example.com");
        AppEntry.connectGoogleFit(AppEntry.mainScreen(), "fit@example.com");
        // This user has seen the measuring tutorial before.
        new IHRPreferencesImpl().setIsFirstLaunch(false);
        // As on a phone, animation frames come with the clock (the monitor's pulse animation repeats).
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(back);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        // The check-in sync service the measurement is saved through.
        CheckInsSyncService sync = Robolectric.buildService(CheckInsSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CheckInsSyncService.class), sync.onBind(new Intent(app, CheckInsSyncService.class)));
        ActivityController<HeartRateResolverActivity> controller = null;
        try {
            // The check-in chooser opens the resolver with the heart-rate definition.
            Intent open = new Intent(app, HeartRateResolverActivity.class).putExtra(
                    HeartRateResolverActivity.EXTRA_ACTIVITY_DEFINITION_KEY, (Parcelable)
                            ActivityDefinitionsProvider.getInstance().getActivityForType("heartrate", null));
            controller = Robolectric.buildActivity(HeartRateResolverActivity.class, open).setup();
            HeartRateResolverActivity resolver = controller.get();
            idle(20);
            InstantHeartRateFragment measuring = (InstantHeartRateFragment)
                    resolver.getSupportFragmentManager().findFragmentById(R.id.instant_heart_rate_fragment);
            assertNotNull("the resolver shows the measuring screen", measuring);

            // A fingertip over the lens pulsing at 72 bpm, 30 frames a second until the measurement stops.
            CameraFrameListener frames = frameEntry(measuring);
            for (int i = 0; i < 30 * 20; i++) {
                double red = 180 + 25 * Math.sin(2 * Math.PI * 1.2 * i / 30.0);
                feed(frames, red, i * 1000L / 30);
                if (i % 30 == 0) idle(1);
            }
            assertTrue(waitFor(() -> String.valueOf(user.data.get("checkins")).contains("heartrate")));
            String saved = String.valueOf(user.data.get("checkins"));
            assertTrue(saved, saved.matches("(?s).*\\b7[0-4]\\.0\\b.*"));
            assertTrue(waitFor(resolver::isFinishing));
            // Its uploads done, the measurement is one check-in on the backend, and its details screen opens
            // with that one (the backend's id), so the tags it adds update it.
            assertTrue(waitFor(() -> sync.getPendingCheckInsCount() == 0));
            JsonNode checkIns = user.data.get("checkins");
            assertEquals(checkIns.toString(), 1, checkIns.size());
            Intent[] details = new Intent[1];
            assertTrue(waitFor(() -> details[0] != null || (details[0] = shadowOf(app).getNextStartedActivity()) != null));
            ICheckIn shown = details[0].getParcelableExtra("CHECK_IN_PARAM");
            assertEquals(checkIns.fieldNames().next(), shown.getId());
            // Google Fit holds the rate as one heart-rate point.
            List<String> fit = AppEntry.fitRows("SELECT type, fields FROM point WHERE account = ?", "fit@example.com");
            assertEquals(fit.toString(), 1, fit.size());
            assertTrue(fit.get(0), fit.get(0).matches("com\\.google\\.heart_rate\\.bpm \\{\"bpm\":7[0-4](\\.0)?}"));
        } finally {
            if (controller != null) controller.pause().stop().destroy();
            sync.onDestroy(); // as Android ends the service, so its threads and session observer go with the test
        }
    }

    /** Runs the clock on (the monitor keeps posting work, so the looper is never idle) until the condition holds. */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            idle(1);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private static void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The camera's frame entry of the session the fragment's heart-rate component runs. */
    private static CameraFrameListener frameEntry(InstantHeartRateFragment fragment) throws Exception {
        Field component = InstantHeartRateFragment.class.getDeclaredField("heartRateComponent");
        component.setAccessible(true);
        Object heartRate = component.get(fragment);
        Field manager = HeartRateComponent2020.class.getDeclaredField("heartRateSessionManager");
        manager.setAccessible(true);
        Method channel = HeartRateSessionManager.class.getDeclaredMethod("getCameraChannel");
        channel.setAccessible(true);
        return ((CameraChannel) channel.invoke(manager.get(heartRate))).getFrameListener();
    }

    private static void feed(CameraFrameListener listener, double red, long timestampMs) {
        double g = 20, b = 20;
        byte y = (byte) Math.round(0.299 * red + 0.587 * g + 0.114 * b);
        byte u = (byte) Math.round(-0.169 * red - 0.331 * g + 0.5 * b + 128);
        byte v = (byte) Math.round(0.5 * red - 0.419 * g - 0.081 * b + 128);
        listener.onFrameYUV(filled(SIZE * SIZE, y), filled(SIZE * SIZE / 4, u), filled(SIZE * SIZE / 4, v),
                SIZE, SIZE, SIZE, SIZE / 2, 1, timestampMs);
    }

    private static ByteBuffer filled(int length, byte value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, value);
        return ByteBuffer.wrap(bytes);
    }
}
