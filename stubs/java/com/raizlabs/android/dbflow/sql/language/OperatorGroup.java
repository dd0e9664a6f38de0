// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/** Conditions joined by AND / OR, written in parentheses. */
public class OperatorGroup implements SQLOperator {
    private final List<SQLOperator> operators = new ArrayList<>();
    private final List<String> separators = new ArrayList<>();

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public OperatorGroup and(SQLOperator operator) {
        return add(" AND ", operator);
    }

    public OperatorGroup or(SQLOperator operator) {
        return add(" OR ", operator);
    }

    private OperatorGroup add(String separator, SQLOperator operator) {
        separators.add(separator);
        operators.add(operator);
        return this;
    }

    public int size() {
        return operators.size();
    }

    /** Writes nothing when no condition is held, counting nested groups that hold none. */
    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        StringBuilder inner = new StringBuilder();
        for (int i = 0; i < operators.size(); i++) {
            StringBuilder part = new StringBuilder();
            operators.get(i).appendConditionToQuery(part, args);
            if (part.length() > 0) {
                inner.append(inner.length() > 0 ? separators.get(i) : "").append(part);
            }
        }
        if (inner.length() > 0) {
            // DBFlow lets a group leave out its parentheses through nonGroupingClause; here every
            // group that writes a condition is wrapped.
            sql.append('(').append(inner).append(')');
        }
    }
}
