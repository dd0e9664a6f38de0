/*
 * Holds status fields read from JSON, and is Serializable so MigrationStatus can parcel it with
 * writeValue.
 */
package com.tellalio.android.argus.migration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Status implements Serializable {

    public int code;
    public String message;

    @JsonProperty("status_time")
    public long statusTime;
    @JsonProperty("last_sync_time")
    public long lastSyncTime;

    /**
     * Stays -1 when the JSON has no "database_import_status".
     */
    @JsonProperty("database_import_status")
    public int importStatusCode = -1;

}
