/*
 * Maps the Equipment model to the `Equipment` SQLite table for DBFlow. The table has two text
 * columns, `key` and `value`, and `value` is the primary key. DBFlow calls the bind methods to
 * fill the `?` placeholders of the SQL strings returned further down, so each bind method must use
 * the same column order as its query. loadFromCursor does the reverse and copies a row's columns
 * back onto a model.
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

public final class Equipment_Table extends ModelAdapter<Equipment> {

  /**
   * Column handle for building queries on `key`. It is not part of the primary key and the table
   * puts no unique constraint on it, so several rows may share one key.
   */
  public static final Property<String> key = new Property<String>(Equipment.class, "key");

  /**
   * Primary key
   */
  public static final Property<String> value = new Property<String>(Equipment.class, "value");

  /**
   * The order here, key then value, matches the INSERT column list and the order of the bind calls
   * below.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{key, value};

  public Equipment_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Equipment> getModelClass() {
    return Equipment.class;
  }

  @Override
  public final Equipment newInstance() {
    return new Equipment();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so both "value" and "`value`" reach the same
    // case. Any other name, including a column from another table, throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`key`":
        return key;
      case "`value`":
        return value;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Equipment model) {
    // ContentValues keys use the quoted column names, and a null getter result is stored as SQL
    // NULL.
    values.put("`key`", model.getKey());
    values.put("`value`", model.getValue());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Equipment model,
                                    int start) {
    // start shifts both indexes so this pair can follow values bound earlier. With start 0, key
    // goes to placeholder 1 and value to placeholder 2, in the same order as the INSERT column
    // list.
    statement.bindStringOrNull(start + 1, model.getKey());
    statement.bindStringOrNull(start + 2, model.getValue());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Equipment model) {
    // Placeholders 1 and 2 are the SET values, and 3 is the WHERE `value`=? test. Placeholder 3
    // takes the model's current value, so the row updated is the one whose stored value equals it.
    statement.bindStringOrNull(1, model.getKey());
    statement.bindStringOrNull(2, model.getValue());
    statement.bindStringOrNull(3, model.getValue());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Equipment model) {
    // Only the primary key is bound, filling the single placeholder of the delete query.
    statement.bindStringOrNull(1, model.getValue());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Equipment model) {
    // Columns are read by name, so their position in the cursor does not matter. A missing or NULL
    // column falls back to the cursor's default.
    model.setKey(cursor.getStringOrDefault("key"));
    model.setValue(cursor.getStringOrDefault("value"));
  }

  @Override
  public final boolean exists(Equipment model, DatabaseWrapper wrapper) {
    // Counts the rows that match the primary-key clause and reports whether there are any. DBFlow
    // uses this answer to choose between an insert and an update.
    return SQLite.selectCountOf()
      .from(Equipment.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Equipment model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The clause tests only `value`, because `key` alone does not identify a row.
    clause.and(value.eq(model.getValue()));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this statement run against a database that already has the table without
    // failing. PRIMARY KEY(`value`) rejects a second row with the same non-null value.
    return "CREATE TABLE IF NOT EXISTS `Equipment`(`key` TEXT, `value` TEXT, PRIMARY KEY(`value`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Equipment`(`key`,`value`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Equipment` SET `key`=?,`value`=? WHERE `value`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Equipment` WHERE `value`=?";
  }

  @Override
  public final String getTableName() {
    // The backticks are part of the returned name, so it can be placed straight into SQL.
    return "`Equipment`";
  }
}
