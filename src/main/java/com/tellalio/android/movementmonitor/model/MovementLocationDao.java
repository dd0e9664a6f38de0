/*
 * Maps MovementLocation to the MOVEMENT_LOCATION table for greenDAO. The column order is fixed by
 * Properties, and createTable, bindValues and both readEntity methods must all follow it. All four
 * columns are NOT NULL and match primitive fields, so every bind writes every column and no reader
 * needs a null check. There is no primary key: readKey, getKey and updateKeyAfterInsert return
 * null and hasKey returns false, so an entity carries no row identity.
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
 * DAO for table "MOVEMENT_LOCATION".
 */
public class MovementLocationDao extends AbstractDao<MovementLocation, Void> {

    public static final String TABLENAME = "MOVEMENT_LOCATION";

    /**
     * Properties of entity MovementLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Positions 0 to 3 set the column order. Bind indices are one higher; for example,
         * Latitude is position 2, bound at index 3 and read at offset + 2.
         */
        public final static Property Timestamp = new Property(0, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Longitude = new Property(1, double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(2, double.class, "latitude", false, "LATITUDE");
        public final static Property Accuracy = new Property(3, double.class, "accuracy", false, "ACCURACY");
    }


    public MovementLocationDao(DaoConfig config) {
        super(config);
    }

    public MovementLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NOT NULL on every column matches the primitive long and double fields, which can never
        // be null.
        db.execSQL("CREATE TABLE " + constraint + "\"MOVEMENT_LOCATION\" (" +
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 0: timestamp
                "\"LONGITUDE\" REAL NOT NULL ," + // 1: longitude
                "\"LATITUDE\" REAL NOT NULL ," + // 2: latitude
                "\"ACCURACY\" REAL NOT NULL );"); // 3: accuracy
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOVEMENT_LOCATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MovementLocation entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTimestamp());
        // Longitude comes before latitude here, in createTable and in the constructor call in
        // readEntity. Changing the order in only one place stores or reads the two coordinates
        // swapped.
        stmt.bindDouble(2, entity.getLongitude());
        stmt.bindDouble(3, entity.getLatitude());
        stmt.bindDouble(4, entity.getAccuracy());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MovementLocation entity) {
        // Same binding as above, for a raw SQLiteStatement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTimestamp());
        stmt.bindDouble(2, entity.getLongitude());
        stmt.bindDouble(3, entity.getLatitude());
        stmt.bindDouble(4, entity.getAccuracy());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public MovementLocation readEntity(Cursor cursor, int offset) {
        // The arguments follow column order, so the constructor must take timestamp, longitude,
        // latitude and accuracy in that order.
        MovementLocation entity = new MovementLocation(
                cursor.getLong(offset + 0), // timestamp
                cursor.getDouble(offset + 1), // longitude
                cursor.getDouble(offset + 2), // latitude
                cursor.getDouble(offset + 3) // accuracy
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MovementLocation entity, int offset) {
        // Refills an existing instance instead of allocating one, using the same positions as the
        // constructor call above.
        entity.setTimestamp(cursor.getLong(offset + 0));
        entity.setLongitude(cursor.getDouble(offset + 1));
        entity.setLatitude(cursor.getDouble(offset + 2));
        entity.setAccuracy(cursor.getDouble(offset + 3));
    }

    @Override
    protected final Void updateKeyAfterInsert(MovementLocation entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(MovementLocation entity) {
        return null;
    }

    @Override
    public boolean hasKey(MovementLocation entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
