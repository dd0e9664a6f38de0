// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** Entry points of the query builder. */
public class SQLite {

    /** SELECT of the given columns, or of every column when none is given. */
    public static Select select(IProperty... properties) {
        return new Select(properties);
    }

    /** SELECT COUNT(...), read by Where.hasData. */
    public static Select selectCountOf(IProperty... properties) {
        return new Select("COUNT(" + Select.columnList(properties, "*") + ")");
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }
}
