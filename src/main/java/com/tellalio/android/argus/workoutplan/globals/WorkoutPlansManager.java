/*
 * Groups process-wide helpers for workout plans behind a lazily created singleton bound to the
 * application context. The program and current-workout lookups read a fresh TPUserSettings from
 * WorkoutPlansPreferences on every call. Analytics events are built in two steps: addToLog
 * collects step names, then LogEvent sends them to Flurry as one event joined by "->" and resets
 * the trail.
 */
package com.tellalio.android.argus.workoutplan.globals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.workoutplan.TPUserSettings;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class WorkoutPlansManager {
    private final static String TAG = WorkoutPlansManager.class.getSimpleName();

    private Context contextinternal;
    private static WorkoutPlansManager instance = null;

    ArrayList<String> eventLog;

    /**
     * Creates the instance only once and only with a non-null context; later calls return the
     * existing instance and ignore their argument, and a null context before first creation
     * returns null.
     */
    public static WorkoutPlansManager initialize(Context context) {
        if (context != null && instance == null) {
            instance = new WorkoutPlansManager(context);
        }

        return instance;
    }

    public static WorkoutPlansManager getInstance() {
        if (instance == null) {
            initialize(AppContextProvider.getContext());
        }
        return instance;
    }

    /**
     * Dropping the instance makes the next getInstance build a new one from the application
     * context provider.
     */
    public static void clear() {
        if (instance != null) {
            instance = null;
        }
    }

    private WorkoutPlansManager(Context context) {
        contextinternal = context.getApplicationContext();
    }


    public static boolean reloadPlan = false;

    /**
     * Any exception while reading settings is logged and turned into null, so a null result can
     * mean either no program or a read failure.
     */
    public DataProgram getProgram() {
        try {
            TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            if (settings.getProg() != null) {
                return settings.getProg();
            }
        } catch (Exception e) {
            Log.e(TAG, "JSONException while getProgram ", e);
        }
        return null;
    }

    public DataProgramWorkout getCurrentWorkout() {
        try {
            TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            return settings.getCurrentWorkout();
        } catch (Exception e) {
            Log.e(TAG, "JSONException while getCurrentWorkout: ", e);
        }

        return null;
    }

    /**
     * Converts density-independent pixels to pixels with the display density and truncates, so 15
     * dp at density 1.5 gives 22.5, returned as 22.
     */
    public int convertToPixels(int nDP) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nDP, contextinternal.getResources().getDisplayMetrics());
    }

    /**
     * Divides by the display density, so 48 px at density 3.0 gives 16 dp; -1 signals that no
     * context is available.
     */
    public float pxToDp(float px) {
        if (contextinternal == null) {
            return -1;
        }
        return px / contextinternal.getResources().getDisplayMetrics().density;
    }

    public boolean fileExistsAtPath(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Builds the dialog from the caller's context rather than the stored application context; a
     * null context shows nothing.
     */
    public void failedConnection(Context context) {
        if (context == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.connection_required));
        builder.setMessage(context.getString(R.string.internet_connection));
        builder.setNegativeButton(context.getString(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * With init true the trail starts over before eventName is added, and a null eventName only
     * resets or creates the list. For example, addToLog("Start", true) followed by
     * addToLog("Plan", false) leaves [Start, Plan].
     */
    public void addToLog(String eventName, boolean init) {
        if (eventLog != null && init) {
            eventLog.clear();
            eventLog = null;
        }

        if (eventLog == null) {
            eventLog = new ArrayList<>();
        }

        if (eventName != null) {
            eventLog.add(eventName);
        }
    }

    /**
     * Joins the trail with "->" and removes the trailing separator, so [Start, Plan] is logged as
     * "Start->Plan"; the list is then discarded so the next addToLog begins a new trail.
     */
    public void LogEvent() {
        if (eventLog == null) {
            return;
        }

        StringBuilder result = new StringBuilder();
        for (String s : eventLog) {
            result.append(s);
            result.append("->");
        }

        String event = result.toString();
        if (event.endsWith("->")) {
            event = event.substring(0, event.length() - 2);
        }
        FlurryAgent.logEvent(event);
        eventLog.clear();
        eventLog = null;
    }

    public String getUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    public String getScheduleId() {
        TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
        return String.format("%d", settings.getScheduleId());
    }

    /**
     * Requires a current workout in the stored settings, because getId is called on it directly.
     */
    public String getCurrentWorkoutId() {
        TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
        return settings.getCurrentWorkout().getId();
    }

    /**
     * Any text that is not a valid int, null included, yields 0, so this never returns null.
     */
    public Integer tryParseInt(String value) {
        Integer result = null;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            result = 0;
        }
        return result;
    }
}
