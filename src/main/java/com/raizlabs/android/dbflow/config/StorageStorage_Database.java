/*
 * Describes to the DBFlow library the database named ExercisesStorage at schema version 22, tied
 * to the Storage class. The constructor registers one model adapter per table with the shared
 * DatabaseHolder, then registers the schema migrations, each keyed by a version number. The
 * overridden getters report the name, version and feature switches that DBFlow reads when it opens
 * or upgrades the database. A new table needs its adapter added here, and a schema change needs a
 * raised version plus a migration registered under the new number.
 */
package com.raizlabs.android.dbflow.config;

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Category_Exercise_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Category_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment_Exercise_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.FavouriteExercise_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet_LoggedSeries_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout_LoggedSet_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle_Exercise_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer1;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer10;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer11;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer12;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer14CustomExercise;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer14Exercise;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer15;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer17;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer18;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer19;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer2;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer20;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer21;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer22;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer3;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer4;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer5;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer6;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer7;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations.MigrationToVer9;
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel_Table;

public final class StorageStorage_Database extends DatabaseDefinition {
  public StorageStorage_Database(DatabaseHolder holder) {
    // Each adapter is built with this definition, so its table belongs to this database, and
    // registering it with the holder lets later lookups by model class find this database.
    addModelAdapter(new Category_Exercise_Table(this), holder);
    addModelAdapter(new Category_Table(this), holder);
    addModelAdapter(new CustomDBExercise_Table(this), holder);
    addModelAdapter(new Equipment_Exercise_Table(this), holder);
    addModelAdapter(new Equipment_Table(this), holder);
    addModelAdapter(new Exercise_Table(this), holder);
    addModelAdapter(new FavouriteExercise_Table(this), holder);
    addModelAdapter(new LoggedExercise_Table(this), holder);
    addModelAdapter(new LoggedSeries_Table(this), holder);
    addModelAdapter(new LoggedSet_LoggedSeries_Table(this), holder);
    addModelAdapter(new LoggedSet_Table(this), holder);
    addModelAdapter(new LoggedWorkout_LoggedSet_Table(this), holder);
    addModelAdapter(new LoggedWorkout_Table(this), holder);
    addModelAdapter(new Muscle_Exercise_Table(this), holder);
    addModelAdapter(new Muscle_Table(this), holder);

    // This table's model lives in a different package from the rest, but it is still stored in the
    // same database.
    addModelAdapter(new WorkoutDetailsDataModel_Table(this), holder);

    // The version number given decides when each migration runs, not the order of these calls.
    // Versions 8, 13 and 16 have no entry, so an upgrade passing through them does nothing at
    // those steps.
    addMigration(22,new MigrationToVer22());
    addMigration(21,new MigrationToVer21());
    addMigration(20,new MigrationToVer20());
    addMigration(19,new MigrationToVer19());
    addMigration(18,new MigrationToVer18());
    addMigration(17,new MigrationToVer17());
    addMigration(15,new MigrationToVer15());
    // Two migrations share version 14 and are kept in the order they are added, so the
    // custom-exercise step runs before the exercise step.
    addMigration(14,new MigrationToVer14CustomExercise());
    addMigration(14,new MigrationToVer14Exercise());
    addMigration(12,new MigrationToVer12());
    addMigration(11,new MigrationToVer11());
    addMigration(10,new MigrationToVer10());
    addMigration(9,new MigrationToVer9());
    addMigration(7,new MigrationToVer7());
    addMigration(6,new MigrationToVer6());
    addMigration(5,new MigrationToVer5());
    addMigration(4,new MigrationToVer4());
    addMigration(3,new MigrationToVer3());
    addMigration(2,new MigrationToVer2());
    // Example: upgrading an existing database from version 3 to 22 uses the entries for 4 through
    // 22 and skips 8, 13 and 16.
    addMigration(1,new MigrationToVer1());
  }

  /**
   * Links this definition to the Storage class, which DBFlow uses to look up this database by
   * class.
   */
  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return Storage.class;
  }

  /**
   * With false, DBFlow does not switch on SQLite foreign-key enforcement when the database opens,
   * so SQLite does not check references between these tables.
   */
  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  /**
   * False means DBFlow runs no integrity check on the database file when it opens.
   */
  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  /**
   * False means DBFlow keeps no backup copy of the database to restore from.
   */
  @Override
  public final boolean backupEnabled() {
    return false;
  }

  /**
   * This is the base of the database file name. Changing it would make the app open a different
   * file instead of the existing data.
   */
  @Override
  public final String getDatabaseName() {
    return "ExercisesStorage";
  }

  /**
   * This matches the highest migration number registered in the constructor, 22. A schema change
   * needs this value and a new migration raised together.
   */
  @Override
  public final int getDatabaseVersion() {
    return 22;
  }
}
