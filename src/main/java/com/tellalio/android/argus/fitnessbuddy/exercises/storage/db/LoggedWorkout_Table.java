/*
 * Maps LoggedWorkout objects to the `LoggedWorkout` table for DBFlow. The table holds an
 * auto-incremented id, a logged flag and a timestamp. The SQL strings and bind methods keep the
 * same column order, and generated keys are written back through the id methods. SQLite has no
 * boolean type, so the flag is written as 1 or 0 and read back as a boolean, with NULL or a
 * missing column read as false.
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

public final class LoggedWorkout_Table extends ModelAdapter<LoggedWorkout> {
  public static final Property<Long> id = new Property<Long>(LoggedWorkout.class, "id");

  public static final Property<Boolean> isLogged = new Property<Boolean>(LoggedWorkout.class, "isLogged");

  public static final Property<Long> logTimestamp = new Property<Long>(LoggedWorkout.class, "logTimestamp");

  /**
   * Column order shared by the SQL strings and the bind methods.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,isLogged,logTimestamp};

  public LoggedWorkout_Table(DatabaseDefinition definition) {
    super(definition);
  }

  @Override
  public final Class<LoggedWorkout> getModelClass() {
    return LoggedWorkout.class;
  }

  @Override
  public final Property getProperty(String name) {
    // Backticks are added when absent, so "isLogged" and "`isLogged`" both return isLogged;
    // unknown names throw.
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`isLogged`": {
        return isLogged;
      }
      case "`logTimestamp`": {
        return logTimestamp;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(LoggedWorkout model, Number id) {
    // Stores the key SQLite generated on insert, narrowed from Number to long.
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(LoggedWorkout model) {
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<LoggedWorkout> createSingleModelSaver() {
    return new AutoIncrementModelSaver<LoggedWorkout>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getTableName() {
    return "`LoggedWorkout`";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this statement a no-op on a database that already has the table.
    return "CREATE TABLE IF NOT EXISTS `LoggedWorkout`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `isLogged` INTEGER, `logTimestamp` INTEGER)";
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, LoggedWorkout model) {
    // Four placeholders: id, isLogged and logTimestamp in the SET list, then id again for the
    // WHERE.
    statement.bindNumberOrNull(1, model.getId());
    // true becomes 1 and false 0, so this code never binds the flag as NULL.
    statement.bindLong(2, model.isLogged() ? 1L : 0L);
    statement.bindNumberOrNull(3, model.getLogTimestamp());
    statement.bindNumberOrNull(4, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, LoggedWorkout model) {
    statement.bindNumberOrNull(1, model.getId());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LoggedWorkout model,
      int start) {
    // start is 0 for the insert query without id, giving placeholders 1 and 2, and 1 from
    // bindToStatement, giving 2 and 3.
    statement.bindLong(1 + start, model.isLogged() ? 1L : 0L);
    statement.bindNumberOrNull(2 + start, model.getLogTimestamp());
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, LoggedWorkout model) {
    contentValues.put("`id`", model.getId());
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, LoggedWorkout model) {
    // Uses int 1 or 0 here, the same stored values as the statement bindings.
    contentValues.put("`isLogged`", model.isLogged() ? 1 : 0);
    contentValues.put("`logTimestamp`", model.getLogTimestamp());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, LoggedWorkout model) {
    statement.bindNumberOrNull(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LoggedWorkout model) {
    // A NULL or missing id or timestamp becomes null through the explicit null default.
    model.setId(cursor.getLongOrDefault("id", (Long) null));
    int index_isLogged = cursor.getColumnIndex("isLogged");
    // Index -1 means the column is not in the cursor; either that or a NULL value sets the flag to
    // false instead of reading it.
    if (index_isLogged != -1 && !cursor.isNull(index_isLogged)) {
      model.setLogged(cursor.getBoolean(index_isLogged));
    } else {
      model.setLogged(false);
    }
    model.setLogTimestamp(cursor.getLongOrDefault("logTimestamp", (Long) null));
  }

  @Override
  public final boolean exists(LoggedWorkout model, DatabaseWrapper wrapper) {
    // Non-positive ids return false without a query; null or positive ids run a count on the
    // primary clause.
    return ((model.getId() != null && model.getId() > 0) || model.getId() == null) && SQLite.selectCountOf()
    .from(LoggedWorkout.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LoggedWorkout model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves id out so SQLite generates it.
    return "INSERT INTO `LoggedWorkout`(`isLogged`,`logTimestamp`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `LoggedWorkout`(`id`,`isLogged`,`logTimestamp`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `LoggedWorkout` SET `id`=?,`isLogged`=?,`logTimestamp`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `LoggedWorkout` WHERE `id`=?";
  }

  @Override
  public final LoggedWorkout newInstance() {
    return new LoggedWorkout();
  }
}
