/*
 * Maps LoggedSet objects to and from the `LoggedSet` SQLite table for DBFlow. The static
 * properties name the three columns for building queries, and the SQL strings define the table and
 * its insert, update and delete statements. The bind methods fill those statements' placeholders
 * from a model, and loadFromCursor copies a row back into one. The id column is auto-incremented,
 * so the plain insert leaves it out and the generated key is written back through
 * updateAutoIncrement. Placeholder order in each bind method must match the column order of its
 * SQL string.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class LoggedSet_Table extends ModelAdapter<LoggedSet> {
  public static final Property<Long> id = new Property<Long>(LoggedSet.class, "id");

  public static final Property<String> loggedExerciseId = new Property<String>(LoggedSet.class, "loggedExerciseId");

  public static final Property<Long> loggedWorkoutId = new Property<Long>(LoggedSet.class, "loggedWorkoutId");

  /**
   * Same order as the columns in the SQL strings; getAllColumnProperties returns this one array as
   * is, so all callers share it.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,loggedExerciseId,loggedWorkoutId};

  public LoggedSet_Table(DatabaseDefinition definition) {
    super(definition);
  }

  @Override
  public final Class<LoggedSet> getModelClass() {
    return LoggedSet.class;
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks when they are absent, so both "id" and "`id`" resolve to the id
    // property; any other name, such as "weight", falls to the default and throws.
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`loggedExerciseId`": {
        return loggedExerciseId;
      }
      case "`loggedWorkoutId`": {
        return loggedWorkoutId;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(LoggedSet model, Number id) {
    // Receives the key the database generated on insert; the Number is narrowed to long before it
    // is stored on the model.
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(LoggedSet model) {
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<LoggedSet> createSingleModelSaver() {
    // Works with the three id methods above, which tell the saver which column is generated and
    // how to read and set it on the model.
    return new AutoIncrementModelSaver<LoggedSet>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getTableName() {
    return "`LoggedSet`";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `LoggedSet`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `loggedExerciseId` TEXT, `loggedWorkoutId` INTEGER)";
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, LoggedSet model) {
    // The update SQL has four placeholders, the three SET columns and then the WHERE id, so the id
    // is bound twice, at 1 and at 4.
    statement.bindNumberOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getLoggedExerciseId() );
    statement.bindNumberOrNull(3, model.getLoggedWorkoutId());
    statement.bindNumberOrNull(4, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, LoggedSet model) {
    statement.bindNumberOrNull(1, model.getId());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LoggedSet model, int start) {
    // start shifts the indices: with 0 these two columns fill placeholders 1 and 2 of the insert
    // query without id, and bindToStatement passes 1 so they land at 2 and 3 after the id.
    statement.bindStringOrNull(1 + start, model.getLoggedExerciseId() );
    statement.bindNumberOrNull(2 + start, model.getLoggedWorkoutId());
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, LoggedSet model) {
    // Puts id first and then reuses the insert values, so the two column sets cannot drift apart.
    contentValues.put("`id`", model.getId());
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, LoggedSet model) {
    contentValues.put("`loggedExerciseId`", model.getLoggedExerciseId() );
    contentValues.put("`loggedWorkoutId`", model.getLoggedWorkoutId());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, LoggedSet model) {
    statement.bindNumberOrNull(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LoggedSet model) {
    // A missing or NULL column yields the explicit null default, so a loaded row's id and workout
    // id can come back null.
    model.setId(cursor.getLongOrDefault("id", (Long) null));
    model.setLoggedExerciseId(cursor.getStringOrDefault("loggedExerciseId"));
    model.setLoggedWorkoutId(cursor.getLongOrDefault("loggedWorkoutId", (Long) null));
  }

  @Override
  public final boolean exists(LoggedSet model, DatabaseWrapper wrapper) {
    // An id of zero or less returns false without querying; a positive or null id runs a count
    // query on the primary clause, and the result is true only when a matching row exists.
    return ((model.getId() != null && model.getId() > 0) || model.getId() == null) && SQLite.selectCountOf()
    .from(LoggedSet.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LoggedSet model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The primary key is the single id column, so this clause matches at most one row.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out id so SQLite assigns it; filled by bindToInsertStatement with start 0.
    return "INSERT INTO `LoggedSet`(`loggedExerciseId`,`loggedWorkoutId`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes id as the first placeholder, matching the order bindToStatement binds in.
    return "INSERT INTO `LoggedSet`(`id`,`loggedExerciseId`,`loggedWorkoutId`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `LoggedSet` SET `id`=?,`loggedExerciseId`=?,`loggedWorkoutId`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `LoggedSet` WHERE `id`=?";
  }

  @Override
  public final LoggedSet newInstance() {
    return new LoggedSet();
  }
}
