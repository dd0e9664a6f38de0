/*
 * Records one pending sync action for a check-in keyed by its remote id, together with a live flag
 * and a creation timestamp, and is read and written by Jackson under the four JSON_KEY names. The
 * public constructor stamps the current time. Jackson uses the private annotated constructor,
 * which keeps a stored creationTime or falls back to now when the key is absent. Equality uses
 * remote id and action, but the hash uses remote id alone, so objects that differ only in action
 * share a hash value yet stay unequal.
 */
package com.tellalio.android.argus.check_ins.sync;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * An object used to denote what synchronization action should be performed with the check-in
 * identified by its remote id on the backend server.
 */
public class CheckInSyncObject {
    private static final String JSON_KEY_REMOTE_ID = "remoteId";
    private static final String JSON_KEY_SYNC_ACTION = "syncAction";
    private static final String JSON_KEY_LIVE = "live";
    private static final String JSON_KEY_CREATION_TIME = "creationTime";


    private final String mRemoteId;

    private SyncAction mSyncAction;

    private boolean mLive;

    private final long mCreationTime;

    public CheckInSyncObject(String remoteId, SyncAction syncAction, boolean live) {
        this(remoteId, syncAction, live, new Date().getTime());
    }

    private CheckInSyncObject(@JsonProperty(JSON_KEY_REMOTE_ID) String remoteId,
                              @JsonProperty(JSON_KEY_SYNC_ACTION) SyncAction syncAction,
                              @JsonProperty(JSON_KEY_LIVE) boolean live,
                              @JsonProperty(JSON_KEY_CREATION_TIME) Long creationTime) {
        mRemoteId = remoteId;
        mSyncAction = syncAction;
        mLive = live;
        // The boxed Long lets a JSON document without creationTime arrive here as null, and that
        // null is replaced by the current time.
        mCreationTime = creationTime != null ? creationTime : new Date().getTime();
    }

    @JsonProperty(JSON_KEY_REMOTE_ID)
    public String getRemoteId() {
        return mRemoteId;
    }

    @JsonProperty(JSON_KEY_SYNC_ACTION)
    public SyncAction getSyncAction() {
        return mSyncAction;
    }

    public void setSyncAction(SyncAction syncAction) {
        mSyncAction = syncAction;
    }

    @JsonProperty(JSON_KEY_CREATION_TIME)
    public long getCreationTime() {
        return mCreationTime;
    }

    @JsonProperty(JSON_KEY_LIVE)
    public boolean isLive() {
        return mLive;
    }

    public void setLive(boolean live) {
        mLive = live;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof CheckInSyncObject)) {
            return false;
        }

        CheckInSyncObject that = (CheckInSyncObject) o;

        // The remote id must be non-null, because both equals and hashCode dereference it.
        if (!mRemoteId.equals(that.mRemoteId)) {
            return false;
        }

        // The live flag and creation time are ignored, so two objects for the same check-in and
        // action are equal whatever their timing.
        return mSyncAction == that.mSyncAction;
    }

    @Override
    public int hashCode() {
        return mRemoteId.hashCode();
    }

    /**
     * Accepting every extra key lets JSON with fields beyond the four annotated ones deserialize
     * without error; their values are discarded.
     */
    @JsonAnySetter
    protected void handleUnknownJsonKeyValuePair(String key, Object value) {
        /*
            Here just so Jackson doesn't complain about the fields we don't care about
         */
    }
}
