/*
 * Contract for entries shown on a timeline: identity, timestamps, type labels, an enabled flag and
 * linked check-ins.
 */
package com.tellalio.android.argus.api.model;

import java.util.List;

public interface TimelineObject {
    String getId();
    long getTimestamp();
    long getTimestampInDays();
    String getType();
    String getSubtype();
    boolean isEnabled();

    ICheckIn getAssociatedCheckIn();
    List<ICheckIn> getAssociatedCheckIns();

    int getFactoryId();

}
