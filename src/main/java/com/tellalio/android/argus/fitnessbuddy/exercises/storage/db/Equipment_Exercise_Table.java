/*
 * Maps Equipment_Exercise join rows to their SQLite table through DBFlow's ModelAdapter contract.
 * On write, the linked Exercise is stored by its id and the linked Equipment by its value, each in
 * a foreign-key column, and a missing object becomes SQL NULL. On read, loadFromCursor turns those
 * keys back into objects by running one extra single-row query for each non-null key. _id is the
 * AUTOINCREMENT key: it is set after insert through updateAutoIncrement and is the only match used
 * by update, delete and exists.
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

public final class Equipment_Exercise_Table extends ModelAdapter<Equipment_Exercise> {
  /**
   * These columns hold the stored keys, not the linked objects: exercise_id holds the Exercise id
   * and equipment_value the Equipment value.
   */
  public static final Property<Long> _id = new Property<>(Equipment_Exercise.class, "_id");

  public static final Property<Long> exercise_id = new Property<>(Equipment_Exercise.class, "exercise_id");

  public static final Property<String> equipment_value = new Property<>(Equipment_Exercise.class, "equipment_value");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id, exercise_id, equipment_value};

  public Equipment_Exercise_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Equipment_Exercise> getModelClass() {
    return Equipment_Exercise.class;
  }

  @Override
  public final Equipment_Exercise newInstance() {
    return new Equipment_Exercise();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Names are first quoted with backticks, so "_id" and "`_id`" both match; anything else
    // throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`_id`": {
        return _id;
      }
      case "`exercise_id`": {
        return exercise_id;
      }
      case "`equipment_value`": {
        return equipment_value;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(Equipment_Exercise model, Number id) {
    // Writes the generated key straight into the package-private field, since the model has no
    // setter for it.
    model._id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(Equipment_Exercise model) {
    return model._id;
  }

  @Override
  public final ModelSaver<Equipment_Exercise> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final String getCreationQuery() {
    // FlowManager resolves the referenced table names when this string is built, so the Exercise
    // and Equipment tables must already be registered with DBFlow. NO ACTION on update and delete
    // means that removing an exercise or equipment row does not cascade to these links.
    return "CREATE TABLE IF NOT EXISTS `Equipment_Exercise`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `exercise_id` INTEGER, `equipment_value` TEXT, FOREIGN KEY(`exercise_id`) REFERENCES " + FlowManager.getTableName(Exercise.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`equipment_value`) REFERENCES " + FlowManager.getTableName(Equipment.class) + "(`value`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Equipment_Exercise model, int start) {
    // Slot start+1 holds the exercise id and start+2 the equipment value. A null link binds NULL,
    // and an Equipment whose value is null also binds NULL through bindStringOrNull.
    if (model.exercise != null) {
      statement.bindLong(1 + start, model.exercise.getId());
    } else {
      statement.bindNull(1 + start);
    }
    if (model.equipment != null) {
      statement.bindStringOrNull(2 + start, model.equipment.getValue());
    } else {
      statement.bindNull(2 + start);
    }
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, Equipment_Exercise model) {
    // Adds _id ahead of the link columns; bindToInsertValues alone leaves it out so SQLite
    // generates the key.
    contentValues.put("`_id`", model._id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Equipment_Exercise model) {
    if (model.exercise != null) {
      values.put("`exercise_id`", model.exercise.getId());
    } else {
      values.putNull("`exercise_id`");
    }
    if (model.equipment != null) {
      values.put("`equipment_value`", model.equipment.getValue());
    } else {
      values.putNull("`equipment_value`");
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Equipment_Exercise model) {
    // _id goes in slot 1, then the insert binding with start 1 fills slots 2 and 3, matching the
    // three placeholders of getCompiledStatementQuery.
    statement.bindLong(1, model._id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Equipment_Exercise model) {
    // Slots 1 to 3 follow the SET list and rewrite _id with its own value; slot 4 is the WHERE
    // `_id`=? match.
    statement.bindLong(1, model._id);
    if (model.exercise != null) {
      statement.bindLong(2, model.exercise.getId());
    } else {
      statement.bindNull(2);
    }
    if (model.equipment != null) {
      statement.bindStringOrNull(3, model.equipment.getValue());
    } else {
      statement.bindNull(3);
    }
    statement.bindLong(4, model._id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Equipment_Exercise model) {
    statement.bindLong(1, model._id);
  }

  @Override
  public final boolean exists(Equipment_Exercise model, DatabaseWrapper wrapper) {
    // A key of zero or below returns false without a query; otherwise a COUNT on _id decides.
    return model._id > 0 && SQLite.selectCountOf()
    .from(Equipment_Exercise.class).where(getPrimaryConditionClause(model)).hasData(wrapper); 
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Equipment_Exercise model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model._id));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    // _id is left out so SQLite assigns it; the two placeholders take the exercise id and the
    // equipment value.
    return "INSERT INTO `Equipment_Exercise`(`exercise_id`,`equipment_value`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Equipment_Exercise`(`_id`,`exercise_id`,`equipment_value`) VALUES (?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`Equipment_Exercise`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Equipment_Exercise` SET `_id`=?,`exercise_id`=?,`equipment_value`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Equipment_Exercise` WHERE `_id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Equipment_Exercise model) {
    model._id = cursor.getLongOrDefault("_id");
    // Each link is rebuilt by a separate querySingle against the referenced table, so loading N
    // rows costs up to 2N extra queries. If the referenced row no longer exists, the field ends up
    // null even though its key column is set.
    int index_exercise_id = cursor.getColumnIndex("exercise_id");
    if (index_exercise_id != -1 && !cursor.isNull(index_exercise_id)) {
      model.exercise = SQLite.select()
      .from(Exercise.class).where().and(Exercise_Table.id.eq(cursor.getLong(index_exercise_id)))
      .querySingle();
    } else {
      model.exercise = null;
    }
    int index_equipment_value = cursor.getColumnIndex("equipment_value");
    // Uses the same absent-or-NULL check as above; the equipment is looked up by its value column.
    if (index_equipment_value != -1 && !cursor.isNull(index_equipment_value)) {
      model.equipment = SQLite.select()
      .from(Equipment.class).where().and(Equipment_Table.value.eq(cursor.getString(index_equipment_value)))
      .querySingle();
    } else {
      model.equipment = null;
    }
  }
}
