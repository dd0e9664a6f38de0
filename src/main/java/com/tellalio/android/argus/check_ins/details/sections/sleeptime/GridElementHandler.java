package com.tellalio.android.argus.check_ins.details.sections.sleeptime;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.List;

/**
 * Builds one grid cell from check-ins; registered by its name in SleepTimeGridElementHandlerFactory.
 */
public interface GridElementHandler {

    boolean isSupported(List<? extends ICheckIn> checkIns);

    GridElement getCaptionAndValue(List<? extends ICheckIn> checkIns);

    String getName();
}
