/*
 * Maps the Exercise model to the `Exercise` SQLite table for DBFlow. `id` is the integer primary
 * key, and `primaryCategory` and `primaryMuscle` are foreign keys into the `value` column of the
 * Category and Muscle tables. Booleans are stored as 1 or 0 integers, and a null display name is
 * written as an empty string. The bind methods fill the placeholders of the INSERT, UPDATE and
 * DELETE strings in the same 19-column order as ALL_COLUMN_PROPERTIES, while loadFromCursor reads
 * rows back by column name. Adding or moving a column therefore means changing the property list,
 * getProperty, all three bind methods, the creation query and the statement strings together.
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
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class Exercise_Table extends ModelAdapter<Exercise> {

  /**
   * Foreign key
   */
  public static final Property<String> primaryCategory = new Property<String>(Exercise.class, "primaryCategory");

  /**
   * Foreign key
   */
  public static final Property<String> primaryMuscle = new Property<String>(Exercise.class, "primaryMuscle");

  /**
   * Primary key
   */
  public static final Property<Long> id = new Property<Long>(Exercise.class, "id");

  public static final Property<String> difficulty = new Property<String>(Exercise.class, "difficulty");

  public static final Property<String> name = new Property<String>(Exercise.class, "name");

  public static final Property<String> descriptionJson = new Property<String>(Exercise.class, "descriptionJson");

  public static final Property<String> paramsJson = new Property<String>(Exercise.class, "paramsJson");

  /**
   * Boolean properties map to INTEGER columns that hold 1 for true and 0 for false.
   */
  public static final Property<Boolean> isVideo = new Property<Boolean>(Exercise.class, "isVideo");

  public static final Property<Boolean> isOldVideo = new Property<Boolean>(Exercise.class, "isOldVideo");

  public static final Property<Boolean> isFavourite = new Property<Boolean>(Exercise.class, "isFavourite");

  public static final Property<Boolean> isPremium = new Property<Boolean>(Exercise.class, "isPremium");

  public static final Property<Integer> logCount = new Property<Integer>(Exercise.class, "logCount");

  /**
   * Stored in an INTEGER column and bound with bindLong, so any long value fits without loss.
   */
  public static final Property<Long> lastLogTimestamp = new Property<Long>(Exercise.class, "lastLogTimestamp");

  public static final Property<Boolean> isAsn = new Property<Boolean>(Exercise.class, "isAsn");

  public static final Property<Boolean> isWht = new Property<Boolean>(Exercise.class, "isWht");

  public static final Property<String> asnTimeCode = new Property<String>(Exercise.class, "asnTimeCode");

  public static final Property<String> whtTimeCode = new Property<String>(Exercise.class, "whtTimeCode");

  /**
   * Never written as NULL by this adapter, because insert and update replace a null display name
   * with an empty string.
   */
  public static final Property<String> displayName = new Property<String>(Exercise.class, "displayName");

  public static final Property<Boolean> isMainExclude = new Property<Boolean>(Exercise.class, "isMainExclude");

  /**
   * The position of each property here is the position of its column in the INSERT and UPDATE
   * lists. For example, id is third, so it binds to placeholder start + 3.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{primaryCategory, primaryMuscle, id, difficulty, name, descriptionJson, paramsJson, isVideo, isOldVideo, isFavourite, isPremium, logCount, lastLogTimestamp, isAsn, isWht, asnTimeCode, whtTimeCode, displayName, isMainExclude};

  public Exercise_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Exercise> getModelClass() {
    return Exercise.class;
  }

  @Override
  public final Exercise newInstance() {
    return new Exercise();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backticks to a bare name, so "id" and "`id`" resolve to the same
    // property. An unknown name throws rather than returning null.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`primaryCategory`":
        return primaryCategory;
      case "`primaryMuscle`":
        return primaryMuscle;
      case "`id`":
        return id;
      case "`difficulty`":
        return difficulty;
      case "`name`":
        return name;
      case "`descriptionJson`":
        return descriptionJson;
      case "`paramsJson`":
        return paramsJson;
      case "`isVideo`":
        return isVideo;
      case "`isOldVideo`":
        return isOldVideo;
      case "`isFavourite`":
        return isFavourite;
      case "`isPremium`":
        return isPremium;
      case "`logCount`":
        return logCount;
      case "`lastLogTimestamp`":
        return lastLogTimestamp;
      case "`isAsn`":
        return isAsn;
      case "`isWht`":
        return isWht;
      case "`asnTimeCode`":
        return asnTimeCode;
      case "`whtTimeCode`":
        return whtTimeCode;
      case "`displayName`":
        return displayName;
      case "`isMainExclude`":
        return isMainExclude;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Exercise model) {
    // This is the ContentValues path, which is separate from the compiled-statement binds below.
    // Each conversion, such as booleans to 1 or 0 and a null displayName to "", must be kept
    // identical in both paths.
    values.put("`primaryCategory`", model.getPrimaryCategory());
    values.put("`primaryMuscle`", model.getPrimaryMuscle());
    values.put("`id`", model.getId());
    values.put("`difficulty`", model.getDifficulty());
    // Reads the public field directly rather than through a getter. loadFromCursor also writes
    // this field directly.
    values.put("`name`", model.name);
    values.put("`descriptionJson`", model.getDescriptionJson());
    values.put("`paramsJson`", model.getParamsJson());
    // Each boolean becomes 1 or 0 to fit its INTEGER column. For example, a favourite exercise
    // stores `isFavourite` = 1.
    values.put("`isVideo`", model.isVideo() ? 1 : 0);
    values.put("`isOldVideo`", model.isOldVideo() ? 1 : 0);
    values.put("`isFavourite`", model.isFavourite() ? 1 : 0);
    values.put("`isPremium`", model.isPremium() ? 1 : 0);
    values.put("`logCount`", model.getLogCount());
    values.put("`lastLogTimestamp`", model.getLastLogTimestamp());
    values.put("`isAsn`", model.isAsn() ? 1 : 0);
    values.put("`isWht`", model.isWht() ? 1 : 0);
    values.put("`asnTimeCode`", model.getAsnTimeCode());
    values.put("`whtTimeCode`", model.getWhtTimeCode());
    // A null display name is stored as "", so the column never holds NULL through this path.
    values.put("`displayName`", model.getDisplayName() != null ? model.getDisplayName() : "");
    values.put("`isMainExclude`", model.isMainExclude() ? 1 : 0);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Exercise model,
                                    int start) {
    // With start 0, primaryCategory binds to placeholder 1 and isMainExclude binds to placeholder
    // 19. This follows the same order as the INSERT column list.
    statement.bindStringOrNull(start + 1, model.getPrimaryCategory());
    statement.bindStringOrNull(start + 2, model.getPrimaryMuscle());
    // bindLong always binds a number here, never NULL.
    statement.bindLong(start + 3, model.getId());
    statement.bindStringOrNull(start + 4, model.getDifficulty());
    statement.bindStringOrNull(start + 5, model.name);
    statement.bindStringOrNull(start + 6, model.getDescriptionJson());
    statement.bindStringOrNull(start + 7, model.getParamsJson());
    statement.bindLong(start + 8, model.isVideo() ? 1L : 0L);
    statement.bindLong(start + 9, model.isOldVideo() ? 1L : 0L);
    statement.bindLong(start + 10, model.isFavourite() ? 1L : 0L);
    statement.bindLong(start + 11, model.isPremium() ? 1L : 0L);
    statement.bindLong(start + 12, model.getLogCount());
    statement.bindLong(start + 13, model.getLastLogTimestamp());
    statement.bindLong(start + 14, model.isAsn() ? 1L : 0L);
    statement.bindLong(start + 15, model.isWht() ? 1L : 0L);
    statement.bindStringOrNull(start + 16, model.getAsnTimeCode());
    statement.bindStringOrNull(start + 17, model.getWhtTimeCode());
    // bindString takes a non-null value, so a null display name is replaced with "" to keep the
    // column non-null, as in bindToInsertValues.
    if (model.getDisplayName() != null) {
      statement.bindString(start + 18, model.getDisplayName());
    } else {
      statement.bindString(start + 18, "");
    }
    statement.bindLong(start + 19, model.isMainExclude() ? 1L : 0L);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Exercise model) {
    // Placeholders 1 to 19 are the SET list in table order. `id` is set again to the model's own
    // id.
    statement.bindStringOrNull(1, model.getPrimaryCategory());
    statement.bindStringOrNull(2, model.getPrimaryMuscle());
    statement.bindLong(3, model.getId());
    statement.bindStringOrNull(4, model.getDifficulty());
    statement.bindStringOrNull(5, model.name);
    statement.bindStringOrNull(6, model.getDescriptionJson());
    statement.bindStringOrNull(7, model.getParamsJson());
    statement.bindLong(8, model.isVideo() ? 1L : 0L);
    statement.bindLong(9, model.isOldVideo() ? 1L : 0L);
    statement.bindLong(10, model.isFavourite() ? 1L : 0L);
    statement.bindLong(11, model.isPremium() ? 1L : 0L);
    statement.bindLong(12, model.getLogCount());
    statement.bindLong(13, model.getLastLogTimestamp());
    statement.bindLong(14, model.isAsn() ? 1L : 0L);
    statement.bindLong(15, model.isWht() ? 1L : 0L);
    statement.bindStringOrNull(16, model.getAsnTimeCode());
    statement.bindStringOrNull(17, model.getWhtTimeCode());
    if (model.getDisplayName() != null) {
      statement.bindString(18, model.getDisplayName());
    } else {
      statement.bindString(18, "");
    }
    statement.bindLong(19, model.isMainExclude() ? 1L : 0L);
    // Placeholder 20 fills WHERE `id`=?. Because it uses the model's current id, the row updated
    // is the one stored under that id.
    statement.bindLong(20, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Exercise model) {
    // Deletion matches on id alone, which fills the single placeholder of the delete query.
    statement.bindLong(1, model.getId());
  }

  @Override
  public final String getCreationQuery() {
    // The referenced table names come from FlowManager each time this is called, so they follow
    // the Category and Muscle table definitions. NO ACTION means there is no cascade: referencing
    // exercises are not changed or removed along with a category or muscle row.
    return "CREATE TABLE IF NOT EXISTS `Exercise`(`primaryCategory` TEXT, `primaryMuscle` TEXT, `id` INTEGER, `difficulty` TEXT, `name` TEXT, `descriptionJson` TEXT, `paramsJson` TEXT, `isVideo` INTEGER, `isOldVideo` INTEGER, `isFavourite` INTEGER, `isPremium` INTEGER, `logCount` INTEGER, `lastLogTimestamp` INTEGER, `isAsn` INTEGER, `isWht` INTEGER, `asnTimeCode` TEXT, `whtTimeCode` TEXT, `displayName` TEXT, `isMainExclude` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`primaryCategory`) REFERENCES " + FlowManager.getTableName(Category.class) + "(`value`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`primaryMuscle`) REFERENCES " + FlowManager.getTableName(Muscle.class) + "(`value`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Exercise model) {
    // Every column is looked up by name, so a query that selects only some columns still loads.
    // Fields whose columns are absent get the cursor's default.
    model.setPrimaryCategory(cursor.getStringOrDefault("primaryCategory"));
    model.setPrimaryMuscle(cursor.getStringOrDefault("primaryMuscle"));
    // getLongOrDefault falls back to the cursor's default when `id` is missing or NULL.
    model.setId(cursor.getLongOrDefault("id"));
    model.setDifficulty(cursor.getStringOrDefault("difficulty"));
    model.name = cursor.getStringOrDefault("name");
    model.setDescriptionJson(cursor.getStringOrDefault("descriptionJson"));
    model.setParamsJson(cursor.getStringOrDefault("paramsJson"));
    // getColumnIndex returns -1 when the column is not in the result. A missing column or a NULL
    // cell therefore gives false instead of an exception, and the same guard repeats for every
    // boolean below.
    int index_isVideo = cursor.getColumnIndex("isVideo");
    if (index_isVideo != -1 && !cursor.isNull(index_isVideo)) {
      model.setVideo(cursor.getBoolean(index_isVideo));
    } else {
      model.setVideo(false);
    }
    int index_isOldVideo = cursor.getColumnIndex("isOldVideo");
    if (index_isOldVideo != -1 && !cursor.isNull(index_isOldVideo)) {
      model.setOldVideo(cursor.getBoolean(index_isOldVideo));
    } else {
      model.setOldVideo(false);
    }
    int index_isFavourite = cursor.getColumnIndex("isFavourite");
    if (index_isFavourite != -1 && !cursor.isNull(index_isFavourite)) {
      model.setFavourite(cursor.getBoolean(index_isFavourite));
    } else {
      model.setFavourite(false);
    }
    int index_isPremium = cursor.getColumnIndex("isPremium");
    if (index_isPremium != -1 && !cursor.isNull(index_isPremium)) {
      model.setPremium(cursor.getBoolean(index_isPremium));
    } else {
      model.setPremium(false);
    }
    // A missing or NULL count or timestamp falls back to the cursor's numeric default.
    model.setLogCount(cursor.getIntOrDefault("logCount"));
    model.setLastLogTimestamp(cursor.getLongOrDefault("lastLogTimestamp"));
    int index_isAsn = cursor.getColumnIndex("isAsn");
    if (index_isAsn != -1 && !cursor.isNull(index_isAsn)) {
      model.setAsn(cursor.getBoolean(index_isAsn));
    } else {
      model.setAsn(false);
    }
    int index_isWht = cursor.getColumnIndex("isWht");
    if (index_isWht != -1 && !cursor.isNull(index_isWht)) {
      model.setWht(cursor.getBoolean(index_isWht));
    } else {
      model.setWht(false);
    }
    model.setAsnTimeCode(cursor.getStringOrDefault("asnTimeCode"));
    model.setWhtTimeCode(cursor.getStringOrDefault("whtTimeCode"));
    // The explicit "" default mirrors the write side. A row without a displayName still sets a
    // non-null name.
    model.setDisplayName(cursor.getStringOrDefault("displayName", ""));
    // The last boolean uses the same -1 and NULL guard as the ones above, so a missing or NULL
    // value becomes false.
    int index_isMainExclude = cursor.getColumnIndex("isMainExclude");
    if (index_isMainExclude != -1 && !cursor.isNull(index_isMainExclude)) {
      model.setMainExclude(cursor.getBoolean(index_isMainExclude));
    } else {
      model.setMainExclude(false);
    }
  }

  @Override
  public final boolean exists(Exercise model, DatabaseWrapper wrapper) {
    // Counts the rows with the model's id and reports whether there are any. DBFlow uses this to
    // choose between an insert and an update.
    return SQLite.selectCountOf()
      .from(Exercise.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Exercise model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only `id` is in the primary-key clause, so two exercises with the same name stay distinct
    // rows.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The 19 placeholders match ALL_COLUMN_PROPERTIES one for one, and bindToInsertStatement fills
    // them.
    return "INSERT INTO `Exercise`(`primaryCategory`,`primaryMuscle`,`id`,`difficulty`,`name`,`descriptionJson`,`paramsJson`,`isVideo`,`isOldVideo`,`isFavourite`,`isPremium`,`logCount`,`lastLogTimestamp`,`isAsn`,`isWht`,`asnTimeCode`,`whtTimeCode`,`displayName`,`isMainExclude`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // There are 20 placeholders: 19 SET values followed by the id for the WHERE clause, matching
    // bindToUpdateStatement.
    return "UPDATE `Exercise` SET `primaryCategory`=?,`primaryMuscle`=?,`id`=?,`difficulty`=?,`name`=?,`descriptionJson`=?,`paramsJson`=?,`isVideo`=?,`isOldVideo`=?,`isFavourite`=?,`isPremium`=?,`logCount`=?,`lastLogTimestamp`=?,`isAsn`=?,`isWht`=?,`asnTimeCode`=?,`whtTimeCode`=?,`displayName`=?,`isMainExclude`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // The single placeholder is filled by bindToDeleteStatement with the model's id.
    return "DELETE FROM `Exercise` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    // The returned name includes backticks, ready for use in SQL.
    return "`Exercise`";
  }
}
