// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

/** UPDATE of every row of a table with the given column = value assignments. */
public class Update<T> {
    private final Class<T> table;
    private final List<SQLOperator> assignments = new ArrayList<>();

    Update(Class<T> table) {
        this.table = table;
    }

    /**
     * Unlike DBFlow's Set, this offers no where() afterwards, so execute changes every row of the
     * table.
     */
    public Update<T> set(SQLOperator... assignments) {
        for (SQLOperator assignment : assignments) {
            this.assignments.add(assignment);
        }
        return this;
    }

    public void execute() {
        StringBuilder sql = new StringBuilder("UPDATE ").append(FlowManager.getTableName(table)).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < assignments.size(); i++) {
            if (i > 0) {
                sql.append(',');
            }
            assignments.get(i).appendConditionToQuery(sql, args);
        }
        FlowManager.getWritableDatabaseForTable(table).execSQL(sql.toString(), args);
    }
}
