package com.tellalio.android.argus.workoutplan.data;

/**
 * Rows stored through a Database, inserted or updated one at a time.
 */
public interface IDataEntity {

    int insert(Database db);

    boolean update(Database db);

    void setPrimaryKey(Integer id);

    void setUUID(String uuid);
}
