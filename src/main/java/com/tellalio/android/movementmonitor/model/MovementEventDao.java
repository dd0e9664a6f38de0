/*
 * Maps MovementEvent to the MOVEMENT_EVENT table for greenDAO. Properties gives each column its
 * position, createTable and dropTable manage the table, bindValues writes an entity into a
 * statement, and readEntity builds or refills an entity from a cursor row. The table has no
 * primary key and the key type is Void, so readKey, getKey and updateKeyAfterInsert return null
 * and hasKey returns false for every entity.
 */
package com.tellalio.android.movementmonitor.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MOVEMENT_EVENT".
*/
public class MovementEventDao extends AbstractDao<MovementEvent, Void> {

    public static final String TABLENAME = "MOVEMENT_EVENT";
    private final MovementEvent.EventConverter eventConverter = new MovementEvent.EventConverter();

    /**
     * Properties of entity MovementEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column's position. readEntity reads the column at
         * offset plus that number, and bindValues binds it at that number plus one.
         */
        public final static Property Timestamp = new Property(0, long.class, "timestamp", false, "TIMESTAMP");
        /**
         * Declared as Integer because the column holds the converter's output, not the enum
         * itself.
         */
        public final static Property Event = new Property(1, Integer.class, "event", false, "EVENT");
    }


    public MovementEventDao(DaoConfig config) {
        super(config);
    }
    
    public MovementEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists succeeds and leaves it as it
        // is; with false, the statement fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MOVEMENT_EVENT\" (" +
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 0: timestamp
                "\"EVENT\" INTEGER);"); // 1: event
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOVEMENT_EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MovementEvent entity) {
        // Clearing first matters because a null event skips its bind. Without the clear, a reused
        // statement would keep the previous entity's event bound instead of leaving NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTimestamp());
 
        MovementEvent.Event event = entity.getEvent();
        if (event != null) {
            stmt.bindLong(2, eventConverter.convertToDatabaseValue(event));
        }
    }

    /**
     * Same binding as above, for a raw SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MovementEvent entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTimestamp());

        MovementEvent.Event event = entity.getEvent();
        if (event != null) {
            stmt.bindLong(2, eventConverter.convertToDatabaseValue(event));
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public MovementEvent readEntity(Cursor cursor, int offset) {
        MovementEvent entity = new MovementEvent(
            cursor.getLong(offset + 0), // timestamp
            cursor.isNull(offset + 1) ? null : eventConverter.convertToEntityProperty(cursor.getInt(offset + 1)) // event
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MovementEvent entity, int offset) {
        entity.setTimestamp(cursor.getLong(offset + 0));
        // Refills an existing instance with the same column positions and the same NULL handling
        // as above.
        entity.setEvent(cursor.isNull(offset + 1) ? null : eventConverter.convertToEntityProperty(cursor.getInt(offset + 1)));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(MovementEvent entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(MovementEvent entity) {
        return null;
    }

    @Override
    public boolean hasKey(MovementEvent entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
