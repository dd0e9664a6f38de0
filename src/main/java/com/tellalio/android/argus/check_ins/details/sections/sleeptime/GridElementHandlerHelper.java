/*
 * Finds the sleep report map shared by every grid handler, reading only the first check-in of the
 * list.
 */
package com.tellalio.android.argus.check_ins.details.sections.sleeptime;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.List;
import java.util.Map;

public class GridElementHandlerHelper {

    public Map<String, Object> getSleepReport(List<? extends ICheckIn> checkIns) {

        if(checkIns == null || checkIns.isEmpty()) {
            // Null here is what makes each handler's isSupported return false.
            return null;
        }

        return checkIns.get(0).getPropertyAsMap("sleepreport");
    }
}
