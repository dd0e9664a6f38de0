/*
 * Immutable value holding two timestamp bounds, a modified-after timestamp and a flag for whether
 * older data may be loaded. The fields are final and package-visible, and toString prints all
 * four.
 */
package com.tellalio.android.argus.check_ins.sync;

public final class SyncTimeScope {
    final long timestampBefore;
    final long timestampAfter;
    final long modifiedAfter;
    final boolean canLoadOlder;

    SyncTimeScope(long before, long after, long modified, boolean canLoadOlderData) {
        this.timestampBefore = before;
        timestampAfter = after;
        modifiedAfter = modified;
        canLoadOlder = canLoadOlderData;
    }

    @Override
    public String toString() {
        return "SyncTimeScope{" +
                "timestampBefore=" + timestampBefore +
                ", timestampAfter=" + timestampAfter +
                ", modifiedAfter=" + modifiedAfter +
                ", canLoadOlder=" + canLoadOlder +
                '}';
    }
}
