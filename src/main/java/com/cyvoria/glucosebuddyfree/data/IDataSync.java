/*
 * Operations for sync: deleting all rows, fetching rows within a date range, and looking up keys
 * by UUID.
 */
package com.cyvoria.glucosebuddyfree.data;

import java.util.ArrayList;
import java.util.Date;

public interface IDataSync {
    boolean deleteAllData(Database db);
    ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date fromDate, Date toDate,Database db);
    String[] getPrimayKeyModifiedDateOnUUID(String uuid,Database db);
}
