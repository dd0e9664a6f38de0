// Small working replacement of the Google Fit service, written for this app: Fit's store on this phone.
package com.google.android.gms.fitness;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Device;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Fit's data per Google account, kept in the app's own database: recording subscriptions, data points and sessions.
 * While an account is subscribed to a step type, each rise of the phone's step counter is stored as a step delta.
 */
final class FitStore extends SQLiteOpenHelper implements SensorEventListener {
    private static final String FIT_SCOPE = "https://www.googleapis.com/auth/fitness.";
    private static final DataType[] SUBSCRIBABLE = {DataType.TYPE_STEP_COUNT_CUMULATIVE, DataType.TYPE_STEP_COUNT_DELTA,
            DataType.TYPE_ACTIVITY_SEGMENT, DataType.TYPE_CALORIES_EXPENDED, DataType.TYPE_CYCLING_WHEEL_RPM,
            DataType.TYPE_HEART_RATE_BPM, DataType.TYPE_WEIGHT, DataType.TYPE_WORKOUT_EXERCISE};
    private static FitStore instance;

    private final Context context;
    private final Map<OnDataPointListener, SensorEventListener> sensorListeners = new HashMap<>();
    private boolean recording;

    private FitStore(Context context) {
        super(context, "google_fit.db", null, 1);
        this.context = context;
    }

    static synchronized FitStore get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FitStore(context.getApplicationContext());
            instance.updateRecording();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE subscription (account TEXT NOT NULL, type TEXT NOT NULL, PRIMARY KEY (account, type))");
        db.execSQL("CREATE TABLE point (account TEXT NOT NULL, session TEXT, type TEXT NOT NULL,"
                + " start INTEGER, end INTEGER, time INTEGER NOT NULL, fields TEXT NOT NULL)");
        db.execSQL("CREATE TABLE session (account TEXT NOT NULL, identifier TEXT, name TEXT, activity TEXT,"
                + " start INTEGER, end INTEGER, UNIQUE (account, identifier))");
        db.execSQL("CREATE TABLE step_counter (id INTEGER PRIMARY KEY, steps REAL, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Runs the call for the account, failing as the service does without an account or without the scope it needs. */
    <T> Task<T> call(GoogleSignInAccount account, DataType type, int access, Callable<T> call) {
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No Google account")));
        }
        String needed = type == null ? FIT_SCOPE : FitnessOptions.scope(type, access);
        // Only the scopes on the account object are checked, and with no data type any scope under
        // the Fit prefix passes. The call then runs at once on the calling thread, so the returned
        // task is already finished, whereas Fit's tasks complete later.
        for (Scope scope : account.getGrantedScopes()) {
            if (type == null ? scope.getScopeUri().startsWith(needed) : scope.getScopeUri().equals(needed)) {
                try {
                    return Tasks.forResult(call.call());
                } catch (Exception e) {
                    return Tasks.forException(e);
                }
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED,
                "The account lacks the Fit scope " + needed)));
    }

    static String key(GoogleSignInAccount account) {
        return account.getEmail() != null ? account.getEmail() : account.getId();
    }

    void subscribe(String account, DataType type) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("type", type.getName());
        getWritableDatabase().insertWithOnConflict("subscription", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        updateRecording();
    }

    void unsubscribe(String account, DataType type) {
        getWritableDatabase().delete("subscription", "account = ? AND type = ?", new String[]{account, type.getName()});
        updateRecording();
    }

    List<DataType> subscriptions(String account) {
        List<DataType> types = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT type FROM subscription WHERE account = ?",
                new String[]{account})) {
            while (cursor.moveToNext()) {
                // Stored types outside these eight are left out of the list here, while Fit lists
                // every subscription the app holds.
                for (DataType type : SUBSCRIBABLE) {
                    if (type.getName().equals(cursor.getString(0))) {
                        types.add(type);
                        break;
                    }
                }
            }
        }
        return types;
    }

    void insert(String account, String session, DataSet dataSet) throws JSONException {
        for (DataPoint point : dataSet.getDataPoints()) {
            JSONObject fields = new JSONObject();
            for (Field field : point.getDataType().getFields()) {
                Value value = point.getValue(field);
                if (value.isSet()) {
                    fields.put(field.getName(), value.asString() != null ? value.asString() : value.asFloat());
                }
            }
            long timestamp = point.getTimestamp(TimeUnit.MILLISECONDS);
            ContentValues values = new ContentValues();
            values.put("account", account);
            values.put("session", session);
            values.put("type", point.getDataType().getName());
            values.put("start", point.getStartTime(TimeUnit.MILLISECONDS));
            values.put("end", point.getEndTime(TimeUnit.MILLISECONDS));
            values.put("time", timestamp != 0 ? timestamp : point.getEndTime(TimeUnit.MILLISECONDS));
            values.put("fields", fields.toString());
            getWritableDatabase().insert("point", null, values);
        }
    }

    void insertSession(String account, String identifier, String name, String activity, long start, long end) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("identifier", identifier);
        values.put("name", name);
        values.put("activity", activity);
        values.put("start", start);
        values.put("end", end);
        getWritableDatabase().insertWithOnConflict("session", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The type's steps from local midnight to now, as one point. */
    DataSet dailyTotal(String account, DataType type) throws JSONException {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        double steps = 0;
        // Only points this app stored for the account are summed here, taken from each point's
        // steps field; Fit's daily total also takes in data that other apps and devices recorded
        // for the account.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT fields FROM point WHERE account = ? AND type = ? AND time >= ? AND time <= ?",
                new String[]{account, type.getName(), String.valueOf(midnight.getTimeInMillis()), String.valueOf(now)})) {
            while (cursor.moveToNext()) {
                steps += new JSONObject(cursor.getString(0)).optDouble(Field.FIELD_STEPS.getName(), 0);
            }
        }
        DataSource source = new DataSource.Builder().setDataType(type).build();
        return DataSet.builder(source).add(DataPoint.builder(source).setField(Field.FIELD_STEPS, (float) steps)
                .setTimeInterval(midnight.getTimeInMillis(), now, TimeUnit.MILLISECONDS).build()).build();
    }

    /** Drops the account's subscriptions, data points and sessions. */
    void disable(String account) {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[]{"subscription", "point", "session"}) {
            db.delete(table, "account = ?", new String[]{account});
        }
        updateRecording();
    }

    /** The phone's step counter, or null where it has none. */
    Sensor stepCounter() {
        return ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
    }

    DataSource stepCounterSource() {
        return new DataSource.Builder().setDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .setDevice(Device.getLocalDevice(context)).setType(DataSource.TYPE_RAW).setStreamName("step_counter").build();
    }

    /** Hands the listener each reading of the step counter as a cumulative step point. */
    synchronized void addSensorListener(OnDataPointListener listener) {
        DataSource source = stepCounterSource();
        SensorEventListener sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                listener.onDataPoint(DataPoint.builder(source).setField(Field.FIELD_STEPS, event.values[0])
                        .setTimestamp(System.currentTimeMillis(), TimeUnit.MILLISECONDS).build());
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        removeSensorListener(listener);
        sensorListeners.put(listener, sensorListener);
        sensorManager().registerListener(sensorListener, stepCounter(), SensorManager.SENSOR_DELAY_NORMAL);
    }

    synchronized boolean removeSensorListener(OnDataPointListener listener) {
        SensorEventListener sensorListener = sensorListeners.remove(listener);
        if (sensorListener != null) {
            sensorManager().unregisterListener(sensorListener);
        }
        return sensorListener != null;
    }

    private SensorManager sensorManager() {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private List<String> stepAccounts() {
        List<String> accounts = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT account FROM subscription WHERE type IN (?, ?)",
                new String[]{DataType.TYPE_STEP_COUNT_CUMULATIVE.getName(), DataType.TYPE_STEP_COUNT_DELTA.getName()})) {
            while (cursor.moveToNext()) {
                accounts.add(cursor.getString(0));
            }
        }
        return accounts;
    }

    /**
     * Listens to the step counter while any account is subscribed to a step type; the last reading is kept, so steps
     * taken while the app was closed count at the next reading.
     */
    private synchronized void updateRecording() {
        boolean wanted = !stepAccounts().isEmpty() && stepCounter() != null;
        if (wanted && !recording) {
            sensorManager().registerListener(this, stepCounter(), SensorManager.SENSOR_DELAY_NORMAL);
        } else if (!wanted && recording) {
            sensorManager().unregisterListener(this);
        }
        if (!wanted) {
            // Steps taken while nothing records are no one's: the next recording starts from its first reading.
            getWritableDatabase().delete("step_counter", null, null);
        }
        recording = wanted;
    }

    /** Stores the counter's rise since its last reading as a step delta of every subscribed account. */
    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        float steps = event.values[0];
        long now = System.currentTimeMillis();
        SQLiteDatabase db = getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT steps, time FROM step_counter WHERE id = 0", null)) {
            // Steps are gathered only while this listener is registered in the app's process,
            // whereas Fit records through its own service. A first reading, or a counter below the
            // stored one as after a reboot, stores no delta and only becomes the new baseline.
            if (cursor.moveToFirst() && steps > cursor.getFloat(0)) {
                DataSource source = new DataSource.Builder().setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .setDevice(Device.getLocalDevice(context)).setType(DataSource.TYPE_RAW).build();
                DataSet delta = DataSet.builder(source).add(DataPoint.builder(source)
                        .setField(Field.FIELD_STEPS, steps - cursor.getFloat(0))
                        .setTimeInterval(cursor.getLong(1), now, TimeUnit.MILLISECONDS)
                        .setTimestamp(now, TimeUnit.MILLISECONDS).build()).build();
                for (String account : stepAccounts()) {
                    insert(account, null, delta);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ContentValues values = new ContentValues();
        values.put("id", 0);
        values.put("steps", steps);
        values.put("time", now);
        db.insertWithOnConflict("step_counter", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
