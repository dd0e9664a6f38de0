/*
 * Opens the app's SQLite database, first copying a prebuilt database file from the app assets into
 * the database directory when no openable copy exists there. Every constructor runs that check and
 * copy. It can also hold lists of record objects. Callers fill those lists and then call
 * submitChanges, which asks each record to insert or update itself through this helper. dispose
 * closes the helper and any handles that are still open.
 */
package com.cyvoria.glucosebuddyfree.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvoria.glucosebuddyfree.data.bp.DataLogBPTracker;
import com.cyvoria.glucosebuddyfree.data.gb.GBItems;
import com.cyvoria.glucosebuddyfree.data.gb.GBLogs;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;
import com.cyvoria.glucosebuddyfree.data.tag.DataSelectedDefaultTags;
import com.cyvoria.glucosebuddyfree.data.tag.DataSelectedUserTag;
import com.cyvoria.glucosebuddyfree.data.tag.DataTagsDefault;
import com.cyvoria.glucosebuddyfree.data.tag.DataTagsUser;
import com.cyvoria.glucosebuddyfree.data.wt.DataLogWTTracker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

    private static final String DB_NAME = "glucosebuddyupdated.sqlite";

    private static final String DB_PATH = "/data/data/com.cyvoria.glucosebuddyfree/databases/";

    private static final int DB_VERSION = 1;

    /**
     * Context used to find the database path and to read the asset file.
     */
    private final Context myContext;

    /**
     * These lists hold records waiting for submitChanges. They stay null unless the object was
     * built with initializeList true, and submitChanges skips any list that is null.
     */
    public ArrayList<GBItems> DataLogItems;
    public ArrayList<GBLogs>  DataLogLogs ;
    public ArrayList<GBNotifications> DataLogNotifications;
    public ArrayList<DataTagsUser> dataTagsUsers;
    public ArrayList<DataTagsDefault> dataTagsDefaults;
    public ArrayList<DataSelectedUserTag> dataSelectedUserTags;
    public ArrayList<DataSelectedDefaultTags> dataSelectedDefaultTags;
    public ArrayList<DataLogWTTracker> dataLogWTTrackers;
    public ArrayList<DataLogBPTracker> dataLogBPTrackers;

    /**
     * Runs the same existence check and asset copy as the other constructors, but lets an
     * IOException from that setup reach the caller instead of logging it.
     */
    public Database(Context passedContext, String name, SQLiteDatabase.CursorFactory factory,
                    int version) throws IOException {
        super(passedContext, name, factory, DB_VERSION);
        myContext = passedContext;
        this.createDataBase();
    }

    /**
     * Uses the default database name; an IOException from the setup is only logged and printed.
     */
    public Database(Context passedContext) {
        super(passedContext, DB_NAME, null, DB_VERSION);
        myContext = passedContext;
        try {
            this.createDataBase();
        } catch (IOException e) {
            Log.e("Database contructor","unable to initialize database");
            e.printStackTrace();
        }
    }

    /**
     * Behaves like the single-argument constructor. With initializeList true it also creates empty
     * lists, so records can be queued for submitChanges.
     */
    public Database(Context passedContext,boolean initializeList) {
        super(passedContext, DB_NAME, null, DB_VERSION);
        myContext = passedContext;
        try {
            this.createDataBase();
        } catch (IOException e) {
            Log.e("Database contructor","unable to initialize database");
            e.printStackTrace();
        }
        if(initializeList){
            DataLogItems  = new ArrayList<GBItems>();
            DataLogLogs  = new ArrayList<GBLogs>();
            DataLogNotifications  = new ArrayList<GBNotifications>();
            dataTagsUsers = new ArrayList<DataTagsUser>();
            dataTagsDefaults = new ArrayList<DataTagsDefault>();
            dataSelectedUserTags = new ArrayList<DataSelectedUserTag>();
            dataSelectedDefaultTags = new ArrayList<DataSelectedDefaultTags>();
            dataLogWTTrackers = new ArrayList<DataLogWTTracker>();
            dataLogBPTrackers = new ArrayList<DataLogBPTracker>();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The asset is copied only when checkDataBase cannot open a file. Opening and closing a
     * readable database first makes the helper create the database file and its directory, so
     * copyDataBase has somewhere to write; the copy then overwrites that file. A failed copy is
     * rethrown as an Error, which handlers for IOException do not catch.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = this.checkDataBase();
        if (!dbExist) {
            this.getReadableDatabase().close();
            try {
                this.copyDataBase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * A file that opens read-only counts as existing; any SQLiteException, such as a missing file,
     * gives false. The handle is only a probe and is closed at once.
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;
        try {
            final String mPath = myContext.getDatabasePath(DB_NAME).getPath();
            checkDB = SQLiteDatabase.openDatabase(mPath, null,
                    SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
        }

        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    @Override
    public void close() {
        super.close();
        if (this.getReadableDatabase().isOpen()) {
            this.getReadableDatabase().close();
        }

        if (this.getWritableDatabase().isOpen()) {
            this.getWritableDatabase().close();
        }
    }

    /**
     * Streams the asset named DB_NAME into the database path in chunks of up to 1024 bytes. read
     * returns -1 at end of stream, which ends the loop. The output is flushed and closed before
     * the input.
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        String outFileName = myContext.getDatabasePath(DB_NAME).getPath();
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }


    /**
     * Writes the queued records list by list in a fixed order: items, logs, notifications, user
     * tags, default tags, selected user tags, selected default tags, weight entries, then blood
     * pressure entries. A record whose key is zero or negative is inserted. A record with a
     * positive key is updated only when dirty is set, and left alone otherwise. For example,
     * item_id 0 inserts, item_id 12 with dirty true updates, and item_id 12 with dirty false does
     * nothing.
     */
    public void submitChanges() {


        if(DataLogItems!=null){
            for (GBItems entity : DataLogItems) {
                if (entity.item_id <=0) {
                    entity.insert(this);
                } else if (entity.item_id > 0 && entity.dirty) {
                    entity.update(this);
                }
            }
        }

        if(DataLogLogs!=null){
            for (GBLogs entity : DataLogLogs) {
                if (entity.log_id <=0) {
                    entity.insert(this);
                } else if (entity.log_id > 0 && entity.dirty) {
                    entity.update(this);
                }
            }
        }

        if(DataLogNotifications!=null){
            for (GBNotifications entity : DataLogNotifications) {
                if (entity.notification_id <=0) {
                    entity.insert(this);
                } else if (entity.notification_id > 0 && entity.dirty) {
                    entity.update(this);
                }
            }
        }


        if(dataTagsUsers!=null){
            for (DataTagsUser entity : dataTagsUsers) {
                if (entity.tag_id <=0) {
                    entity.insert(this);
                } else if (entity.tag_id > 0 && entity.dirty) {
                    entity.update(this);
                }
            }
        }

        if(dataTagsDefaults!=null){
            for (DataTagsDefault entity : dataTagsDefaults) {
                if (entity.tag_id <=0) {
                    entity.insert(this);
                } else if (entity.tag_id > 0 && entity.dirty) {
                    entity.update(this);
                }
            }
        }

        if(dataSelectedUserTags!=null){
            for (DataSelectedUserTag entity : dataSelectedUserTags) {
                if (entity.selected_tag_id <=0) {
                    entity.insert(this);
                } else if (entity.selected_tag_id > 0 && entity.dirty) {
                    entity.update(this);
                }
            }
        }

        if(dataSelectedDefaultTags!=null){
            for (DataSelectedDefaultTags entity : dataSelectedDefaultTags) {
                if (entity.selected_tag_id <=0) {
                    entity.insert(this);
                } else if (entity.selected_tag_id > 0 && entity.dirty) {
                    entity.update(this);
                }
            }
        }

        if(dataLogWTTrackers!=null){
            for (DataLogWTTracker entity : dataLogWTTrackers) {
                if (entity.log_weight_id <=0) {
                    entity.insert(this);
                } else if (entity.log_weight_id > 0 && entity.dirty) {
                    entity.update(this);
                }
            }
        }

        if(dataLogBPTrackers!=null){
            for (DataLogBPTracker entity : dataLogBPTrackers) {
                if (entity.log_bp_id <=0) {
                    entity.insert(this);
                } else if (entity.log_bp_id > 0 && entity.dirty) {
                    entity.update(this);
                }
            }
        }

    }


    /**
     * Same as close; DatabaseScript calls it after each step.
     */
    public void dispose(){
        this.close();
    }
}
