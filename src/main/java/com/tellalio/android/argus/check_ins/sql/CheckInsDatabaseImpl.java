/*
 * Persists check-ins in the SQLite table check_ins and reads them back as cursors, using one
 * lazily created helper shared by every instance. Writes turn each ICheckIn into ContentValues
 * through extractContentValues and apply one insert, put, update or delete strategy to the whole
 * batch inside a single transaction. Reads assemble WHERE clauses from type, subtype, tag,
 * timestamp-range and property filters and wrap the rows in CheckInsCursor, mostly ordered newest
 * day first. Secondary values are stored as a serialized blob plus an ampersand-delimited list of
 * URL-encoded field names, which the tag and timeline queries probe with LIKE patterns. Rows with
 * deleted = 1 are hidden by most read filters and purged when an instance is built.
 */
package com.tellalio.android.argus.check_ins.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.ActivityPriority;
import com.tellalio.android.argus.check_ins.CheckInsDatabase;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.check_ins.timeline.TimelineCursor;
import com.tellalio.android.argus.db.Statistic;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.reports.App;
import com.tellalio.android.argus.reports.AvailableCheckInsRetriever;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.SerializationUtils;
import com.tellalio.android.argus.utils.converters.ValueConverter;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Building an instance runs onInit, so each construction opens the writable database, reruns the
 * helper's onCreate and purges rows flagged deleted = 1; the instance itself holds only the four
 * stateless write strategies.
 */
public class CheckInsDatabaseImpl implements CheckInsDatabase {

    private static final String LOG_TAG = "SQLCheckInsDatabase";

    /**
     * Translates each StatisticMethod into the SQLite aggregate keyword that queryStatistics
     * splices in front of the column text, e.g. AVERAGE becomes AVG(...); the map is unmodifiable
     * after class loading.
     */
    private static final Map<StatisticMethod, String> STAT_METHODS = createStatisticsMethods();

    /**
     * Projection for every row query: all column names taken from the helper's type map, in that
     * map's iteration order, so CheckInsCursor always receives every known column.
     */
    static final String[] QUERY_COLUMNS;

    /**
     * Yields one row per day that has non-deleted rows, newest day first, with the hexagon count
     * in column 0. Worked day: two drinks of one subtype, one food and one non-live activity with
     * duration, distance and a path field: the distinct keys are the subtype plus two remote ids,
     * so 3+1=4; the activity adds MAX(MIN(1+1+1-1,2),0)=2; no photos field adds 0; total 6. The
     * names probed with LIKE are URL-encoded with % escaped by # so they match the stored "&name&"
     * form.
     */
    private static final String QUERY_HEXAGONS_SECTIONS_METADATA;

    /**
     * Counts rows per type and subtype newer than the bound timestamp passed as the single
     * argument, most frequent group first and, for equal counts, the later timestamp first.
     */
    private static final String QUERY_FOR_PRIORITIES;

    /**
     * Sort used by every row query: day bucket descending, then exact timestamp descending inside
     * a day. The timeline section arrays are also built newest day first, which keeps the i-th
     * section aligned with the i-th group of rows.
     */
    static final String DEFAULT_ORDER = "__timestamp_in_days DESC, timestamp DESC";

    static {
        final Set<String> keySet = CheckInsDatabaseHelper.DATABASE_PROPERTIES_TYPES_MAP.keySet();
        QUERY_COLUMNS = new String[keySet.size()];
        keySet.toArray(QUERY_COLUMNS);

        // Number of hexagons per day section: one per distinct drink subtype or other check in, plus one,
        // plus the extra hexagons of activities (between 0 and 2) and of check ins with photos.
        //@formatter:off
        QUERY_HEXAGONS_SECTIONS_METADATA = "SELECT " +

                "COUNT(DISTINCT(CASE type WHEN \"drink\" THEN subtype ELSE remoteid END))+1+" +

                "SUM(" +
                    "CASE type " +
                    "WHEN \"activity\" " +
                    "THEN " +
                        "MAX(" +
                            "MIN(" +
                                "(duration IS NOT NULL OR activeDuration IS NOT NULL)+" +
                                "(distance IS NOT NULL)+" +
                                "(steps IS NOT NULL)+" +
                                "(calories IS NOT NULL)+" +
                                "(CASE WHEN __supplementary_field_names IS NOT NULL THEN " +
                                        "(CASE WHEN (live IS NULL OR live != 1) THEN " +
                                                "(__supplementary_field_names LIKE '%&" + queryEncodeWithWildCharEscape(CheckInFragmentedPropertiesService.Companion.createFragmentedProperty("path"), '#') + "&%' ESCAPE '#')+" +
                                                "(__supplementary_field_names LIKE '%&" + queryEncodeWithWildCharEscape("averageSpeed", '#') + "&%' ESCAPE '#') " +
                                        "ELSE " +
                                            "(__supplementary_field_names LIKE '%&" + queryEncodeWithWildCharEscape("currentSpeed", '#') + "&%' ESCAPE '#') " +
                                        "END) " +
                                    "ELSE 0 " + //no extras
                                    "END)-1,2)" +
                        ",0) " +
                    "ELSE 0 " + //we don't add anything
                    "END " +

                    "+((CASE type " +
                        "WHEN \"status\" " +
                        "THEN (note IS NOT NULL) " +
                        "ELSE (type IS NOT \"food\" AND " +
                                    "type IS NOT \"photo\" AND " +
                                    "type IS NOT \"drink\") " +
                        "END) " +
                        "AND __supplementary_field_names IS NOT NULL " +
                        "AND __supplementary_field_names LIKE '%&" + queryEncodeWithWildCharEscape("photos", '#') + "&%' ESCAPE '#'" +
                    ")) as c, " +
                    "__timestamp_in_days " +

                "FROM check_ins " +
                "WHERE deleted = 0 " +
                "GROUP BY __timestamp_in_days " +
                "ORDER BY __timestamp_in_days DESC";
        //@formatter:on
        Log.v(LOG_TAG, "Query " + QUERY_HEXAGONS_SECTIONS_METADATA);

        //@formatter:off
        QUERY_FOR_PRIORITIES = "SELECT COUNT(remoteid) AS p, type,subtype,timestamp " +
                               "FROM (" +
                                    "SELECT remoteid,timestamp,type,subtype " +
                                    "FROM check_ins " +
                                    "WHERE timestamp > ?" +
                               ") " +
                               "GROUP BY type,subtype " +
                               "ORDER BY p DESC, timestamp DESC";
        //@formatter:on
    }

    /**
     * Stateless write strategies; each public write method differs only in which of them it hands
     * to execute.
     */
    private SQLOperation insertSQLOperation = new InsertSQLOperation();

    private SQLOperation putSQLOperation = new PutSQLOperation();

    private SQLOperation updateSQLOperation = new UpdateSQLOperation();

    private SQLOperation deleteSQLOperation = new DeleteSQLOperation();

    public CheckInsDatabaseImpl() {
        super();

        onInit();
    }

    /**
     * Calls the helper's onCreate directly on every construction, then physically removes the
     * soft-deleted rows; until that delete runs, such rows stay in the table and are excluded only
     * by the deleted = 0 conditions of the queries below. Any failure, including opening the
     * database, is logged and swallowed, so the constructor never throws from here.
     */
    private void onInit() {
        try {
            CheckInsDatabaseHelper dbHelper = DbHelper.get();
            final SQLiteDatabase database = dbHelper.getWritableDatabase();
            dbHelper.onCreate(database);

            //delete deleted check ins
            database.delete("check_ins", "deleted = 1", null);
        } catch (final Throwable t) {
            Log.e(LOG_TAG, "Exception while initializing check ins content provider!", t);
        }
    }

    private static final Map<StatisticMethod, String> createStatisticsMethods() {
        Map<StatisticMethod, String> result = new HashMap<StatisticMethod, String>();

        result.put(StatisticMethod.AVERAGE, "AVG");
        result.put(StatisticMethod.MAX, "MAX");
        result.put(StatisticMethod.MIN, "MIN");
        result.put(StatisticMethod.SUM, "SUM");
        result.put(StatisticMethod.COUNT, "COUNT");


        return Collections.unmodifiableMap(result);
    }

    /**
     * URL-encodes the name, then puts the escape sign before every % so a LIKE ... ESCAPE clause
     * matches the percent escapes literally instead of as wildcards. Example with '#': "a/b"
     * encodes to "a%2Fb" and becomes "a#%2Fb"; plain names such as "photos" pass through
     * unchanged. An encoding failure is logged and null is returned.
     */
    private static String queryEncodeWithWildCharEscape(final String param, final char escapeSign) {
        String result = null;

        try {
            result = URLEncoder.encode(param, "UTF-8")
                          .replace("%", escapeSign + "%");
        } catch (final Throwable t) {
            Log.e(LOG_TAG, "Could not encode param!", t);
        }

        return result;
    }

    public static void exportDatabaseToSDCard(final Context context) throws IOException {
        final CheckInsDatabaseToSdCardExporter exporter = new CheckInsDatabaseToSdCardExporter();

        exporter.export();
    }

    /**
     * Packs a set into one column value: each element URL-encoded and wrapped by the delimiter,
     * e.g. {"x y","z"} becomes "&x+y&z&" (element order follows the set's iteration). Encoding
     * turns a literal & into %26, so the delimiter only ever separates elements, and the outer
     * delimiters let LIKE '%&name&%' match whole names. Null or empty input gives "", and an
     * element that fails to encode is skipped with a warning.
     */
    final static String joinStringSetIntoSingleEntity(final Set<String> stringSet) {
        final StringBuilder sb = new StringBuilder();

        if ((stringSet != null) && !stringSet.isEmpty()) {
            final String escape = "&"; //WARNING must be a single sign!
            // Only the first character of escape is written, and the readers split on it as a
            // one-character regex class, which is why the delimiter has to be a single sign.
            sb.append(escape.charAt(0));
            for (final String string : stringSet) {
                try {
                    sb.append(URLEncoder.encode(string, "UTF-8"))
                       .append(escape.charAt(0));
                } catch (final Throwable t) {
                    Log.w(LOG_TAG, "Could not encode string \"" + string + "\"!", t);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Reverses joinStringSetIntoSingleEntity: "&x+y&z&" is trimmed to "x+y&z", split into "x+y"
     * and "z" and decoded to {"x y","z"}. Input that is null, lacks either outer delimiter or is
     * just "&" yields an empty set; "&&" yields a set holding one empty string. Duplicates
     * collapse, undecodable pieces are skipped with a warning, and the returned set is read-only.
     */
    final static Set<String> splitSingleEntityIntoStringSet(final String string) {
        final Set<String> result;
        final String escape = "&"; //WARNING must be a single sign!

        if ((string != null) && string.startsWith(escape) && string.endsWith(escape) && (string.length() > 1)) {
            final Set<String> resultSet = new HashSet<String>();
            // Wrapping the delimiter in square brackets makes split treat it as a literal
            // character rather than regex syntax.
            final String[] strings = string.substring(1, string.length() - 1).split("[" + escape + "]");

            for (int i = 0; i < strings.length; ++i) {
                try {
                    resultSet.add(URLDecoder.decode(strings[i], "UTF-8"));
                } catch (final Throwable t) {
                    Log.w(LOG_TAG, "Could not decode string \"" + strings[i] + "\"!", t);
                }
            }

            result = Collections.unmodifiableSet(resultSet);
        } else {
            result = Collections.emptySet();
        }

        return result;
    }

    /**
     * List counterpart of joinStringSetIntoSingleEntity that keeps order and duplicates:
     * ["run","run","a b"] becomes "&run&run&a+b&". This is the format stored in the tags and
     * auto_tags columns and rebuilt per tag by appendTagsQuery.
     */
    final static String joinStringListIntoSingleEntity(final List<String> stringList) {
        final StringBuilder sb = new StringBuilder();

        if ((stringList != null) && !stringList.isEmpty()) {
            final String escape = "&"; //WARNING must be a single sign!
            sb.append(escape.charAt(0));
            for (final String string : stringList) {
                try {
                    sb.append(URLEncoder.encode(string, "UTF-8"))
                       .append(escape.charAt(0));
                } catch (final Throwable t) {
                    Log.w(LOG_TAG, "Could not encode string \"" + string + "\"!", t);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Reverses joinStringListIntoSingleEntity, keeping order and duplicates; the same
     * outer-delimiter rules as the set version decide between parsing and an empty list. A piece
     * that fails to decode stays in its encoded form at its position. String.split drops trailing
     * empty pieces, so "&a&&" gives ["a"]. The result is a fixed-size list backed by the array.
     */
    final static List<String> splitSingleEntityIntoStringList(final String string) {
        final List<String> result;
        final String escape = "&"; //WARNING must be a single sign!

        if ((string != null) && string.startsWith(escape) && string.endsWith(escape) && (string.length() > 1)) {
            final String[] strings = string.substring(1, string.length() - 1).split("[" + escape + "]");

            for (int i = 0; i < strings.length; ++i) {
                try {
                    strings[i] = URLDecoder.decode(strings[i], "UTF-8");
                } catch (final Throwable t) {
                    Log.w(LOG_TAG, "Could not decode string \"" + strings[i] + "\"!", t);
                }
            }

            result = Arrays.asList(strings);
        } else {
            result = Collections.emptyList();
        }

        return result;
    }

    /**
     * Builds the row for one check-in. CheckIn objects convert themselves; any other ICheckIn is
     * mapped key by key from its primary values, with tag lists flattened and secondary values
     * packed into the two supplementary columns. For both kinds, user_id is taken from the default
     * session and __timestamp_in_days from countTimestampInDays only when the values do not
     * already hold them. Conversion errors are logged per key and that column is left out, so the
     * row can be partial.
     */
    static ContentValues extractContentValues(final ICheckIn iCheckIn) {
        final ContentValues result;

        if (iCheckIn instanceof CheckIn) {
            result = ((CheckIn)iCheckIn).toContentValues();
        } else {
            final Map<String, Object> primaryValues = iCheckIn.getPrimaryValues();
            final Map<String, Object> secondaryValues = iCheckIn.getSecondaryValues();

            result = new ContentValues();

            //add primary properties
            for (final String key : primaryValues.keySet()) {
                final Class<?> classOfProperty = CheckInsDatabaseHelper.DATABASE_PROPERTIES_TYPES_MAP.get(key);

                // Every primary key must be a column of the schema type map; the class found there
                // also chooses the ValueConverter used in the general branch below.
                Asserts.assertTrue("Sanity check of columns names failed for key: \"" + key + "\"", classOfProperty != null);

                // Tags are stored as one "&tag&tag&" string so appendTagsQuery can match single
                // tags with LIKE; a value that is not a list of strings is logged and the column
                // left unset.
                if ("tags".equals(key)) {
                    try {
                        final List<String> tags = (List<String>)primaryValues.get("tags");
                        final String tagsAsSingleString = CheckInsDatabaseImpl.joinStringListIntoSingleEntity(tags);
                        ValueConverter.valueConverterForType(String.class).setIntoContentValues(result, key, tagsAsSingleString);
                    } catch (final Throwable t) {
                        Log.w(LOG_TAG, "Could not join tags list into single property!");
                    }
                } else if ("auto_tags".equals(key)) {
                    try {
                        final List<String> autoTags = (List<String>)primaryValues.get("auto_tags");
                        final String autoTagsAsSingleString = CheckInsDatabaseImpl.joinStringListIntoSingleEntity(autoTags);
                        ValueConverter.valueConverterForType(String.class).setIntoContentValues(result,
                                                                                                key,
                                                                                                autoTagsAsSingleString);
                    } catch (final Throwable t) {
                        Log.w(LOG_TAG, "Could not join auto tags list into single property!");
                    }
                } else if ("__supplementary_data".equals(key)) {
                    Log.w(LOG_TAG, "Primary values did contain \"__supplementary_data\" key!");
                } else if ("__supplementary_field_names".equals(key)) {
                    Log.w(LOG_TAG, "Primary values did contain \"__supplementary_field_names\" key!");
                } else {
                    try {
                        ValueConverter.valueConverterForType(classOfProperty).setIntoContentValues(result,
                                                                                                   key,
                                                                                                   primaryValues.get(key));
                    } catch (final Throwable t) {
                        Log.e(LOG_TAG, "Could not perform insert into content values!", t);
                    }
                }
            }

            //add secondary properties
            if (secondaryValues.size() > 0) {
                // Null entries are dropped first so the names column lists exactly the keys
                // present in the serialized map. If every value is null, an empty map is
                // serialized and the names column becomes "", which no LIKE '%&name&%' test
                // matches. If serialization throws, neither column is set, because it runs before
                // either put.
                try {
                    final Map<String, Object> secondaryValuesMap = new HashMap<String, Object>(secondaryValues.size());
                    for (final String key : secondaryValues.keySet()) {
                        final Object value = secondaryValues.get(key);

                        if (value != null) {
                            secondaryValuesMap.put(key, value);
                        }
                    }

                    result.put("__supplementary_data", SerializationUtils.serialize((java.io.Serializable) secondaryValuesMap));
                    result.put("__supplementary_field_names", CheckInsDatabaseImpl.joinStringSetIntoSingleEntity(secondaryValuesMap.keySet()));
                } catch (final Throwable t) {
                    Log.e(LOG_TAG, "Could not serialize secondary data!", t);
                }
            } else {
                // Both columns are written as explicit NULLs so an update through these values
                // also clears supplementary data left from an earlier state of the row.
                result.putNull("__supplementary_data");
                result.putNull("__supplementary_field_names");
            }
        }

        try {
            // Falls back to the user of the default session; with no session the column stays
            // unset, and a failure while reading it is only logged.
            if (!result.containsKey("user_id")) {
                final Session defaultSession = SessionController.getDefaultSession();
                if (defaultSession != null) {
                    result.put("user_id", defaultSession.getUserId());
                }
            }
        } catch (final Throwable t) {
            Log.w(LOG_TAG, "Could not extract user id from session!", t);
        }

        // The day bucket drives DEFAULT_ORDER, the timeline sections and queryByType, so it is
        // filled whenever the values lack it.
        if (!result.containsKey("__timestamp_in_days")) {
            result.put("__timestamp_in_days", iCheckIn.countTimestampInDays());
        }


        return result;
    }

    /**
     * Expects rows of (count, day) and returns the counts newest day first. Counts are summed per
     * day in a SparseIntArray, whose keys are kept ascending, and read back from the last index
     * down. Example: rows (5, 19000) and (3, 18999) give {18999:3, 19000:5} and then [5, 3]. An
     * empty cursor gives an empty array; the cursor is left on its last row and is not closed
     * here.
     */
    private int[] extractSectionsFromCursor(final Cursor cursor) {
        final int[] result;
        final int cursorCount = cursor.getCount();

        if (cursorCount > 0) {
            final SparseIntArray sparseIntArray = new SparseIntArray(cursorCount);

            //sum counts per section, then read the sections in descending key order
            for (int i = 0; i < cursorCount; ++i) {
                cursor.moveToPosition(i);

                final int section = cursor.getInt(1);
                final int sectionCount = sparseIntArray.get(section, 0);

                sparseIntArray.put(section, sectionCount + cursor.getInt(0));
            }

            result = new int[sparseIntArray.size()];
            for (int i = 0, j = sparseIntArray.size() - 1; j >= 0; --j, ++i) {
                result[i] = sparseIntArray.valueAt(j);
            }
        } else {
            result = new int[0];
        }

        return result;
    }

    /**
     * Counts matching rows per day bucket with a GROUP BY and turns the cursor into the descending
     * counts array, closing the cursor afterwards. It returns null only when the database hands
     * back no cursor.
     */
    private int[] queryForSections(final SQLiteDatabase database, String selection, String[] selectionArgs) {
        int[] result = null;

    	final Cursor cursor = database.query("check_ins", //
                				  		     new String[] { "COUNT(__timestamp_in_days)", "__timestamp_in_days" }, //
                				  		     selection, //
                				  		     selectionArgs, //
                				  		     "__timestamp_in_days", //
                				  		     null, //
                				  		     "__timestamp_in_days DESC", //
                				  	  		 null);

    	if (cursor != null) {
            result = extractSectionsFromCursor(cursor);

    		cursor.close();
    	} //not -else- else return null

        return result;
    }

    /**
     * Plain aggregate column, e.g. ("AVG", "value", "STAT_0") gives "AVG(value) AS STAT_0".
     */
    private String statValueColumn(final String method, final String property, final String as) {
        return method + "(" + property + ") AS " + as;
    }

    /**
     * Emits STRFTIME('%c', property/1000+offset*3600, 'unixepoch'): the millisecond column becomes
     * epoch seconds and the offset column is multiplied by 3600, so its values are read as hours,
     * e.g. timezone 2 shifts the moment by 7200 seconds before the field is formatted.
     */
    private void appendStrfTime(final StringBuilder sb, final char timeChar, final String property, final String secondsGMTOffsetProperty) {
        sb.append("STRFTIME('%").append(timeChar);
        sb.append("',").append(property).append("/1000");
        sb.append("+").append(secondsGMTOffsetProperty).append("*3600");
        sb.append(",'unixepoch')");
    }

    /**
     * Adds the three casts into one expression, e.g. a local time of 14:30:15 yields
     * 14*3600000+30*60000+15*1000 = 52215000.
     */
    private void appendDayTimeAsMillis(final StringBuilder sb, final String property, final String secondsGMTOffsetProperty) {
        //convert to milliseconds from the beginning of the local day
        sb.append("CAST(");appendStrfTime(sb, 'H', property, secondsGMTOffsetProperty);sb.append(" AS INTEGER)*3600000");
        sb.append("+CAST(");appendStrfTime(sb, 'M', property, secondsGMTOffsetProperty);sb.append(" AS INTEGER)*60000");
        sb.append("+CAST(");appendStrfTime(sb, 'S', property, secondsGMTOffsetProperty);sb.append(" AS INTEGER)*1000");
    }

    /**
     * Aggregates milliseconds since local midnight, so AVG over 08:00 and 10:00 gives 32400000,
     * i.e. 09:00.
     */
    private String statTimeOfDayColumn(final String method, final String property, final String secondsGMTOffsetProperty, final String as) {
        final StringBuilder sb = new StringBuilder();
        sb.append(method).append("(");
        appendDayTimeAsMillis(sb, property, secondsGMTOffsetProperty);
        sb.append(") AS ").append(as);

        return sb.toString();
    }

    /**
     * Compares the zero-padded HHMMSS text with '120000' to pick the branch. Times before noon
     * keep their offset and later times subtract a full day, so 23:00 becomes -3600000 while 01:00
     * stays 3600000; their AVG is 0, midnight, where statTimeOfDayColumn would average them to
     * noon.
     */
    private String statTimeOfDayMidnightRoundedColumn(final String method, final String property, final String secondsGMTOffsetProperty, final String as) {
        //times from noon on are counted as negative offsets from the following midnight
        final StringBuilder sb = new StringBuilder();
        sb.append(method).append("(");
                                                            sb.append("CASE WHEN STRFTIME('%H%M%S',").append(property).append("/1000+").append(secondsGMTOffsetProperty).append("*3600,'unixepoch')<'120000'");
                                                                                                                                               sb.append(" THEN ");appendDayTimeAsMillis(sb, property, secondsGMTOffsetProperty);
                                                                                                                                               sb.append(" ELSE ");appendDayTimeAsMillis(sb, property, secondsGMTOffsetProperty);sb.append("-86400000 END");
                                                             sb.append(") AS ").append(as);


        return sb.toString();
    }

    /**
     * Each overload passes null or an empty list for the filters it lacks; neither adds a
     * condition in the seven-argument version.
     */
    @Override
    public Number[] queryStatistics(final Statistic[] statistics) {
        return queryStatistics(statistics, null, null, null, null);
    }

    @Override
    public Number[] queryStatistics(final Statistic[] statistics, final String type, final String subtype, final Long since, final Long until) {
        return queryStatistics(statistics, type, subtype, since, until, new ArrayList<String>());
    }

    @Override
    public Number[] queryStatistics(final Statistic[] statistics, final String type, final String subtype, final Long since, final Long until, final List<String> tags) {
        return queryStatistics(statistics, type, subtype, since, until, tags, null);
    }

    @Override
    public Number[] queryStatistics(final Statistic[] statistics, final String type, final String subtype, final Long since, final Long until, final PropertiesMap fragmentedProperties) {
        return queryStatistics(statistics, type, subtype, since, until, new ArrayList<String>(),fragmentedProperties);
    }

    /**
     * Returns the single aggregate row as Numbers, one per column STAT_0, STAT_1 and so on in
     * statistic order. Every statistic shares one WHERE clause of filters joined by AND. SQLite
     * aggregates over no rows give NULL (COUNT gives 0), which becomes a null entry; the result
     * itself is null only when the cursor has no row.
     */
    @Override
    public Number[] queryStatistics(final Statistic[] statistics, final String type, final String subtype, final Long since, final Long until, final List<String> tags, final PropertiesMap fragmentedProperties) {
        Log.v(LOG_TAG, "Beginning querying statistics");

        final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
        Cursor cursor = null;
        Number[] result = null;
        final long dbTimeStart = System.nanoTime();

        try {
            //add selection
            final StringBuilder selection = new StringBuilder("deleted").append(" = 0");
            if (type != null) {
                selection.append(" AND ").append("type").append(" = ").append(DatabaseUtils.sqlEscapeString(type));
            }
            if (subtype != null) {
                selection.append(" AND ").append("subtype").append(" = ").append(DatabaseUtils.sqlEscapeString(subtype));
            }

            // Bounds are inclusive milliseconds; note the helper's until-then-since argument
            // order.
            applyFromToTimestamps(until, since, selection);

            //add fragmented properties to selection
            if (fragmentedProperties != null) {
                // Each flattened key is used verbatim as a column name and each value is compared
                // as a quoted string literal.
                for (final Map.Entry<String, Object> entry : fragmentedProperties.flatten()) {
                    selection.append(" AND ").append(entry.getKey()).append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(entry.getValue())));
                }
            }

            // add tags to selection by LIKE operator
            appendTagsQuery(tags, selection);

            //add columns
            final String[] statsColumnsNames = new String[statistics.length];
            // Slot i of statsColumnsNames stays null for a null statistic or for a type the switch
            // does not handle.
            for (int i = 0; i < statistics.length; ++i) {

                if(statistics[i] == null){
                    continue;
                }

	            // Because conditions are ANDed, a row lacking any requested property is excluded
	            // from every statistic in this call, not just from the one that names it. A
	            // property of "*" adds no condition.
	            if(!"*".equals(statistics[i].getProperty())){
		            selection.append(" AND ").append(statistics[i].getProperty()).append(" IS NOT NULL");
	            }


                String method;
                method = STAT_METHODS.get(statistics[i].getMethod());

                switch(statistics[i].getType()){
                    case VALUE:
                        statsColumnsNames[i] = statValueColumn(
                                method,
                                statistics[i].getProperty(),
                                "STAT_" + i);
                        break;
                    case TIME_OF_DAY:
                        statsColumnsNames[i] = statTimeOfDayColumn(
                                method,
                                statistics[i].getProperty(),
                                "timezone",
                                "STAT_" + i);
                        break;
                    case TIME_OF_DAY_MIDNIGHT_ROUNDED:
                        statsColumnsNames[i] = statTimeOfDayMidnightRoundedColumn(
                                method,
                                statistics[i].getProperty(),
                                "timezone",
                                "STAT_" + i);
                        break;
                    default:
                        break;
                }
            }
	        // When slot 0 is empty, a fixed AVG, MAX and MIN of the value column runs with the
	        // same filters, so the caller gets three numbers regardless of what it asked for.
	        if(statsColumnsNames[0] == null){
		        cursor = database.rawQuery(
				        "SELECT " +
						        "AVG(value) as STAT_0, " +
						        "MAX(value) as STAT_1, " +
						        "MIN(value) AS STAT_2 " +
				        "FROM check_ins " +
				        "WHERE " + selection.toString(),
				        null);
	        }else {
		        cursor = database.query(
				        "check_ins",
				        statsColumnsNames,
				        selection.toString(),
				        null,
				        null,
				        null,
				        null,
				        null);
	        }

            //copy data
            if (cursor.getCount() > 0) {
                // Maps SQLite storage types to Long or Double; text or blob results are replaced
                // by 0 with a warning.
                cursor.moveToFirst();

                final int size = cursor.getColumnCount();
                result = new Number[size];
                for (int i = 0; i < size; ++i) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:result[i] = null;break;
                        case Cursor.FIELD_TYPE_INTEGER:result[i] = cursor.getLong(i);break;
                        case Cursor.FIELD_TYPE_FLOAT:result[i] = cursor.getDouble(i);break;
                        case Cursor.FIELD_TYPE_BLOB:Log.w(LOG_TAG, "Blob column type returned for statistics! Filling in 0...!");result[i] = 0;break;
                        case Cursor.FIELD_TYPE_STRING:Log.w(LOG_TAG, "String column type returned for statistics! Filling in 0...!");result[i] = 0;break;
                        default:Log.w(LOG_TAG, "Unknown column type returned for statistics! Filling in null...!");result[i] = null;break;
                    }
                }
            } //not else
        } catch (final Throwable t) {
            throw t;
        } finally {
            // Closes the cursor on every exit path; a failure while closing is only logged so it
            // does not replace the query's own outcome.
            try {
                if ((cursor != null) && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (final Throwable t) {
                Log.e(LOG_TAG, t);
            }
        }

        Log.v(LOG_TAG, "Finished querying statistics in " + (System.nanoTime() - dbTimeStart) / 1000000.0 + " [ms]");

        return result;
    }

    /**
     * Combines three reads: row counts per day (sections), hexagon counts per day from the
     * metadata query, and a cursor over all non-deleted rows in DEFAULT_ORDER. All three use
     * deleted = 0 and newest-day-first ordering, so index i of both arrays describes the i-th day
     * group of rows. The metadata cursor is closed here; the row cursor is handed on to the
     * returned SQLTimelineCursor.
     */
    @Override
    public TimelineCursor queryTimeline() {
        Log.v(LOG_TAG, "Beginning querying timeline");

        final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
        final long dbTimeStart = System.nanoTime();
        // Null when the database returns no cursor; it is passed on unchanged.
        final int[] sections = queryForSections(database, "deleted = 0", null);
        int[] hexagonSections = null;
        Cursor metaCursor = null;
        final SQLTimelineCursor result;
        try {
            //copy hexagon metadata
            metaCursor = database.rawQuery(CheckInsDatabaseImpl.QUERY_HEXAGONS_SECTIONS_METADATA, null);

            if (metaCursor != null) {
                final int hexagonsSectionsSize = metaCursor.getCount();
                hexagonSections = new int[hexagonsSectionsSize];
                for (int i = 0; i < hexagonsSectionsSize; ++i) {
                    metaCursor.moveToPosition(i);

                    // Column 0 is the computed count c; the day column is not read because the
                    // order already matches sections.
                    hexagonSections[i] = metaCursor.getInt(0);
                }
            } else {
                hexagonSections = null;
            }

            //copy check in metadata
            final Cursor checkInsMetaCursor = database.query("check_ins", //
                                                             CheckInsDatabaseImpl.QUERY_COLUMNS, //
                                                             "deleted = 0", //
                                                             null, //
                                                             null, //
                                                             null, //
                                                             CheckInsDatabaseImpl.DEFAULT_ORDER, //
                                                             null);
            final CheckInsCursor checkInsCursor = new CheckInsCursor(checkInsMetaCursor);

            result = new SQLTimelineCursor(checkInsCursor, sections, hexagonSections);
        } catch (final Throwable t) {
            throw t;
        } finally {
            try {
                if ((metaCursor != null) && !metaCursor.isClosed()) {
                    metaCursor.close();
                }
            } catch (final Throwable t) {
                Log.e(LOG_TAG, t);
            }
        }

        Log.v(LOG_TAG,
              "Finished querying timeline in " + (System.nanoTime() - dbTimeStart) / 1000000.0 + " [ms]");

        return result;
    }

    @Override
    public SortedSet<ActivityPriority> queryForLatestActivityPriorities() {
        Log.v(LOG_TAG, "Beginning querying for latest activities priorities");

        final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
        // Sorted by ActivityPriority's own ordering; an entry the set treats as equal to one
        // already present is dropped and logged.
        final SortedSet<ActivityPriority> result = new TreeSet<>();
        final long dbTimeStart = System.nanoTime();
        // Epoch milliseconds of the current moment in the default time zone; once shifted back it
        // is bound as text and compared with >, so rows exactly on the bound are left out.
        final Calendar timestamp = GregorianCalendar.getInstance(Locale.getDefault());

        //limit the query to last month
        timestamp.add(Calendar.MONTH, -1);

        final Cursor metaCursor = database.rawQuery(CheckInsDatabaseImpl.QUERY_FOR_PRIORITIES, new String[] {
                String.valueOf(timestamp.getTimeInMillis())
        });

        if (metaCursor != null) {
            final int sectionsSize = metaCursor.getCount();

            for (int i = 0; i < sectionsSize; ++i) {
                try {
                    metaCursor.moveToPosition(i);

                    final ActivityPriority activityPriority;
                    // Column 0 is the group's row count; type and subtype may be NULL and are kept
                    // as null. A failure on one row is logged and the loop continues with the
                    // next.
                    final int priority = metaCursor.getInt(0);
                    final String type = metaCursor.isNull(1) ? null : metaCursor.getString(1);
                    final String subtype = metaCursor.isNull(2) ? null : metaCursor.getString(2);

                    activityPriority = new ActivityPriority(type, subtype, priority);

                    if (!result.add(activityPriority)) {
                        Log.w(LOG_TAG, "Not added to priorities set: " + activityPriority + ". Set: " + result);
                    }
                } catch (final Throwable t) {
                    Log.e(LOG_TAG, "Could not extract activity priority from cursor!", t);
                }
            }

            metaCursor.close();
        } //not else

        Log.v(LOG_TAG,
              "Finished querying latest activities priorities in " + (System.nanoTime() - dbTimeStart) / 1000000.0 + " [ms]");

        return result;
    }

    /**
     * Each map contributes one parenthesized group, type and subtype joined by AND, and the groups
     * are ORed. Example: [{type: drink, subtype: beer}, {type: food}] gives "deleted = 0 AND
     * ((type = 'drink' AND subtype = 'beer') OR (type = 'food'))", followed by the inclusive
     * timestamp bounds.
     */
    @Override
    public com.tellalio.android.argus.check_ins.CheckInsCursor queryByTypes(final List<Map<String, String>> types, final Long until, final Long since){
        Log.v(LOG_TAG, "Beginning querying all check ins");

        final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
        final long dbTimeStart = System.nanoTime();
        final StringBuilder selection = new StringBuilder();
        selection.append("deleted").append(" = 0").append(
                " AND (");


        for (int i = 0; i < types.size(); i++) {
            final Map<String, String> type = types.get(i);
            selection.append("(");

            // Only the keys present in a map become conditions; values are escaped with
            // sqlEscapeString before being inlined.
            String t = null, s = null;
            if (type.containsKey("type"))
                t = type.get("type").toString();
            if (type.containsKey("subtype"))
                s = type.get("subtype").toString();

            if (t != null) {
                selection.append("type").append(" = ").append(DatabaseUtils.sqlEscapeString(t));
            }
            if (s != null) {
                selection.append(" AND ").append("subtype")
                        .append(" = ").append(DatabaseUtils.sqlEscapeString(s));
            }

            selection.append(")");
            if (i < types.size() - 1) {
                selection.append(" OR ");
            }
        }
        selection.append(")");


        applyFromToTimestamps(until, since, selection);
        Cursor cursor = database.query("check_ins", // //
                CheckInsDatabaseImpl.QUERY_COLUMNS, // //
                selection.toString(), // //
                null, // //
                null, // //
                null, // //
                CheckInsDatabaseImpl.DEFAULT_ORDER, // //
                null);

        final CheckInsCursor result = new CheckInsCursor(cursor);

        Log.v(LOG_TAG, "Finished querying all check ins in " + (System.nanoTime() - dbTimeStart) / 1000000.0 + " [ms]");

        return result;
    }


    /**
     * Types are ORed, tags are ORed and the two groups are ANDed; an empty type list means no type
     * filter. Example: types [drink, food] with tag run gives "deleted = 0 AND ((type = 'drink')
     * OR (type = 'food')) AND ((tags LIKE '%&run&%'))".
     */
    @Override
    public com.tellalio.android.argus.check_ins.CheckInsCursor queryByTypesData(final List<String> types, final Long until, final Long since, final List<String> tags){
        Log.v(LOG_TAG, "Beginning querying all check ins");

        final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
        final long dbTimeStart = System.nanoTime();
        final StringBuilder selection = new StringBuilder();
        selection.append("deleted").append(" = 0");

        if (!types.isEmpty()) {
            selection.append(" AND (");

            for (int i = 0; i < types.size(); i++) {
                final String type = types.get(i);

                selection.append("(");
                selection.append("type").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(type)));
                selection.append(")");

                if (i < types.size() -1) {
                    selection.append(" OR ");
                }
            }

            selection.append(")");
        }

        // if tags is empty or null nothing should be added
        appendTagsQuery(tags, selection);

        // The range is applied only when since is set and non-zero; until on its own is ignored.
        if(since != null && since != 0){
            selection.append(" AND ").append("timestamp").append(" >= ").append(since);
            if(until != null){
                selection.append(" AND ").append("timestamp").append(" <= ").append(until);
            }
        }

        Cursor cursor = database.query("check_ins", // //
                CheckInsDatabaseImpl.QUERY_COLUMNS, // //
                selection.toString(), // //
                null, // //
                null, // //
                null, // //
                CheckInsDatabaseImpl.DEFAULT_ORDER, // //
                null);

        final CheckInsCursor result = new CheckInsCursor(cursor);

        Log.v(LOG_TAG, "Finished querying all check ins in " + (System.nanoTime() - dbTimeStart) / 1000000.0 + " [ms]");

        return result;
    }

    /**
     * Pairs each type with the subtype at the same index, lowercased, and matches check-ins of any
     * listed pair. Rows of type consumedcalories are read by a second query that uses only the
     * deleted flag and the time range, never subtypes or tags, and are appended after the main
     * rows through a MergeCursor.
     */
    @Override
    public com.tellalio.android.argus.check_ins.CheckInsCursor queryByTypesSubtypesData(List<String> types, final List<String> subtypes, final Long until, final Long since, final List<String> tags) {
        Log.v(LOG_TAG, "Beginning querying all check ins");
        types = new ArrayList<>(types);

        final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
        final long dbTimeStart = System.nanoTime();
        final StringBuilder selection = new StringBuilder();
        selection.append("deleted").append(" = 0");
        Boolean isMultipleQuery = false;
        StringBuilder selectionAdditional = new StringBuilder();
        

        // The second selection names consumedcalories directly; its time bounds are added further
        // down alongside the main ones.
        if(types.contains("consumedcalories")){
            isMultipleQuery = true;
            selectionAdditional.append("deleted").append(" = 0").append(" AND (");
            selectionAdditional.append("(");
            selectionAdditional.append("type").append(" = '").append("consumedcalories").append("'");
            selectionAdditional.append(")");
            selectionAdditional.append(")");
        }
        
        if (!types.isEmpty()) {
            for (final Iterator<String> iterator = types.iterator(); iterator.hasNext(); ) {
                if ("consumedcalories".equals(iterator.next())) {
                    // This removes entries from a copy of the caller's list. Later types shift down one index before pairing
                    // with subtypes.
                    iterator.remove();
                }
            }
            selection.append(" AND (");
            for (int i = 0; i<types.size(); i++) {
                selection.append("(");
                selection.append("type").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(types.get(i))));
                // A missing or null subtype leaves that type unconstrained by subtype, so types
                // [drink, food] with subtypes [Beer] give "(type = 'drink' AND subtype = 'beer')
                // OR (type = 'food')".
                if (!subtypes.isEmpty() && subtypes.size() > i && subtypes.get(i) != null) {
                    String subtype = subtypes.get(i);
                    selection.append(" AND ").append("subtype").append(" = ").append(DatabaseUtils.sqlEscapeString(subtype.toLowerCase()));
                }
                selection.append(")");
                if (i < types.size() -1) {
                    selection.append(" OR ");
                }
            }
            // When consumedcalories was the only type, nothing is left to OR; " AND (0)" then
            // makes the main query match no rows, so only the second query contributes.
            if (types.isEmpty()) {
                selection.append("0");
            }
	    selection.append(")");
        }

        // if tags is empty or null nothing should be added
        appendTagsQuery(tags, selection);

        // Same rule as queryByTypesData: no range unless since is set and non-zero; each bound is
        // mirrored into the second selection.
        if(since != null && since != 0){
            selection.append(" AND ").append("timestamp").append(" >= ").append(since);

            if(isMultipleQuery)
                selectionAdditional.append(" AND ").append("timestamp").append(" >= ").append(since);

            if(until != null){
                selection.append(" AND ").append("timestamp").append(" <= ").append(until);

                if(isMultipleQuery)
                    selectionAdditional.append(" AND ").append("timestamp").append(" <= ").append(until);
            }
        }


        // this is the main query for all check ins
        Cursor cursor = database.query("check_ins", // //
                CheckInsDatabaseImpl.QUERY_COLUMNS, // //
                selection.toString(), // //
                null, // //
                null, // //
                null, // //
                CheckInsDatabaseImpl.DEFAULT_ORDER, // //
                null);


        final CheckInsCursor result;

        //append the consumed calories check ins
        if(isMultipleQuery){
            Cursor secondCursor = database.query("check_ins", // //
                    CheckInsDatabaseImpl.QUERY_COLUMNS, // //
                    selectionAdditional.toString(), // //
                    null, // //
                    null, // //
                    null, // //
                    CheckInsDatabaseImpl.DEFAULT_ORDER, // //
                    null);
            // MergeCursor concatenates: all main rows in DEFAULT_ORDER first, then the
            // consumedcalories rows in their own order, not interleaved by date.
            MergeCursor mergeCursor = new MergeCursor(new Cursor[]{cursor, secondCursor});
            result = new CheckInsCursor(mergeCursor);
        }
        else{
            result = new CheckInsCursor(cursor);
        }

        Log.v(LOG_TAG, "Finished querying all check ins in " + (System.nanoTime() - dbTimeStart) / 1000000.0 + " [ms]");

        return result;
    }

    /**
     * Adds one OR group with a LIKE per tag against the tags column, each tag encoded exactly as
     * stored, so "my run" becomes LIKE '%&my+run&%'. The surrounding delimiters make a tag match
     * whole entries only: "run" does not match a stored "&running&".
     */
    private void appendTagsQuery(final List<String> tags, final StringBuilder selection) {
        if (tags != null && !tags.isEmpty()) {
            selection.append(" AND (");

            if (!tags.isEmpty()) {

                for (int i = 0; i < tags.size(); i++) {
                    final String tag = tags.get(i);
                    selection.append("(");
                    final List<String> tagFuture = Collections.singletonList(tag);
                    final String tagFutureAsSingleString = CheckInsDatabaseImpl.joinStringListIntoSingleEntity(tagFuture);
                    selection.append("tags").append(" LIKE '%").append(tagFutureAsSingleString).append("%'");
                    selection.append(")");

                    if (i < tags.size() -1) {
                        selection.append(" OR ");
                    }
                }

            }
            selection.append(")");
        }
    }

    /**
     * Delegates entirely to AvailableCheckInsRetriever with the shared readable database.
     */
    @Override
    public List<MonthAndYear> getMonthsWithCheckins(App app) {
        return new AvailableCheckInsRetriever().getMonthsWithCheckins(DbHelper.get().getReadableDatabase(), app);
    }

    /**
     * No limit; an empty type list, as in the no-argument overload, selects every non-deleted row.
     */
    @Override
    public com.tellalio.android.argus.check_ins.CheckInsCursor queryAll(List<String> types) {
        return queryAll(types, null);
    }

    @Override
    public CheckInsCursor queryAll() {
        return queryAll(Collections.<String>emptyList(), null);
    }

    /**
     * Builds an IN list from the types: [drink, food] gives "deleted = 0 AND type IN
     * ('drink','food')" once the trailing comma is cut. A non-null limit is passed as the LIMIT
     * text, so combined with DEFAULT_ORDER it keeps the newest rows.
     */
    @Override
    public CheckInsCursor queryAll(final List<String> types, final Integer limit) {
    	Log.v(LOG_TAG, "Beginning querying all check ins");
    	
    	final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
        final long dbTimeStart = System.nanoTime();
        String limitString = null;
        if (limit != null) {
            limitString = String.valueOf(limit);
        }

        StringBuilder where = new StringBuilder("deleted = 0");
        if (!types.isEmpty()) {
            where.append(" AND type IN (");
            for (String type : types) {
                where.append(DatabaseUtils.sqlEscapeString(String.valueOf(type))).append(",");
            }
             where = new StringBuilder(where.substring(0, where.length() -1));
            where.append(")");
        }
        final Cursor cursor = database.query("check_ins", // //
                				  			 CheckInsDatabaseImpl.QUERY_COLUMNS, // //
                				  			 where.toString(), // //
                				  			 null, // //
                				  			 null, // //
                				  			 null, // //
                				  			 CheckInsDatabaseImpl.DEFAULT_ORDER, // //
                				  			 limitString);

        final CheckInsCursor result = new CheckInsCursor(cursor);
        
        Log.v(LOG_TAG, "Finished querying all check ins in " + (System.nanoTime() - dbTimeStart) / 1000000.0 + " [ms]");

        return result;
    }

    @Override
    public CheckInsCursor queryAll(final List<String> types, final Integer limit, final long timestamp) {
        throw new IllegalArgumentException("Not implemented yet");
    }

    @Override
    public CheckInsCursor queryLiveCheckIns() {
    	return queryLiveCheckIns(null, null);
    }

    /**
     * Always restricted to live, non-deleted rows. A null property, or live or deleted, which are
     * already fixed, adds nothing else; otherwise property is used verbatim as a column name and
     * compared with the bound value text, or tested with IS NULL when value is null.
     */
    @Override
    public CheckInsCursor queryLiveCheckIns(final String property, final Object value) {
    	Log.v(LOG_TAG, "Beginning querying live check ins by property \"" + property + "\" value \"" + value + "\"");
    	
    	final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
        final long dbTimeStart = System.nanoTime();
        String selection;
        String[] selectionArgs = null;
        if ((property == null) || "live".equals(property) || "deleted".equals(property)) {
            selection = "live = 1 AND deleted = 0";
        } else if (value != null) {
            selection = "live = 1 AND deleted = 0 AND " + property + " = ?";
        	selectionArgs = new String[] {value.toString()};
        } else {
            selection = "live = 1 AND deleted = 0 AND " + property + " IS NULL";
        }
        final Cursor cursor = database.query("check_ins", // //
                				  			 CheckInsDatabaseImpl.QUERY_COLUMNS, // //
                				  			 selection, // //
                				  			 selectionArgs, // //
                				  			 null, // //
                				  			 null, // //
                				  			 CheckInsDatabaseImpl.DEFAULT_ORDER, // //
                				  			 null);
        final CheckInsCursor result = new CheckInsCursor(cursor);
        
        final long dbTimeFinish = System.nanoTime();
        Log.v(LOG_TAG, "Finished querying live check ins by property \"" + property + "\" value \"" + value + "\" in " + (dbTimeFinish - dbTimeStart) / 1000000.0 + " [ms]");
        
        return result;
    }

    @Override
    public CheckInsCursor queryLiveCheckInsFromThisDevice() {
    	return queryLiveCheckInsFromThisDevice(null, null);
    }

    /**
     * Same property rules as queryLiveCheckIns, plus a fixed client_id and a remoteid starting
     * with this device's prefix, so remoteid and client_id are also ignored as extra properties.
     * The prefix is inlined in a LIKE pattern followed by %.
     */
    @Override
    public CheckInsCursor queryLiveCheckInsFromThisDevice(final String property, final Object value) {
    	Log.v(LOG_TAG, "Beginning querying live check ins from this device");
    	
    	final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
        final long dbTimeStart = System.nanoTime();
        String selection;
        String[] selectionArgs = null;
        if ((property == null) || "live".equals(property) || "deleted".equals(property) || "remoteid".equals(property) || "client_id".equals(property)) {
            selection = "live = 1 AND client_id = 'com.cyvoria.glucosebuddyfree' AND deleted = 0 AND remoteid LIKE '" + APIObjectUtils.getDeviceSpecificRemoteIdPrefix() + "%'";
        } else if (value != null) {
            selection = "live = 1 AND client_id = 'com.cyvoria.glucosebuddyfree' AND deleted = 0 AND remoteid LIKE '" + APIObjectUtils.getDeviceSpecificRemoteIdPrefix() + "%'" + " AND " + property + " = ?";
        	selectionArgs = new String[] {value.toString()};
        } else {
            selection = "live = 1 AND client_id = 'com.cyvoria.glucosebuddyfree' AND deleted = 0 AND remoteid LIKE '" + APIObjectUtils.getDeviceSpecificRemoteIdPrefix() + "%'" + " AND " + property + " IS NULL";
        }
 
      final Cursor cursor = database.query("check_ins", // //
				  					 	   CheckInsDatabaseImpl.QUERY_COLUMNS, // //
				  					 	   selection, // //
				  					 	   selectionArgs, // //
				  					 	   null, // //
				  					 	   null, // //
				  					 	   CheckInsDatabaseImpl.DEFAULT_ORDER, // //
				  					 	   null);
      final CheckInsCursor result = new CheckInsCursor(cursor);
        
    	
        final long dbTimeFinish = System.nanoTime();
        Log.v(LOG_TAG, "Finished querying live check ins from this device" + " in " + (dbTimeFinish - dbTimeStart) / 1000000.0 + " [ms]");
        
        return result;
    }

    /**
     * Uses the non-exact mode, which also hides deleted rows.
     */
    @Override
    public CheckInsCursor queryByProperty(final String property, final Object value) {
        return queryByProperty(property, value, false);
    }

    /**
     * Returns null when property is null. In exact mode only the property condition is used, so
     * rows flagged deleted are also returned; otherwise deleted = 0 is added. A non-null value is
     * compared through its toString as a bound argument, a null value with IS NULL.
     */
    @Override
    public CheckInsCursor queryByProperty(final String property, final Object value, boolean exactMatch) {
    	Log.v(LOG_TAG, "Beginning querying check ins by property");
    	final long dbTimeStart = System.nanoTime();
    	CheckInsCursor result = null;
    	if (property != null) {
	    	final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
	        String selection;
	        String[] selectionArgs = null;
	        if (exactMatch){
                if (value == null){
                    selection = property + " IS NULL";
                } else {
                    selection = property + " = ?";
                    selectionArgs = new String[] {value.toString()};
                }
            } else if (value != null) {
	            selection = property + " = ?" + " AND deleted = 0";
	            selectionArgs = new String[] {value.toString()};
	        } else {
	            selection = property + " IS NULL" + " AND deleted = 0";
	        }
	        final Cursor cursor = database.query("check_ins", // //
	        									 CheckInsDatabaseImpl.QUERY_COLUMNS, // //
	                				  			 selection, // //
	                				  			 selectionArgs, // //
	                				  			 null, // //
	                				  			 null, // //
	                				  			 CheckInsDatabaseImpl.DEFAULT_ORDER, // //
	                				  			 null);
	        result = new CheckInsCursor(cursor);
    	}
        
        final long dbTimeFinish = System.nanoTime();
        Log.v(LOG_TAG, "Finished querying check ins by property " + (dbTimeFinish - dbTimeStart) / 1000000.0 + " [ms]");
        
        return result;
    }


    /**
     * Same selection rules as the three-argument queryByProperty, then inclusive timestamp bounds;
     * a null property returns null.
     */
    @Override
    public CheckInsCursor queryByProperty(final String property, final Object value, final boolean exactMatch, final Long until, final Long since) {
        Log.v(LOG_TAG, "Beginning querying check ins by property and with from to timestamps");
        final long dbTimeStart = System.nanoTime();
        CheckInsCursor result = null;
        if (property != null) {
            final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
            String[] selectionArgs = null;
            StringBuilder selection = null;
            if (exactMatch){
                if (value != null){
                    selection = new StringBuilder(property + " = ?");
                    selectionArgs = new String[] {value.toString()};
                } else {
                    selection = new StringBuilder(property + " IS NULL");
                }
            } else {
                if (value != null) {
                    selection = new StringBuilder(property + " = ?" + " AND deleted = 0");
                    selectionArgs = new String[]{value.toString()};
                } else {
                    selection = new StringBuilder(property + " IS NULL" + " AND deleted = 0");
                }
            }

            applyFromToTimestamps(until, since, selection);

            final Cursor cursor = database.query("check_ins", // //
                    CheckInsDatabaseImpl.QUERY_COLUMNS, // //
                    selection.toString(), // //
                    selectionArgs, // //
                    null, // //
                    null, // //
                    CheckInsDatabaseImpl.DEFAULT_ORDER, // //
                    null);
            result = new CheckInsCursor(cursor);
        }

        final long dbTimeFinish = System.nanoTime();
        Log.v(LOG_TAG, "Finished querying check ins by property " + (dbTimeFinish - dbTimeStart) / 1000000.0 + " [ms]");

        return result;
    }


    /**
     * Selects one day bucket, inlined as a number, with type and subtype bound as arguments in
     * that order; each null filter is simply left out.
     */
    @Override
	public CheckInsCursor queryByType(String type, String subtype, Long timeStampInDays) {
		Log.v(LOG_TAG, "Beginning querying check ins by type");
		final long dbTimeStart = System.nanoTime();
		final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
		final StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("deleted").append("=0");
        final List<String> selectionArgsList = new ArrayList<String>(2);
        if (timeStampInDays!=null) {
            selectionBuilder.append(" AND ").append("__timestamp_in_days").append('=').append(timeStampInDays);
        }
		if (type != null) {
			        selectionBuilder.append(" AND ").append("type").append("=?");
			        selectionArgsList.add(type);
		}

		if (subtype != null) {
			selectionBuilder.append(" AND ").append("subtype").append("=?");
			selectionArgsList.add(subtype);
		}

        final String[] selectionArgs = new String[selectionArgsList.size()];
        selectionArgsList.toArray(selectionArgs);
        final Cursor cursor = database.query("check_ins", // //
                				  			 CheckInsDatabaseImpl.QUERY_COLUMNS, // //
                				  			 selectionBuilder.toString(), // //
				                             selectionArgs, // //
                				  			 null, // //
                				  			 null, // //
                				  			 CheckInsDatabaseImpl.DEFAULT_ORDER, // //
                				  			 null);
        final CheckInsCursor result = new CheckInsCursor(cursor);
        final long dbTimeFinish = System.nanoTime();
        
        Log.v(LOG_TAG, "Finished querying check ins by type " + (dbTimeFinish - dbTimeStart) / 1000000.0 + " [ms]" + " type: "+type+" tsInDays:"+timeStampInDays);
    	return result;
	}

    /**
     * Same as the day-bucket variant but bounded by an inclusive timestamp range instead.
     */
    @Override
    public CheckInsCursor queryByType(String type, String subtype, Long until, Long since) {
        Log.v(LOG_TAG, "Beginning querying check ins by type");
        final long dbTimeStart = System.nanoTime();
        final SQLiteDatabase database = DbHelper.get().getReadableDatabase();
        final StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("deleted").append("=0");
        final List<String> selectionArgsList = new ArrayList<String>(2);


        applyFromToTimestamps(until, since, selectionBuilder);

        if (type != null) {
            selectionBuilder.append(" AND ").append("type").append("=?");
            selectionArgsList.add(type);
        }

        if (subtype != null) {
            selectionBuilder.append(" AND ").append("subtype").append("=?");
            selectionArgsList.add(subtype);
        }

        final String[] selectionArgs = new String[selectionArgsList.size()];
        selectionArgsList.toArray(selectionArgs);
        final Cursor cursor = database.query("check_ins", // //
                CheckInsDatabaseImpl.QUERY_COLUMNS, // //
                selectionBuilder.toString(), // //
                selectionArgs, // //
                null, // //
                null, // //
                CheckInsDatabaseImpl.DEFAULT_ORDER, // //
                null);
        final CheckInsCursor result = new CheckInsCursor(cursor);
        final long dbTimeFinish = System.nanoTime();

        Log.v(LOG_TAG, "Finished querying check ins by type " + (dbTimeFinish - dbTimeStart) / 1000000.0 + " [ms]");
        return result;
    }

    /**
     * Appends inclusive bounds with a leading AND, so the selection must already hold a condition;
     * null bounds are skipped. Example: since 1000 and until 2000 add " AND timestamp >= 1000 AND
     * timestamp <= 2000".
     */
    private void applyFromToTimestamps(final Long until, final Long since, final StringBuilder selection) {
        if (since != null) {
            selection.append(" AND ").append("timestamp").append(" >= ").append(since);
        }

        if (until != null) {
            selection.append(" AND ").append("timestamp").append(" <= ").append(until);
        }
    }

    /**
     * Mutable single-element list so the single-item API can reuse the batch path.
     */
    private List<ICheckIn> newList(ICheckIn iCheckIn) {
		List<ICheckIn> result = new ArrayList<ICheckIn>(1);
		result.add(iCheckIn);
		return result;
	}
	
    // //
    // Public API
    // //
    @Override
    public boolean put(final ICheckIn iCheckIn) {
        // Single-item writes succeed when execute reports the item in its result list, that is
        // when the strategy returned true without an SQLException.
        return execute(newList(iCheckIn), putSQLOperation).size() > 0;
    }

    /**
     * Batch variants return the subset of items the strategy reported as written, in input order.
     */
    @Override
    public List<ICheckIn> put(final List<ICheckIn> items) {
        return execute(items, putSQLOperation);
    }

    @Override
    public boolean insert(final ICheckIn iCheckIn) {
        return execute(newList(iCheckIn), insertSQLOperation).size() > 0;
    }

    @Override
    public List<ICheckIn> insert(final List<ICheckIn> items) {
        return execute(items, insertSQLOperation);
    }

    @Override
    public boolean update(final ICheckIn iCheckIn) {
        return execute(newList(iCheckIn), updateSQLOperation).size() > 0;
    }

    @Override
    public List<ICheckIn> update(final List<ICheckIn> items) {
        return execute(items, updateSQLOperation);
    }

    @Override
    public boolean delete(final ICheckIn iCheckIn) {
        return execute(newList(iCheckIn), deleteSQLOperation).size() > 0;
    }

    @Override
    public List<ICheckIn> delete(final List<ICheckIn> items) {
        return execute(items, deleteSQLOperation);
    }

    /**
     * Runs the strategy for every item inside one transaction. An SQLException from a single write
     * is logged and only that item is missing from the result; any other exception, such as one
     * from extractContentValues, leaves setTransactionSuccessful unreached, so endTransaction
     * rolls back the whole batch and the exception propagates. Null or empty input returns an
     * immutable empty list without opening the database.
     */
    private List<ICheckIn> execute(final List<ICheckIn> items, final SQLOperation sqlOperation) {
        final List<ICheckIn> result;

        if ((items != null) && (items.size() > 0)) {
            final int itemsSize = items.size();
            result = new ArrayList<ICheckIn>(itemsSize);

            final SQLiteDatabase database = DbHelper.get().getWritableDatabase();

            try {
                database.beginTransaction();
                for (final ICheckIn iCheckIn : items) {
                    final ContentValues contentValues = extractContentValues(iCheckIn);

                    try {
                        if (sqlOperation.execute(database, contentValues)) {
                            result.add(iCheckIn);
                        }
                    } catch (final SQLException e) {
                        Log.e(LOG_TAG, "Could not insert record!\n" + contentValues, e);
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                Log.d(LOG_TAG, "database end transaction");
                database.endTransaction();
            }
        } else {
            result = Collections.emptyList();
        }

        return result;
    }

    /**
     * Drops and recreates the schema in one transaction; if either step throws, the error is
     * logged, the transaction rolls back and the method returns normally.
     */
    @Override
    public void clear() {
        final CheckInsDatabaseHelper dbHelper = DbHelper.get();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            dbHelper.onDestroy(db);
            dbHelper.onCreate(db);
            db.setTransactionSuccessful();
        }
        catch (final Throwable t) {
            Log.e(LOG_TAG, "Could not clear database!", t);
        }
        finally {
            Log.d(LOG_TAG, "database end transaction, on clear");
            db.endTransaction();
        }
    }

    /**
     * Lazily creates one helper on the application context; get is synchronized so concurrent
     * first calls still share a single helper, and every instance of the outer class uses it.
     */
    static class DbHelper {

        private static CheckInsDatabaseHelper instance;

        static synchronized CheckInsDatabaseHelper get() {
            if (instance == null) {
                instance = new CheckInsDatabaseHelper(AppContextProvider.getContext(), null);
            }

            return instance;
        }
    }

    /**
     * Writes one row; the boolean tells execute whether to count the item as written.
     */
    interface SQLOperation {

        boolean execute(SQLiteDatabase db, ContentValues values);
    }

    /**
     * Removes matching rows physically rather than setting deleted; without a remoteid nothing is
     * touched and false is returned.
     */
    static class DeleteSQLOperation implements SQLOperation {

        @Override
        public boolean execute(final SQLiteDatabase db, final ContentValues values) {
            final Object remoteId = values.getAsString("remoteid");

            return (remoteId != null) && (db.delete("check_ins", "remoteid = ?", new String[]{remoteId.toString()}) > 0);
        }
    }

    /**
     * Plain insert; insert returns -1 on failure, which is reported as false.
     */
    static class InsertSQLOperation implements SQLOperation {

        @Override
        public boolean execute(final SQLiteDatabase db, final ContentValues values) {
            return db.insert("check_ins", null, values) != -1;
        }
    }

    /**
     * Update-or-insert keyed by remoteid. With a version, the update only applies when the stored
     * version is not newer: stored 3 with incoming 4 updates, stored 5 with incoming 4 matches
     * nothing. Whenever no row was updated, an insert with conflicts ignored is attempted. A null
     * remoteid returns false without touching the database.
     */
    static class PutSQLOperation implements SQLOperation {

        @Override
        public boolean execute(final SQLiteDatabase db, final ContentValues values) {
            boolean result = false;

            final String remoteId = values.getAsString("remoteid");
            if (remoteId != null) {
                String whereClause;
                String[] whereValues;
                final Integer entityVersion = values.getAsInteger("version");

                if (entityVersion != null) {
                    whereClause = "remoteid = ? AND version <= ?";
                    whereValues = new String[]{remoteId, String.valueOf(entityVersion)};
                } else {
                    whereClause = "remoteid = ?";
                    whereValues = new String[]{remoteId};
                }
                result = db.updateWithOnConflict("check_ins", values, whereClause, whereValues, SQLiteDatabase.CONFLICT_IGNORE) > 0;
                if (!result) {
                    result = db.insertWithOnConflict("check_ins", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
                }
            }

            return result;
        }
    }

    /**
     * Same version-guarded update as PutSQLOperation but without the insert fallback, so an absent
     * row or a newer stored version yields false.
     */
    static class UpdateSQLOperation implements SQLOperation {

        @Override
        public boolean execute(final SQLiteDatabase db, final ContentValues values) {
            boolean result = false;
            final String remoteId = values.getAsString("remoteid");

            if (remoteId != null) {
                String whereClause;
                String[] whereValues;

                final Integer entityVersion = values.getAsInteger("version");
                if (entityVersion != null) {
                    whereClause = "remoteid = ? AND version <= ?";
                    whereValues = new String[]{remoteId, String.valueOf(entityVersion)};
                } else {
                    whereClause = "remoteid = ?";
                    whereValues = new String[]{remoteId};
                }

                result = db.updateWithOnConflict("check_ins", values, whereClause, whereValues, SQLiteDatabase.CONFLICT_IGNORE) > 0;
            }

            return result;
        }
    }
}
