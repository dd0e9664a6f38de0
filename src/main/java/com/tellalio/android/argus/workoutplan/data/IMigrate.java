package com.tellalio.android.argus.workoutplan.data;

import com.tellalio.android.argus.api.model.CheckIn;

import java.util.ArrayList;

/**
 * Interface define all methods for Migrate data
 */
public interface IMigrate extends IDataSync {

    /**
     * Returns the check-ins gathered through the given Database for the migration.
     */
    ArrayList<CheckIn> getCheckIns(Database db);
}
