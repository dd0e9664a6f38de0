// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** A condition of a WHERE or SET clause. */
public interface SQLOperator {

    /** Appends this condition to sql with a ? for each value, and adds the values to args in order. */
    void appendConditionToQuery(StringBuilder sql, List<Object> args);
}
