package com.tellalio.android.argus.workoutplan.data;

import java.util.ArrayList;
import java.util.Date;

/**
 * Per-table sync operations: full deletion, date-range reads, server ids and deletion marks.
 */
public interface IDataSync {
    boolean deleteAllData(Database db);

    ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date fromDate, Date toDate, Database db);

    String getServerId(Database db);

    Date getDeletedOn();
}
