/*
 * Maps Category_Exercise rows to and from SQLite for DBFlow. Each linked object is stored only as
 * its key, the Exercise id or the Category value. The binding methods write those keys into
 * ContentValues or statement slots in the column order _id, exercise_id, category_value.
 * loadFromCursor goes the other way, running one extra query per link to rebuild the linked
 * objects. _id is auto-increment, so plain inserts leave it out and the assigned id is written
 * back through updateAutoIncrement.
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

public final class Category_Exercise_Table extends ModelAdapter<Category_Exercise> {
    /**
     * Listed in table column order, matching the order of the compiled insert's placeholders.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    public static final Property<Long> _id = new Property<Long>(Category_Exercise.class, "_id");

    public static final Property<Long> exercise_id = new Property<>(Category_Exercise.class, "exercise_id");

    public static final Property<String> category_value = new Property<String>(Category_Exercise.class, "category_value");

    static {
        ALL_COLUMN_PROPERTIES = new IProperty[]{
                _id,
                exercise_id,
                category_value
        };
    }


    public Category_Exercise_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Category_Exercise> getModelClass() {
        return Category_Exercise.class;
    }

    @Override
    public final Category_Exercise newInstance() {
        return new Category_Exercise();
    }

    @Override
    public final Property getProperty(String columnName) {
        // quoteIfNeeded wraps a bare name in backticks, so "_id" and "`_id`" both match; any other
        // name throws IllegalArgumentException.
        final String quoteIfNeeded = QueryBuilder.quoteIfNeeded(columnName);
        switch (quoteIfNeeded) {
            case "`_id`": {
                return _id;
            }
            case "`exercise_id`": {
                return exercise_id;
            }
            case "`category_value`": {
                return category_value;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final void updateAutoIncrement(Category_Exercise model, Number id) {
        // Receives the row id SQLite assigned on insert; longValue narrows any Number type to the
        // field's long.
        model._id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(Category_Exercise model) {
        return model._id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "_id";
    }

    @Override
    public final String getCreationQuery() {
        // Both links are foreign keys with NO ACTION, so changes to a referenced Exercise id or
        // Category value are not carried over to these rows.
        return "CREATE TABLE IF NOT EXISTS `Category_Exercise`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `exercise_id` INTEGER, `category_value` TEXT, FOREIGN KEY(`exercise_id`) REFERENCES " + FlowManager.getTableName(Exercise.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`category_value`) REFERENCES " + FlowManager.getTableName(Category.class) + "(`value`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    @Override
    public final String getTableName() {
        return "`Category_Exercise`";
    }

    @Override
    public final ModelSaver<Category_Exercise> createSingleModelSaver() {
        // The auto-increment saver pairs with the insert query below, which omits _id.
        return new AutoIncrementModelSaver<Category_Exercise>();
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Three slots including _id, filled by bindToStatement.
        return "INSERT INTO `Category_Exercise`(`_id`,`exercise_id`,`category_value`) VALUES (?,?,?)";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Two slots without _id, so SQLite picks the id; filled by bindToInsertStatement with
        // start 0.
        return "INSERT INTO `Category_Exercise`(`exercise_id`,`category_value`) VALUES (?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Four slots: the three SET values, then the current _id for WHERE.
        return "UPDATE `Category_Exercise` SET `_id`=?,`exercise_id`=?,`category_value`=? WHERE `_id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Category_Exercise` WHERE `_id`=?";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }


    @Override
    public final void bindToInsertValues(ContentValues values, Category_Exercise model) {
        // A missing Exercise is stored as NULL rather than skipped, so the column is always
        // present in the values.
        if (model.exercise != null) {
            values.put("`exercise_id`", model.exercise.getId());
        } else {
            values.putNull("`exercise_id`");
        }
        if (model.category != null) {
            values.put("`category_value`", model.category.getValue());
        } else {
            values.putNull("`category_value`");
        }
    }

    @Override
    public final void bindToContentValues(ContentValues values, Category_Exercise model) {
        // _id goes in first, then the two link columns from bindToInsertValues.
        values.put("`_id`", model._id);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Category_Exercise model, int start) {
        if (model.exercise != null) {
            // start shifts the slots: with start 0 they are 1 and 2 for the insert query;
            // bindToStatement passes 1, giving 2 and 3 after _id in slot 1.
            statement.bindLong(1 + start, model.exercise.getId());
        } else {
            statement.bindNull(1 + start);
        }
        if (model.category != null) {
            // bindStringOrNull also covers a Category whose value is itself null.
            statement.bindStringOrNull(2 + start, model.category.getValue());
        } else {
            statement.bindNull(2 + start);
        }
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, Category_Exercise model) {
        statement.bindLong(1, model._id);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Category_Exercise model) {
        // _id is bound in slot 1 for SET and again in slot 4 for WHERE, so an update rewrites _id
        // with its own value.
        statement.bindLong(1, model._id);
        if (model.exercise != null) {
            statement.bindLong(2, model.exercise.getId());
        } else {
            statement.bindNull(2);
        }
        if (model.category != null) {
            statement.bindStringOrNull(3, model.category.getValue());
        } else {
            statement.bindNull(3);
        }
        statement.bindLong(4, model._id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, Category_Exercise model) {
        statement.bindLong(1, model._id);
    }

    @Override
    public final boolean exists(Category_Exercise model, DatabaseWrapper wrapper) {
        // An unsaved model still has _id 0, so the short-circuit returns false without querying.
        return model._id > 0
                && SQLite.selectCountOf()
                .from(Category_Exercise.class).where(getPrimaryConditionClause(model))
                .hasData(wrapper);
    }



    @Override
    public final void loadFromCursor(FlowCursor cursor, Category_Exercise model) {
        // getLongOrDefault falls back to a default when the cursor lacks the column.
        model._id = cursor.getLongOrDefault("_id");
        int index_exercise_id = cursor.getColumnIndex("exercise_id");
        // getColumnIndex returns -1 when the column is not in the cursor; that case and a NULL
        // value both leave the link null.
        if (index_exercise_id != -1 && !cursor.isNull(index_exercise_id)) {
            // Each loaded row costs up to two extra queries; querySingle yields null when no
            // Exercise has that id.
            model.exercise = SQLite.select()
                    .from(Exercise.class)
                    .where()
                    .and(Exercise_Table.id.eq(cursor.getLong(index_exercise_id))).querySingle();
        } else {
            model.exercise = null;
        }

        int index_category_value = cursor.getColumnIndex("category_value");
        if (index_category_value != -1 && !cursor.isNull(index_category_value)) {
            // Matches by the Category's primary key, its value column.
            model.category = SQLite.select()
                    .from(Category.class)
                    .where().and(Category_Table.value.eq(cursor.getString(index_category_value))).querySingle();
        } else {
            model.category = null;
        }
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause( Category_Exercise model) {
        OperatorGroup clause = OperatorGroup.clause();
        // The key is _id alone; exists and other primary-key lookups rely on this clause.
        clause.and(_id.eq(model._id));
        return clause;
    }
}
