/*
 * Maps LoggedSeries objects to rows of the LoggedSeries SQLite table and back for DBFlow. The
 * Property constants name each column for building queries. The bind methods copy model fields
 * into statements or ContentValues, loadFromCursor copies a row back, and the SQL strings fix the
 * column order those binds must follow. series_id is an auto-increment key: inserts leave it out,
 * the saver writes the new row id into the model through updateAutoIncrement, and update, delete
 * and exists all find the row by it. The two boolean fields are stored as INTEGER 1 or 0.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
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

public final class LoggedSeries_Table extends ModelAdapter<LoggedSeries> {

  /**
   * Primary Key
   */
  public static final Property<Long> series_id = new Property<Long>(LoggedSeries.class, "series_id");

  public static final Property<String> logged_exercise_id = new Property<String>(LoggedSeries.class, "logged_exercise_id");

  public static final Property<Long> loggedSetId = new Property<Long>(LoggedSeries.class, "loggedSetId");

  public static final Property<Double> weight = new Property<Double>(LoggedSeries.class, "weight");

  public static final Property<Integer> reps = new Property<Integer>(LoggedSeries.class, "reps");

  public static final Property<Integer> duration = new Property<Integer>(LoggedSeries.class, "duration");

  public static final Property<Boolean> isLog = new Property<Boolean>(LoggedSeries.class, "isLog");

  public static final Property<String> notes = new Property<String>(LoggedSeries.class, "notes");

  public static final Property<Long> rest = new Property<Long>(LoggedSeries.class, "rest");

  public static final Property<Boolean> isDraft = new Property<Boolean>(LoggedSeries.class, "isDraft");

  public static final Property<Long> timestamp = new Property<Long>(LoggedSeries.class, "timestamp");

  /**
   * Column order here matches the full column lists in getCompiledStatementQuery and
   * getUpdateStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{series_id, logged_exercise_id, loggedSetId, weight, reps, duration, isLog, notes, rest, isDraft, timestamp};

  public LoggedSeries_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LoggedSeries> getModelClass() {
    return LoggedSeries.class;
  }

  @Override
  public final String getTableName() {
    return "`LoggedSeries`";
  }

  @Override
  public final LoggedSeries newInstance() {
    return new LoggedSeries();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets callers pass either weight or `weight`, and both reach the same case. Any
    // other name, including a column of a different table, throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`series_id`": {
        return series_id;
      }
      case "`logged_exercise_id`": {
        return logged_exercise_id;
      }
      case "`loggedSetId`": {
        return loggedSetId;
      }
      case "`weight`": {
        return weight;
      }
      case "`reps`": {
        return reps;
      }
      case "`duration`": {
        return duration;
      }
      case "`isLog`": {
        return isLog;
      }
      case "`notes`": {
        return notes;
      }
      case "`rest`": {
        return rest;
      }
      case "`isDraft`": {
        return isDraft;
      }
      case "`timestamp`": {
        return timestamp;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(LoggedSeries model, Number id) {
    // Receives the row id the database assigned on insert. Storing it in the model is what lets
    // the later update and delete statements, which bind getDbId, reach this row.
    model.setDbId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(LoggedSeries model) {
    return model.getDbId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "series_id";
  }

  @Override
  public final ModelSaver<LoggedSeries> createSingleModelSaver() {
    // The auto-increment saver reads the new id back after an insert and hands it to
    // updateAutoIncrement.
    return new AutoIncrementModelSaver<LoggedSeries>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out series_id so SQLite assigns it. The ten placeholders are filled by
    // bindToInsertStatement with start 0, at positions 1 to 10.
    return "INSERT INTO `LoggedSeries`(`logged_exercise_id`,`loggedSetId`,`weight`,`reps`,`duration`,`isLog`,`notes`,`rest`,`isDraft`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes series_id. bindToStatement fills position 1 with the id and then calls
    // bindToInsertStatement with start 1, so the other ten columns land on positions 2 to 11.
    return "INSERT INTO `LoggedSeries`(`series_id`,`logged_exercise_id`,`loggedSetId`,`weight`,`reps`,`duration`,`isLog`,`notes`,`rest`,`isDraft`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Twelve placeholders: eleven SET values in column order, then the current series_id for the
    // WHERE clause at position 12.
    return "UPDATE `LoggedSeries` SET `series_id`=?,`logged_exercise_id`=?,`loggedSetId`=?,`weight`=?,`reps`=?,`duration`=?,`isLog`=?,`notes`=?,`rest`=?,`isDraft`=?,`timestamp`=? WHERE `series_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `LoggedSeries` WHERE `series_id`=?";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, LoggedSeries model) {
    // Keys are backtick-quoted to match the quoted column names in the SQL strings.
    values.put("`logged_exercise_id`", model.getLoggedExerciseId());
    values.put("`loggedSetId`", model.getLoggedSetId());
    values.put("`weight`", model.getWeight());
    values.put("`reps`", model.getReps());
    values.put("`duration`", model.getDuration());
    // Booleans go in as 1 or 0 because the table declares these columns INTEGER.
    values.put("`isLog`", (model.isLog() ? 1 : 0));
    values.put("`notes`", model.getNotes());
    values.put("`rest`", model.getRest());
    values.put("`isDraft`", (model.isDraft() ? 1 : 0));
    values.put("`timestamp`", model.getTimestamp());
  }

  @Override
  public final void bindToContentValues(ContentValues values, LoggedSeries model) {
    // Adds the key on top of the insert values. bindToInsertValues alone omits it, so an insert
    // lets the database choose the id.
    values.put("`series_id`", model.getDbId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LoggedSeries model, int start) {
    // Every position is offset by start. For example, weight goes to position 3 when start is 0
    // and to position 4 when start is 1.
    statement.bindStringOrNull(start + 1, model.getLoggedExerciseId());
    statement.bindNumberOrNull(start + 2, model.getLoggedSetId());
    statement.bindDoubleOrNull(start + 3, model.getWeight());
    statement.bindNumberOrNull(start + 4, model.getReps());
    statement.bindNumberOrNull(start + 5, model.getDuration());
    statement.bindLong(start + 6, model.isLog() ? 1L : 0L);
    statement.bindStringOrNull(start + 7, model.getNotes());
    statement.bindNumberOrNull(start + 8, model.getRest());
    statement.bindLong(start + 9, model.isDraft() ? 1L : 0L);
    statement.bindLong(start + 10, model.getTimestamp());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, LoggedSeries model) {
    statement.bindNumberOrNull(1, model.getDbId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, LoggedSeries model) {
    // Positions must follow getUpdateStatementQuery exactly. Swapping two binds would store values
    // under the wrong columns.
    statement.bindNumberOrNull(1, model.getDbId());
    statement.bindStringOrNull(2, model.getLoggedExerciseId());
    statement.bindNumberOrNull(3, model.getLoggedSetId());
    statement.bindDoubleOrNull(4, model.getWeight());
    statement.bindNumberOrNull(5, model.getReps());
    statement.bindNumberOrNull(6, model.getDuration());
    statement.bindLong(7, model.isLog() ? 1L : 0L);
    statement.bindStringOrNull(8, model.getNotes());
    statement.bindNumberOrNull(9, model.getRest());
    statement.bindLong(10, model.isDraft() ? 1L : 0L);
    statement.bindLong(11, model.getTimestamp());
    // The same id is bound again for the WHERE clause, so the row is matched by its current key.
    statement.bindNumberOrNull(12, model.getDbId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, LoggedSeries model) {
    statement.bindNumberOrNull(1, model.getDbId());
  }

  @Override
  public final String getCreationQuery() {
    // logged_exercise_id references the id column of the LoggedExercise table, whose name is
    // looked up at run time. No cascade is declared for updates or deletes of that exercise.
    return "CREATE TABLE IF NOT EXISTS `LoggedSeries`(`series_id` INTEGER PRIMARY KEY AUTOINCREMENT, `logged_exercise_id` TEXT, `loggedSetId` INTEGER, `weight` REAL, `reps` INTEGER, `duration` INTEGER, `isLog` INTEGER, `notes` TEXT, `rest` INTEGER, `isDraft` INTEGER, `timestamp` INTEGER, FOREIGN KEY(`logged_exercise_id`) REFERENCES " + FlowManager.getTableName(LoggedExercise.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LoggedSeries model) {
    // Nullable columns are read with a null default, so a missing column or a NULL value leaves
    // the model field null instead of a number.
    model.setDbId(cursor.getLongOrDefault("series_id", null));
    model.setLoggedExerciseId(cursor.getStringOrDefault("logged_exercise_id"));
    model.setLoggedSetId(cursor.getLongOrDefault("loggedSetId", null));
    model.setWeight(cursor.getDoubleOrDefault("weight", null));
    model.setReps(cursor.getIntOrDefault("reps", null));
    model.setDuration(cursor.getIntOrDefault("duration", null));
    // An isLog column that is absent from the cursor or holds NULL is loaded as false.
    int index_isLog = cursor.getColumnIndex("isLog");
    if(index_isLog != -1 && !cursor.isNull(index_isLog)) {
      model.setLog(cursor.getBoolean(index_isLog));
    } else {
      model.setLog(false);
    }
    model.setNotes(cursor.getStringOrDefault("notes"));
    model.setRest(cursor.getLongOrDefault("rest", null));
    // isDraft follows the same rule: a missing column or NULL becomes false.
    int index_isDraft = cursor.getColumnIndex("isDraft");
    if(index_isDraft != -1 && !cursor.isNull(index_isDraft)) {
      model.setDraft(cursor.getBoolean(index_isDraft));
    } else {
      model.setDraft(false);
    }
    model.setTimestamp(cursor.getLongOrDefault("timestamp"));
  }

  @Override
  public final boolean exists(LoggedSeries model, DatabaseWrapper wrapper) {
    // A non-null id of zero or below returns false without querying; for example, id 0 gives
    // false. A positive or null id runs a count query built from getPrimaryConditionClause.
    return ((model.getDbId() != null && model.getDbId() > 0) || model.getDbId() == null) && SQLite.selectCountOf()
    .from(LoggedSeries.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LoggedSeries model) {
    // The clause is a single equality on series_id. exists uses it to look the row up.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(series_id.eq(model.getDbId()));
    return clause;
  }
}
