/*
 * Contract for stored records: insert, update, and setters for the key and UUID.
 */
package com.cyvoria.glucosebuddyfree.data;

public interface IDataEntity {

    int insert(Database db);

    boolean update(Database db);

    void setPrimaryKey(Integer id);
    void setUUID(String uuid);

}
