/*
 * Maps WorkoutDetailsDataModel onto one SQLite table of 31 columns, keyed by an auto-incrementing
 * localId, through the ModelAdapter contract. Typed Property constants name each column for query
 * building. The SQL string methods give the create, insert, update and delete statements, and the
 * bind methods fill their placeholders from the model's getters, while loadFromCursor fills a
 * model back from a row. ALL_COLUMN_PROPERTIES, the creation query, every SQL string and every
 * bind method share one column order, so adding, removing or reordering a column means changing
 * all of them together. Row identity is localId alone: update, delete, exists and the primary
 * condition all match on it.
 */
package com.tellalio.android.argus.workouts.workout_details.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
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

/**
 * All fields declared here are static, so one adapter instance serves every model of this type
 * without holding per-model state of its own.
 */
public final class WorkoutDetailsDataModel_Table extends ModelAdapter<WorkoutDetailsDataModel> {
    /**
     * Each Property pairs the model class with a raw column name, and its type parameter gives
     * query builders the column's Java type, so localId.eq(Long) in getPrimaryConditionClause
     * type-checks. Long, Integer and Boolean properties map to INTEGER columns in the creation
     * query, and String properties map to TEXT.
     */
    public static final Property<Long> localId = new Property(WorkoutDetailsDataModel.class, "localId");
    public static final Property<Long> backendId = new Property(WorkoutDetailsDataModel.class, "backendId");
    public static final Property<String> remoteId = new Property(WorkoutDetailsDataModel.class, "remoteId");
    public static final Property<String> workoutNote = new Property(WorkoutDetailsDataModel.class, "workoutNote");
    public static final Property<String> workoutName = new Property(WorkoutDetailsDataModel.class, "workoutName");
    public static final Property<String> originatorUUID = new Property(WorkoutDetailsDataModel.class, "originatorUUID");
    public static final Property<String> workoutCategory = new Property(WorkoutDetailsDataModel.class, "workoutCategory");
    public static final Property<String> workoutDuration = new Property(WorkoutDetailsDataModel.class, "workoutDuration");
    public static final Property<Integer> minCompatibleVersion = new Property(WorkoutDetailsDataModel.class, "minCompatibleVersion");
    public static final Property<String> workoutUUID = new Property(WorkoutDetailsDataModel.class, "workoutUUID");
    public static final Property<String> deletedON = new Property(WorkoutDetailsDataModel.class, "deletedON");
    /**
     * isDeleted is a Boolean property over an INTEGER column; the bind methods store it as 1 or 0
     * and loadFromCursor reads it back through getBoolean.
     */
    public static final Property<Boolean> isDeleted = new Property(WorkoutDetailsDataModel.class, "isDeleted");
    public static final Property<Integer> version = new Property(WorkoutDetailsDataModel.class, "version");
    public static final Property<Long> modified = new Property(WorkoutDetailsDataModel.class, "modified");
    public static final Property<Long> timestamp = new Property(WorkoutDetailsDataModel.class, "timestamp");
    public static final Property<Long> created = new Property(WorkoutDetailsDataModel.class, "created");
    public static final Property<String> pro = new Property(WorkoutDetailsDataModel.class, "pro");
    public static final Property<String> serverID = new Property(WorkoutDetailsDataModel.class, "serverID");
    public static final Property<String> workoutSeries = new Property(WorkoutDetailsDataModel.class, "workoutSeries");
    public static final Property<String> sortOrder = new Property(WorkoutDetailsDataModel.class, "sortOrder");
    public static final Property<String> createdOn = new Property(WorkoutDetailsDataModel.class, "createdOn");
    public static final Property<String> workoutImage = new Property(WorkoutDetailsDataModel.class, "workoutImage");
    public static final Property<String> workoutImageUrl = new Property(WorkoutDetailsDataModel.class, "workoutImageUrl");
    public static final Property<String> updatedOn = new Property(WorkoutDetailsDataModel.class, "updatedOn");
    public static final Property<String> workoutType = new Property(WorkoutDetailsDataModel.class, "workoutType");
    public static final Property<String> userID = new Property(WorkoutDetailsDataModel.class, "userID");
    public static final Property<String> workoutDescription = new Property(WorkoutDetailsDataModel.class, "workoutDescription");
    public static final Property<String> workoutId = new Property(WorkoutDetailsDataModel.class, "workoutId");
    public static final Property<String> circuit = new Property(WorkoutDetailsDataModel.class, "circuit");
    /**
     * Stored like isDeleted: 1 or 0 in an INTEGER column, read back as a boolean, and false when
     * absent or NULL.
     */
    public static final Property<Boolean> isWorkoutArgus = new Property(WorkoutDetailsDataModel.class, "isWorkoutArgus");
    /**
     * Nothing in this adapter parses exerciseAsJson; it is written and read back as plain TEXT.
     */
    public static final Property<String> exerciseAsJson = new Property(WorkoutDetailsDataModel.class, "exerciseAsJson");

    /**
     * Lists every column in table order with localId first. getAllColumnProperties returns this
     * same array rather than a copy, so a caller that writes into it changes it for every caller.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{localId, backendId, remoteId, workoutNote, workoutName, originatorUUID, workoutCategory, workoutDuration, minCompatibleVersion, workoutUUID, deletedON, isDeleted, version, modified, timestamp, created, pro, serverID, workoutSeries, sortOrder, createdOn, workoutImage, workoutImageUrl, updatedOn, workoutType, userID, workoutDescription, workoutId, circuit, isWorkoutArgus, exerciseAsJson};

    /**
     * The DatabaseDefinition is handed to ModelAdapter, which ties this adapter to that database;
     * nothing else is set up here.
     */
    public WorkoutDetailsDataModel_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public Class<WorkoutDetailsDataModel> getModelClass() {
        return WorkoutDetailsDataModel.class;
    }

    /**
     * Creates the empty model that loadFromCursor then fills, using the model's no-argument
     * constructor.
     */
    public WorkoutDetailsDataModel newInstance() {
        return new WorkoutDetailsDataModel();
    }

    /**
     * Resolves a column name to its Property. quoteIfNeeded wraps a bare name in backticks, so
     * getProperty("version") becomes "`version`" and returns version. The string switch matches
     * exactly and case-sensitively, so "LocalId" or any name not in this table falls to the
     * default and throws IllegalArgumentException rather than returning null.
     */
    public Property getProperty(String str) {
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        switch (quoteIfNeeded) {
            case "`localId`":
                return localId;
            case "`backendId`":
                return backendId;
            case "`remoteId`":
                return remoteId;
            case "`workoutNote`":
                return workoutNote;
            case "`workoutName`":
                return workoutName;
            case "`originatorUUID`":
                return originatorUUID;
            case "`workoutCategory`":
                return workoutCategory;
            case "`workoutDuration`":
                return workoutDuration;
            case "`minCompatibleVersion`":
                return minCompatibleVersion;
            case "`workoutUUID`":
                return workoutUUID;
            case "`deletedON`":
                return deletedON;
            case "`isDeleted`":
                return isDeleted;
            case "`version`":
                return version;
            case "`modified`":
                return modified;
            case "`timestamp`":
                return timestamp;
            case "`created`":
                return created;
            case "`pro`":
                return pro;
            case "`serverID`":
                return serverID;
            case "`workoutSeries`":
                return workoutSeries;
            case "`sortOrder`":
                return sortOrder;
            case "`createdOn`":
                return createdOn;
            case "`workoutImage`":
                return workoutImage;
            case "`workoutImageUrl`":
                return workoutImageUrl;
            case "`updatedOn`":
                return updatedOn;
            case "`workoutType`":
                return workoutType;
            case "`userID`":
                return userID;
            case "`workoutDescription`":
                return workoutDescription;
            case "`workoutId`":
                return workoutId;
            case "`circuit`":
                return circuit;
            case "`isWorkoutArgus`":
                return isWorkoutArgus;
            case "`exerciseAsJson`":
                return exerciseAsJson;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * Receives the row id the database assigned after an insert. number.longValue() narrows any
     * Number type to the long key, so getLocalId returns the new id afterwards.
     */
    public final void updateAutoIncrement(WorkoutDetailsDataModel workoutDetailsDataModel, Number number) {
        workoutDetailsDataModel.setLocalId(number.longValue());
    }

    /**
     * Together with updateAutoIncrement and getAutoIncrementingColumnName, lets the saver read,
     * name and update the key column without knowing the model's fields.
     */
    public final Number getAutoIncrementingId(WorkoutDetailsDataModel workoutDetailsDataModel) {
        return workoutDetailsDataModel.getLocalId();
    }

    /**
     * Must stay equal to the INTEGER PRIMARY KEY AUTOINCREMENT column in getCreationQuery and to
     * the column used in every WHERE clause here.
     */
    public final String getAutoIncrementingColumnName() {
        return "localId";
    }

    /**
     * Returns a new saver built for auto-increment keys on each call; it works through the three
     * key methods above to read localId and store the assigned id.
     */
    public final ModelSaver<WorkoutDetailsDataModel> createSingleModelSaver() {
        return new AutoIncrementModelSaver();
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * Fills ContentValues for an insert with every column except localId, leaving the key for
     * SQLite to assign. Both booleans become Integer 1 or 0 to fit their INTEGER columns, and
     * backendId and version are boxed from the getters' values. All other getters are put as they
     * are, so a null String or number is written as SQL NULL.
     */
    public final void bindToInsertValues(ContentValues contentValues, WorkoutDetailsDataModel workoutDetailsDataModel) {
        contentValues.put("`backendId`", Long.valueOf(workoutDetailsDataModel.getBackendId()));
        contentValues.put("`remoteId`", workoutDetailsDataModel.getRemoteId());
        contentValues.put("`workoutNote`", workoutDetailsDataModel.getWorkoutNote());
        contentValues.put("`workoutName`", workoutDetailsDataModel.getWorkoutName());
        contentValues.put("`originatorUUID`", workoutDetailsDataModel.getOriginatorUUID());
        contentValues.put("`workoutCategory`", workoutDetailsDataModel.getWorkoutCategory());
        contentValues.put("`workoutDuration`", workoutDetailsDataModel.getWorkoutDuration());
        contentValues.put("`minCompatibleVersion`", workoutDetailsDataModel.getMinCompatibleVersion());
        contentValues.put("`workoutUUID`", workoutDetailsDataModel.getWorkoutUUID());
        contentValues.put("`deletedON`", workoutDetailsDataModel.getDeletedON());
        contentValues.put("`isDeleted`", Integer.valueOf(workoutDetailsDataModel.isDeleted() ? 1 : 0));
        contentValues.put("`version`", Integer.valueOf(workoutDetailsDataModel.getVersion()));
        contentValues.put("`modified`", workoutDetailsDataModel.getModified());
        contentValues.put("`timestamp`", workoutDetailsDataModel.getTimestamp());
        contentValues.put("`created`", workoutDetailsDataModel.getCreated());
        contentValues.put("`pro`", workoutDetailsDataModel.getPro());
        contentValues.put("`serverID`", workoutDetailsDataModel.getServerID());
        contentValues.put("`workoutSeries`", workoutDetailsDataModel.getWorkoutSeries());
        contentValues.put("`sortOrder`", workoutDetailsDataModel.getSortOrder());
        contentValues.put("`createdOn`", workoutDetailsDataModel.getCreatedOn());
        contentValues.put("`workoutImage`", workoutDetailsDataModel.getWorkoutImage());
        contentValues.put("`workoutImageUrl`", workoutDetailsDataModel.getWorkoutImageUrl());
        contentValues.put("`updatedOn`", workoutDetailsDataModel.getUpdatedOn());
        contentValues.put("`workoutType`", workoutDetailsDataModel.getWorkoutType());
        contentValues.put("`userID`", workoutDetailsDataModel.getUserID());
        contentValues.put("`workoutDescription`", workoutDetailsDataModel.getWorkoutDescription());
        contentValues.put("`workoutId`", workoutDetailsDataModel.getWorkoutId());
        contentValues.put("`circuit`", workoutDetailsDataModel.getCircuit());
        contentValues.put("`isWorkoutArgus`", Integer.valueOf(workoutDetailsDataModel.isWorkoutArgus() ? 1 : 0));
        contentValues.put("`exerciseAsJson`", workoutDetailsDataModel.getExerciseAsJson());
    }

    /**
     * Puts localId ahead of the other columns for writes where the key is already known. Reusing
     * bindToInsertValues keeps the two column sets from drifting apart.
     */
    public final void bindToContentValues(ContentValues contentValues, WorkoutDetailsDataModel workoutDetailsDataModel) {
        contentValues.put("`localId`", Long.valueOf(workoutDetailsDataModel.getLocalId()));
        bindToInsertValues(contentValues, workoutDetailsDataModel);
    }

    /**
     * Binds the 30 non-key columns to placeholders i+1 through i+30. With i = 0 they fill the 30
     * placeholders of getInsertStatementQuery. bindStringOrNull and bindNumberOrNull bind NULL for
     * a null value, while backendId, version and both booleans go through bindLong, the booleans
     * as 1 or 0.
     */
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, WorkoutDetailsDataModel workoutDetailsDataModel, int i) {
        databaseStatement.bindLong(i + 1, workoutDetailsDataModel.getBackendId());
        databaseStatement.bindStringOrNull(i + 2, workoutDetailsDataModel.getRemoteId());
        databaseStatement.bindStringOrNull(i + 3, workoutDetailsDataModel.getWorkoutNote());
        databaseStatement.bindStringOrNull(i + 4, workoutDetailsDataModel.getWorkoutName());
        databaseStatement.bindStringOrNull(i + 5, workoutDetailsDataModel.getOriginatorUUID());
        databaseStatement.bindStringOrNull(i + 6, workoutDetailsDataModel.getWorkoutCategory());
        databaseStatement.bindStringOrNull(i + 7, workoutDetailsDataModel.getWorkoutDuration());
        databaseStatement.bindNumberOrNull(i + 8, workoutDetailsDataModel.getMinCompatibleVersion());
        databaseStatement.bindStringOrNull(i + 9, workoutDetailsDataModel.getWorkoutUUID());
        databaseStatement.bindStringOrNull(i + 10, workoutDetailsDataModel.getDeletedON());
        databaseStatement.bindLong(i + 11, (long) (workoutDetailsDataModel.isDeleted() ? 1 : 0));
        databaseStatement.bindLong(i + 12, (long) workoutDetailsDataModel.getVersion());
        databaseStatement.bindNumberOrNull(i + 13, workoutDetailsDataModel.getModified());
        databaseStatement.bindNumberOrNull(i + 14, workoutDetailsDataModel.getTimestamp());
        databaseStatement.bindNumberOrNull(i + 15, workoutDetailsDataModel.getCreated());
        databaseStatement.bindStringOrNull(i + 16, workoutDetailsDataModel.getPro());
        databaseStatement.bindStringOrNull(i + 17, workoutDetailsDataModel.getServerID());
        databaseStatement.bindStringOrNull(i + 18, workoutDetailsDataModel.getWorkoutSeries());
        databaseStatement.bindStringOrNull(i + 19, workoutDetailsDataModel.getSortOrder());
        databaseStatement.bindStringOrNull(i + 20, workoutDetailsDataModel.getCreatedOn());
        databaseStatement.bindStringOrNull(i + 21, workoutDetailsDataModel.getWorkoutImage());
        databaseStatement.bindStringOrNull(i + 22, workoutDetailsDataModel.getWorkoutImageUrl());
        databaseStatement.bindStringOrNull(i + 23, workoutDetailsDataModel.getUpdatedOn());
        databaseStatement.bindStringOrNull(i + 24, workoutDetailsDataModel.getWorkoutType());
        databaseStatement.bindStringOrNull(i + 25, workoutDetailsDataModel.getUserID());
        databaseStatement.bindStringOrNull(i + 26, workoutDetailsDataModel.getWorkoutDescription());
        databaseStatement.bindStringOrNull(i + 27, workoutDetailsDataModel.getWorkoutId());
        databaseStatement.bindStringOrNull(i + 28, workoutDetailsDataModel.getCircuit());
        databaseStatement.bindLong(i + 29, (long) (workoutDetailsDataModel.isWorkoutArgus() ? 1 : 0));
        databaseStatement.bindStringOrNull(i + 30, workoutDetailsDataModel.getExerciseAsJson());
    }

    /**
     * Puts localId in slot 1 and then passes offset 1, so backendId lands in slot 2 and
     * exerciseAsJson in slot 31. This matches the 31 placeholders of getCompiledStatementQuery;
     * passing 0 here would overwrite the key with backendId.
     */
    public final void bindToStatement(DatabaseStatement databaseStatement, WorkoutDetailsDataModel workoutDetailsDataModel) {
        databaseStatement.bindLong(1, workoutDetailsDataModel.getLocalId());
        bindToInsertStatement(databaseStatement, workoutDetailsDataModel, 1);
    }

    /**
     * Binds all 31 columns to SET placeholders 1 to 31 in table order, then localId again to
     * placeholder 32 for the WHERE clause. Because the SET list includes localId, the row is found
     * by the model's current localId and that same value is written back, so the key does not
     * change.
     */
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, WorkoutDetailsDataModel workoutDetailsDataModel) {
        databaseStatement.bindLong(1, workoutDetailsDataModel.getLocalId());
        databaseStatement.bindLong(2, workoutDetailsDataModel.getBackendId());
        databaseStatement.bindStringOrNull(3, workoutDetailsDataModel.getRemoteId());
        databaseStatement.bindStringOrNull(4, workoutDetailsDataModel.getWorkoutNote());
        databaseStatement.bindStringOrNull(5, workoutDetailsDataModel.getWorkoutName());
        databaseStatement.bindStringOrNull(6, workoutDetailsDataModel.getOriginatorUUID());
        databaseStatement.bindStringOrNull(7, workoutDetailsDataModel.getWorkoutCategory());
        databaseStatement.bindStringOrNull(8, workoutDetailsDataModel.getWorkoutDuration());
        databaseStatement.bindNumberOrNull(9, workoutDetailsDataModel.getMinCompatibleVersion());
        databaseStatement.bindStringOrNull(10, workoutDetailsDataModel.getWorkoutUUID());
        databaseStatement.bindStringOrNull(11, workoutDetailsDataModel.getDeletedON());
        databaseStatement.bindLong(12, (long) (workoutDetailsDataModel.isDeleted() ? 1 : 0));
        databaseStatement.bindLong(13, (long) workoutDetailsDataModel.getVersion());
        databaseStatement.bindNumberOrNull(14, workoutDetailsDataModel.getModified());
        databaseStatement.bindNumberOrNull(15, workoutDetailsDataModel.getTimestamp());
        databaseStatement.bindNumberOrNull(16, workoutDetailsDataModel.getCreated());
        databaseStatement.bindStringOrNull(17, workoutDetailsDataModel.getPro());
        databaseStatement.bindStringOrNull(18, workoutDetailsDataModel.getServerID());
        databaseStatement.bindStringOrNull(19, workoutDetailsDataModel.getWorkoutSeries());
        databaseStatement.bindStringOrNull(20, workoutDetailsDataModel.getSortOrder());
        databaseStatement.bindStringOrNull(21, workoutDetailsDataModel.getCreatedOn());
        databaseStatement.bindStringOrNull(22, workoutDetailsDataModel.getWorkoutImage());
        databaseStatement.bindStringOrNull(23, workoutDetailsDataModel.getWorkoutImageUrl());
        databaseStatement.bindStringOrNull(24, workoutDetailsDataModel.getUpdatedOn());
        databaseStatement.bindStringOrNull(25, workoutDetailsDataModel.getWorkoutType());
        databaseStatement.bindStringOrNull(26, workoutDetailsDataModel.getUserID());
        databaseStatement.bindStringOrNull(27, workoutDetailsDataModel.getWorkoutDescription());
        databaseStatement.bindStringOrNull(28, workoutDetailsDataModel.getWorkoutId());
        databaseStatement.bindStringOrNull(29, workoutDetailsDataModel.getCircuit());
        databaseStatement.bindLong(30, (long) (workoutDetailsDataModel.isWorkoutArgus() ? 1 : 0));
        databaseStatement.bindStringOrNull(31, workoutDetailsDataModel.getExerciseAsJson());
        databaseStatement.bindLong(32, workoutDetailsDataModel.getLocalId());
    }

    /**
     * Binds the only placeholder of getDeleteStatementQuery; the row with this localId is removed,
     * and if no row has it nothing is deleted.
     */
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, WorkoutDetailsDataModel workoutDetailsDataModel) {
        databaseStatement.bindLong(1, workoutDetailsDataModel.getLocalId());
    }

    /**
     * Copies one cursor row into an existing model, looking each column up by name rather than
     * position, so the cursor's column order does not matter. Nullable numeric fields pass an
     * explicit null default, so a missing or NULL column gives null; the other lookups rely on the
     * cursor helper's own defaults.
     */
    public final void loadFromCursor(FlowCursor flowCursor, WorkoutDetailsDataModel workoutDetailsDataModel) {
        workoutDetailsDataModel.setLocalId(flowCursor.getLongOrDefault("localId"));
        workoutDetailsDataModel.setBackendId(flowCursor.getLongOrDefault("backendId"));
        workoutDetailsDataModel.setRemoteId(flowCursor.getStringOrDefault("remoteId"));
        workoutDetailsDataModel.setWorkoutNote(flowCursor.getStringOrDefault("workoutNote"));
        workoutDetailsDataModel.setWorkoutName(flowCursor.getStringOrDefault("workoutName"));
        workoutDetailsDataModel.setOriginatorUUID(flowCursor.getStringOrDefault("originatorUUID"));
        workoutDetailsDataModel.setWorkoutCategory(flowCursor.getStringOrDefault("workoutCategory"));
        workoutDetailsDataModel.setWorkoutDuration(flowCursor.getStringOrDefault("workoutDuration"));
        // minCompatibleVersion comes back as null rather than a number when the column is missing
        // or NULL. This mirrors how bindNumberOrNull stores it.
        workoutDetailsDataModel.setMinCompatibleVersion(flowCursor.getIntOrDefault("minCompatibleVersion", (Integer) null));
        workoutDetailsDataModel.setWorkoutUUID(flowCursor.getStringOrDefault("workoutUUID"));
        workoutDetailsDataModel.setDeletedON(flowCursor.getStringOrDefault("deletedON"));
        // getColumnIndex returns -1 when the cursor lacks the column, for example when a query
        // selects only some columns. Both that case and a SQL NULL give false; otherwise
        // getBoolean reads the stored 1 or 0.
        int columnIndex = flowCursor.getColumnIndex("isDeleted");
        if (columnIndex == -1 || flowCursor.isNull(columnIndex)) {
            workoutDetailsDataModel.setDeleted(false);
        } else {
            workoutDetailsDataModel.setDeleted(flowCursor.getBoolean(columnIndex));
        }
        // Unlike minCompatibleVersion, version uses the single-argument lookup with no null
        // default, matching its bindLong write.
        workoutDetailsDataModel.setVersion(flowCursor.getIntOrDefault("version"));
        // modified, timestamp and created each take a null default, so a missing value comes back
        // as null and round-trips with bindNumberOrNull.
        workoutDetailsDataModel.setModified(flowCursor.getLongOrDefault("modified", (Long) null));
        workoutDetailsDataModel.setTimestamp(flowCursor.getLongOrDefault("timestamp", (Long) null));
        workoutDetailsDataModel.setCreated(flowCursor.getLongOrDefault("created", (Long) null));
        workoutDetailsDataModel.setPro(flowCursor.getStringOrDefault("pro"));
        workoutDetailsDataModel.setServerID(flowCursor.getStringOrDefault("serverID"));
        workoutDetailsDataModel.setWorkoutSeries(flowCursor.getStringOrDefault("workoutSeries"));
        workoutDetailsDataModel.setSortOrder(flowCursor.getStringOrDefault("sortOrder"));
        workoutDetailsDataModel.setCreatedOn(flowCursor.getStringOrDefault("createdOn"));
        workoutDetailsDataModel.setWorkoutImage(flowCursor.getStringOrDefault("workoutImage"));
        workoutDetailsDataModel.setWorkoutImageUrl(flowCursor.getStringOrDefault("workoutImageUrl"));
        workoutDetailsDataModel.setUpdatedOn(flowCursor.getStringOrDefault("updatedOn"));
        workoutDetailsDataModel.setWorkoutType(flowCursor.getStringOrDefault("workoutType"));
        workoutDetailsDataModel.setUserID(flowCursor.getStringOrDefault("userID"));
        workoutDetailsDataModel.setWorkoutDescription(flowCursor.getStringOrDefault("workoutDescription"));
        workoutDetailsDataModel.setWorkoutId(flowCursor.getStringOrDefault("workoutId"));
        workoutDetailsDataModel.setCircuit(flowCursor.getStringOrDefault("circuit"));
        // Applies the same missing-or-NULL rule as isDeleted, so a cursor without this column
        // still loads, with the flag set to false.
        int columnIndex2 = flowCursor.getColumnIndex("isWorkoutArgus");
        if (columnIndex2 == -1 || flowCursor.isNull(columnIndex2)) {
            workoutDetailsDataModel.setWorkoutArgus(false);
        } else {
            workoutDetailsDataModel.setWorkoutArgus(flowCursor.getBoolean(columnIndex2));
        }
        workoutDetailsDataModel.setExerciseAsJson(flowCursor.getStringOrDefault("exerciseAsJson"));
    }

    /**
     * A localId of 0 or below counts as unsaved and returns false without querying, because &&
     * short-circuits. Otherwise it runs a count query on this table filtered by
     * getPrimaryConditionClause. For localId 7, the filter is `localId`=7, and the result says
     * whether such a row is present.
     */
    public final boolean exists(WorkoutDetailsDataModel workoutDetailsDataModel, DatabaseWrapper databaseWrapper) {
        return workoutDetailsDataModel.getLocalId() > 0 && SQLite.selectCountOf(new IProperty[0]).from(WorkoutDetailsDataModel.class).where(getPrimaryConditionClause(workoutDetailsDataModel)).hasData(databaseWrapper);
    }

    /**
     * Builds a condition group holding one term, localId equal to the model's id; for example,
     * localId 42 gives `localId`=42. exists uses it, and any other caller gets the same single-key
     * match.
     */
    public final OperatorGroup getPrimaryConditionClause(WorkoutDetailsDataModel workoutDetailsDataModel) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(localId.eq(Long.valueOf(workoutDetailsDataModel.getLocalId())));
        return clause;
    }

    /**
     * IF NOT EXISTS makes the statement do nothing when the table is already there, so running it
     * again never alters existing columns. AUTOINCREMENT on the INTEGER PRIMARY KEY makes SQLite
     * issue ids that are not reused after deletes. Both boolean fields are stored as INTEGER.
     */
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `WorkoutDetailsDataModel`(`localId` INTEGER PRIMARY KEY AUTOINCREMENT, `backendId` INTEGER, `remoteId` TEXT, `workoutNote` TEXT, `workoutName` TEXT, `originatorUUID` TEXT, `workoutCategory` TEXT, `workoutDuration` TEXT, `minCompatibleVersion` INTEGER, `workoutUUID` TEXT, `deletedON` TEXT, `isDeleted` INTEGER, `version` INTEGER, `modified` INTEGER, `timestamp` INTEGER, `created` INTEGER, `pro` TEXT, `serverID` TEXT, `workoutSeries` TEXT, `sortOrder` TEXT, `createdOn` TEXT, `workoutImage` TEXT, `workoutImageUrl` TEXT, `updatedOn` TEXT, `workoutType` TEXT, `userID` TEXT, `workoutDescription` TEXT, `workoutId` TEXT, `circuit` TEXT, `isWorkoutArgus` INTEGER, `exerciseAsJson` TEXT)";
    }

    /**
     * Backticks quote the name in SQL, matching the quoted table name in every statement string.
     */
    public final String getTableName() {
        return "`WorkoutDetailsDataModel`";
    }

    /**
     * Lists 30 columns and 30 placeholders, with localId left out so the database assigns it.
     * bindToInsertStatement fills it with offset 0.
     */
    public final String getInsertStatementQuery() {
        return "INSERT INTO `WorkoutDetailsDataModel`(`backendId`,`remoteId`,`workoutNote`,`workoutName`,`originatorUUID`,`workoutCategory`,`workoutDuration`,`minCompatibleVersion`,`workoutUUID`,`deletedON`,`isDeleted`,`version`,`modified`,`timestamp`,`created`,`pro`,`serverID`,`workoutSeries`,`sortOrder`,`createdOn`,`workoutImage`,`workoutImageUrl`,`updatedOn`,`workoutType`,`userID`,`workoutDescription`,`workoutId`,`circuit`,`isWorkoutArgus`,`exerciseAsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Inserts with localId first, for 31 placeholders filled by bindToStatement. Because the key
     * is bound explicitly, inserting an id that already exists conflicts with the primary key.
     */
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `WorkoutDetailsDataModel`(`localId`,`backendId`,`remoteId`,`workoutNote`,`workoutName`,`originatorUUID`,`workoutCategory`,`workoutDuration`,`minCompatibleVersion`,`workoutUUID`,`deletedON`,`isDeleted`,`version`,`modified`,`timestamp`,`created`,`pro`,`serverID`,`workoutSeries`,`sortOrder`,`createdOn`,`workoutImage`,`workoutImageUrl`,`updatedOn`,`workoutType`,`userID`,`workoutDescription`,`workoutId`,`circuit`,`isWorkoutArgus`,`exerciseAsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Has 31 SET placeholders plus one WHERE placeholder, 32 in all, in the order
     * bindToUpdateStatement binds them.
     */
    public final String getUpdateStatementQuery() {
        return "UPDATE `WorkoutDetailsDataModel` SET `localId`=?,`backendId`=?,`remoteId`=?,`workoutNote`=?,`workoutName`=?,`originatorUUID`=?,`workoutCategory`=?,`workoutDuration`=?,`minCompatibleVersion`=?,`workoutUUID`=?,`deletedON`=?,`isDeleted`=?,`version`=?,`modified`=?,`timestamp`=?,`created`=?,`pro`=?,`serverID`=?,`workoutSeries`=?,`sortOrder`=?,`createdOn`=?,`workoutImage`=?,`workoutImageUrl`=?,`updatedOn`=?,`workoutType`=?,`userID`=?,`workoutDescription`=?,`workoutId`=?,`circuit`=?,`isWorkoutArgus`=?,`exerciseAsJson`=? WHERE `localId`=?";
    }

    /**
     * Its one placeholder is filled with the model's localId by bindToDeleteStatement.
     */
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `WorkoutDetailsDataModel` WHERE `localId`=?";
    }
}
