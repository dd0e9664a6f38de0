// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.annotation.Collate;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** One ORDER BY term. */
public class OrderBy {
    private final NameAlias column;
    private Collate collation;
    private boolean ascending = true;

    private OrderBy(NameAlias column) {
        this.column = column;
    }

    public static OrderBy fromProperty(IProperty property) {
        return new OrderBy(property.getNameAlias());
    }

    public OrderBy ascending() {
        ascending = true;
        return this;
    }

    public OrderBy descending() {
        ascending = false;
        return this;
    }

    public OrderBy collate(Collate collation) {
        this.collation = collation;
        return this;
    }

    /**
     * Package-private in this stub, unlike DBFlow's public getQuery; a "name" column with NOCASE,
     * descending, gives `name` COLLATE NOCASE DESC.
     */
    String getQuery() {
        return column.getQuery() + (collation != null ? " COLLATE " + collation.name() : "")
                + (ascending ? " ASC" : " DESC");
    }
}
