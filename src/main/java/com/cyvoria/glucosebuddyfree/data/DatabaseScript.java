/*
 * Builds the schema and seeds fixed data from SQL text files in the app assets. generateDBTables
 * runs the table script, then counts the health_trackers rows. It loads the tags and health
 * trackers files only when that table is empty, so a repeated run does not insert the seed rows
 * twice. Each step opens its own Database and disposes of it when done.
 */
package com.cyvoria.glucosebuddyfree.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class DatabaseScript {
    private final Context myContext;

    public  DatabaseScript(Context passedContext)  {
        myContext = passedContext;
    }

    /**
     * Returns the number of rows in health_trackers; the _id alias does not change the count.
     */
    private int checkMasterData(){
        Database DB=new Database(myContext);
        SQLiteDatabase sqlDB=DB.getReadableDatabase();
        Cursor c= sqlDB.query("health_trackers", new String[]{"tracker_id as _id"}, null, null, null, null, null);
        int returnValue=c.getCount();
        c.close();
        DB.dispose();
        return  returnValue;
    }

    /**
     * Each line of a file is run as one statement, and all statements from both files share one
     * transaction. If a read or a statement throws, the error is logged and endTransaction runs
     * without the success mark, so all seed rows are rolled back and the stored version is left
     * unchanged.
     */
    private void InsertMasterData(){
        String[] tables={"tags.txt","health_trackers.txt"};
        Database DB=new Database(myContext);
        try {
            DB.getWritableDatabase().beginTransaction();
            for (String tableName: tables){
                InputStreamReader inputStreamReader = new InputStreamReader(myContext.getAssets().open("DB_Scripts/"+tableName), "UTF-8");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                try {
                String line;
                Log.i("tableName",tableName);
                while ((line = reader.readLine()) != null) {
                    // Lines of five characters or fewer, such as blank lines, are skipped.
                    if(line.length()>5)
                      DB.getWritableDatabase().execSQL(line);
                }
                } finally {
                    reader.close();
                }
            }
            DB.getWritableDatabase().setTransactionSuccessful();
            // Parses the bundled version string as a float and stores it through Globals as the
            // current database version.
            Globals.getInstance().setCurrentDBVersion(myContext,Float.parseFloat(myContext.getString(R.string.BUNDLE_VERSION)));
        } catch (Exception e) {
            Log.e("Error",e.getMessage());
        } finally {
            DB.getWritableDatabase().endTransaction();
            DB.dispose();
        }
    }

    /**
     * Runs DB_script.txt one line per statement. A failing statement is logged with its text and
     * the loop goes on, so one bad line does not stop the rest.
     */
    private void createDatabaseTables(){
        Database DB= new Database(myContext);
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(myContext.getAssets().open("DB_Scripts/DB_script.txt"), "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            try {
            String line;
            while ((line = reader.readLine()) != null) {
                try{
                    DB.getWritableDatabase().execSQL(line);
                } catch (Exception e) {
                    Log.i("sql",line);
                    Log.e("Error",e.getMessage());
                }
            }
            } finally {
                reader.close();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            DB.dispose();
        }
    }

    /**
     * The tables must exist before checkMasterData queries health_trackers, so the table script
     * runs first.
     */
    public void generateDBTables(){
         createDatabaseTables();
        int rowCount=checkMasterData();
        if(rowCount<1) InsertMasterData();
    }
}
