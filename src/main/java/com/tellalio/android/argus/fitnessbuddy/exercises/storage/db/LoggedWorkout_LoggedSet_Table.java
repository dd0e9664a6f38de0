/*
 * Stores LoggedWorkout_LoggedSet links in a join table that holds only the row key and the ids of
 * the linked LoggedSet and LoggedWorkout, each declared as a foreign key to that table's id
 * column. Writes take the id from each related object, binding NULL when the object is absent.
 * Reads fetch each related model with its own select by the stored id. The adapter reads and
 * writes the model's package-private fields directly, so both classes must stay in the same
 * package.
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

public final class LoggedWorkout_LoggedSet_Table extends ModelAdapter<LoggedWorkout_LoggedSet> {
  public static final Property<Long> _id = new Property<Long>(LoggedWorkout_LoggedSet.class, "_id");

  /**
   * Holds the id of the linked LoggedSet, not the object; the model's loggedSet field is filled
   * from this id on load.
   */
  public static final Property<Long> loggedSet_id = new Property<Long>(LoggedWorkout_LoggedSet.class, "loggedSet_id");

  public static final Property<Long> loggedWorkout_id = new Property<Long>(LoggedWorkout_LoggedSet.class, "loggedWorkout_id");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,loggedSet_id,loggedWorkout_id};

  public LoggedWorkout_LoggedSet_Table(DatabaseDefinition definition) {
    super(definition);
  }

  @Override
  public final Class<LoggedWorkout_LoggedSet> getModelClass() {
    return LoggedWorkout_LoggedSet.class;
  }

  @Override
  public final Property getProperty(String name) {
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`_id`": {
        return _id;
      }
      case "`loggedSet_id`": {
        return loggedSet_id;
      }
      case "`loggedWorkout_id`": {
        return loggedWorkout_id;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(LoggedWorkout_LoggedSet model, Number id) {
    // Writes the key generated on insert into the primitive _id field.
    model._id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(LoggedWorkout_LoggedSet model) {
    return model._id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final ModelSaver<LoggedWorkout_LoggedSet> createSingleModelSaver() {
    return new AutoIncrementModelSaver<LoggedWorkout_LoggedSet>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getTableName() {
    return "`LoggedWorkout_LoggedSet`";
  }

  @Override
  public final String getCreationQuery() {
    // The referenced table names come from FlowManager on each call, so this string is built every
    // time rather than held as a constant; both keys are declared ON UPDATE and ON DELETE NO
    // ACTION, so no cascade is set up.
    return "CREATE TABLE IF NOT EXISTS `LoggedWorkout_LoggedSet`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `loggedSet_id` INTEGER, `loggedWorkout_id` INTEGER, FOREIGN KEY(`loggedSet_id`) REFERENCES " + FlowManager.getTableName(LoggedSet.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`loggedWorkout_id`) REFERENCES " + FlowManager.getTableName(LoggedWorkout.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      LoggedWorkout_LoggedSet model) {
    // _id is a primitive long, so it is bound with bindLong and never as NULL; it fills both the
    // first SET placeholder and the WHERE placeholder at 4.
    statement.bindLong(1, model._id);
    // A missing related object binds NULL, and a present one whose id is still null also binds
    // NULL through bindNumberOrNull, so the linked set must already hold its id for the link to be
    // stored.
    if (model.loggedSet != null) {
      statement.bindNumberOrNull(2, model.loggedSet.getId());
    } else {
      statement.bindNull(2);
    }
    if (model.loggedWorkout != null) {
      statement.bindNumberOrNull(3, model.loggedWorkout.getId());
    } else {
      statement.bindNull(3);
    }
    statement.bindLong(4, model._id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      LoggedWorkout_LoggedSet model) {
    statement.bindLong(1, model._id);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      LoggedWorkout_LoggedSet model, int start) {
    // Same null handling as the update binding, with indices shifted by start: 1 and 2 for the
    // insert query, 2 and 3 when bindToStatement has bound _id first.
    if (model.loggedSet != null) {
      statement.bindNumberOrNull(1 + start, model.loggedSet.getId());
    } else {
      statement.bindNull(1 + start);
    }
    if (model.loggedWorkout != null) {
      statement.bindNumberOrNull(2 + start, model.loggedWorkout.getId());
    } else {
      statement.bindNull(2 + start);
    }
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, LoggedWorkout_LoggedSet model) {
    contentValues.put("`_id`", model._id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, LoggedWorkout_LoggedSet model) {
    // Mirrors the statement binding: the column gets the related object's id, or an explicit NULL
    // when the object is absent.
    if (model.loggedSet != null) {
      contentValues.put("`loggedSet_id`", model.loggedSet.getId());
    } else {
      contentValues.putNull("`loggedSet_id`");
    }
    if (model.loggedWorkout != null) {
      contentValues.put("`loggedWorkout_id`", model.loggedWorkout.getId());
    } else {
      contentValues.putNull("`loggedWorkout_id`");
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, LoggedWorkout_LoggedSet model) {
    statement.bindLong(1, model._id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LoggedWorkout_LoggedSet model) {
    // With no default given, a missing or NULL column falls back to the cursor helper's primitive
    // default, as the field cannot hold null.
    model._id = cursor.getLongOrDefault("_id");
    // A column absent from the cursor (index -1) or holding NULL leaves the link null; otherwise a
    // separate select loads the LoggedSet whose id matches, and querySingle gives null if no such
    // row exists.
    int index_loggedSet_id = cursor.getColumnIndex("loggedSet_id");
    if (index_loggedSet_id != -1 && !cursor.isNull(index_loggedSet_id)) {
      model.loggedSet = SQLite.select()
      .from(LoggedSet.class)
      .where()
      .and(LoggedSet_Table.id.eq(cursor.getLong(index_loggedSet_id)))
      .querySingle();
    } else {
      model.loggedSet = null;
    }
    int index_loggedWorkout_id = cursor.getColumnIndex("loggedWorkout_id");
    if (index_loggedWorkout_id != -1 && !cursor.isNull(index_loggedWorkout_id)) {
      // Same lookup for the workout, so each loaded link row costs up to two extra queries.
      model.loggedWorkout = SQLite.select()
      .from(LoggedWorkout.class)
      .where()
      .and(LoggedWorkout_Table.id.eq(cursor.getLong(index_loggedWorkout_id)))
      .querySingle();
    } else {
      model.loggedWorkout = null;
    }
  }

  @Override
  public final boolean exists(LoggedWorkout_LoggedSet model, DatabaseWrapper wrapper) {
    // _id defaults to 0, so a link that was never saved returns false without querying.
    return model._id > 0 && SQLite.selectCountOf()
    .from(LoggedWorkout_LoggedSet.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LoggedWorkout_LoggedSet model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model._id));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `LoggedWorkout_LoggedSet`(`loggedSet_id`,`loggedWorkout_id`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `LoggedWorkout_LoggedSet`(`_id`,`loggedSet_id`,`loggedWorkout_id`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `LoggedWorkout_LoggedSet` SET `_id`=?,`loggedSet_id`=?,`loggedWorkout_id`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `LoggedWorkout_LoggedSet` WHERE `_id`=?";
  }

  @Override
  public final LoggedWorkout_LoggedSet newInstance() {
    return new LoggedWorkout_LoggedSet();
  }
}
