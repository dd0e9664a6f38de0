/*
 * Maps MovementSteps to the MOVEMENT_STEPS table for greenDAO. Each row holds a timestamp, a start
 * and end time, and a step count, in the column order that Properties fixes. createTable,
 * bindValues and both readEntity methods must keep that order. All columns are NOT NULL
 * primitives. There is no primary key: readKey, getKey and updateKeyAfterInsert return null and
 * hasKey returns false, so rows carry no identity that could be used for keyed operations.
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
 * DAO for table "MOVEMENT_STEPS".
 */
public class MovementStepsDao extends AbstractDao<MovementSteps, Void> {

    public static final String TABLENAME = "MOVEMENT_STEPS";

    /**
     * Properties of entity MovementSteps.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Positions 0 to 3 set the column order, and bind indices are one higher; for example, END
         * is position 2, bound at index 3 and read at offset + 2.
         */
        public final static Property Timestamp = new Property(0, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Start = new Property(1, long.class, "start", false, "START");
        public final static Property End = new Property(2, long.class, "end", false, "END");
        /**
         * The steps field is an int. bindLong widens it when writing, and readEntity reads it back
         * with getInt.
         */
        public final static Property Steps = new Property(3, int.class, "steps", false, "STEPS");
    }


    public MovementStepsDao(DaoConfig config) {
        super(config);
    }

    public MovementStepsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIMESTAMP, START and END are all stored as SQLite INTEGER from Java longs, so all three
        // are kept at full precision.
        db.execSQL("CREATE TABLE " + constraint + "\"MOVEMENT_STEPS\" (" +
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 0: timestamp
                "\"START\" INTEGER NOT NULL ," + // 1: start
                "\"END\" INTEGER NOT NULL ," + // 2: end
                "\"STEPS\" INTEGER NOT NULL );"); // 3: steps
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOVEMENT_STEPS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MovementSteps entity) {
        // Clearing drops the previous entity's values before all four are bound again.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTimestamp());
        stmt.bindLong(2, entity.getStart());
        stmt.bindLong(3, entity.getEnd());
        stmt.bindLong(4, entity.getSteps());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MovementSteps entity) {
        // Same binding as above, for a raw SQLiteStatement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTimestamp());
        stmt.bindLong(2, entity.getStart());
        stmt.bindLong(3, entity.getEnd());
        stmt.bindLong(4, entity.getSteps());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public MovementSteps readEntity(Cursor cursor, int offset) {
        // The arguments follow column order, so the constructor must take timestamp, start, end
        // and steps in that order. Swapping start and end here or in bindValues would silently
        // invert the interval.
        MovementSteps entity = new MovementSteps(
                cursor.getLong(offset + 0), // timestamp
                cursor.getLong(offset + 1), // start
                cursor.getLong(offset + 2), // end
                cursor.getInt(offset + 3) // steps
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MovementSteps entity, int offset) {
        // Refills an existing instance instead of allocating one, using the same positions as the
        // constructor call above.
        entity.setTimestamp(cursor.getLong(offset + 0));
        entity.setStart(cursor.getLong(offset + 1));
        entity.setEnd(cursor.getLong(offset + 2));
        entity.setSteps(cursor.getInt(offset + 3));
    }

    @Override
    protected final Void updateKeyAfterInsert(MovementSteps entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(MovementSteps entity) {
        return null;
    }

    @Override
    public boolean hasKey(MovementSteps entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
