/*
 * Maps CustomDBExercise objects to the `CustomDBExercise` SQLite table through DBFlow's
 * ModelAdapter contract. The static Property constants name the columns for typed queries. Each
 * SQL string (create, insert, compiled insert, update, delete) is paired with a bind method that
 * fills its ? placeholders in the same column order, so the two must change together. primaryKey
 * is the AUTOINCREMENT key: inserts leave it out, and the generated value comes back through
 * updateAutoIncrement. Null remoteId, params, name and type are stored and read back as empty
 * strings, while description, image URL and imageTimestamp keep SQL NULL.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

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

public final class CustomDBExercise_Table extends ModelAdapter<CustomDBExercise> {
  /**
   * Plain INTEGER column, separate from primaryKey; nothing in this adapter makes it unique, and
   * update, delete and exists match rows on primaryKey only.
   */
  public static final Property<Long> id = new Property<>(CustomDBExercise.class, "id");

  /**
   * Primary Key
   */
  public static final Property<Long> primaryKey = new Property<>(CustomDBExercise.class, "primaryKey");

  public static final Property<String> remoteId = new Property<>(CustomDBExercise.class, "remoteId");

  public static final Property<String> exercise_params = new Property<>(CustomDBExercise.class, "exercise_params");

  public static final Property<String> name = new Property<>(CustomDBExercise.class, "name");

  public static final Property<String> type = new Property<>(CustomDBExercise.class, "type");

  public static final Property<String> description = new Property<>(CustomDBExercise.class, "description");

  public static final Property<String> exercise_image_url = new Property<>(CustomDBExercise.class, "exercise_image_url");

  public static final Property<Long> timestamp = new Property<>(CustomDBExercise.class, "timestamp");

  public static final Property<Integer> version = new Property<>(CustomDBExercise.class, "version");

  public static final Property<Long> imageTimestamp = new Property<>(CustomDBExercise.class, "imageTimestamp");

  public static final Property<Boolean> isFavourite = new Property<>(CustomDBExercise.class, "isFavourite");

  public static final Property<Integer> logCount = new Property<>(CustomDBExercise.class, "logCount");

  public static final Property<Long> lastLogTimestamp = new Property<>(CustomDBExercise.class, "lastLogTimestamp");

  /**
   * Columns appear in the same order as in getCreationQuery and getCompiledStatementQuery.
   * getAllColumnProperties returns this same static array, so every caller shares it.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, primaryKey, remoteId, exercise_params, name, type, description, exercise_image_url, timestamp, version, imageTimestamp, isFavourite, logCount, lastLogTimestamp};

  public CustomDBExercise_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<CustomDBExercise> getModelClass() {
    return CustomDBExercise.class;
  }

  @Override
  public final CustomDBExercise newInstance() {
    return new CustomDBExercise();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so both "name" and "`name`" reach the same
    // case; any other string, including another table's column, throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`name`": {
        return name;
      }
      case "`type`": {
        return type;
      }
      case "`primaryKey`": {
        return primaryKey;
      }
      case "`imageTimestamp`": {
        return imageTimestamp;
      }
      case "`lastLogTimestamp`": {
        return lastLogTimestamp;
      }
      case "`remoteId`": {
        return remoteId;
      }
      case "`exercise_image_url`": {
        return exercise_image_url;
      }
      case "`logCount`": {
        return logCount;
      }
      case "`description`": {
        return description;
      }
      case "`id`": {
        return id;
      }
      case "`isFavourite`": {
        return isFavourite;
      }
      case "`version`": {
        return version;
      }
      case "`timestamp`": {
        return timestamp;
      }
      case "`exercise_params`": {
        return exercise_params;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(CustomDBExercise model, Number id) {
    // Called with the row id SQLite generated on insert; storing it as primaryKey lets later
    // update, delete and exists calls find the row.
    model.setPrimaryKey(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(CustomDBExercise model) {
    return model.getPrimaryKey();
  }

  @Override
  public final ModelSaver<CustomDBExercise> createSingleModelSaver() {
    // Chosen because primaryKey is AUTOINCREMENT; this saver is what routes a generated id back
    // into updateAutoIncrement.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "primaryKey";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this a no-op when the table is already there, so adding a column here
    // does not alter a table already on disk. isFavourite is an INTEGER column holding 0 or 1.
    return "CREATE TABLE IF NOT EXISTS `CustomDBExercise`(`id` INTEGER, `primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT, `remoteId` TEXT, `exercise_params` TEXT, `name` TEXT, `type` TEXT, `description` TEXT, `exercise_image_url` TEXT, `timestamp` INTEGER, `version` INTEGER, `imageTimestamp` INTEGER, `isFavourite` INTEGER, `logCount` INTEGER, `lastLogTimestamp` INTEGER)";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, CustomDBExercise model, int start) {
    // Binds the 13 non-key columns at slots start+1 through start+13. With start 0 this fills the
    // 13 placeholders of getInsertStatementQuery (id at 1, lastLogTimestamp at 13); with start 1
    // it fills slots 2 to 14 for bindToStatement.
    statement.bindLong(1 + start, model.getId());
    if (model.getRemoteId() != null) {
      statement.bindString(2 + start, model.getRemoteId());
    } else {
      // A null remoteId is written as an empty string rather than NULL, and loadFromCursor reads
      // it back with the same "" default, so a null never round-trips. The next three columns
      // follow the same rule.
      statement.bindString(2 + start, "");
    }
    if (model.getParams() != null) {
      statement.bindString(3 + start, model.getParams());
    } else {
      statement.bindString(3 + start, "");
    }
    if (model.getName() != null) {
      statement.bindString(4 + start, model.getName());
    } else {
      statement.bindString(4 + start, "");
    }
    if (model.getType() != null) {
      statement.bindString(5 + start, model.getType());
    } else {
      statement.bindString(5 + start, "");
    }
    // Unlike the four columns above, description and image URL stay NULL when the model value is
    // null.
    statement.bindStringOrNull(6 + start, model.getDescription());
    statement.bindStringOrNull(7 + start, model.getImgUrl());
    statement.bindLong(8 + start, model.getTimestamp());
    statement.bindLong(9 + start, model.getVersion());
    // bindNumberOrNull keeps a null imageTimestamp as SQL NULL instead of turning it into 0.
    statement.bindNumberOrNull(10 + start, model.getImageTimestamp());
    // Stored as 1 for true and 0 for false in the INTEGER column; loadFromCursor reads it back
    // with getBoolean.
    statement.bindLong(11 + start, model.isFavourite() ? 1L : 0L);
    statement.bindLong(12 + start, model.getLogCount());
    statement.bindLong(13 + start, model.getLastLogTimestamp());
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, CustomDBExercise model) {
    // Writes primaryKey first, then the same 13 non-key columns that bindToInsertValues writes;
    // the insert variant leaves the key out so SQLite generates it.
    contentValues.put("`primaryKey`", model.getPrimaryKey());
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, CustomDBExercise model) {
    values.put("`id`", model.getId());
    // Uses the same empty-string substitution as bindToInsertStatement, so ContentValues inserts
    // store the same values as statement inserts.
    values.put("`remoteId`", model.getRemoteId() != null ? model.getRemoteId() : "");
    values.put("`exercise_params`", model.getParams() != null ? model.getParams() : "");
    values.put("`name`", model.getName() != null ? model.getName() : "");
    values.put("`type`", model.getType() != null ? model.getType() : "");
    values.put("`description`", model.getDescription());
    values.put("`exercise_image_url`", model.getImgUrl());
    values.put("`timestamp`", model.getTimestamp());
    values.put("`version`", model.getVersion());
    values.put("`imageTimestamp`", model.getImageTimestamp());
    values.put("`isFavourite`", model.isFavourite() ? 1 : 0);
    values.put("`logCount`", model.getLogCount());
    values.put("`lastLogTimestamp`", model.getLastLogTimestamp());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, CustomDBExercise model) {
    // Slots 1 and 2 are `id` and `primaryKey` in getCompiledStatementQuery. The remaining values
    // shift by one, so slots 1 and 2 are bound again after the shifted insert binding.
    bindToInsertStatement(statement, model, 1);
    statement.bindLong(1, model.getId());
    statement.bindLong(2, model.getPrimaryKey());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, CustomDBExercise model) {
    // Slots 1 to 14 follow the SET list of getUpdateStatementQuery in order, primaryKey included,
    // with the same null-to-empty rules as the insert binding.
    statement.bindLong(1, model.getId());
    statement.bindLong(2, model.getPrimaryKey());
    if (model.getRemoteId() != null) {
      statement.bindString(3, model.getRemoteId());
    } else {
      statement.bindString(3, "");
    }
    if (model.getParams() != null) {
      statement.bindString(4, model.getParams());
    } else {
      statement.bindString(4, "");
    }
    if (model.getName() != null) {
      statement.bindString(5, model.getName());
    } else {
      statement.bindString(5, "");
    }
    if (model.getType() != null) {
      statement.bindString(6, model.getType());
    } else {
      statement.bindString(6, "");
    }
    statement.bindStringOrNull(7, model.getDescription());
    statement.bindStringOrNull(8, model.getImgUrl());
    statement.bindLong(9, model.getTimestamp());
    statement.bindLong(10, model.getVersion());
    statement.bindNumberOrNull(11, model.getImageTimestamp());
    statement.bindLong(12, model.isFavourite() ? 1L : 0L);
    statement.bindLong(13, model.getLogCount());
    statement.bindLong(14, model.getLastLogTimestamp());
    // Slot 15 is the WHERE `primaryKey`=? match. Slot 2 sets the key to this same value, so an
    // update never moves the row to a new key.
    statement.bindLong(15, model.getPrimaryKey());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, CustomDBExercise model) {
    statement.bindLong(1, model.getPrimaryKey());
  }

  @Override
  public final boolean exists(CustomDBExercise model, DatabaseWrapper wrapper) {
    // A key of zero or below counts as unsaved and returns false without touching the database;
    // otherwise a COUNT query on primaryKey decides. For example, key 0 gives false at once, and
    // key 7 gives true only if row 7 exists.
    return model.getPrimaryKey() > 0 && SQLite.selectCountOf()
    .from(CustomDBExercise.class).where(getPrimaryConditionClause(model)).hasData(wrapper); 
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(CustomDBExercise model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only primaryKey identifies a row here; id takes no part in the condition.
    clause.and(primaryKey.eq(model.getPrimaryKey()));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    // primaryKey is left out so SQLite assigns it; the 13 placeholders match bindToInsertStatement
    // with start 0.
    return "INSERT INTO `CustomDBExercise`(`id`,`remoteId`,`exercise_params`,`name`,`type`,`description`,`exercise_image_url`,`timestamp`,`version`,`imageTimestamp`,`isFavourite`,`logCount`,`lastLogTimestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Has 14 placeholders with primaryKey second, filled by bindToStatement, so an explicit key is
    // written instead of generated.
    return "INSERT INTO `CustomDBExercise`(`id`,`primaryKey`,`remoteId`,`exercise_params`,`name`,`type`,`description`,`exercise_image_url`,`timestamp`,`version`,`imageTimestamp`,`isFavourite`,`logCount`,`lastLogTimestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`CustomDBExercise`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `CustomDBExercise` SET `id`=?,`primaryKey`=?,`remoteId`=?,`exercise_params`=?,`name`=?,`type`=?,`description`=?,`exercise_image_url`=?,`timestamp`=?,`version`=?,`imageTimestamp`=?,`isFavourite`=?,`logCount`=?,`lastLogTimestamp`=? WHERE `primaryKey`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `CustomDBExercise` WHERE `primaryKey`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, CustomDBExercise model) {
    // Each getXOrDefault call falls back to the cursor's default when the column is missing or
    // NULL, so a partial projection still loads.
    model.setId(cursor.getLongOrDefault("id"));
    model.setPrimaryKey(cursor.getLongOrDefault("primaryKey"));
    model.setRemoteId(cursor.getStringOrDefault("remoteId", ""));
    model.setParams(cursor.getStringOrDefault("exercise_params", ""));
    model.setName(cursor.getStringOrDefault("name", ""));
    model.setType(cursor.getStringOrDefault("type", ""));
    model.setDescription(cursor.getStringOrDefault("description"));
    model.setImgUrl(cursor.getStringOrDefault("exercise_image_url"));
    model.setTimestamp(cursor.getLongOrDefault("timestamp"));
    model.setVersion(cursor.getIntOrDefault("version"));
    // The explicit null default leaves imageTimestamp null, rather than 0, when the column is
    // NULL.
    model.setImageTimestamp(cursor.getLongOrDefault("imageTimestamp", null));
    // isFavourite is read by index: an absent column (index -1) or a NULL value gives false, and
    // otherwise getBoolean turns the stored 1 or 0 into true or false.
    int index_isFavourite = cursor.getColumnIndex("isFavourite");
    if (index_isFavourite != -1 && !cursor.isNull(index_isFavourite)) {
      model.setFavourite(cursor.getBoolean(index_isFavourite));
    } else {
      model.setFavourite(false);
    }
    model.setLogCount(cursor.getIntOrDefault("logCount"));
    model.setLastLogTimestamp(cursor.getLongOrDefault("lastLogTimestamp"));
  }
}
