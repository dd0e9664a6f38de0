package com.tellalio.android.argus.check_ins.sql;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class CheckInsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Indexed by the version being upgraded from: the entry at index v moves the schema from v to
     * v+1, and index 0 is empty, so nothing runs for that step.
     */
    private static final DatabaseUpgradeHandler[] DATABASE_UPGRADE_HANDLERS = new DatabaseUpgradeHandler[6];
    static {
        DATABASE_UPGRADE_HANDLERS[0] = null;
        DATABASE_UPGRADE_HANDLERS[1] = new Version1To2DatabaseUpgradeHandler();
        DATABASE_UPGRADE_HANDLERS[2] = new Version2To3DatabaseUpgradeHandler();
        DATABASE_UPGRADE_HANDLERS[3] = new Version3To4DatabaseUpgradeHandler();
        DATABASE_UPGRADE_HANDLERS[4] = new Version4To5DatabaseUpgradeHandler();
        DATABASE_UPGRADE_HANDLERS[5] = new Version5To6DatabaseUpgradeHandler();
    }

    public static final Map<String, Class<?>> MAIN_PROPERTIES_TYPES_MAP = com.tellalio.android.argus.api.model.CheckIn.MAIN_PROPERTIES_TYPES_MAP;

    /**
     * Raising this needs a matching handler slot, since onUpgrade stops at the length of
     * DATABASE_UPGRADE_HANDLERS.
     */
    private final static int DATABASE_VERSION = 6;

    public  final static String TABLE_CHECK_INS = "check_ins";

    final static String DATABASE_NAME = "timeline.db";

    final static String COLUMN_TIMESTAMP_IN_DAYS = "__timestamp_in_days";

    final static String COLUMN_SUPPLEMENTARY_DATA = "__supplementary_data";

    final static String COLUMN_SUPPLEMENTARY_FIELD_NAMES = "__supplementary_field_names";

    final static String CREATE_CHECK_INS_TABLE;

    final static String[] CREATE_TABLE_CHECK_INS_INDEXES = new String[]{
            "CREATE INDEX IF NOT EXISTS index___timestamp_in_days ON " + TABLE_CHECK_INS + "(__timestamp_in_days)",
            "CREATE INDEX IF NOT EXISTS index_type ON " + TABLE_CHECK_INS + "(type)",
            "CREATE INDEX IF NOT EXISTS index_auto_tags ON " + TABLE_CHECK_INS + "(auto_tags)",
            "CREATE INDEX IF NOT EXISTS index_type___timestamp_in_days ON " + TABLE_CHECK_INS + "(type," + COLUMN_TIMESTAMP_IN_DAYS + ")",
            "CREATE INDEX IF NOT EXISTS index_groupRemoteId ON " + TABLE_CHECK_INS + "(groupRemoteId)",
    };

    /**
     * Constraint text appended after a column's SQL type in CREATE TABLE, matched by exact column
     * name; a name absent from the column map has no effect.
     */
    static final Map<String, String> DATABASE_PROPERTIES_TYPES_ADDITIONAL_FLAGS_MAP;
    static
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("remoteid", "NOT NULL PRIMARY KEY");
        map.put("deleted", "NOT NULL DEFAULT 0");
        DATABASE_PROPERTIES_TYPES_ADDITIONAL_FLAGS_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Every column of the table and its Java class; CheckInsCursor also uses it to pick each
     * column's converter and SQL type. Each class here must appear in CLASS_TO_SQL_TYPE, or
     * building CREATE_CHECK_INS_TABLE fails while the class is initialised.
     */
    static final Map<String, Class<?>> DATABASE_PROPERTIES_TYPES_MAP;
    static
    {
        // The model's properties are copied first, so the puts below add database-only columns or
        // replace a model entry of the same name.
        HashMap<String, Class<?>> map = new HashMap<String, Class<?>>(MAIN_PROPERTIES_TYPES_MAP);
        map.put("tags", String.class);
        map.put(COLUMN_TIMESTAMP_IN_DAYS, Long.class);
        map.put(COLUMN_SUPPLEMENTARY_DATA, byte[].class);
        map.put(COLUMN_SUPPLEMENTARY_FIELD_NAMES, String.class);
        map.put("auto_tags", String.class);

        DATABASE_PROPERTIES_TYPES_MAP = Collections.unmodifiableMap(map);
    }

    // SQL type codes: 1 = INTEGER, 2 = REAL, 3 = TEXT, 4 = BLOB
    public static final Map<Class<?>, Integer> CLASS_TO_SQL_TYPE;
    static
    {
        HashMap<Class<?>, Integer> map = new HashMap<Class<?>, Integer>
                ();
        map.put(String.class, 3);
        map.put(Boolean.class, 1);
        map.put(Byte.class, 1);
        map.put(Short.class, 1);
        map.put(Integer.class, 1);
        map.put(Long.class, 1);
        map.put(Float.class, 2);
        map.put(Double.class, 2);
        map.put(byte[].class, 4);

        CLASS_TO_SQL_TYPE = Collections.unmodifiableMap(map);
    }

    /**
     * Turns the codes from CLASS_TO_SQL_TYPE into the type names written into CREATE TABLE.
     */
    public static final Map<Integer, String> SQL_TYPE_TO_STRING;
    static
    {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        map.put(1, "INTEGER");
        map.put(2, "REAL");
        map.put(3, "TEXT");
        map.put(4, "BLOB");

        SQL_TYPE_TO_STRING = Collections.unmodifiableMap(map);
    }

    public CheckInsDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory)
    {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    public CheckInsDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler)
    {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Page size is set before the table exists because SQLite applies a page size change only
        // to an empty database, short of a VACUUM.
        if(database.isOpen())
        {
            database.execSQL("PRAGMA page_size=1024;");
            database.execSQL("PRAGMA cache_size=10000;");
            database.execSQL(CREATE_CHECK_INS_TABLE);

            for(int i = 0; i < CREATE_TABLE_CHECK_INS_INDEXES.length; ++i)
                database.execSQL(CREATE_TABLE_CHECK_INS_INDEXES[i]);
        }
    }

    public void onDestroy(SQLiteDatabase database)
    {
        if(database.isOpen())
        {
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECK_INS);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Runs each step from oldVersion up to newVersion, bounded by the handler table; upgrading
        // from 3 to 6 runs the handlers at indexes 3, 4 and 5, in that order.
        for(int currentVersion = oldVersion; currentVersion < newVersion && currentVersion < DATABASE_UPGRADE_HANDLERS.length; ++currentVersion)
            if(DATABASE_UPGRADE_HANDLERS[currentVersion] != null)
                DATABASE_UPGRADE_HANDLERS[currentVersion].upgradeDatabase(database);
    }

    @Override
    public void onOpen(SQLiteDatabase database)
    {
        super.onOpen(database);

        // Cache size is a per-connection setting in SQLite, so it is reapplied on every writable
        // open.
        if(!database.isReadOnly())
        {
            database.execSQL("PRAGMA page_size=1024;");
            database.execSQL("PRAGMA cache_size=10000;");
        }
    }

    /**
     * Placed after the maps it reads, since Java runs static initializers in source order; moved
     * earlier, CLASS_TO_SQL_TYPE and SQL_TYPE_TO_STRING would still be null here.
     */
    static
    {
        // Orders columns by SQL type code, then by name; a class missing from CLASS_TO_SQL_TYPE
        // makes the unboxing below throw. Keys are unique, so no two entries compare equal and the
        // set drops none.
        SortedSet<Map.Entry<String, Class<?>>> sortedByFlagsFields = new TreeSet<Map.Entry<String, Class<?>>>(new Comparator<Map.Entry<String, Class<?>>>() {
            @Override
            public int compare(Map.Entry<String, Class<?>> objectObjectEntry, Map.Entry<String, Class<?>> objectObjectEntry2)
            {
                final int sqlTypeValue1 = CheckInsDatabaseHelper.CLASS_TO_SQL_TYPE.get(objectObjectEntry.getValue());
                final int sqlTypeValue2 = CheckInsDatabaseHelper.CLASS_TO_SQL_TYPE.get(objectObjectEntry2.getValue());

                if(sqlTypeValue1 == sqlTypeValue2)
                    return objectObjectEntry.getKey().compareTo(objectObjectEntry2.getKey());

                return sqlTypeValue1 - sqlTypeValue2;
            }
        });

        sortedByFlagsFields.addAll(DATABASE_PROPERTIES_TYPES_MAP.entrySet());

        StringBuilder createCheckInsTableSQL = new StringBuilder();
        createCheckInsTableSQL.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_CHECK_INS).append('(');

        boolean firstField = true;
        // Joins entries as name, SQL type and optional flags, separated by commas; for example,
        // the TEXT columns auto_tags and tags share a type code, so auto_tags comes first by name.
        for(Map.Entry<String, Class<?>> entry : sortedByFlagsFields)
        {
            if(!firstField)
                createCheckInsTableSQL.append(", ");
            else
                firstField = false;

            String fieldSQLTypeString = SQL_TYPE_TO_STRING.get(CLASS_TO_SQL_TYPE.get(entry.getValue()));
            createCheckInsTableSQL.append(entry.getKey()).append(' ').append(fieldSQLTypeString);

            String flags = DATABASE_PROPERTIES_TYPES_ADDITIONAL_FLAGS_MAP.get(entry.getKey());
            if(flags != null)
                createCheckInsTableSQL.append(' ').append(flags);
        }

        createCheckInsTableSQL.append(')');
        CREATE_CHECK_INS_TABLE = createCheckInsTableSQL.toString();
    }
}
