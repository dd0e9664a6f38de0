/*
 * Wraps a prebuilt SQLite file shipped in the app's assets: each constructor resolves the database
 * path and, if no database opens there, copies the asset over it. The same object doubles as a
 * staging area: when built with autoSync true, seven public lists collect entities and
 * submitChanges inserts or updates each one against this helper. exportDatabase zips the database
 * file on an AsyncTask into the logs storage path and passes that zip path to a callback, by
 * default an email intent. Schema creation and upgrade are left empty, as the tables come from the
 * copied file.
 */
package com.tellalio.android.argus.workoutplan.data;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.tellalio.android.argus.logs.LogsStorageService;
import com.tellalio.android.argus.logs.LogsStorageServiceImpl;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Consumer;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.SendEmailIntentBuilder;
import com.tellalio.android.argus.utils.ZipManager;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessCustomExercises;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkout;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutExercise;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutLog;
import com.tellalio.android.argus.workoutplan.data.fitness.DataLogFitnessTracker;
import com.tellalio.android.argus.workoutplan.data.fitness.DataObjectLabel;
import com.tellalio.android.argus.workoutplan.data.programs.DataFitnessTestLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class Database extends SQLiteOpenHelper {

    public static final String DB_NAME = "db_workoutplayer.sqlite";
    public static final String HC_DB_NAME = "db_healthycloud.sqlite";

    private static final int DB_VERSION = 1;
    private static final String TAG = "Database";

    /**
     * Public so callers can add entities directly before calling submitChanges.
     */
    public ArrayList<DataLogFitnessTracker> mDataLogFitnessTrackers;
    public ArrayList<DataFitnessCustomExercises> mDataFitnessCustomExerciseses;
    public ArrayList<DataObjectLabel> mDataObjectLabels;
    public ArrayList<DataFitnessWorkout> mDataFitnessWorkouts;
    public ArrayList<DataFitnessWorkoutExercise> mDataFitnessWorkoutExercises;
    public ArrayList<DataFitnessWorkoutLog> mDataFitnessWorkoutLogs;
    public ArrayList<DataFitnessTestLog> mDataFitnessTestLogs;
    /**
     * Absolute path from getDatabasePath; each constructor sets it before createDataBase, which
     * reads it through checkDataBase and copyDataBase.
     */
    private String DB_PATH = "";
    private Boolean mAutoSync = false;
    private Context mContext;
    private LogsStorageService logsStorageService = new LogsStorageServiceImpl();

    public Database() {
        super(AppContextProvider.getContext(), DB_NAME, null, 1);

        this.mContext = AppContextProvider.getContext();

        DB_PATH = mContext.getDatabasePath(DB_NAME).getPath();

        // A failed copy leaves createDataBase as an Error, which this catch does not intercept, so
        // it propagates out of the constructor.
        try {
            createDataBase();
        } catch (IOException e) {
            Log.e(TAG, "Database contructor: unable to initialize database", e);
        }

        mAutoSync = false;
    }

    /**
     * Same setup as the default constructor, but with dbName used for the helper name and the
     * path.
     */
    public Database(String dbName) {
        super(AppContextProvider.getContext(), dbName, null, 1);

        this.mContext = AppContextProvider.getContext();

        DB_PATH = mContext.getDatabasePath(dbName).getPath();

        try {
            createDataBase();
        } catch (IOException e) {
            Log.e(TAG, "Database contructor: unable to initialize database", e);
        }
        mAutoSync = false;
    }

    public Boolean getAutoSync() {
        return mAutoSync;
    }

    public void setAutoSync(Boolean autoSync) {
        mAutoSync = autoSync;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * mAutoSync follows the argument, and so do the staging lists. With
     * false the lists stay null and submitChanges writes nothing.
     */
    public Database(boolean autoSync) {
        // Runs the default constructor first, so the asset check and copy finish before the lists
        // are made.
        this();

        mAutoSync = autoSync;

        if (autoSync) {
            mDataLogFitnessTrackers = new ArrayList<DataLogFitnessTracker>();
            mDataFitnessCustomExerciseses = new ArrayList<DataFitnessCustomExercises>();
            mDataObjectLabels = new ArrayList<DataObjectLabel>();
            mDataFitnessWorkouts = new ArrayList<DataFitnessWorkout>();
            mDataFitnessWorkoutExercises = new ArrayList<DataFitnessWorkoutExercise>();
            mDataFitnessWorkoutLogs = new ArrayList<DataFitnessWorkoutLog>();
            mDataFitnessTestLogs = new ArrayList<DataFitnessTestLog>();
        }
    }

    public void createDataBase() throws IOException {
        // If the database does not exist, copy it from the assets.
        boolean mDataBaseExist = checkDataBase();
        if (!mDataBaseExist) {
            // Opening through the helper first creates the databases directory and an empty file,
            // so the FileOutputStream in copyDataBase can open DB_PATH. The helper's connection is
            // then closed and the copy overwrites that file.
            this.getReadableDatabase();
            super.close();
            try {
                // Copy the database from assets
                copyDataBase();
            } catch (IOException e) {
                // The copy's IOException is turned into an unchecked Error, so a failed copy does
                // not surface through this method's throws clause.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Existence is judged by whether the file opens read-only: a missing file and one SQLite
     * refuses to open both return false and lead to a fresh copy over it.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            Log.e(TAG, "checkDataBase - SQLiteException", e);
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    @Override
    public void close() {
        super.close();
        if (getReadableDatabase().isOpen()) {
            getReadableDatabase().close();
        }
        if (getWritableDatabase().isOpen()) {
            getWritableDatabase().close();
        }
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1. On failure the partial file is deleted and
     * an IOException is thrown; both streams are closed either way.
     */
    private void copyDataBase() throws IOException {
        InputStream mInput = null;
        OutputStream mOutput = null;
        try {
            // Always reads the asset named DB_NAME, whichever name the instance was built with.
            mInput = mContext.getAssets().open(DB_NAME);
            mOutput = new FileOutputStream(DB_PATH);
            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        } catch (Exception e) {
            Log.e(TAG, "Exception while copying Database ", e);
            // The output is closed before the delete so the partial file is released; the second
            // close in the finally block then has no effect.
            FileUtils.quietCloseStream(mOutput);
            new File(DB_PATH).delete();
            throw new IOException("Unable to copy database", e);
        } finally {
            FileUtils.quietCloseStream(mInput);
            FileUtils.quietCloseStream(mOutput);
        }
    }

    public void startMigration() {
    }

    /**
     * Left empty because the tables come from the asset file copied in createDataBase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Pushes staged entities to the database list by list in a fixed order: fitness trackers,
     * custom exercises, workouts, workout exercises, labels, workout logs, then test logs. An id
     * of zero or less marks the entity as new and it is inserted; a positive id is updated only
     * when dirty. For example, id 0 is inserted, id 7 with dirty set is updated, and id 7 with
     * dirty clear is skipped. Lists left null, as when autoSync was false, are passed over.
     */
    public void submitChanges() {
        if (mDataLogFitnessTrackers != null) {
            for (DataLogFitnessTracker data : mDataLogFitnessTrackers) {
                if (data.logFitnessId <= 0) {
                    data.insert(this);
                } else if (data.logFitnessId > 0 && data.dirty) {
                    data.update(this);
                }
            }
        }

        if (mDataFitnessCustomExerciseses != null) {
            for (DataFitnessCustomExercises data : mDataFitnessCustomExerciseses) {
                if (data.exerciseId <= 0) {
                    data.insert(this);
                } else if (data.exerciseId > 0 && data.dirty) {
                    data.update(this);
                }
            }
        }


        if (mDataFitnessWorkouts != null) {
            for (DataFitnessWorkout data : mDataFitnessWorkouts) {
                if (data.fitnessWorkoutId <= 0) {
                    data.insert(this);
                } else if (data.fitnessWorkoutId > 0 && data.dirty) {
                    data.update(this);
                }
            }
        }


        if (mDataFitnessWorkoutExercises != null) {
            for (DataFitnessWorkoutExercise data : mDataFitnessWorkoutExercises) {
                if (data.workoutExerciseId <= 0) {
                    data.insert(this);
                } else if (data.workoutExerciseId > 0 && data.dirty) {
                    data.update(this);
                }
            }
        }


        if (mDataObjectLabels != null) {
            for (DataObjectLabel data : mDataObjectLabels) {
                if (data.objectLabelId <= 0) {
                    data.insert(this);
                } else if (data.objectLabelId > 0 && data.dirty) {
                    data.update(this);
                }
            }
        }

        if (mDataFitnessWorkoutLogs != null) {
            for (DataFitnessWorkoutLog data : mDataFitnessWorkoutLogs) {
                if (data.fitnessWorkoutLogId <= 0) {
                    data.insert(this);
                } else if (data.fitnessWorkoutLogId > 0 && data.dirty) {
                    data.update(this);
                }
            }
        }


        if (mDataFitnessTestLogs != null) {
            for (DataFitnessTestLog data : mDataFitnessTestLogs) {
                if (data.fittestId <= 0) {
                    data.insert(this);
                } else if (data.fittestId > 0 && data.dirty) {
                    data.update(this);
                }
            }
        }
    }

    /**
     * Releases the helper's connections through close; the staging lists are left as they are.
     */
    public void dispose() {
        close();
    }

    public void exportDatabase() {
        exportDatabase(s -> {
            // Start SendEmailIntent
            Intent intent = new SendEmailIntentBuilder().build("Database File", "Old DB file", "", s);

            // mContext need not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });

    }

    /**
     * The zip path is fixed before the task starts and handed to onSuccess as is, not taken from
     * the destination argument of onSuccessZipping. onSuccess runs only through onSuccessZipping;
     * errors reach onErrorZipping, which does nothing, or the task's catch, which only logs.
     */
    public void exportDatabase(Consumer<String> onSuccess) {
        // ensure the log dir is in place
        logsStorageService.ensureLogDirExists();
        // Output zip path
        String dbZipPath = logsStorageService.getDbZipPath();
        // make zipping in background
        DatabaseCompressTask compressTask = new DatabaseCompressTask(new ZipManager.ZipProcessListener() {
            @Override
            public void onStartZipping() {

            }

            @Override
            public void onSuccessZipping(String destinationZipFile) {
                onSuccess.consume(dbZipPath);
            }

            @Override
            public void onErrorZipping(Exception exception) {
            }
        }, DB_PATH, dbZipPath);

        compressTask.execute();

    }

    /**
     * Raw AsyncTask that zips one file; its dbName field holds the full file path (exportDatabase
     * passes DB_PATH), not a bare database name.
     */
    public static class DatabaseCompressTask extends AsyncTask {

        private ZipManager.ZipProcessListener listener;

        private final String outputPath;

        private final String dbName;


        public DatabaseCompressTask(ZipManager.ZipProcessListener listener, String dbName, String outputPath) {
            this.listener = listener;
            this.dbName = dbName;
            this.outputPath = outputPath;
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                // Zip the single database file
                File file = new File(dbName);

                // ZipManager reports start, success or error through the listener; any exception
                // it throws is caught below and logged.
                new ZipManager(listener).zip(Collections.singletonList(file), outputPath);


            } catch (Exception e) {
                com.tellalio.android.argus.utils.Log.e("Error attempting to compress a file", e);
            }

            // Returns null because the outcome is reported through the listener, not through
            // onPostExecute.
            return null;
        }
    }

}
