/*
 * Maps Category rows to and from SQLite for DBFlow. The table has two text columns, key and value,
 * with value as the primary key, so updates, deletes and existence checks all find a row by its
 * value. The binding methods write key then value, matching the slot order of the insert and
 * update queries.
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

public final class Category_Table extends ModelAdapter<Category> {
    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    public static final Property<String> key = new Property<String>(Category.class, "key");

    public static final Property<String> value = new Property<String>(Category.class, "value");

    static {
        ALL_COLUMN_PROPERTIES = new IProperty[]{
                key,
                value
        };
    }


    public Category_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Category> getModelClass() {
        return Category.class;
    }

    @Override
    public final Category newInstance() {
        return new Category();
    }

    @Override
    public final Property getProperty(String columnName) {
        // Backtick quoting lets bare and quoted names match alike; any other name throws
        // IllegalArgumentException.
        final String quoteIfNeeded = QueryBuilder.quoteIfNeeded(columnName);
        switch (quoteIfNeeded) {
            case "`value`": {
                return value;
            }
            case "`key`": {
                return key;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final String getCreationQuery() {
        // Only value is unique; several rows may share the same key.
        return "CREATE TABLE IF NOT EXISTS `Category`(`key` TEXT, `value` TEXT, PRIMARY KEY(`value`))";
    }

    @Override
    public final String getTableName() {
        return "`Category`";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `Category`(`key`,`value`) VALUES (?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Three slots: key and value for SET, then the current value for WHERE.
        return "UPDATE `Category` SET `key`=?,`value`=? WHERE `value`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Category` WHERE `value`=?";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, Category model) {

        values.put("`key`", model.getKey());

        values.put("`value`", model.getValue());
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Category model, int start) {

        // start shifts the slots; with start 0, key takes slot 1 and value slot 2.
        statement.bindStringOrNull(1 + start, model.getKey());

        statement.bindStringOrNull(2 + start, model.getValue());
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Category model) {

        statement.bindStringOrNull(1, model.getKey());

        // value fills both slot 2 (SET) and slot 3 (WHERE), so a row is found by its value and in
        // effect only its key changes.
        statement.bindStringOrNull(2, model.getValue());
        statement.bindStringOrNull(3, model.getValue());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, Category model) {

        // Deletes by the primary key, value.
        statement.bindStringOrNull(1, model.getValue());
    }

    @Override
    public final boolean exists(Category model, DatabaseWrapper wrapper) {
        // Queries on every call, since there is no numeric id to check first.
        return SQLite.selectCountOf()
                .from(Category.class).where(getPrimaryConditionClause(model))
                .hasData(wrapper);
    }



    @Override
    public final void loadFromCursor(FlowCursor cursor, Category model) {
        // getStringOrDefault falls back to a default when the cursor lacks the column.
        model.setKey(cursor.getStringOrDefault("key"));
        model.setValue(cursor.getStringOrDefault("value"));
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause( Category model) {
        OperatorGroup clause = OperatorGroup.clause();
        // The clause matches on value alone, the table's primary key.
        clause.and(value.eq(model.getValue()));
        return clause;
    }
}
