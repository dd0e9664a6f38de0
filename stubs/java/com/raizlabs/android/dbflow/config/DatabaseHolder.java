// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.config;

import java.util.HashMap;
import java.util.Map;

/** Holds the app's database definitions; GeneratedDatabaseHolder creates them. */
public abstract class DatabaseHolder {
    /**
     * Unlike DBFlow's holder, this one keeps no lookup by database name and no type converters.
     */
    private final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<>();
    private final Map<Class<?>, DatabaseDefinition> databaseForClass = new HashMap<>();

    void putDatabaseForTable(Class<?> table, DatabaseDefinition database) {
        databaseForTable.put(table, database);
        databaseForClass.put(database.getAssociatedDatabaseClassFile(), database);
    }

    DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseForTable.get(table);
    }

    DatabaseDefinition getDatabase(Class<?> databaseClass) {
        return databaseForClass.get(databaseClass);
    }
}
