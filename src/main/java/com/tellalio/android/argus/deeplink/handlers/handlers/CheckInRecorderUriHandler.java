/*
 * Maps checkins/recorder deep links to actions on the motion-monitoring recorder: pause and resume
 * are sent as service actions, while stop and the plain recorder path open the motion processor
 * screen. Each path first reads the recorder state through a motion monitor binder that callers
 * supply with setIMotionMonitorService before handling, and the binder is held only weakly. The
 * state decides whether a link is acted on, ignored silently, or ignored with a warning. Every
 * recognised path reports the link as handled even when it is ignored.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;

import com.tellalio.android.BaseApplication;
import com.tellalio.android.argus.check_ins.gps.MotionProcessorActivity;
import com.tellalio.android.argus.check_ins.gps.WorkoutDetector;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.IMotionMonitorServiceNotPresentException;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.sensor.IMotionMonitorService;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.sensor.MotionMonitorService.State;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CheckInRecorderUriHandler extends UriHandler {

    /**
     * These are the enum constants cached once, so the integer state from the remote service can
     * be turned into a State by ordinal without building the array on each call.
     */
    private static final MotionMonitorService.State[] VALUES =
            MotionMonitorService.State.values();

    private static final String LOG_TAG =
            CheckInRecorderUriHandler.class.getSimpleName();

    private static final String SLASH_PATH_RECORDER =
            "/recorder";
    private static final String SLASH_PATH_RECORDER_RESUME =
            "/recorder/resume";
    private static final String SLASH_PATH_RECORDER_PAUSE =
            "/recorder/pause";
    private static final String SLASH_PATH_RECORDER_STOP =
            "/recorder/stop";

    /**
     * A weak reference lets the garbage collector clear the binder; once it is cleared, lookups
     * behave as if no binder had been set.
     */
    private
    WeakReference<IMotionMonitorService> mWeakMotionMonitorBinder;


    @Override
    public boolean handleUri(Context context,
                             Uri uri, Bundle startAnimationBundle) {
        super.handleUri(context, uri, startAnimationBundle);

        boolean isDeepLinkHandled = false;
        boolean isAppScheme = DeepLinkUtils.isAppScheme(uri);
        if (isAppScheme &&
                "checkins".equalsIgnoreCase(uri.getAuthority())) {

            // Paths are compared case-insensitively, so a path such as /Recorder/Pause still
            // selects the pause branch.
            String path = uri.getPath();

            // This stays null when no binder is set or the remote call fails, and every branch
            // below treats null as matching none of its listed constants.
            State state = null;
            try {

                state = getState();

            } catch (IMotionMonitorServiceNotPresentException imonitorException) {

                Log.e(LOG_TAG,
                        "MotionMonitorService connection failed for path: " + path);

            }

            boolean deepLinkValidForState = false;
            // Pause: if the recorder is already pausing or paused, the method returns handled
            // without a warning. Running states (launched, launching, resuming) send the pause
            // action, and any other state, including null, only logs.
            if (SLASH_PATH_RECORDER_PAUSE.equalsIgnoreCase(path)) {

                isDeepLinkHandled = true;

                if (State.PAUSING == state || State.PAUSED == state) {

                    return isDeepLinkHandled;
                }
                if (State.LAUNCHED == state || State.LAUNCHING == state ||
                        State.RESUMING == state) {

                    deepLinkValidForState = true;
                }
                if (deepLinkValidForState) {

                    final String pause =
                            "com.cyvoria.glucosebuddyfree.sensor.ARGUS_MOTION_PROCESSOR_PAUSE";

                    MotionMonitorService.startWithAction(
                            context, pause);

                } else {

                    Log.w(LOG_TAG, "MotionMonitorService is not in pausable " +
                            "state: " + state + "! Ignoring deep link \"" +
                            uri + "\"!");

                }

            } else if (SLASH_PATH_RECORDER_RESUME
                    .equalsIgnoreCase(path)) {

                // Resume mirrors pause: running states return silently, paused or pausing states
                // send the resume action, and anything else, including null, only logs.
                isDeepLinkHandled = true;

                if (State.LAUNCHED == state ||
                        State.LAUNCHING == state ||
                        State.RESUMING == state) {

                    return isDeepLinkHandled;
                }
                if (State.PAUSED == state ||
                        State.PAUSING == state) {

                    deepLinkValidForState = true;
                }
                if (deepLinkValidForState) {

                    final String resume =
                            "com.cyvoria.glucosebuddyfree.sensor.ARGUS_MOTION_PROCESSOR_RESUME";

                    MotionMonitorService.startWithAction(context, resume);

                } else {

                    Log.w(LOG_TAG, "MotionMonitorService is not in " +
                            "resumable state: " + state + "! Ignoring deep" +
                            " link \"" + uri + "\"!");

                }

            } else if (SLASH_PATH_RECORDER_STOP
                    .equalsIgnoreCase(path)) {

                isDeepLinkHandled = true;
                // Example: with a null state (binder missing), both inequalities hold, so a stop
                // link still opens the screen with the STOP extra; only IDLE and STOPPING are
                // rejected.
                if (State.IDLE != state &&
                        State.STOPPING != state) {

                    deepLinkValidForState = true;
                }
                if (deepLinkValidForState) {
                    Intent intent = new Intent(context, MotionProcessorActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MotionProcessorActivity at the
                    // top instead of stacking a new instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The STOP extra is what sets this launch apart from the plain recorder link
                    // below, which uses the same class and flags.
                    intent.putExtra("STOP", true);
                    ContextUtils.startActivity(context, intent, startAnimationBundle);
                } else {

                    Log.w(LOG_TAG, "MotionMonitorService is not in " +
                            "stoppable state: " + state + "! Ignoring deep" +
                            " link \"" + uri + "\"!");

                }

            } else if (SLASH_PATH_RECORDER.equalsIgnoreCase(path)) {


                isDeepLinkHandled = true;
                if (State.IDLE != state &&
                        State.STOPPING != state) {

                    deepLinkValidForState = true;
                }
                if (deepLinkValidForState) {
                    Intent intent = new Intent(context, MotionProcessorActivity.class);
                    try {
                        // The binder is fetched again rather than reused, because the weak
                        // reference may have been cleared since getState ran.
                        IMotionMonitorService motionMonitorService = getIMotionMonitorService();
                        if (motionMonitorService != null
                                && WorkoutDetector.isWorkout(motionMonitorService.getCheckIn())) {
                            // The application context must be a BaseApplication, otherwise this
                            // cast throws.
                            BaseApplication app = (BaseApplication) context.getApplicationContext();

                            app.getExercisesProvider().provide(context)
                                    .startExerciseLogger(new ArrayList<Parcelable>());
                            return true;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ContextUtils.startActivity(context, intent, startAnimationBundle);
                } else {

                    Log.w(LOG_TAG, "MotionMonitorService is not in " +
                            "running: " + state + "! Ignoring deep" +
                            " link \"" + uri + "\"!");

                }

            }

        }
        return isDeepLinkHandled;
    }

    /**
     * Returns null both when no binder was ever set and when the weak reference has been cleared.
     */
    public IMotionMonitorService getIMotionMonitorService() {
        return mWeakMotionMonitorBinder != null ?
                mWeakMotionMonitorBinder.get() : null;
    }

    /**
     * Passing null drops the reference entirely, so later state reads throw
     * IMotionMonitorServiceNotPresentException.
     */
    public void setIMotionMonitorService(IMotionMonitorService
                                                 iMonitorService) {
        if (iMonitorService != null) {

            mWeakMotionMonitorBinder = new WeakReference<>(iMonitorService);

        } else {

            mWeakMotionMonitorBinder = null;

        }
    }

    /**
     * Turns a missing binder into the checked exception that handleUri catches and logs.
     */
    private IMotionMonitorService ensureMotionMonitorBinderIsConnected()
            throws IMotionMonitorServiceNotPresentException {

        IMotionMonitorService motionMonitorService =
                getIMotionMonitorService();

        if (motionMonitorService == null) {
            throw new IMotionMonitorServiceNotPresentException("Handling " +
                    "uri without MotionMonitorBinder connected is " +
                    "not supported!");
        }
        return motionMonitorService;
    }

    /**
     * Reads the service's state integer and maps it through VALUES by ordinal; for example, a
     * returned 0 becomes the first declared State constant. A RemoteException is logged and yields
     * null, whereas a missing binder propagates as the checked exception.
     */
    public MotionMonitorService.State getState()
            throws IMotionMonitorServiceNotPresentException {

        MotionMonitorService.State state = null;

        IMotionMonitorService motionMonitorService = ensureMotionMonitorBinderIsConnected();

        try {
            state = CheckInRecorderUriHandler.VALUES[motionMonitorService.getState()];
        } catch (RemoteException remoteException) {
            Log.e(LOG_TAG,
                    "Could not get motion monitor state!", remoteException);
        }

        return state;
    }
}
