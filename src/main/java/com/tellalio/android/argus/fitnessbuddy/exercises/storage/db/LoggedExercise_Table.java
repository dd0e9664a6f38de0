/*
 * Maps LoggedExercise objects to a thirteen-column SQLite table keyed by the text column id,
 * following DBFlow's ModelAdapter contract. One fixed column order is shared by
 * ALL_COLUMN_PROPERTIES, the INSERT and UPDATE strings and the placeholder indices in the bind
 * methods, so adding or moving a column means changing all of them together. On the way in, a null
 * id, name, exerciseType or notes is stored as "", while imgUrl, exercise_remoteid, workoutId,
 * rest and reps may be stored as SQL NULL, and booleans become 1 or 0. loadFromCursor reverses
 * this mapping with the matching defaults. exists and getPrimaryConditionClause find a row by its
 * id.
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

public final class LoggedExercise_Table extends ModelAdapter<LoggedExercise> {
    /**
     * Primary-key column; the bind methods store a null id as "", so every object saved without an
     * id maps to the same key "".
     */
    public static final Property<String> id;
    public static final Property<Long> workoutId;
    public static final Property<String> imgUrl;
    public static final Property<String> name;
    public static final Property<String> exerciseType;
    public static final Property<Boolean> isCustom;
    public static final Property<Integer> type;
    /**
     * The underscore is part of the column name itself; getProperty and the SQL strings use
     * exactly this spelling.
     */
    public static final Property<String> exercise_remoteid;
    public static final Property<String> notes;
    public static final Property<Boolean> isLogged;
    public static final Property<Long> logTimeStamp;
    public static final Property<Long> rest;
    public static final Property<Integer> reps;
    /**
     * Holds every column in table order: id, workoutId, imgUrl, name, exerciseType, isCustom,
     * type, exercise_remoteid, notes, isLogged, logTimeStamp, rest, reps.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    static {
        Property<String> property = new Property<>(LoggedExercise.class, "id");
        id = property;
        Property<Long> property2 = new Property<>(LoggedExercise.class, "workoutId");
        workoutId = property2;
        Property<String> property3 = new Property<>(LoggedExercise.class, "imgUrl");
        imgUrl = property3;
        Property<String> property4 = new Property<>(LoggedExercise.class, "name");
        name = property4;
        Property<String> property5 = new Property<>(LoggedExercise.class, "exerciseType");
        exerciseType = property5;
        Property<Boolean> property6 = new Property<>(LoggedExercise.class, "isCustom");
        isCustom = property6;
        Property<Integer> property7 = new Property<>(LoggedExercise.class, "type");
        type = property7;
        Property<String> property8 = new Property<>(LoggedExercise.class, "exercise_remoteid");
        exercise_remoteid = property8;
        Property<String> property9 = new Property<>(LoggedExercise.class, "notes");
        notes = property9;
        Property<Boolean> property10 = new Property<>(LoggedExercise.class, "isLogged");
        isLogged = property10;
        Property<Long> property11 = new Property<>(LoggedExercise.class, "logTimeStamp");
        logTimeStamp = property11;
        Property<Long> property12 = new Property<>(LoggedExercise.class, "rest");
        rest = property12;
        Property<Integer> property13 = new Property<>(LoggedExercise.class, "reps");
        reps = property13;
        // The order of this array has to match the column lists in getCompiledStatementQuery and
        // getUpdateStatementQuery.
        ALL_COLUMN_PROPERTIES = new IProperty[]{property, property2, property3, property4, property5, property6, property7, property8, property9, property10, property11, property12, property13};
    }

    public LoggedExercise_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public final Class<LoggedExercise> getModelClass() {
        return LoggedExercise.class;
    }

    public final LoggedExercise newInstance() {
        return new LoggedExercise();
    }

    public final Property getProperty(String str) {
        // Both "reps" and "`reps`" normalise to "`reps`" and match below; a name from another
        // table, or a misspelled one, reaches the default branch and throws.
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        quoteIfNeeded.hashCode();
        switch (quoteIfNeeded) {
            case "`isLogged`":
                return isLogged;
            case "`notes`":
                return notes;
            case "`name`":
                return name;
            case "`reps`":
                return reps;
            case "`rest`":
                return rest;
            case "`type`":
                return type;
            case "`isCustom`":
                return isCustom;
            case "`workoutId`":
                return workoutId;
            case "`exercise_remoteid`":
                return exercise_remoteid;
            case "`id`":
                return id;
            case "`logTimeStamp`":
                return logTimeStamp;
            case "`exerciseType`":
                return exerciseType;
            case "`imgUrl`":
                return imgUrl;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public final void bindToInsertValues(ContentValues contentValues, LoggedExercise loggedExercise) {
        // id, name, exerciseType and notes get "" in place of null, while the columns passed
        // straight through can hold null.
        contentValues.put("`id`", loggedExercise.getId() != null ? loggedExercise.getId() : "");
        contentValues.put("`workoutId`", loggedExercise.getWorkoutId());
        contentValues.put("`imgUrl`", loggedExercise.getImgUrl());
        contentValues.put("`name`", loggedExercise.getName() != null ? loggedExercise.getName() : "");
        contentValues.put("`exerciseType`", loggedExercise.getExerciseType() != null ? loggedExercise.getExerciseType() : "");
        // SQLite has no boolean type, so flags are stored as integers: true becomes 1 and false
        // becomes 0.
        contentValues.put("`isCustom`", Integer.valueOf(loggedExercise.isCustom() ? 1 : 0));
        contentValues.put("`type`", Integer.valueOf(loggedExercise.getType()));
        contentValues.put("`exercise_remoteid`", loggedExercise.getExercise_remoteid());
        contentValues.put("`notes`", loggedExercise.getNotes() != null ? loggedExercise.getNotes() : "");
        contentValues.put("`isLogged`", Integer.valueOf(loggedExercise.isLogged() ? 1 : 0));
        contentValues.put("`logTimeStamp`", Long.valueOf(loggedExercise.getLogTimeStamp()));
        contentValues.put("`rest`", loggedExercise.getRest());
        contentValues.put("`reps`", loggedExercise.getReps());
    }

    /**
     * i offsets every index, so with i = 0 the id binds to 1 and reps to 13, in the same order as
     * the placeholders of getCompiledStatementQuery.
     */
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, LoggedExercise loggedExercise, int i) {
        if (loggedExercise.getId() != null) {
            databaseStatement.bindString(i + 1, loggedExercise.getId());
        } else {
            databaseStatement.bindString(i + 1, "");
        }
        // The boxed workoutId, rest and reps go through bindNumberOrNull, which binds SQL NULL
        // when the value is null instead of unboxing it.
        databaseStatement.bindNumberOrNull(i + 2, loggedExercise.getWorkoutId());
        databaseStatement.bindStringOrNull(i + 3, loggedExercise.getImgUrl());
        if (loggedExercise.getName() != null) {
            databaseStatement.bindString(i + 4, loggedExercise.getName());
        } else {
            databaseStatement.bindString(i + 4, "");
        }
        if (loggedExercise.getExerciseType() != null) {
            databaseStatement.bindString(i + 5, loggedExercise.getExerciseType());
        } else {
            databaseStatement.bindString(i + 5, "");
        }
        // The primitive boolean flags have no null case; they are bound as 1 or 0 to match the
        // INTEGER columns.
        databaseStatement.bindLong(i + 6, loggedExercise.isCustom() ? 1 : 0);
        databaseStatement.bindLong(i + 7, (long) loggedExercise.getType());
        databaseStatement.bindStringOrNull(i + 8, loggedExercise.getExercise_remoteid());
        if (loggedExercise.getNotes() != null) {
            databaseStatement.bindString(i + 9, loggedExercise.getNotes());
        } else {
            databaseStatement.bindString(i + 9, "");
        }
        databaseStatement.bindLong(i + 10, loggedExercise.isLogged() ? 1 : 0);
        // logTimeStamp and type are primitives, so they are always bound as numbers and never as
        // NULL.
        databaseStatement.bindLong(i + 11, loggedExercise.getLogTimeStamp());
        databaseStatement.bindNumberOrNull(i + 12, loggedExercise.getRest());
        databaseStatement.bindNumberOrNull(i + 13, loggedExercise.getReps());
    }

    /**
     * Indices 1 to 13 follow the SET list of getUpdateStatementQuery, and index 14 fills its WHERE
     * `id`=?.
     */
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, LoggedExercise loggedExercise) {
        if (loggedExercise.getId() != null) {
            databaseStatement.bindString(1, loggedExercise.getId());
        } else {
            databaseStatement.bindString(1, "");
        }
        databaseStatement.bindNumberOrNull(2, loggedExercise.getWorkoutId());
        databaseStatement.bindStringOrNull(3, loggedExercise.getImgUrl());
        if (loggedExercise.getName() != null) {
            databaseStatement.bindString(4, loggedExercise.getName());
        } else {
            databaseStatement.bindString(4, "");
        }
        if (loggedExercise.getExerciseType() != null) {
            databaseStatement.bindString(5, loggedExercise.getExerciseType());
        } else {
            databaseStatement.bindString(5, "");
        }
        databaseStatement.bindLong(6, loggedExercise.isCustom() ? 1 : 0);
        databaseStatement.bindLong(7, (long) loggedExercise.getType());
        databaseStatement.bindStringOrNull(8, loggedExercise.getExercise_remoteid());
        if (loggedExercise.getNotes() != null) {
            databaseStatement.bindString(9, loggedExercise.getNotes());
        } else {
            databaseStatement.bindString(9, "");
        }
        databaseStatement.bindLong(10, loggedExercise.isLogged() ? 1 : 0);
        databaseStatement.bindLong(11, loggedExercise.getLogTimeStamp());
        databaseStatement.bindNumberOrNull(12, loggedExercise.getRest());
        databaseStatement.bindNumberOrNull(13, loggedExercise.getReps());
        // The WHERE key uses the same id, with the same null-to-"" substitution, as the SET value
        // at index 1. An update therefore cannot move a row to another id, and an object with a
        // null id updates the row stored under "".
        if (loggedExercise.getId() != null) {
            databaseStatement.bindString(14, loggedExercise.getId());
        } else {
            databaseStatement.bindString(14, "");
        }
    }

    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, LoggedExercise loggedExercise) {
        // Applies the same null-to-"" substitution as insert, so deleting an object without an id
        // removes the row that was stored under "".
        if (loggedExercise.getId() != null) {
            databaseStatement.bindString(1, loggedExercise.getId());
        } else {
            databaseStatement.bindString(1, "");
        }
    }

    public final void loadFromCursor(FlowCursor flowCursor, LoggedExercise loggedExercise) {
        // Defaults mirror the insert rules: "" for the text columns that were never stored as
        // null, and null for the nullable numeric columns.
        loggedExercise.setId(flowCursor.getStringOrDefault("id", ""));
        loggedExercise.setWorkoutId(flowCursor.getLongOrDefault("workoutId", null));
        loggedExercise.setImgUrl(flowCursor.getStringOrDefault("imgUrl"));
        loggedExercise.setName(flowCursor.getStringOrDefault("name", ""));
        loggedExercise.setExerciseType(flowCursor.getStringOrDefault("exerciseType", ""));
        // getColumnIndex returns -1 when the cursor's projection lacks the column; in that case,
        // and for a NULL value, the flag falls back to false.
        int columnIndex = flowCursor.getColumnIndex("isCustom");
        if (columnIndex == -1 || flowCursor.isNull(columnIndex)) {
            loggedExercise.setCustom(false);
        } else {
            loggedExercise.setCustom(flowCursor.getBoolean(columnIndex));
        }
        // type and logTimeStamp are read without an explicit default, matching the primitive
        // fields they fill.
        loggedExercise.setType(flowCursor.getIntOrDefault("type"));
        loggedExercise.setExercise_remoteid(flowCursor.getStringOrDefault("exercise_remoteid"));
        loggedExercise.setNotes(flowCursor.getStringOrDefault("notes", ""));
        // isLogged follows the same rule as isCustom: a missing or NULL column means false.
        int columnIndex2 = flowCursor.getColumnIndex("isLogged");
        if (columnIndex2 == -1 || flowCursor.isNull(columnIndex2)) {
            loggedExercise.setLogged(false);
        } else {
            loggedExercise.setLogged(flowCursor.getBoolean(columnIndex2));
        }
        loggedExercise.setLogTimeStamp(flowCursor.getLongOrDefault("logTimeStamp"));
        loggedExercise.setRest(flowCursor.getLongOrDefault("rest", null));
        loggedExercise.setReps(flowCursor.getIntOrDefault("reps", null));
    }

    public final boolean exists(LoggedExercise loggedExercise, DatabaseWrapper databaseWrapper) {
        // Counts the rows that satisfy the id clause from getPrimaryConditionClause, querying
        // through the supplied wrapper.
        return SQLite.selectCountOf().from(LoggedExercise.class).where(getPrimaryConditionClause(loggedExercise)).hasData(databaseWrapper);
    }

    public final OperatorGroup getPrimaryConditionClause(LoggedExercise loggedExercise) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(loggedExercise.getId()));
        return clause;
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `LoggedExercise`(`id`,`workoutId`,`imgUrl`,`name`,`exerciseType`,`isCustom`,`type`,`exercise_remoteid`,`notes`,`isLogged`,`logTimeStamp`,`rest`,`reps`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public final String getCreationQuery() {
        // Booleans and the timestamp are stored as INTEGER, and the primary key is the TEXT column
        // id instead of an autoincrement rowid.
        return "CREATE TABLE IF NOT EXISTS `LoggedExercise`(`id` TEXT, `workoutId` INTEGER, `imgUrl` TEXT, `name` TEXT, `exerciseType` TEXT, `isCustom` INTEGER, `type` INTEGER, `exercise_remoteid` TEXT, `notes` TEXT, `isLogged` INTEGER, `logTimeStamp` INTEGER, `rest` INTEGER, `reps` INTEGER, PRIMARY KEY(`id`))";
    }

    public final String getDeleteStatementQuery() {
        // One ? bound by bindToDeleteStatement with the object's id.
        return "DELETE FROM `LoggedExercise` WHERE `id`=?";
    }

    public final String getTableName() {
        return "`LoggedExercise`";
    }

    public final String getUpdateStatementQuery() {
        // Fourteen placeholders: thirteen SET values in column order, then the id that selects the
        // row.
        return "UPDATE `LoggedExercise` SET `id`=?,`workoutId`=?,`imgUrl`=?,`name`=?,`exerciseType`=?,`isCustom`=?,`type`=?,`exercise_remoteid`=?,`notes`=?,`isLogged`=?,`logTimeStamp`=?,`rest`=?,`reps`=? WHERE `id`=?";
    }
}
