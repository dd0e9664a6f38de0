/*
 * Maps FavouriteExercise objects to and from a one-column SQLite table keyed by exerciseId,
 * following DBFlow's ModelAdapter contract. The static Property describes the column for query
 * building. The bind methods fill the placeholders of the SQL strings returned further down, and
 * loadFromCursor reads a row back into an object. exists and getPrimaryConditionClause both locate
 * a row by the same key. Because the only column is the primary key, a stored row records nothing
 * except which exercise id is present.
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

public final class FavouriteExercise_Table extends ModelAdapter<FavouriteExercise> {
    /**
     * Typed column handle for building queries, e.g. FavouriteExercise_Table.exerciseId.eq(5L)
     * yields a condition on `exerciseId`.
     */
    public static final Property<Long> exerciseId;
    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    static {
        // The same Property instance goes into both the field and the array, so getProperty and
        // getAllColumnProperties hand out identical objects.
        Property<Long> property = new Property<>(FavouriteExercise.class, "exerciseId");
        exerciseId = property;
        ALL_COLUMN_PROPERTIES = new IProperty[]{property};
    }

    public FavouriteExercise_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public final Class<FavouriteExercise> getModelClass() {
        return FavouriteExercise.class;
    }

    public final FavouriteExercise newInstance() {
        return new FavouriteExercise();
    }

    public final Property getProperty(String str) {
        // Normalises the name to its backtick-quoted form, so both "exerciseId" and "`exerciseId`"
        // reach the match below; any other name falls through to the exception.
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        quoteIfNeeded.hashCode();
        if (quoteIfNeeded.equals("`exerciseId`")) {
            return exerciseId;
        }
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public final void bindToInsertValues(ContentValues contentValues, FavouriteExercise favouriteExercise) {
        // The key is written in the same backtick-quoted form the SQL strings use for the column.
        contentValues.put("`exerciseId`", Long.valueOf(favouriteExercise.getExerciseId()));
    }

    public final void bindToInsertStatement(DatabaseStatement databaseStatement, FavouriteExercise favouriteExercise, int i) {
        // i counts placeholders already used before this row, so with i = 0 the id lands on index
        // 1, the single ? in getCompiledStatementQuery.
        databaseStatement.bindLong(i + 1, favouriteExercise.getExerciseId());
    }

    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, FavouriteExercise favouriteExercise) {
        // Index 1 is the SET value and index 2 the WHERE value of getUpdateStatementQuery; both
        // get the same id, so an update rewrites the key with itself.
        databaseStatement.bindLong(1, favouriteExercise.getExerciseId());
        databaseStatement.bindLong(2, favouriteExercise.getExerciseId());
    }

    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, FavouriteExercise favouriteExercise) {
        // Fills the only ? of getDeleteStatementQuery, so deletion removes the row whose key
        // equals this object's exerciseId.
        databaseStatement.bindLong(1, favouriteExercise.getExerciseId());
    }

    public final void loadFromCursor(FlowCursor flowCursor, FavouriteExercise favouriteExercise) {
        favouriteExercise.setExerciseId(flowCursor.getLongOrDefault("exerciseId"));
    }

    public final boolean exists(FavouriteExercise favouriteExercise, DatabaseWrapper databaseWrapper) {
        // Runs a count query limited by the primary-key clause below, against the wrapper passed
        // in rather than a default database.
        return SQLite.selectCountOf(new IProperty[0]).from(FavouriteExercise.class).where(getPrimaryConditionClause(favouriteExercise)).hasData(databaseWrapper);
    }

    public final OperatorGroup getPrimaryConditionClause(FavouriteExercise favouriteExercise) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(exerciseId.eq(Long.valueOf(favouriteExercise.getExerciseId())));
        return clause;
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `FavouriteExercise`(`exerciseId`) VALUES (?)";
    }

    public final String getCreationQuery() {
        // With exerciseId as both the sole column and the primary key, saving the same exercise
        // twice targets one row; IF NOT EXISTS lets creation run repeatedly without error.
        return "CREATE TABLE IF NOT EXISTS `FavouriteExercise`(`exerciseId` INTEGER, PRIMARY KEY(`exerciseId`))";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `FavouriteExercise` WHERE `exerciseId`=?";
    }

    public final String getTableName() {
        return "`FavouriteExercise`";
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `FavouriteExercise` SET `exerciseId`=? WHERE `exerciseId`=?";
    }
}
