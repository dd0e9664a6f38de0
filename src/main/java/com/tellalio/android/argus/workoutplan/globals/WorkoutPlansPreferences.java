/*
 * Wraps the app's private SharedPreferences file, named by a string resource, in a lazily created
 * singleton. Keys come from the private Prefs enum. TPUserSettings is stored as one JSON string
 * through the shared ObjectMapper, and the workout queue is stored as comma-joined text. Every
 * write goes through a single editor created in the constructor and is applied asynchronously with
 * apply.
 */
package com.tellalio.android.argus.workoutplan.globals;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.workoutplan.TPUserSettings;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class WorkoutPlansPreferences {

    private final static String TAG = WorkoutPlansPreferences.class.getSimpleName();

    /**
     * One editor is reused for all writes; each setter calls apply, which updates the in-memory
     * values at once and writes to disk in the background.
     */
    private SharedPreferences.Editor mEditor;

    private SharedPreferences prefs;

    /**
     * Maps each setting to the literal key string in the preferences file; changing a string
     * leaves values saved under the old key unreachable.
     */
    private enum Prefs {
        SUBSCRIBED("subscribed"),
        TP_USER_SETTINGS("tpusersettings"),
        TP_FREE_PLAY("tpfreeplay"),
        TP_PURCHASE_RECEIPT("tp_purchase_receipt"),
        TP_SUB_PERIOD("tp_sub_period"),
        PENDING_RECEIPT("pendingReceipt"),
        CURRENT_DB_VERSION("currentDBVersion"),
        WORKOUT_QUEUE("workout_queue");

        private String values;
        Prefs(String aValue) {
            this.values = aValue;
        }
    }

    private static WorkoutPlansPreferences instance = null;

    private WorkoutPlansPreferences(Context context) {
        prefs = context.getSharedPreferences(
                context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        mEditor = prefs.edit();
    }

    /**
     * Method returns a singleton instance of this object.
     *
     * @return WorkoutPlansPreferences object
     */
    public static WorkoutPlansPreferences getInstance() {
        if (instance == null) {
            instance = new WorkoutPlansPreferences(AppContextProvider.getContext());
        }
        return instance;
    }

    public boolean isSubscribed() {
        return prefs.getBoolean(Prefs.SUBSCRIBED.values, false);
    }


    /**
     * Each call parses a new copy, so changes to it are kept only after setTPUserSettings. A
     * missing or unparseable value yields a fresh empty TPUserSettings, never null.
     */
    public TPUserSettings getTPUserSettings() {
        String jsonString = prefs.getString(Prefs.TP_USER_SETTINGS.values, null);
        if (jsonString != null) {
            try {
                return ObjectMapperProvider.getSharedJsonInstance().readValue(jsonString, TPUserSettings.class);
            } catch (IOException e) {
               Log.e(TAG, "Exception: ", e);
            }
        }

        return new TPUserSettings();
    }

    /**
     * If serialization fails, the stored value is left unchanged and the error is only logged.
     */
    public void setTPUserSettings(TPUserSettings settings) {
        try {
            String json = ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(settings);
            mEditor.putString(Prefs.TP_USER_SETTINGS.values,json);
            mEditor.apply();
        } catch (JsonProcessingException e) {
            String msg = TAG + " JsonProcessingException :" + e;
            Log.e(TAG, msg, new RuntimeException(msg));
        }
    }

    public void setFreePlayMode(Boolean freePlayMode) {
        mEditor.putBoolean(Prefs.TP_FREE_PLAY.values, freePlayMode);
        mEditor.apply();
    }

    /**
     * Free play defaults to true when nothing has been stored yet.
     */
    public boolean isFreePlayMode() {
        return prefs.getBoolean(Prefs.TP_FREE_PLAY.values, true);
    }

    public boolean pendingReceipt() {
        return prefs.getBoolean(Prefs.PENDING_RECEIPT.values, false);
    }

    public void setPendingReceipt(Boolean pendingReceipt) {
        mEditor.putBoolean(Prefs.PENDING_RECEIPT.values, pendingReceipt);
        mEditor.apply();
    }

    public float getCurrentDBVersion() {
        return prefs.getFloat(Prefs.CURRENT_DB_VERSION.values, 0.0f);
    }

    /**
     * An empty stored string gives an empty list rather than a list holding one empty string;
     * otherwise "a,b" becomes [a, b]. Each call returns a new mutable list.
     */
    ArrayList<String> getWorkoutQueue() {
        ArrayList<String> result;
        String token = ",";
        String now = prefs.getString(Prefs.WORKOUT_QUEUE.values,"");
        if (now.length() > 0) {
            String[] list = now.split(token);
            result = new ArrayList<String>(Arrays.asList(list));
        } else {
            result = new ArrayList<String>();
        }
        return result;
    }

    /**
     * Adds the UUID only if it is absent, then rewrites the whole string, so queue "a,b" plus "c"
     * becomes "a,b,c" while adding "b" leaves "a,b".
     */
    void addWorkoutToQueue(String workoutUUid) {
        ArrayList<String> result = getWorkoutQueue();
        if(!result.contains(workoutUUid)) {
            result.add(workoutUUid);
        }

        String now = TextUtils.join(",",result);
        mEditor.putString(Prefs.WORKOUT_QUEUE.values,now);
        mEditor.apply();
    }

    /**
     * Clears the program, schedule, current workout, state, goal and experience fields while
     * keeping the rest of the settings, saves them, then turns free play mode back on. Failures
     * are logged, not thrown.
     */
    public void clearProgram() {
        try {
            TPUserSettings settings = getTPUserSettings();
            if (settings != null) {
                settings.setProg(null);
                settings.setScheduleId(null);
                settings.setCurrentWorkout(null);
                settings.setState(null);
                settings.setScheduleData(null);
                settings.setScheduleDays(null);
                settings.setWorkoutExperience(null);
                settings.setGoal(null);
                setTPUserSettings(settings);
                WorkoutPlansPreferences.getInstance().setFreePlayMode(true);
            }

        } catch (Exception e) {
            com.tellalio.android.argus.utils.Log.e(TAG, "Exception while clearProgram ", e);
        }
    }
}
