/*
 * Wraps an Android database cursor over check-in rows and serves them as CheckIn objects by
 * position. It builds per-column type metadata on the first read and reuses one CheckIn while the
 * same position is asked for again. The same instance also acts as the database change listener.
 * It forwards added, changed and removed check-ins to whichever observer is set, but only until
 * the cursor is closed. The row count is fixed when the cursor is constructed.
 */
package com.tellalio.android.argus.check_ins.sql;

import android.database.Cursor;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.db.ObjectCursor;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.converters.ValueConverter;

import java.util.List;

public class CheckInsCursor implements com.tellalio.android.argus.check_ins.CheckInsCursor, ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> {
    private static final String LOG_TAG = "CheckInsCursor";

    private Cursor mCursor;

    /**
     * Observer told of database changes; set by the caller and cleared by close.
     */
    private ObjectCursor.ObjectCursorDataObserver<ICheckIn, ICheckIn> mDataObserver;

    /**
     * Row count read once in the constructor; later database changes do not alter it and only
     * reach the observer.
     */
    private int mCursorSize;

    private ValueConverter<?>[] mColumnsValueConverters;

    /**
     * Last CheckIn built, tied to the cursor's current position, so a repeated request for that
     * position returns the same instance.
     */
    private CheckIn mTemporaryCheckIn;

    private String[] mColumnNames;

    private int[] mColumnSQLTypes;

    CheckInsCursor(final Cursor cursor)
    {
        mCursor = cursor;
        mCursorSize = cursor.getCount();

        // Positions on the first row when there are any, so a first request for position 0 finds
        // the cursor already there; this is why getObjectAtPosition also checks for a missing
        // cached CheckIn.
        if(mCursorSize > 0)
            mCursor.moveToFirst();
    }

    @Override
    public CheckIn getObjectAtPosition(int i)
    {
        if(isClosed())
            return null;

        // Column names, SQL type codes and converters are filled once per cursor on the first read
        // and shared by every CheckIn built afterwards.
        if(mColumnsValueConverters == null)
        {
            int columnsCount = mCursor.getColumnCount();
            mColumnsValueConverters = new ValueConverter<?>[columnsCount];
            mColumnNames = new String[columnsCount];
            mColumnSQLTypes = new int[columnsCount];

            for(int columnIndex = 0; columnIndex < columnsCount; ++columnIndex)
            {
                mColumnNames[columnIndex] = mCursor.getColumnName(columnIndex);
                Class<?> clazz = CheckInsDatabaseHelper.DATABASE_PROPERTIES_TYPES_MAP.get(mColumnNames[columnIndex]);

                if(clazz != null)
                {
                    Integer sqlType = CheckInsDatabaseHelper.CLASS_TO_SQL_TYPE.get(clazz);
                    Asserts.assertTrue("Could not find sql type for column \"" + mColumnNames[columnIndex] + "\" with type \"" + clazz +"\"!", sqlType != null);

                    mColumnSQLTypes[columnIndex] = sqlType;
                    mColumnsValueConverters[columnIndex] = ValueConverter.valueConverterForType(clazz);
                }
                else
                {
                    // A column not in DATABASE_PROPERTIES_TYPES_MAP keeps a null converter and a
                    // type code of 0 and is only logged.
                    Log.d(LOG_TAG, "Unknown type of column \"" + mColumnNames[columnIndex] + "\"! Skipping...");
                }
            }
        }

        // Checked after the metadata is built; with 3 rows, positions 0 to 2 are served and
        // position 3 throws.
        if(i >= mCursorSize)
            throw new IndexOutOfBoundsException("Requested position " + i +" out of cursor bounds equal " + mCursorSize + "!");

        // Builds a new CheckIn only on a position change; asking for 1 and then 1 again returns
        // one instance, and asking for 2 then replaces it.
        if(mCursor.getPosition() != i || mTemporaryCheckIn == null)
        {
            mCursor.moveToPosition(i);
            mTemporaryCheckIn = new CheckIn(mCursor, mColumnNames, mColumnSQLTypes, mColumnsValueConverters);
        }

        return mTemporaryCheckIn;
    }

    @Override
    public int getCount()
    {
        return mCursorSize;
    }

    @Override
    public boolean isClosed()
    {
        return mCursor.isClosed();
    }

    @Override
    public void close()
    {
        // Clearing the observer before closing stops later change notifications; a second close
        // does nothing.
        if(!mCursor.isClosed())
        {
            mDataObserver = null;
            mCursor.close();
        }
    }

    @Override
    public ObjectCursor.ObjectCursorDataObserver<ICheckIn, ICheckIn> getObjectCursorDataObserver()
    {
        return mDataObserver;
    }

    @Override
    public void setObjectCursorDataObserver(ObjectCursor.ObjectCursorDataObserver<ICheckIn, ICheckIn> objectCursorDataObserver)
    {
        mDataObserver = objectCursorDataObserver;
    }

    @Override
    public void onObjectsAdded(List<ICheckIn> objects)
    {
        // Notifies only while an observer is set and the cursor is open; anything the observer
        // throws is logged and swallowed, so it never reaches the database that called this
        // listener.
        try
        {
            if(mDataObserver != null && !isClosed())
                mDataObserver.onDataAdded(this, objects);
        }
        catch (Throwable e)
        {
            Log.e(LOG_TAG, "Could not inform data observer!", e);
        }
    }

    @Override
    public void onObjectsChanged(List<ICheckIn> objects)
    {
        try
        {
            if(mDataObserver != null && !isClosed())
                mDataObserver.onDataChanged(this, objects);
        }
        catch (Throwable e)
        {
            Log.e(LOG_TAG, "Could not inform data observer!", e);
        }
    }

    @Override
    public void onObjectsRemoved(List<ICheckIn> objects)
    {
        try
        {
            if(mDataObserver != null && !isClosed())
                mDataObserver.onDataRemoved(this, objects);
        }
        catch (Throwable e)
        {
            Log.e(LOG_TAG, "Could not inform data observer!", e);
        }
    }

    @Override
    public ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> getObjectDatabaseChangeListener()
    {
        // The cursor itself is the listener to register with the object database.
        return this;
    }
}
