// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.sql.language;

import java.util.Collection;
import java.util.List;

/** A comparison of one column with a value; the value is bound as a parameter. */
public class Operator<T> implements SQLOperator {
    final NameAlias column;
    private String operation = "=?";
    private Object value;

    Operator(NameAlias column) {
        this.column = column;
    }

    public static <T> Operator<T> op(NameAlias column) {
        return new Operator<>(column);
    }

    private Operator<T> set(String operation, Object value) {
        this.operation = operation;
        this.value = value;
        return this;
    }

    public Operator<T> eq(T value) {
        return set("=?", value);
    }

    public Operator<T> notEq(T value) {
        return set("!=?", value);
    }

    public Operator<T> lessThanOrEq(T value) {
        return set("<=?", value);
    }

    public Operator<T> like(String value) {
        return set(" LIKE ?", value);
    }

    public Operator<T> isNull() {
        return set(" IS NULL", null);
    }

    public Operator<T> isNotNull() {
        return set(" IS NOT NULL", null);
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        sql.append(column.getQuery()).append(operation);
        // DBFlow writes the value into the SQL text as an escaped literal; this stub adds a ? and
        // passes the value in args instead.
        if (operation.endsWith("?")) {
            args.add(value);
        }
    }

    /** column IN (values...) or column IN (subquery). */
    public static class In<T> extends Operator<T> {
        private final Collection<?> values;
        private final Where<?> subquery;

        public In(NameAlias column, Collection<?> values, Where<?> subquery) {
            super(column);
            this.values = values;
            this.subquery = subquery;
        }

        @Override
        public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
            sql.append(column.getQuery()).append(" IN (");
            if (subquery != null) {
                subquery.appendQuery(sql, args);
            } else {
                String separator = "";
                for (Object value : values) {
                    sql.append(separator).append('?');
                    args.add(value);
                    separator = ",";
                }
            }
            sql.append(')');
        }
    }
}
