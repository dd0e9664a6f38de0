/*
 * Maps LoggedSet_LoggedSeries link rows to a table that pairs one LoggedSeries with one LoggedSet
 * by their keys. When saving, each referenced object is reduced to its key (LoggedSeries.getDbId,
 * LoggedSet.getId), and a null reference becomes a NULL column. When loading, each non-null key
 * triggers its own select for the full object, so reading one link row can run two more queries.
 * _id is an auto-increment key that is written back after insert and then used by update, delete
 * and exists.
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

public final class LoggedSet_LoggedSeries_Table extends ModelAdapter<LoggedSet_LoggedSeries> {

  public static final Property<Long> _id = new Property<Long>(LoggedSet_LoggedSeries.class, "_id");

  public static final Property<Long> loggedSeries_series_id = new Property<Long>(LoggedSet_LoggedSeries.class, "loggedSeries_series_id");

  public static final Property<Long> loggedSet_id = new Property<Long>(LoggedSet_LoggedSeries.class, "loggedSet_id");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id, loggedSeries_series_id, loggedSet_id};

  public LoggedSet_LoggedSeries_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LoggedSet_LoggedSeries> getModelClass() {
    return LoggedSet_LoggedSeries.class;
  }

  @Override
  public final String getTableName() {
    return "`LoggedSet_LoggedSeries`";
  }

  @Override
  public final LoggedSet_LoggedSeries newInstance() {
    return new LoggedSet_LoggedSeries();
  }

  @Override
  public final Property getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`_id`": {
        return _id;
      }
      case "`loggedSeries_series_id`": {
        return loggedSeries_series_id;
      }
      case "`loggedSet_id`": {
        return loggedSet_id;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(LoggedSet_LoggedSeries model, Number id) {
    // Stores the id SQLite assigned on insert. A new instance's _id is 0 before this runs, which
    // exists treats as not saved.
    model._id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(LoggedSet_LoggedSeries model) {
    return model._id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final ModelSaver<LoggedSet_LoggedSeries> createSingleModelSaver() {
    return new AutoIncrementModelSaver<LoggedSet_LoggedSeries>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Omits _id so SQLite assigns it. bindToInsertStatement fills the two keys at positions 1 and
    // 2 when start is 0.
    return "INSERT INTO `LoggedSet_LoggedSeries`(`loggedSeries_series_id`,`loggedSet_id`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // bindToStatement binds _id at position 1, then the two keys at 2 and 3 through start 1.
    return "INSERT INTO `LoggedSet_LoggedSeries`(`_id`,`loggedSeries_series_id`,`loggedSet_id`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Positions 1 to 3 take the new values, and position 4 takes the _id matched in WHERE.
    return "UPDATE `LoggedSet_LoggedSeries` SET `_id`=?,`loggedSeries_series_id`=?,`loggedSet_id`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `LoggedSet_LoggedSeries` WHERE `_id`=?";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, LoggedSet_LoggedSeries model) {
    if (model.loggedSeries != null) {
      // Only the referenced series' key is stored; the series itself is not written by this
      // adapter.
      values.put("`loggedSeries_series_id`", model.loggedSeries.getDbId());
    } else {
      values.putNull("`loggedSeries_series_id`");
    }

    if (model.loggedSet != null) {
      values.put("`loggedSet_id`", model.loggedSet.getId());
    } else {
      values.putNull("`loggedSet_id`");
    }

  }

  @Override
  public final void bindToContentValues(ContentValues values, LoggedSet_LoggedSeries model) {
    values.put("`_id`", model._id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LoggedSet_LoggedSeries model, int start) {
    if (model.loggedSeries != null) {
    // bindNumberOrNull binds NULL when the referenced object exists but its key is still null.
    statement.bindNumberOrNull(start + 1, model.loggedSeries.getDbId());
    } else {
    statement.bindNull(start + 1);
    }

    if (model.loggedSet != null) {
    statement.bindNumberOrNull(start + 2, model.loggedSet.getId());
    } else {
    statement.bindNull(start + 2);
    }

  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, LoggedSet_LoggedSeries model) {
    statement.bindLong(1, model._id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, LoggedSet_LoggedSeries model) {
    // Bind order must follow getUpdateStatementQuery.
    statement.bindLong(1, model._id);
    if (model.loggedSeries != null) {
    statement.bindNumberOrNull(2, model.loggedSeries.getDbId());
    } else {
    statement.bindNull(2);
    }

    if (model.loggedSet != null) {
    statement.bindNumberOrNull(3, model.loggedSet.getId());
    } else {
    statement.bindNull(3);
    }

    // The same _id is bound again so the WHERE clause matches the row by its current key.
    statement.bindLong(4, model._id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, LoggedSet_LoggedSeries model) {
    statement.bindLong(1, model._id);
  }

  @Override
  public final String getCreationQuery() {
    // Both key columns reference their parent tables, whose names are looked up at run time. No
    // cascade is declared for updates or deletes. Nothing in this definition stops two rows from
    // linking the same series and set.
    return "CREATE TABLE IF NOT EXISTS `LoggedSet_LoggedSeries`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `loggedSeries_series_id` INTEGER, `loggedSet_id` INTEGER, FOREIGN KEY(`loggedSeries_series_id`) REFERENCES " + FlowManager.getTableName(LoggedSeries.class) + "(`series_id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`loggedSet_id`) REFERENCES " + FlowManager.getTableName(LoggedSet.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LoggedSet_LoggedSeries model) {
    // The key column is read without a default argument, unlike the two foreign keys below.
    model._id = cursor.getLongOrDefault("_id");
    int index_loggedSeries_series_id = cursor.getColumnIndex("loggedSeries_series_id");
    if(index_loggedSeries_series_id != -1 && !cursor.isNull(index_loggedSeries_series_id)) {
      // Runs a separate query for the referenced series, matching series_id against the stored
      // key. This happens once per loaded link row.
      model.loggedSeries = SQLite.select().from(LoggedSeries.class).where().and(LoggedSeries_Table.series_id.eq(cursor.getLong(index_loggedSeries_series_id))).querySingle();
    } else {
      // A missing column or NULL key leaves the reference null without querying.
      model.loggedSeries = null;
    }
    int index_loggedSet_id = cursor.getColumnIndex("loggedSet_id");
    if(index_loggedSet_id != -1 && !cursor.isNull(index_loggedSet_id)) {
      // A second query loads the referenced set by its id, in the same way as the series.
      model.loggedSet = SQLite.select().from(LoggedSet.class).where().and(LoggedSet_Table.id.eq(cursor.getLong(index_loggedSet_id))).querySingle();
    } else {
      model.loggedSet = null;
    }
  }

  @Override
  public final boolean exists(LoggedSet_LoggedSeries model, DatabaseWrapper wrapper) {
    // A model whose _id is 0 or negative, such as a fresh instance never inserted, returns false
    // without touching the database.
    return model._id > 0 && SQLite.selectCountOf()
    .from(LoggedSet_LoggedSeries.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LoggedSet_LoggedSeries model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The row is identified by _id alone; the two foreign keys play no part in the match.
    clause.and(_id.eq(model._id));
    return clause;
  }
}
