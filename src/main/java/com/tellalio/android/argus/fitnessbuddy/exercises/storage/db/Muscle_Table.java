/*
 * Maps muscles to and from the `Muscle` table, which has two text columns, `key` and `value`.
 * `value` is the primary key, so existence checks, updates and deletes all match on it.
 * `Muscle_Exercise` rows point at this column through their `muscle_value` foreign key. There is
 * no auto-increment column, so the compiled insert supplies both columns from the model.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class Muscle_Table extends ModelAdapter<Muscle> {
  public static final Property<String> key = new Property<>(Muscle.class, "key");

  /**
   * Primary Key
   */
  public static final Property<String> value = new Property<>(Muscle.class, "value");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = {key,value};

  public Muscle_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Muscle> getModelClass() {
    return Muscle.class;
  }

  @Override
  public final Muscle newInstance() {
    return new Muscle();
  }

  @Override
  public final Property getProperty(String name) {
    // As in the link table, both quoted and unquoted column names resolve. Unknown names throw
    // `IllegalArgumentException`.
    String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`key`":{
        return key;
      }
      case "`value`":{
        return value;
      }
      default:{
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final String getCreationQuery() {
    // Only `value` is constrained. Two muscles may share the same `key`.
    return "CREATE TABLE IF NOT EXISTS `Muscle`(`key` TEXT, `value` TEXT, PRIMARY KEY(`value`))";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Muscle model) {
    // Missing or NULL columns fall back to a default string rather than throwing.
    model.setKey(cursor.getStringOrDefault("key"));
    model.setValue(cursor.getStringOrDefault("value"));
  }

  @Override
  public final boolean exists(Muscle model, DatabaseWrapper wrapper) {
    // There is no guard on the key here, so even a model whose value is null runs the count query.
    return SQLite.selectCountOf()
      .from(Muscle.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Muscle model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(value.eq(model.getValue()));
    return clause;
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Positions 2 and 3 both take the model's current value. The update therefore targets the row
    // already holding that value and cannot move a muscle to a new primary key.
    return "UPDATE `Muscle` SET `key`=?,`value`=? WHERE `value`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Muscle` WHERE `value`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Muscle`(`key`,`value`) VALUES (?,?)";
  }

  @Override
  public final String getTableName() {
    return "`Muscle`";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Muscle model) {
    values.put("`key`", model.getKey());
    values.put("`value`", model.getValue());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Muscle model, int start) {
    // With `start` 0, as the compiled insert uses, `key` goes to position 1 and `value` to
    // position 2.
    statement.bindStringOrNull(start + 1, model.getKey());
    statement.bindStringOrNull(start + 2, model.getValue());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Muscle model) {
    statement.bindStringOrNull(1, model.getKey());
    statement.bindStringOrNull(2, model.getValue());
    // The WHERE parameter repeats the model's current value.
    statement.bindStringOrNull(3, model.getValue());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Muscle model) {
    // Deletion matches on the primary key alone, so `key` plays no part.
    statement.bindStringOrNull(1, model.getValue());
  }
}
