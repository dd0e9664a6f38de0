// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** The column list of a SELECT; from() names its table. */
public class Select {
    final String columns;

    public Select(IProperty... properties) {
        this(columnList(properties, "*"));
    }

    Select(String columns) {
        this.columns = columns;
    }

    static String columnList(IProperty[] properties, String none) {
        if (properties.length == 0) {
            return none;
        }
        StringBuilder list = new StringBuilder();
        for (IProperty property : properties) {
            list.append(list.length() > 0 ? "," : "").append(property.getNameAlias().getQuery());
        }
        return list.toString();
    }

    public <T> Where<T> from(Class<T> table) {
        return new Where<>(this, table);
    }
}
