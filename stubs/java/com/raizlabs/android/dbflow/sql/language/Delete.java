// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

public class Delete {

    /** Deletes the rows of table matching all conditions, or every row when none is given. */
    public static <T> void table(Class<T> table, SQLOperator... conditions) {
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(FlowManager.getTableName(table));
        List<Object> args = new ArrayList<>();
        OperatorGroup group = OperatorGroup.clause();
        for (SQLOperator condition : conditions) {
            group.and(condition);
        }
        StringBuilder condition = new StringBuilder();
        group.appendConditionToQuery(condition, args);
        if (condition.length() > 0) {
            sql.append(" WHERE ").append(condition);
        }
        FlowManager.getWritableDatabaseForTable(table).execSQL(sql.toString(), args);
    }
}
