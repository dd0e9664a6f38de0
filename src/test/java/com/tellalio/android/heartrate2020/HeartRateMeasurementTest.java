/*
 * Drives a heart-rate session end to end on a simulated back camera. feedPulse builds an activity
 * with a preview view and registers camera id 0 with one YUV_420_888 output. It then creates a
 * session manager with an 8 s autostop, records every session event, starts the session, and
 * pushes synthetic frames straight into the camera channel's frame listener. The frames come from
 * feed, which turns a red value that swings at 1.2 Hz into flat YUV planes. The tests then check
 * the events left behind: a full run ends with the rate, an early stop cancels, and with no frames
 * fed the camera still reaches RUNNING once its preview surface exists.
 */
package com.tellalio.android.heartrate2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import androidx.activity.ComponentActivity;
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView;
import com.tellalio.android.instantheartrate.ScanningState;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** Camera frames of a lit fingertip pulsing at 72 bpm go through the session manager's frame entry to the native processor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeartRateMeasurementTest {
    /**
     * Frames are 16×16 pixels, far below the 640×480 camera output, because they go straight to
     * the listener rather than through the camera.
     */
    private static final int SIZE = 16;

    /**
     * JUnit builds a new test instance per test, so each test starts with an empty list that the
     * session callback fills in order.
     */
    private final List<SessionEvent> events = new ArrayList<>();
    private HeartRateSessionManager manager;

    @Test
    public void framesOfAPulseEndTheSessionWithItsRate() throws Exception {
        // At 30 fps, 10 s gives 300 frames, which runs past the 8 s autostop, so the session ends
        // by itself.
        feedPulse(10);

        SessionEvent end = events.get(events.size() - 1);
        assertEquals(SessionEventEnum.end.getRawValue(), end.getEvent());
        // The fed pulse is 1.2 Hz, which is 72 bpm, and up to 3 bpm of error is accepted.
        assertEquals(72, end.getState().getHeartrate(), 3);
        assertTrue(end.getState().getWaveform().length > 0);
        assertEquals(SessionEventEnum.startRequested.getRawValue(), events.get(0).getEvent());
    }

    @Test
    public void stoppingBeforeTheAutostopCancelsTheMeasurement() throws Exception {
        // Three seconds (90 frames) is long enough for a finger to be detected but well short of
        // the 8 s autostop.
        feedPulse(3);
        manager.stopSession();
        // Lets the main looper deliver the events the stop posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        SessionEvent last = events.get(events.size() - 1);
        assertEquals(ScanningState.CANCELED, ScanningState.Companion.fromSessionEventEnum(last.getEvent()));
        assertTrue(events.stream().anyMatch(e -> ScanningState.Companion.fromSessionEventEnum(e.getEvent()) == ScanningState.FINGER_DETECTED));
    }

    @Test
    public void theCameraRecordsOnceItsPreviewIsReady() throws Exception {
        // Zero seconds starts the session without feeding any frames.
        feedPulse(0);
        SurfaceView preview = manager.getPreviewView();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Method channel = HeartRateSessionManager.class.getDeclaredMethod("getCameraChannel");
        channel.setAccessible(true);
        CameraChannel camera = (CameraChannel) channel.invoke(manager);
        // Waits up to 300 rounds of main-looper idling plus 10 ms sleep, about 3 s, because the
        // channel reaches RUNNING asynchronously.
        for (int i = 0; i < 300 && camera.getState() != CameraChannelState.RUNNING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(CameraChannelState.RUNNING, camera.getState());
    }

    /** Starts a session of 8 s autostop and feeds it a 72 bpm pulse for the given seconds at 30 fps. */
    private void feedPulse(int seconds) throws Exception {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        addBackCamera(activity.getSystemService(CameraManager.class));
        AutoFitSurfaceView preview = new AutoFitSurfaceView(activity);
        activity.setContentView(preview);

        manager = new HeartRateSessionManager(new HeartRateSessionConfig("0"), activity, preview);
        manager.setSettings(new HeartRateSessionSettings(8.0));
        manager.setOnSessionEvent(e -> { events.add(e); return Unit.INSTANCE; });
        activity.getLifecycle().addObserver(manager);
        manager.startSession();

        Method channel = HeartRateSessionManager.class.getDeclaredMethod("getCameraChannel");
        channel.setAccessible(true);
        CameraFrameListener frames = ((CameraChannel) channel.invoke(manager)).getFrameListener();
        for (int i = 0; i < 30 * seconds; i++) {
            // 72 bpm is 1.2 beats per second, so at frame i (i/30 s) the red value is 180 ± 25.
            // For example, frame 0 gives 180 and frame 6 (0.2 s, a quarter period) gives the peak
            // of 205.
            double red = 180 + 25 * Math.sin(2 * Math.PI * 1.2 * i / 30.0);
            // Timestamps are in milliseconds at 30 fps: frame 30 is at 1000 ms.
            feed(frames, red, i * 1000L / 30);
        }
    }

    private static void addBackCamera(CameraManager cameraManager) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // A 15–30 fps range covers the 30 fps pace of the fed frames.
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        // Registered under id 0, the same id the session config asks for.
        shadowOf(cameraManager).addCamera("0", characteristics);
    }

    /** One frame of a red picture (green and blue at 20) as YUV_420_888 planes. */
    private static void feed(CameraFrameListener listener, double red, long timestampMs) {
        double g = 20, b = 20;
        // Worked example for red 180 with green and blue at 20: y = 53.8 + 11.7 + 2.3 ≈ 68.
        byte y = (byte) Math.round(0.299 * red + 0.587 * g + 0.114 * b);
        // For red 180, u = −30.4 − 6.6 + 10 + 128 ≈ 101.
        byte u = (byte) Math.round(-0.169 * red - 0.331 * g + 0.5 * b + 128);
        // For red 180, v = 90 − 8.4 − 1.6 + 128 = 208, which does not fit a signed Java byte and
        // is stored as −48 with the same bit pattern.
        byte v = (byte) Math.round(0.5 * red - 0.419 * g - 0.081 * b + 128);
        // The Y plane holds 256 bytes and each chroma plane a quarter of that (64), as 4:2:0
        // subsampling gives. Every pixel of a frame has the same colour.
        listener.onFrameYUV(filled(SIZE * SIZE, y), filled(SIZE * SIZE / 4, u), filled(SIZE * SIZE / 4, v),
                SIZE, SIZE, SIZE, SIZE / 2, 1, timestampMs);
    }

    private static ByteBuffer filled(int length, byte value) {
        byte[] bytes = new byte[length];
        java.util.Arrays.fill(bytes, value);
        return ByteBuffer.wrap(bytes);
    }
}
