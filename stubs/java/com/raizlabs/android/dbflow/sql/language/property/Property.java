// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.Collection;

/** A typed column of a table, making the conditions and orderings on it. */
public class Property<T> implements IProperty {
    private final NameAlias nameAlias;

    /**
     * The table argument is dropped here, while DBFlow keeps it on the property.
     */
    public Property(Class<?> table, String columnName) {
        this.nameAlias = new NameAlias(columnName);
    }

    @Override
    public NameAlias getNameAlias() {
        return nameAlias;
    }

    public Operator<T> eq(T value) {
        return Operator.<T>op(nameAlias).eq(value);
    }

    public Operator<T> isNull() {
        return Operator.<T>op(nameAlias).isNull();
    }

    public Operator.In<T> in(Collection<T> values) {
        return new Operator.In<>(nameAlias, values, null);
    }

    public Operator.In<T> in(Where<?> subquery) {
        return new Operator.In<>(nameAlias, null, subquery);
    }

    public OrderBy desc() {
        return OrderBy.fromProperty(this).descending();
    }
}
