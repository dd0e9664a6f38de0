/*
 * Migrates a legacy SQLite database file. When the given file exists, upgradeDatabase opens the
 * helper's writable database so that SQLiteOpenHelper runs the subclass's create or upgrade
 * callbacks. It then closes the helper, logs the elapsed time and deletes the legacy file. Any
 * failure is logged instead of thrown, so the file is only removed once the open step has returned
 * normally.
 */
package com.tellalio.android.argus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellalio.android.argus.utils.Log;

import java.io.File;

public abstract class LegacyDatabaseHelper extends SQLiteOpenHelper {
    protected final Context applicationContext;
    
    public abstract String getLegacyDatabaseName();
    
    public void upgradeDatabase (Context aContext, File aDb) {
    	String logPrefix = aContext.getClass().getSimpleName();
    	try {
	        if (aDb != null && aDb.exists()) {
	            long oldTs = System.nanoTime();
	            triggerDatabaseUpgradeIfNeeded();
	            close();
	            
	            // Converts the nanosecond difference to milliseconds; for example, 2,500,000 ns
	            // becomes 2.5 ms.
	            double perf = (System.nanoTime() - oldTs)/(1000.0 * 1000.0);
	            Log.i(logPrefix, "Sleep Time database transfer time: " + perf + " [ms]");
	            //-- Upon successful database upgrade - cleanup.
	            deleteLegacyDatabase(aDb);
	        }
	        else Log.i("Legacy database not specified or not found - no upgrade performed");
    	}catch(Throwable t) {
    		Log.e(logPrefix, "Could not execute database upgrade!", t);
    	}
    }
    
    /**
     * A failed delete is only logged, whether delete returns false or throws, so callers never see
     * an error from here.
     */
    protected void deleteLegacyDatabase(File aDb) {
        String errMsg = "Unable to delete legacy file: " + aDb.getAbsolutePath();
        try {
            if (!aDb.delete()) Log.e(errMsg);
        }catch(Throwable t) {
        	Log.e(errMsg, t);
        }
    }
    
    public LegacyDatabaseHelper (Context aContext, String aName, SQLiteDatabase.CursorFactory aFactory, int aVersion) {
        super(aContext, aName, aFactory, aVersion);
        this.applicationContext = aContext;
    }
    
    protected void execAll (String [] aStatements, SQLiteDatabase aTarget) {
        for (String stmt : aStatements) {
            aTarget.execSQL(stmt);
        }
    }
    
    /**
     * Opening a writable database is what makes SQLiteOpenHelper run onCreate or onUpgrade. The
     * handle is closed in finally whether or not opening succeeded.
     */
    private void triggerDatabaseUpgradeIfNeeded() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
        }catch(Throwable t) {
            throw t;
        }finally {
            if (db != null && db.isOpen()) db.close();
        }
    }
}
