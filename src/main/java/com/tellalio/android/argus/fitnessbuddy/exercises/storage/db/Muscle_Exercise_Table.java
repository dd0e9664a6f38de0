/*
 * Maps link rows between one exercise and one muscle to and from the `Muscle_Exercise` table,
 * including its SQL text, the binding of model fields to statement parameters, and the loading of
 * models from a cursor. Each row holds an auto-incremented `_id` plus two foreign keys: the
 * exercise's `id` and the muscle's `value`. Writes store only these keys, taken from the
 * referenced objects. Loading runs one extra select per key to rebuild the `Exercise` and `Muscle`
 * objects. Inserts leave `_id` to SQLite, and `updateAutoIncrement` writes the generated id back
 * onto the model.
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

public final class Muscle_Exercise_Table extends ModelAdapter<Muscle_Exercise> {
  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<>(Muscle_Exercise.class, "_id");

  public static final Property<Long> exercise_id = new Property<>(Muscle_Exercise.class, "exercise_id");

  public static final Property<String> muscle_value = new Property<>(Muscle_Exercise.class, "muscle_value");

  /**
   * The array order matches the column order of `getCompiledStatementQuery`: `_id`, `exercise_id`,
   * `muscle_value`.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {_id,exercise_id,muscle_value};

  public Muscle_Exercise_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Muscle_Exercise> getModelClass() {
    return Muscle_Exercise.class;
  }

  @Override
  public final Muscle_Exercise newInstance() {
    return new Muscle_Exercise();
  }

  @Override
  public final Property getProperty(String name) {
    // Quoting first lets both `_id` and `` `_id` `` match the same case. Any other name throws
    // instead of returning null.
    String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`_id`":{
        return _id;
      }
      case "`exercise_id`":{
        return exercise_id;
      }
      case "`muscle_value`":{
        return muscle_value;
      }
      default:{
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(Muscle_Exercise model, Number id) {
    // Receives the row id generated on insert, so a saved model can be updated or deleted by `_id`
    // afterwards.
    model._id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(Muscle_Exercise model) {
    return model._id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final String getCreationQuery() {
    // Both foreign keys use NO ACTION, so deleting an exercise or muscle is not cascaded to these
    // rows. The referenced table names are resolved through `FlowManager` when the query is built.
    return "CREATE TABLE IF NOT EXISTS `Muscle_Exercise`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `exercise_id` INTEGER, `muscle_value` TEXT, FOREIGN KEY(`exercise_id`) REFERENCES "
        + FlowManager.getTableName(Exercise.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`muscle_value`) REFERENCES " + FlowManager.getTableName(Muscle.class) + "(`value`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final ModelSaver<Muscle_Exercise> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Muscle_Exercise model) {
    // A missing or NULL `_id` column falls back to a default value instead of throwing.
    model._id = cursor.getLongOrDefault("_id");
    // Each non-null key costs its own query, so loading N rows can run up to 2N extra selects. A
    // missing column (index -1) or an SQL NULL leaves the reference null.
    int index_exercise_id = cursor.getColumnIndex("exercise_id");
    if(index_exercise_id != -1 && !cursor.isNull(index_exercise_id)) {
       model.exercise = SQLite.select()
      .from(Exercise.class)
      .where()
      .and(Exercise_Table.id.eq(cursor.getLong(index_exercise_id)))
      .querySingle();
    }
    else  {
       model.exercise = null;
    }
    int index_muscle_value = cursor.getColumnIndex("muscle_value");
    if(index_muscle_value != -1 && !cursor.isNull(index_muscle_value)) {
       model.muscle = SQLite.select()
      .from(Muscle.class)
      .where()
      .and(Muscle_Table.value.eq(cursor.getString(index_muscle_value)))
      .querySingle();
    }
    else  {
       model.muscle = null;
    }
  }

  @Override
  public final boolean exists(Muscle_Exercise model, DatabaseWrapper wrapper) {
    // A model whose `_id` is not positive, such as a new one with 0, returns false without
    // touching the database.
    return model._id > 0 && SQLite.selectCountOf()
      .from(Muscle_Exercise.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Muscle_Exercise model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model._id));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    // `_id` is omitted so SQLite assigns it. The two placeholders are filled by
    // `bindToInsertStatement` with `start` 0.
    return "INSERT INTO `Muscle_Exercise`(`exercise_id`,`muscle_value`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // `_id` is bound at both position 1 and position 4, so the row keeps its own id.
    return "UPDATE `Muscle_Exercise` SET `_id`=?,`exercise_id`=?,`muscle_value`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Muscle_Exercise` WHERE `_id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // `bindToStatement` binds `_id` at position 1, then calls `bindToInsertStatement` with `start`
    // 1, so the exercise goes to 2 and the muscle to 3.
    return "INSERT INTO `Muscle_Exercise`(`_id`,`exercise_id`,`muscle_value`) VALUES (?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`Muscle_Exercise`";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Muscle_Exercise model) {
    if (model.exercise != null) {
      // Only the referenced exercise's id is stored. A null reference writes SQL NULL.
      values.put("`exercise_id`", model.exercise.getId());
    }
    else {values.putNull("`exercise_id`");}
    if (model.muscle != null) {
      values.put("`muscle_value`", model.muscle.getValue());
    }
    else {values.putNull("`muscle_value`");}
  }

  @Override
  public final void bindToContentValues(ContentValues values, Muscle_Exercise model) {
    values.put("`_id`", model._id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Muscle_Exercise model,
      int start) {
    // `start` shifts the positions: 0 gives 1 and 2 for the plain insert, and 1 gives 2 and 3 for
    // the compiled insert.
    if (model.exercise != null) {
      statement.bindLong(start + 1, model.exercise.getId());
    }
    else {
      statement.bindNull(start + 1);
    }
    if (model.muscle != null) {
      // `bindStringOrNull` also covers a muscle object whose value is null.
      statement.bindStringOrNull(start + 2, model.muscle.getValue());
    }
    else {
      statement.bindNull(start + 2);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Muscle_Exercise model) {
    statement.bindLong(1, model._id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Muscle_Exercise model) {
    // The binding order must follow the SET columns first and then the WHERE `_id`.
    statement.bindLong(1, model._id);
    if (model.exercise != null) {
      statement.bindLong(2, model.exercise.getId());
    }
    else {
      statement.bindNull(2);
    }
    if (model.muscle != null) {
      statement.bindStringOrNull(3, model.muscle.getValue());
    }
    else {
      statement.bindNull(3);
    }
    statement.bindLong(4, model._id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Muscle_Exercise model) {
    statement.bindLong(1, model._id);
  }
}
